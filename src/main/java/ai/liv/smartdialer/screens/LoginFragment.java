package ai.liv.smartdialer.screens;

import ai.liv.livdialer.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import ai.liv.smartdialer.sync.LogManager;

/**
 * Sign-up form. The hosting activity must implement LoginListener, otherwise attaching the
 * fragment throws.
 */
public class LoginFragment extends android.support.v4.app.n {
    static String TAG = LoginFragment.class.getName();
    EditText usernameField;
    EditText phoneNumber1Field;
    EditText phoneNumber2Field;
    EditText nameField;
    TextView headerText;
    Button loginButton;
    ProgressBar progressBar;

    LoginListener listener;
    LogManager logger;

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        j();

        // logger is created here and used by the click, success and error listeners and by
        // SyncLogTask.
        logger = LogManager.getInstance(D);

    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        return view;
    }

    @Override
    public final void a() {
        super.a();

        // LoginClickListener reads these fields, so they must be assigned before any click.
        progressBar = (ProgressBar) S.findViewById(R.id.progressBar);
        usernameField = (EditText) S.findViewById(R.id.username);
        phoneNumber1Field = (EditText) S.findViewById(R.id.phone_number1);
        phoneNumber2Field = (EditText) S.findViewById(R.id.phone_number2);
        nameField = (EditText) S.findViewById(R.id.name);
        headerText = (TextView) S.findViewById(R.id.login_header);
        loginButton = (Button) S.findViewById(R.id.login_btn);
        loginButton.setOnClickListener(new LoginClickListener(this));

    }

    @Override
    public final void a(Activity activity) {
        super.a(activity);
        // Rethrows with a message naming TAG when the activity does not implement LoginListener.
        try {
            listener = (LoginListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(TAG + " must implement OnLoggedInListener");
        }
    }

    @Override
    public final void a_() {
        super.a_();
        // Cleared here; UserCreatedListener checks for null before calling onLoggedIn.
        listener = null;
    }

}
