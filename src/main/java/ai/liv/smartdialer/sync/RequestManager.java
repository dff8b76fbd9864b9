package ai.liv.smartdialer.sync;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**Settings for network requests*/
public final class RequestManager {

    private static RequestManager instance;
    /**
     * Static, so only the context from the first getInstance call is kept, and both queues use its
     * application context.
     */
    private static Context context;
    private RequestQueue requestQueue;

    private RequestQueue backupRequestQueue;

    private RequestManager(Context context) {
        RequestManager.context = context;
        requestQueue = getRequestQueue();
        backupRequestQueue = getBackupRequestQueue();
    }

    /**
     * Static method to retrieve an instance of the RequestManager.
     * Returns a singleton instance.
     *
     * @param context the context from the component using this class
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    /**
     * Method to retrieve the requestQueue which holds objects
     * of type [Request]
     * Returns a RequestQueue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Method to retrieve the backupRequestQueue which holds objects
     * of type [Request]
     * Returns a RequestQueue.
     */
    private RequestQueue getBackupRequestQueue() {
        if (backupRequestQueue == null) {
            backupRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return backupRequestQueue;
    }

    /**
     * Sets the retry policy of the request and adds it to the backup queue.
     *
     * @param req the request to be added to the queue for processing
     * */
    public final <T> void addToRequestQueue(final Request<T> req) {
        // Any retry policy set on the request before this call is overwritten. Requests always go to
        // the backup queue, never to the one getRequestQueue returns.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getBackupRequestQueue().add(req);
    }
}
