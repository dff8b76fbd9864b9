package ai.liv.smartdialer.sync;

import android.content.ContentValues;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

/**
 * Error listener for sessions. It puts the session back to 1001, the value LogManager.log gives
 * new rows, and clears network_state.
 */
final class SessionErrorListener implements Response.ErrorListener {

    final SyncManager owner;

    /**UUID for this request*/
    final String volleyId;

    /**
     * Constructor. Takes the [SyncManager] instance using this listener and the
     * volleyId as params
     *
     * @param owner the SyncManager instance using this class
     * @param volleyId the volleyId sent with this request for tracking
     * */
    SessionErrorListener(SyncManager owner, String volleyId) {
        this.owner = owner;
        this.volleyId = volleyId;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        VolleyLog.d(SyncManager.TAG, "Error: " + volleyError.getMessage());
        ContentValues values = new ContentValues();
        values.put("network_request_ID", 1001);
        values.put("network_state", "");
        owner.updateSession(volleyId, values);
        String json = null;
        NetworkResponse response = volleyError.networkResponse;
        String errorMessage = volleyError.getMessage();
        // Stays 0 when the error carries no response, so the log line then shows 0 with the
        // volleyId.
        int statusCode = 0;
        if (response != null) {
            statusCode = response.statusCode;
            if (response.data != null) {
                json = new String(response.data);
            }
        }
        LogManager.getInstance(owner.context).log(SyncManager.TAG,
                "sync session error occurred: " + statusCode + " :" + volleyId);
    }
}
