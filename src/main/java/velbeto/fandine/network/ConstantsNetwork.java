package velbeto.fandine.network;

import velbeto.fandine.BuildConfig;
import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Server address and country code. The address is "[scheme://]host[:port]", e.g. "api.example"
 * or "http://127.0.0.1:8080"; it is kept in the default preferences under R.string.key_server_url,
 * the key the server settings list preference writes, and defaults to BuildConfig.BASE_URL.
 */
public class ConstantsNetwork {

    /**
     * The stored address as given, with its scheme if it has one.
     */
    public static String getServerUrl() {
        Context context = FanDineApplication.getAppContext();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.key_server_url), BuildConfig.BASE_URL);
    }

    /**
     * host[:port] of the stored address, without its scheme.
     */
    public static String getBaseUrl() {
        String url = getServerUrl();
        int i = url.indexOf("://");
        return i < 0 ? url : url.substring(i + 3);
    }

    public static void setBaseUrl(String baseUrl) {
        Context context = FanDineApplication.getAppContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.key_server_url), baseUrl).apply();
    }

    public static String getCountryCode() {
        return String.valueOf(BuildConfig.COUNTRY_CODE);
    }
}
