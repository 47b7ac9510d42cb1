/*
 * Shows SettingsFragment, a platform rather than support fragment, in place of the activity's
 * whole content view.
 */
package velbeto.fandine.activities;

import velbeto.fandine.fragments.SettingsFragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the settings screen: push notification switches and sound, and logout.
 */
public class NotificationSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, because the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(android.R.id.content, new SettingsFragment());
            ft.commit();
        }
    }
}
