/*
 * Restores the login form after a failed sign-up by hiding progress and re-enabling the button. It
 * then shows and logs the error text with its status code and starts a background log sync.
 */
package ai.liv.smartdialer.screens;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class UserCreationErrorListener implements Response.ErrorListener {
    private final LoginFragment fragment;

    UserCreationErrorListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.loginButton.setEnabled(true);
        String errorMessage = error.getMessage();
        int statusCode = 0;
        // Without error.networkResponse, statusCode stays 0 and the message stays getMessage().
        // Bytes in error.networkResponse.data replace the message, decoded with the platform default
        // charset.
        if(error.networkResponse != null) {
            statusCode = error.networkResponse.statusCode;
            if(error.networkResponse.data != null)
                errorMessage = new String(error.networkResponse.data);
        }
        fragment.logger.log(LoginFragment.TAG, "User login failed " + errorMessage + " status: " + statusCode);
        // The header shows the raw error text, which may be the whole response body.
        fragment.headerText.setText("Sorry! Couldn't login User. " + errorMessage);
        // The sync runs on failure too, so the log line for this attempt is flushed as well.
        new SyncLogTask(fragment).execute();
    }
}
