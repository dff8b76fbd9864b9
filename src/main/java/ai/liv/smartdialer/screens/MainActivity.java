/*
 * Switches the single fragment container between sign-up, stats and settings, picks the first
 * screen from the stored user id, and starts an upload of queued call data on every resume.
 */
package ai.liv.smartdialer.screens;

import ai.liv.livdialer.R;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import ai.liv.smartdialer.sync.AppUtils;
import ai.liv.smartdialer.sync.SyncManager;

/**
 * The launcher: shows the sign-up form until a user is stored, then the call stats. The options
 * menu opens the settings, and Back returns from them.
 */
public class MainActivity extends AppCompatActivity implements LoginListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the shown fragment itself, so a first screen
        // is only chosen on a fresh start.
        if (savedInstanceState == null) {
            // getIntPreference gives -1 when no user id is stored.
            show(AppUtils.getIntPreference(this, "appUserID") == -1
                    ? new LoginFragment() : new StatsFragment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so queued sessions and recordings are retried
        // whenever the app comes to the front.
        SyncManager syncManager = new SyncManager(this);
        syncManager.syncSessions();
        syncManager.syncRecordings();
    }

    @Override
    public void onLoggedIn() {
        show(new StatsFragment());
    }

    private void show(Fragment fragment) {
        // There is no back-stack entry, so Back never returns from the stats to the sign-up form.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            // The settings are kept on the back stack so that onBackPressed can pop them and show
            // the previous screen.
            getFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment())
                    .addToBackStack(null).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the settings first; the host's own Back only finishes the activity.
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
