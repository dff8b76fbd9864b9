/*
 * Handles a successful user-details update by saving the returned user ID and token to
 * preferences, where later stats and update requests read them.
 */
package ai.liv.smartdialer.screens;

import android.app.Activity;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ai.liv.smartdialer.sync.AppUtils;
import ai.liv.smartdialer.sync.LogManager;

final class UpdateUserListener implements Response.Listener<JSONObject> {
    private final StatsFragment fragment;

    UpdateUserListener(StatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(JSONObject response) {
        LogManager.getInstance(fragment.getActivity()).log(StatsFragment.TAG, "User successfully updated");
        // These defaults survive a JSONException. A reply missing 'token' stores the parsed ID
        // with an empty token, and a reply missing 'user_id' stores -1 with an empty token.
        int userId = -1;
        String token = "";
        try {
            userId = response.getInt("user_id");
            token = response.getString("token");
        } catch (JSONException e) {
            LogManager.getInstance(fragment.getActivity()).log(StatsFragment.TAG, "JSONException: " + e.getMessage());
            e.printStackTrace();
        }
        Activity activity = fragment.getActivity();
        // The writes are skipped when fragment.getActivity() is null.
        if (activity != null) {
            AppUtils.setIntPreference(activity, "appUserID", userId);
            AppUtils.setStringPreference(activity, "appUserToken", token);
        }
    }
}
