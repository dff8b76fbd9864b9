/*
 * A stats GET that adds an Authorization header built from the token saved in preferences.
 */
package ai.liv.smartdialer.screens;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ai.liv.smartdialer.sync.AppUtils;

final class StatsRequest extends JsonObjectRequest {
    private final StatsFragment fragment;

    StatsRequest(StatsFragment fragment, String url, String requestBody,
            Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, requestBody, responseListener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Authorization", "Token " + AppUtils.getStringPreference(fragment.getActivity(), "appUserToken", ""));
        return params;
    }
}
