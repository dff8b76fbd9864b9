package ai.liv.smartdialer.sync;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**Error listener for call recordings*/
public final class RecordingErrorListener implements Response.ErrorListener {

    final SyncManager owner;

    /**UUID for this request*/
    final String volleyId;

    /**
     * Constructor. Takes the [SyncManager] instance using this listener, and the
     * volleyId as params
     *
     * @param owner the SyncManager instance using this class
     * @param volleyId the volleyId sent with this request for tracking
     * */
    public RecordingErrorListener(SyncManager owner, String volleyId) {
        this.owner = owner;
        this.volleyId = volleyId;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Log.e(SyncManager.TAG, "Volley Request Error: " + volleyError.getMessage());
        // Puts the recording back to 1001, the same value used for sessions and logs after a
        // failed send.
        owner.updateRecording(volleyId, 1001, "");
        String json = null;
        NetworkResponse response = volleyError.networkResponse;
        String errorMessage = volleyError.getMessage();
        // Stays 0 when the error carries no response.
        int statusCode = 0;
        if (response != null) {
            statusCode = response.statusCode;
            if (response.data != null) {
                json = new String(response.data);
            }
        }
        LogManager.getInstance(owner.context).log(SyncManager.TAG,
                "sync recording error occurred: "
                        + statusCode + " :" + volleyId);
    }
}
