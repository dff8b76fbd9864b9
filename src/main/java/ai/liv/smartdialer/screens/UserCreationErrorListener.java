package ai.liv.smartdialer.screens;

import android.view.View;

import com.a.a.ab;
import com.a.a.v;

/**
 * Re-enables the form and shows the failure message.
 */
final class UserCreationErrorListener implements v {
    private final LoginFragment fragment;

    UserCreationErrorListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(ab error) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.loginButton.setEnabled(true);
        String errorMessage = error.getMessage();
        int statusCode = 0;
        // Without error.a, statusCode stays 0 and the message stays getMessage(). Bytes in
        // error.a.b replace the message, decoded with the platform default charset.
        if(error.a != null) {
            statusCode = error.a.a;
            if(error.a.b != null)
                errorMessage = new String(error.a.b);
        }
        fragment.logger.log(LoginFragment.TAG, "User login failed " + errorMessage + " status: " + statusCode);
        fragment.headerText.setText("Sorry! Couldn't login User. " + errorMessage);
        new SyncLogTask(fragment).execute();
    }
}
