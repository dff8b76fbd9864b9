/*
 * Hosts the login form and exposes its views, logger and host listener as package fields for the
 * click, response and sync helpers in this package. Views are looked up in onStart, so those
 * helpers may touch them only after onStart. The listener exists only between onAttach and
 * onDetach.
 */
package ai.liv.smartdialer.screens;

import ai.liv.livdialer.R;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import ai.liv.smartdialer.sync.LogManager;

public class LoginFragment extends Fragment {
    static String TAG = LoginFragment.class.getName();
    EditText usernameField;
    EditText phoneNumber1Field;
    EditText phoneNumber2Field;
    EditText nameField;
    TextView headerText;
    Button loginButton;
    ProgressBar progressBar;

    /**
     * Set in onAttach and cleared in onDetach, so callers must null-check it.
     */
    LoginListener listener;
    /**
     * Created in onCreate and shared with LoginClickListener, UserCreatedListener and SyncLogTask.
     */
    LogManager logger;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        logger = LogManager.getInstance(getActivity());

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public final void onStart() {
        super.onStart();

        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
        usernameField = (EditText) getView().findViewById(R.id.username);
        phoneNumber1Field = (EditText) getView().findViewById(R.id.phone_number1);
        phoneNumber2Field = (EditText) getView().findViewById(R.id.phone_number2);
        nameField = (EditText) getView().findViewById(R.id.name);
        headerText = (TextView) getView().findViewById(R.id.login_header);
        loginButton = (Button) getView().findViewById(R.id.login_btn);
        // Each onStart attaches a fresh click listener, replacing the previous one.
        loginButton.setOnClickListener(new LoginClickListener(this));

    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a ClassCastException when the host activity does not implement
        // LoginListener.
        try {
            listener = (LoginListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(TAG + " must implement OnLoggedInListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

}
