/*
 * Records a failed user-details update through LogManager under StatsFragment's tag. The stored ID
 * and token stay as they were.
 */
package ai.liv.smartdialer.screens;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ai.liv.smartdialer.sync.LogManager;

final class UpdateUserErrorListener implements Response.ErrorListener {
    private final StatsFragment fragment;

    UpdateUserErrorListener(StatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        LogManager.getInstance(fragment.getActivity()).log(StatsFragment.TAG, "User update Error: " + error.getMessage());
    }
}
