/*
 * Turns the stats reply into screen text. The reply is a table: 'fields' names the columns and
 * each 'results' row is an array. Column positions are found by name first, then used to read
 * every row. Counts and durations for each state go to their own TextViews, and the sums over all
 * rows go to the totals.
 */
package ai.liv.smartdialer.screens;

import android.util.Log;

import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StatsResponseListener implements Response.Listener<JSONObject> {
    private final StatsFragment fragment;

    StatsResponseListener(StatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            JSONArray results = response.getJSONArray("results");
            JSONArray fields = response.getJSONArray("fields");
            // An index stays -1 if its column is absent. Reading a row with it throws a
            // JSONException, which ends processing in the catch below and leaves the screen partly
            // updated.
            int stateIdx = -1, numCallsIdx = -1, durationIdx = -1;
            for(int i = 0; i < fields.length(); i++) {
                if(fields.getString(i).equalsIgnoreCase("call_state")) {
                    stateIdx = i;
                } else if(fields.getString(i).equalsIgnoreCase("num_calls")) {
                    numCallsIdx = i;
                } else if(fields.getString(i).equalsIgnoreCase("duration")) {
                    durationIdx = i;
                }
            }
            // These are summed over all rows. Hours are not capped, so 90000 seconds shows as
            // 25:00:00.
            int totalCalls=0, totalDuration=0;
            for(int i = 0; i < results.length(); i++) {
                JSONArray result = results.getJSONArray(i);
                int calls=0, duration=0;
                // Rows whose state is not IN, OUT or MIS add zero to both totals but are still
                // logged.
                if(result.getString(stateIdx).equalsIgnoreCase("IN")) {
                    calls = result.getInt(numCallsIdx);
                    duration = result.getInt(durationIdx);
                    fragment.callsIncoming.setText(String.valueOf(calls));
                    // Seconds become hh:mm:ss. For 3725, 3725/3600 is 1, (3725%3600)/60 is 2 and
                    // 3725%60 is 5, which shows as 01:02:05.
                    fragment.callsIncomingDuration.setText(""+String.format("%02d:%02d:%02d", duration / 3600, (duration % 3600) / 60, (duration % 60)));
                } else if(result.getString(stateIdx).equalsIgnoreCase("OUT")) {
                    calls = result.getInt(numCallsIdx);
                    duration = result.getInt(durationIdx);
                    fragment.callsOutgoing.setText(String.valueOf(calls));
                    fragment.callsOutgoingDuration.setText(""+String.format("%02d:%02d:%02d", duration / 3600, (duration % 3600) / 60, (duration % 60)));
                } else if(result.getString(stateIdx).equalsIgnoreCase("MIS")) {
                    calls = result.getInt(numCallsIdx);
                    // Missed calls count toward the total but add no duration.
                    duration = 0;
                    fragment.callsMissed.setText(String.valueOf(calls));
                }
                totalCalls += calls;
                totalDuration += duration;
                Log.v("Stats", "State: " + result.getString(stateIdx) + " calls: " + calls + " duration: " + duration);
            }
            fragment.callsTotal.setText(String.valueOf(totalCalls));
            fragment.callsDuration.setText(""+String.format("%02d:%02d:%02d", totalDuration / 3600, (totalDuration % 3600) / 60, (totalDuration % 60)));
            // The info line shows the device's current date in dd/MMM/yyyy form, not the query's
            // start date.
            Calendar today = Calendar.getInstance();
            System.out.println("Current time => " + today.getTime());
            SimpleDateFormat format1 = new SimpleDateFormat("dd/MMM/yyyy");
            String formatted = format1.format(today.getTime());
            fragment.infoText.setText("The details shown are for today (" + formatted + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
