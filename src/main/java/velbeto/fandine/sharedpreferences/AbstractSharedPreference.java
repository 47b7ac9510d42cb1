package velbeto.fandine.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed read and write on one named preferences file.
 */
public abstract class AbstractSharedPreference {

    private final SharedPreferences sharedPreferences;

    public AbstractSharedPreference(Context context, String prefsName) {
        sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public String read(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public boolean read(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public int read(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public long read(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    public void write(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void write(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void write(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void write(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }
}
