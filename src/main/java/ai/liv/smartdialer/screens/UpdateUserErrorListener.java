package ai.liv.smartdialer.screens;

import com.a.a.ab;
import com.a.a.v;

import ai.liv.smartdialer.sync.LogManager;

final class UpdateUserErrorListener implements v {
    private final StatsFragment fragment;

    UpdateUserErrorListener(StatsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only logs; the stored user ID and token stay unchanged.
     */
    @Override
    public final void a(ab error) {
        LogManager.getInstance(fragment.D).log(StatsFragment.TAG, "User update Error: " + error.getMessage());
    }
}
