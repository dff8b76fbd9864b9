/*
 * Robolectric tests of the main screen's flows against the running backend. They cover a
 * successful sign-up, the form's local checks, a refused username, the stats computed from
 * uploaded sessions, and the settings screen with its logging switch. Each test starts a fresh
 * activity after TestBackend.start has reset the app's singletons. Fragment commits and network
 * answers are both waited for by idling the main looper. Usernames carry System.nanoTime so they
 * stay unique on a backend that outlives single tests.
 */
package ai.liv.smartdialer.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ai.liv.livdialer.R;
import ai.liv.smartdialer.TestBackend;
import ai.liv.smartdialer.sync.AppUtils;
import ai.liv.smartdialer.sync.LogManager;
import ai.liv.smartdialer.sync.SyncManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The provider's tables are addressed directly to check what the app wrote.
     */
    private static final Uri LOGGER = Uri.parse("content://ai.liv.livdialer.provider/logger/");
    private static final Uri SESSIONS = Uri.parse("content://ai.liv.livdialer.provider/sessions/");

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        context = RuntimeEnvironment.getApplication();
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment shown(MainActivity activity) {
        // Fragment transactions commit asynchronously on the main looper, so the looper is idled
        // before the container is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Fills every sign-up field and clicks the button, the way a user would.
     */
    private static void submit(LoginFragment form, String username, String phone1, String phone2, String name) {
        form.usernameField.setText(username);
        form.phoneNumber1Field.setText(phone1);
        form.phoneNumber2Field.setText(phone2);
        form.nameField.setText(name);
        form.loginButton.performClick();
    }

    private int rows(Uri table, String where, String... args) {
        try (Cursor cursor = context.getContentResolver().query(table, null, where, args, null)) {
            // Counts the rows matching the where clause; a null clause counts the whole table.
            return cursor.getCount();
        }
    }

    @Test
    public void signUp_createsUserAndShowsStats() throws Exception {
        MainActivity activity = launch();
        LoginFragment form = (LoginFragment) shown(activity);
        assertTrue(form.usernameField.isShown());

        submit(form, "ann-" + System.nanoTime(), "5550101", "5550101", "Ann");
        // The button is disabled while the sign-up request is in flight.
        assertFalse(form.loginButton.isEnabled());
        TestBackend.idleUntil(() -> shown(activity) instanceof StatsFragment);

        // The old form's header keeps the success message after the stats replace it.
        assertEquals("Congratulations!! User created", form.headerText.getText().toString());
        assertTrue(AppUtils.getIntPreference(activity, "appUserID") > 0);
        assertFalse(AppUtils.getStringPreference(activity, "appUserToken", "").isEmpty());
        assertEquals("5550101", AppUtils.getStringPreference(activity, "phoneNumber", ""));
    }

    @Test
    public void signUpForm_eachCheckStopsTheSendWithItsMessage() {
        MainActivity activity = launch();
        LoginFragment form = (LoginFragment) shown(activity);
        // Each row breaks one rule (an empty username, differing phone numbers or an empty name)
        // and names the message expected for it.
        Object[][] cases = {
                {"", "5550101", "5550101", "Ann", R.string.empty_username},
                {"ann", "5550101", "5550102", "Ann", R.string.phone_match},
                {"ann", "5550101", "5550101", "", R.string.empty_name},
        };
        for (Object[] form_case : cases) {
            // The same form is reused; every case overwrites all four fields before clicking.
            submit(form, (String) form_case[0], (String) form_case[1], (String) form_case[2], (String) form_case[3]);
            assertEquals(activity.getString((Integer) form_case[4]), form.headerText.getText().toString());
            // A refused check must leave the form usable: a red header, the button enabled and the
            // progress bar hidden.
            assertEquals(activity.getColor(R.color.red), form.headerText.getCurrentTextColor());
            assertTrue(form.loginButton.isEnabled());
            assertEquals(View.GONE, form.progressBar.getVisibility());
        }
    }

    @Test
    public void signUp_refusedUsernameShowsTheBackendsAnswer() throws Exception {
        String username = "taken-" + System.nanoTime();
        // The username is taken first, then the stored id is reset to -1 so the launch shows the
        // sign-up form again.
        TestBackend.signUp(context, username);
        AppUtils.setIntPreference(context, "appUserID", -1);
        MainActivity activity = launch();
        LoginFragment form = (LoginFragment) shown(activity);

        submit(form, username, "5550101", "5550101", "Ann");
        // The button coming back enabled marks that the backend's answer was handled.
        TestBackend.idleUntil(() -> form.loginButton.isEnabled());

        String header = form.headerText.getText().toString();
        assertTrue(header, header.startsWith("Sorry! Couldn't login User. "));
        assertTrue(header, header.contains("already exists"));
        assertTrue(shown(activity) instanceof LoginFragment);
    }

    @Test
    public void stats_showTheUsersUploadedCallsAndStoreTheUpdatedUser() throws Exception {
        TestBackend.signUp(context, "stats-" + System.nanoTime());
        int userId = AppUtils.getIntPreference(context, "appUserID");
        String token = AppUtils.getStringPreference(context, "appUserToken", "");
        // start_time uses a seconds-only pattern, not the millisecond pattern in AppUtils.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        // The durations add up to 65 + 60 + 3725 + 0 = 3850 s, shown as 01:04:10; incoming 125 s
        // is 00:02:05 and outgoing 3725 s is 01:02:05.
        Object[][] calls = {{"IN", 65}, {"IN", 60}, {"OUT", 3725}, {"MIS", 0}};
        for (Object[] call : calls) {
            ContentValues values = new ContentValues();
            values.put("phone_number", "5550123");
            values.put("call_state", (String) call[0]);
            values.put("start_time", now);
            values.put("duration", (Integer) call[1]);
            values.put("network_request_ID", 1001);
            context.getContentResolver().insert(SESSIONS, values);
        }
        new SyncManager(context).syncSessions();
        // Waits until all four rows are marked sent (1004), so the stats request sees them.
        TestBackend.idleUntil(() -> rows(SESSIONS, "network_request_ID=?", "1004") == calls.length);

        MainActivity activity = launch();
        StatsFragment stats = (StatsFragment) shown(activity);
        // infoText filling in shows that the stats answer has been displayed.
        TestBackend.idleUntil(() -> stats.infoText.getText().length() > 0);

        assertEquals("4", stats.callsTotal.getText().toString());
        assertEquals("01:04:10", stats.callsDuration.getText().toString());
        assertEquals("2", stats.callsIncoming.getText().toString());
        assertEquals("00:02:05", stats.callsIncomingDuration.getText().toString());
        assertEquals("1", stats.callsOutgoing.getText().toString());
        assertEquals("01:02:05", stats.callsOutgoingDuration.getText().toString());
        assertEquals("1", stats.callsMissed.getText().toString());

        // The logged success message marks that the user update finished; the id and token must be
        // the same as at sign-up.
        TestBackend.idleUntil(() -> rows(LOGGER, "message=?", "User successfully updated") > 0);
        assertEquals(userId, AppUtils.getIntPreference(activity, "appUserID"));
        assertEquals(token, AppUtils.getStringPreference(activity, "appUserToken", ""));
    }

    @Test
    public void settings_openFromTheMenuAndTheirLoggerSwitchStopsLogging() {
        MainActivity activity = launch();
        // Kept to check that Back returns to this same fragment.
        Fragment signUp = shown(activity);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.settings));
        SettingsFragment settings = (SettingsFragment) shown(activity);

        CheckBoxPreference loggerEnabled = (CheckBoxPreference) settings.findPreference("loggerEnabled");
        assertTrue(loggerEnabled.isChecked());
        ListView list = settings.getView().findViewById(android.R.id.list);
        // The preference's row is found in the list by identity and clicked, which toggles the
        // checkbox as a tap would.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == loggerEnabled) {
                shadowOf(list).performItemClick(i);
            }
        }
        assertFalse(loggerEnabled.isChecked());

        // The table size must not change when logging while the switch is off.
        int entries = rows(LOGGER, null);
        LogManager.getInstance(activity).log("Tag", "not written");
        assertEquals(entries, rows(LOGGER, null));

        // Back pops the settings transaction and leaves the activity running.
        activity.onBackPressed();
        assertEquals(signUp, shown(activity));
        assertFalse(activity.isFinishing());
    }
}
