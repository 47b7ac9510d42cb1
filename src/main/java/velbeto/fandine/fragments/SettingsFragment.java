/*
 * Shows the app's preferences from a resource and handles the logout entry itself. That entry logs
 * the user out through AuthService and opens AuthActivity in a fresh task. Every other preference
 * click goes to the default handling.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.activities.auth.AuthActivity;
import velbeto.fandine.services.AuthService;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public class SettingsFragment extends PreferenceFragment  {

    public static final String KEY_PREF_LOGOUT = "pref_key_logout";

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.fragment_settings);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean handled = false;
        if (preference.getKey().equals(KEY_PREF_LOGOUT)) {
            handled = true;
            AuthService.getInstance().logOut();
            Intent intent = new Intent(getActivity(), AuthActivity.class);
            // NEW_TASK combined with CLEAR_TASK removes the existing activities, so Back does not
            // return to the signed-in screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(intent);
        } else {
            handled = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        // Returns true for logout, otherwise whatever the base class reports.
        return handled;
    }
}
