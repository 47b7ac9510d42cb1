/*
 * Enum of keys for string settings in the app's default shared preferences, each stored under its
 * constant's name.
 */
package velbeto.fandine.utils;

import velbeto.fandine.FanDineApplication;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public enum Property {
    RESTAURANT_ID,
    RESTAURANT_ROLES;

    /**
     * Both constants use the no-argument constructor, so this stays null, and getString returns
     * null for a property that was never set.
     */
    private String defaultValue;

    Property() {

    }

    Property(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getString() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FanDineApplication.getAppContext());
        return preferences.getString(name(), defaultValue);
    }

    public void set(String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FanDineApplication.getAppContext());
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString(name(), value);
        // apply writes to disk in the background, but getString sees the new value at once.
        preferencesEditor.apply();
    }
}
