package ai.liv.smartdialer.screens;

import com.a.a.v;
import com.a.a.w;

import java.util.HashMap;
import java.util.Map;

import ai.liv.smartdialer.sync.AppUtils;

/**
 * Adds an Authorization header built from the stored token.
 */
final class StatsRequest extends com.a.a.a.m {
    private final StatsFragment fragment;

    StatsRequest(StatsFragment fragment, String url, String string, w responseListener, v errorListener) {
        super(url, string, responseListener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public final Map<String, String> a() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Authorization", "Token " + AppUtils.getStringPreference(fragment.D, "appUserToken", ""));
        return params;
    }
}
