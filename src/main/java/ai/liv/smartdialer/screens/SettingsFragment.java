/*
 * Shows a settings screen built entirely from the preferences XML resource, with storage handled
 * by PreferenceFragment.
 */
package ai.liv.smartdialer.screens;

import ai.liv.livdialer.R;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public final class SettingsFragment extends PreferenceFragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
