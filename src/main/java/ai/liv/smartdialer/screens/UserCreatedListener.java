/*
 * Completes a successful sign-up. It saves the returned user ID and token and the entered phone
 * number, shows a success message, starts a background log sync and notifies the host activity.
 * The login button is left disabled.
 */
package ai.liv.smartdialer.screens;

import android.view.View;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ai.liv.smartdialer.sync.AppUtils;
import ai.liv.smartdialer.sync.LogManager;

final class UserCreatedListener implements Response.Listener<JSONObject> {
    private final String phoneNumber;
    private final LoginFragment fragment;

    UserCreatedListener(LoginFragment fragment, String phone1) {
        this.fragment = fragment;
        this.phoneNumber = phone1;
    }

    @Override
    public final void onResponse(JSONObject response) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.logger.log(LoginFragment.TAG, "Created user");
        // On a JSONException, any value not yet parsed keeps its default of -1 or empty and is
        // still written to preferences below.
        int userId = -1;
        String token = "";
        try {
            userId = response.getInt("user_id");
            token = response.getString("token");
        } catch (JSONException e) {
            LogManager.getInstance(fragment.getActivity()).log(LoginFragment.TAG, "JSONException: " + e.getMessage());
            e.printStackTrace();
        }

        AppUtils.setIntPreference(fragment.getActivity(), "appUserID", userId);
        AppUtils.setStringPreference(fragment.getActivity(), "appUserToken", token);
        // StatsFragment later sends the phone number saved here in its user update.
        AppUtils.setStringPreference(fragment.getActivity(), "phoneNumber", phoneNumber);

        fragment.headerText.setText("Congratulations!! User created");

        new SyncLogTask(fragment).execute();

        // The listener is null after onDetach, so a reply arriving then skips the callback.
        if (fragment.listener != null) {
            fragment.listener.onLoggedIn();
        }
    }
}
