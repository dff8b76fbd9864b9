package ai.liv.smartdialer.sync;

import android.content.ContentValues;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.ArrayList;

/**
 * Error listener for a log batch. It works on the row ids that were sent, not on the volleyId.
 */
final class LogResetErrorListener implements Response.ErrorListener {

    final SyncManager owner;
    final ArrayList logs;

    /**
     * Constructor. Takes the [SyncManager] instance using this listener and the
     * list of log ids as params
     *
     * @param owner the SyncManager instance using this class
     * @param logs the logs to track
     * */
    LogResetErrorListener(SyncManager owner, ArrayList logs) {
        this.owner = owner;
        this.logs = logs;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        VolleyLog.d(SyncManager.TAG, "Error: " + volleyError.getMessage());
        ContentValues values = new ContentValues();
        // Back to 1001 with an empty volley_ID, the same state syncLogs gives timed-out rows, so
        // the next syncLogs queries them as queued again.
        values.put("network_request_ID", 1001);
        values.put("volley_ID", "");
        owner.updateLogs(values, logs);
        String json = null;
        NetworkResponse response = volleyError.networkResponse;
        String errorMessage = volleyError.getMessage();
        int statusCode = 0;
        if (response != null) {
            statusCode = response.statusCode;
            if (response.data != null) {
                json = new String(response.data);
            }
        }
        LogManager.getInstance(owner.context).log(SyncManager.TAG,
                "sync logger error occurred: " + statusCode);
    }
}
