package ai.liv.smartdialer.screens;

import com.a.a.v;
import com.a.a.w;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ai.liv.smartdialer.sync.AppUtils;

/**
 * Sends the same Authorization header as StatsRequest, using the token stored before this
 * request's response replaces it.
 */
final class UpdateUserRequest extends com.a.a.a.m {
    private final StatsFragment fragment;

    UpdateUserRequest(StatsFragment fragment, String url, JSONObject postData, w responseListener, v errorListener) {
        super(url, postData, responseListener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public final Map<String, String> a() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Authorization", "Token " + AppUtils.getStringPreference(fragment.D, "appUserToken", ""));
        return params;
    }
}
