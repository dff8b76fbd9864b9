/*
 * Checks the login form held by LoginFragment and, when every check passes, posts a new-user
 * request carrying device and audio details. A failed check writes a red message into the header
 * and returns before anything is sent. After queuing through RequestManager, UserCreatedListener
 * or UserCreationErrorListener takes over the fragment's UI.
 */
package ai.liv.smartdialer.screens;

import ai.liv.livdialer.R;

import android.provider.Settings;
import android.view.View;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import ai.liv.smartdialer.AppConstants;
import ai.liv.smartdialer.recorder.AudioRecorder;
import ai.liv.smartdialer.sync.AppUtils;
import ai.liv.smartdialer.sync.LogManager;
import ai.liv.smartdialer.sync.RequestManager;

final class LoginClickListener implements View.OnClickListener {
    private final LoginFragment fragment;

    LoginClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        String username = fragment.usernameField.getText().toString();
        String phone1 = fragment.phoneNumber1Field.getText().toString();
        String phone2 = fragment.phoneNumber2Field.getText().toString();
        String name = fragment.nameField.getText().toString();

        // Checks run in the order username, phone, name, so only the first failure is shown.
        if (username.isEmpty()) {
            fragment.headerText.setTextColor(fragment.getResources().getColor(R.color.red));
            fragment.headerText.setText(fragment.getResources().getString(R.string.empty_username));
            return;
        }

        // The first phone field must be non-empty and the second must match it exactly, so a
        // repeat entry that differs by one character blocks submission.
        if (phone1.isEmpty() || !phone1.equals(phone2)) {
            fragment.headerText.setTextColor(fragment.getResources().getColor(R.color.red));
            fragment.headerText.setText(fragment.getResources().getString(R.string.phone_match));
            return;
        } else if (name.isEmpty()) {
            fragment.headerText.setTextColor(fragment.getResources().getColor(R.color.red));
            fragment.headerText.setText(fragment.getResources().getString(R.string.empty_name));
            return;
        }


        // Only the error listener re-enables the button, which stops duplicate submissions while
        // the request is in flight.
        fragment.loginButton.setEnabled(false);
        fragment.progressBar.setVisibility(View.VISIBLE);

        fragment.logger.log(LoginFragment.TAG, "Trying to create user ID for " + name + " username " + username);
        String userURL = "https://app.dialer.example:7003/" + "appusers/";
        JSONObject postData = new JSONObject();
        try {
            postData.put("device_id", Settings.Secure.getString(fragment.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
            postData.put("os_version", android.os.Build.VERSION.SDK_INT);
            postData.put("device_info", AppUtils.getDeviceName());
            postData.put("app_version", "LivDialer1.24");
            postData.put("platform", "android");
            postData.put("phone_number", phone1);
            postData.put("auth_username", username);
            postData.put("person_name", name);
            // With the MediaRecorder preference on, the fixed constant is reported. Otherwise a
            // probe AudioRecorder is created just to read its rate and is released at once, and 0
            // is sent if none could be created.
            int sampleRate = 0;
            if (AppUtils.getBooleanPreference(fragment.getActivity(), "useMediaRecorder", AppConstants.DEFAULT_USE_MEDIA_RECORDER)) {
                sampleRate = AppConstants.SAMPLE_RATE;
            } else {
                AudioRecorder recorder = AudioRecorder.create(fragment.getActivity());
                if (recorder != null) {
                    sampleRate = recorder.sampleRate;
                    recorder.release();
                }
            }
            postData.put("audio_sampling_rate", sampleRate);
        } catch (JSONException e) {
            LogManager.getInstance(fragment.getActivity()).log(LoginFragment.TAG, "JSONException: " + e.getMessage());
            e.printStackTrace();
        }
        // Volley sends this as a POST because the body is non-null. phone1 is handed to the
        // success listener so it can be stored.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                userURL, postData,
                new UserCreatedListener(fragment, phone1),
                new UserCreationErrorListener(fragment));
        RequestManager.getInstance(fragment.getActivity()).addToRequestQueue(jsObjRequest);
    }
}
