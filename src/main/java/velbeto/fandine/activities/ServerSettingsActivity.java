/*
 * A settings screen for choosing the server URL. Picking a new value switches the network base
 * URL, logs the user out and restarts at the auth screen. The activity only mounts the preference
 * fragment into the content area. The fragment loads its preferences from XML and attaches a
 * change listener to the list preference stored under key_server_url.
 */
package velbeto.fandine.activities;

import velbeto.fandine.R;
import velbeto.fandine.activities.auth.AuthActivity;
import velbeto.fandine.network.ConstantsNetwork;
import velbeto.fandine.services.AuthService;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

public class ServerSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mounts the fragment only on first creation, because after recreation the restored
        // fragment is already in place.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(android.R.id.content, new ServerSettingsFragment());
            ft.commit();
        }
    }

    public static class ServerSettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_server);

            // The cast requires that the preference found under this key is a ListPreference.
            ListPreference listPreference = (ListPreference) findPreference(getString(R.string.key_server_url));
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // The new value is the selected entry value, and it is applied as the base URL
                    // before the logout, so later requests go to the chosen server.
                    ConstantsNetwork.setBaseUrl((String) o);
                    // Logging out makes the user sign in again against the new server on the auth
                    // screen that opens next.
                    AuthService.getInstance().logOut();
                    //launch activity
                    Intent intent = new Intent(getActivity(), AuthActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    // Returning true lets the preference persist the newly selected value.
                    return true;
                }
            });
        }
    }
}
