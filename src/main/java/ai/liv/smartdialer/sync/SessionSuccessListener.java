package ai.liv.smartdialer.sync;

import android.content.ContentValues;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**Success listener for sessions uploaded to server*/
final class SessionSuccessListener implements Response.Listener<JSONObject> {

    /**
     * Only the context of this SyncManager is read here, for logging a parse failure.
     */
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
    SessionSuccessListener(SyncManager owner, String volleyId) {
        this.owner = owner;
        this.volleyId = volleyId;
    }

    @Override
    public final void onResponse(JSONObject response) {
        // Stays -1 when srv_session_id is missing or not an int, and the session is still marked
        // and its audio still deleted below.
        int srvSessionId = -1;
        try {
            srvSessionId = response.getInt("srv_session_id");
        } catch (JSONException e) {
            LogManager.getInstance(owner.context).log(SyncManager.TAG,
                    "JSONException: " + e.getMessage());
            e.printStackTrace();
        }
        ContentValues values = new ContentValues();
        values.put("srv_session_id", srvSessionId);
        // 1004 is also what LogSentListener writes on success.
        values.put("network_request_ID", 1004);
        values.put("network_state", "");
        owner.updateSession(volleyId, values);
        owner.deleteSessionAudio(volleyId, -1L);
    }
}
