/*
 * Builds the stats screen and drives three background flows. onCreateView queues a stats GET, and
 * StatsResponseListener writes its reply into the TextView fields. Each onStart runs a log flush
 * and posts the user details. onStop syncs logs directly on the calling thread. The user ID and
 * token stored in preferences feed both requests, and the reply to the user update overwrites
 * them.
 */
package ai.liv.smartdialer.screens;

import ai.liv.livdialer.R;

import android.app.Fragment;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import ai.liv.smartdialer.sync.AppUtils;
import ai.liv.smartdialer.sync.LogManager;
import ai.liv.smartdialer.sync.RequestManager;

/**
 * Shows call counts and durations from the stats endpoint, and re-posts device and user details to
 * the server each time onStart() runs.
 */
public class StatsFragment extends Fragment {
    static String TAG = StatsFragment.class.getName();

    /**
     * Bound in onCreateView and filled in later by StatsResponseListener when the stats reply
     * arrives.
     */
    TextView callsTotal;
    TextView callsMissed;
    TextView callsIncoming;
    TextView callsOutgoing;
    TextView callsDuration;
    TextView callsIncomingDuration;
    TextView callsOutgoingDuration;
    TextView infoText;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial, container, false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle("");
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        setHasOptionsMenu(true);
        LogManager.getInstance(getActivity()).log(TAG, "App started");
        callsTotal = (TextView) view.findViewById(R.id.calls_total);
        callsDuration = (TextView) view.findViewById(R.id.calls_duration);
        callsIncoming = (TextView) view.findViewById(R.id.calls_incoming);
        callsIncomingDuration = (TextView) view.findViewById(R.id.calls_incoming_duration);
        callsOutgoing = (TextView) view.findViewById(R.id.calls_outgoing);
        callsOutgoingDuration = (TextView) view.findViewById(R.id.calls_outgoing_duration);
        callsMissed = (TextView) view.findViewById(R.id.calls_missed);
        infoText = (TextView) view.findViewById(R.id.info_text);

        // The query window starts at 18:30 on the previous calendar day and runs to now.
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, -1);

        int userId = AppUtils.getIntPreference(getActivity(), "appUserID");
        // Calendar months are 0-based, hence the +1. Months and days below 10 get a leading zero,
        // so month index 2 and day 7 produce -03-07.
        String statsURL = "https://app.dialer.example:7003/" + "appusers/stats/?from_date=" + today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH)+1>9?(today.get(Calendar.MONTH)+1):("0"+(today.get(Calendar.MONTH)+1))) +
                "-" + (today.get(Calendar.DATE)>9?today.get(Calendar.DATE):("0"+today.get(Calendar.DATE))) + "T18:30:00" +
                "&to_date=now" +
                "&appusers=" + userId;
        // The empty string body goes with a GET, and StatsRequest adds the auth header.
        StatsRequest statsHttpReq = new StatsRequest(this, statsURL, "", new StatsResponseListener(this), new StatsErrorListener(this));
        RequestManager.getInstance(getActivity()).addToRequestQueue(statsHttpReq);


        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // The context must be assigned before execute(), because doInBackground reads it on the
        // worker thread.
        FlushLogTask flusher = new FlushLogTask(this);
        flusher.context = getActivity();
        flusher.execute();

        String userURL = "https://app.dialer.example:7003/" + "appusers/";

        LogManager.getInstance(getActivity()).log(TAG, "Updating User info");
        JSONObject postData = new JSONObject();
        try {
            // Sends the stored ID and phone number along with fresh device details.
            // UpdateUserListener then saves the ID and token the server returns.
            postData.put("user_id", AppUtils.getIntPreference(getActivity(), "appUserID"));
            postData.put("phone_number", AppUtils.getStringPreference(getActivity(), "phoneNumber", ""));
            postData.put("device_id", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
            postData.put("os_version", android.os.Build.VERSION.SDK_INT);
            postData.put("device_info", AppUtils.getDeviceName());
            postData.put("app_version", "LivDialer1.24");
            postData.put("platform", "android");
        } catch (JSONException e) {
            LogManager.getInstance(getActivity()).log(TAG, "JSONException: " + e.getMessage());
            e.printStackTrace();
        }

        UpdateUserRequest jsObjRequest = new UpdateUserRequest(this, userURL, postData,
                new UpdateUserListener(this), new UpdateUserErrorListener(this));
        RequestManager.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
    }

    @Override
    public final void onStop() {
        // Logs the close, then syncs logs on the calling thread rather than through an AsyncTask
        // as onStart does.
        super.onStop();
        LogManager.getInstance(getActivity()).log(TAG, "App closed");
        LogManager.getInstance(getActivity()).syncLogs();
    }

}
