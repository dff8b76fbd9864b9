/*
 * Handles a failed stats request by writing its message to the Android debug log, and leaves the
 * screen's counters and info text unchanged.
 */
package ai.liv.smartdialer.screens;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class StatsErrorListener implements Response.ErrorListener {
    private final StatsFragment fragment;

    StatsErrorListener(StatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.d("", "User Stats Error: " + error.getMessage());
    }
}
