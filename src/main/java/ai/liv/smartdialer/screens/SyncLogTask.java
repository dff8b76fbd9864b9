/*
 * Runs the LoginFragment logger's syncLogs() on an AsyncTask worker thread once a login attempt
 * finishes.
 */
package ai.liv.smartdialer.screens;

import android.os.AsyncTask;

final class SyncLogTask extends AsyncTask {
    final LoginFragment fragment;

    SyncLogTask(LoginFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        fragment.logger.syncLogs();
        return null;
    }
}
