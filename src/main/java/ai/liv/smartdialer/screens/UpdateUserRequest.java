/*
 * Posts the user details, which Volley sends as a POST because a body is given, with the same
 * token Authorization header as StatsRequest.
 */
package ai.liv.smartdialer.screens;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ai.liv.smartdialer.sync.AppUtils;

final class UpdateUserRequest extends JsonObjectRequest {
    private final StatsFragment fragment;

    UpdateUserRequest(StatsFragment fragment, String url, JSONObject postData,
            Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(url, postData, responseListener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Authorization", "Token " + AppUtils.getStringPreference(fragment.getActivity(), "appUserToken", ""));
        return params;
    }
}
