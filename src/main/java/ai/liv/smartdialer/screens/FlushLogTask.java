/*
 * Runs LogManager.syncLogs() on an AsyncTask worker thread, which keeps the log upload off the
 * main thread.
 */
package ai.liv.smartdialer.screens;

import android.content.Context;
import android.os.AsyncTask;

import ai.liv.smartdialer.sync.LogManager;

final class FlushLogTask extends AsyncTask {
    private final StatsFragment fragment;
    /**
     * Must be assigned before execute(), because doInBackground reads it to get the LogManager.
     */
    Context context;

    FlushLogTask(StatsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        LogManager.getInstance(context).syncLogs();
        return null;
    }
}
