package ai.liv.smartdialer.screens;

import android.util.Log;

import com.a.a.ab;
import com.a.a.v;

final class StatsErrorListener implements v {
    private final StatsFragment fragment;

    StatsErrorListener(StatsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only logs, with an empty tag; the views keep their previous text.
     */
    @Override
    public final void a(ab error) {
        Log.d("", "User Stats Error: " + error.getMessage());
    }
}
