/*
 * Reads and writes user settings in the app's default shared preferences, taking each key from a
 * string resource. Every method fetches the preferences anew through the application context and
 * keeps no state of its own. A read falls back to a fixed default when its key is absent.
 */
package velbeto.fandine.utils;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsHelper {
    /**
     * Falls back to the default_server_url resource when no server URL has been stored.
     */
    public static String getServerUrl() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FanDineApplication.getAppContext());
        return preferences.getString(FanDineApplication.getResourceString(R.string.key_server_url),
                FanDineApplication.getResourceString(R.string.default_server_url));
    }

    /**
     * Push defaults to enabled when the setting was never stored, and vibration below does the
     * same.
     */
    public static boolean isPushEnabled() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FanDineApplication.getAppContext());
        return preferences.getBoolean(FanDineApplication.getResourceString(R.string.key_push), true);
    }

    public static boolean vibrateForPush() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FanDineApplication.getAppContext());
        return preferences.getBoolean(FanDineApplication.getResourceString(R.string.key_push_vibrate), true);
    }

    /**
     * Returns an empty string when no sound has been stored.
     */
    public static String soundForPush() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FanDineApplication.getAppContext());
        return preferences.getString(FanDineApplication.getResourceString(R.string.key_push_sound), "");
    }

    /**
     * Returns an empty string, not null, when no id has been stored, so callers should test for
     * emptiness rather than null.
     */
    public static String checkedInRestaurantId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FanDineApplication.getAppContext());
        return preferences.getString(FanDineApplication.getResourceString(R.string.key_checkedin_restaurant_id), "");
    }

    public static void setCheckedInRestaurantId(String id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FanDineApplication.getAppContext());
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString(FanDineApplication.getResourceString(R.string.key_checkedin_restaurant_id), id);
        // apply writes in the background; a later read of the same preferences sees the new id at
        // once.
        preferencesEditor.apply();
    }

    /**
     * This writes under a key derived from the checked-in restaurant id key, so it
     * does not overwrite what setCheckedInRestaurantId stored.
     */
    public static void setCheckedInRoles(String roleids) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FanDineApplication.getAppContext());
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString(FanDineApplication.getResourceString(R.string.key_checkedin_restaurant_id) + "_roles", roleids);
        preferencesEditor.apply();
    }
}
