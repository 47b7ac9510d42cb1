package velbeto.fandine;

import velbeto.fandine.helpers.AnalyticsHelper;
import velbeto.fandine.network.SyncController;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * The application. getAppContext() hands out the instance itself, so it serves both as a Context
 * and as the owner of a main-thread Handler.
 */
public class FanDineApplication extends Application {

    private static FanDineApplication instance;

    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        AnalyticsHelper.init(BuildConfig.BUILD_TYPE);
        // Installed after the analytics agent so that this handler is the one that runs; it
        // logs the crash and reports it to analytics itself.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        // The older screens' store is filled from the events it listens to from its creation on.
        SyncController.getInstance();
    }

    public static FanDineApplication getAppContext() {
        return instance;
    }

    public void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    public void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public Handler getHandler() {
        return handler;
    }

    public static int getPxFromDp(float dp) {
        return (int) (dp * instance.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDeviceWidth() {
        return instance.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isTablet() {
        return (instance.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getResourceString(int resId) {
        return instance.getString(resId);
    }

    public static int getResourceColor(int resId) {
        return ContextCompat.getColor(instance, resId);
    }

    public static int getResourceDimensionPixelSize(int resId) {
        return instance.getResources().getDimensionPixelSize(resId);
    }

    public static Drawable getResourcesDrawable(int resId) {
        return ContextCompat.getDrawable(instance, resId);
    }

    public static SharedPreferences getSharedPrefs() {
        return instance.getSharedPreferences("shared_prefs_key", Context.MODE_PRIVATE);
    }

    /**
     * True when no network is connected.
     */
    public static boolean badConnection() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
