package velbeto.fandine.utils;

import velbeto.fandine.BuildConfig;
import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.helpers.HttpException;
import velbeto.fandine.helpers.LongNamesHelper;
import velbeto.fandine.model.LongName;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * Toasts the error for the user; safe to call from any thread.
     */
    public static void showErrorHint(Throwable e) {
        L.e(e);
        String message = e instanceof HttpException ? ((HttpException) e).getErrorMessage() : e.getMessage();
        if (e instanceof retrofit2.adapter.rxjava.HttpException) {
            // the server's answer {"error_description": ...}, as WebService reads it
            try {
                message = new JSONObject(((retrofit2.adapter.rxjava.HttpException) e).response().errorBody().string())
                        .optString("error_description");
            } catch (Exception ignored) {
            }
        }
        if (TextUtils.isEmpty(message)) {
            message = FanDineApplication.getResourceString(R.string.server_error);
        }
        toast(message);
    }

    public static void toast(int resId) {
        toast(FanDineApplication.getResourceString(resId));
    }

    public static void toast(final String text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FanDineApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            FanDineApplication.getAppContext().runOnUiThread(show);
        }
    }

    public static boolean isEnglishEnv() {
        return FanDineApplication.getAppContext().getResources().getConfiguration().locale.getLanguage().contains("en");
    }

    /**
     * The locale sent with API requests, as the login request sends it.
     */
    public static String getRequestLocaleName() {
        return isEnglishEnv() ? "en_US" : "zh_CN";
    }

    public static String getRealName(List<LongName> longNames) {
        return LongNamesHelper.getLocalizedName(longNames);
    }

    /**
     * The name whose locale contains lang, or "" when there is none.
     */
    public static String getNameOfLocale(List<LongName> longNames, String lang) {
        for (LongName longName : longNames) {
            if (longName.getLocale() != null && longName.getLocale().contains(lang)) {
                return longName.getName();
            }
        }
        return "";
    }

    public static String removeCountryCode(String mobile) {
        return PhontNumberUtil.getNumberWithNoCC(mobile);
    }

    /**
     * Server times are ISO-8601 UTC strings; an empty one gives 0.
     */
    public static long turnServerTimeToLocal(String serverTime) {
        if (TextUtils.isEmpty(serverTime)) {
            return 0;
        }
        return TimeUtils.apiDateToLong(serverTime);
    }

    public static String turnLocalToServerTime(long time) {
        return TimeUtils.formatApiDate(time);
    }

    public static String getShortShowTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time);
    }

    public static String getFormatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(time);
    }

    public static String formatCurrency(double amount) {
        return BuildConfig.CURRENCY + String.format(Locale.US, "%.2f", amount);
    }

    public static float roundHalfUp(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static String getFormattedAddress(String address1, String city) {
        return address1 + ", " + city;
    }

    /**
     * Chinese order, from the city down: city, address1, address2.
     */
    public static String getChinaFormattedAddress(String address1, String address2, String city) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(city)) {
            builder.append(city);
        }
        if (!TextUtils.isEmpty(address1)) {
            builder.append(address1);
        }
        if (!TextUtils.isEmpty(address2)) {
            builder.append(address2);
        }
        return builder.toString();
    }

    public static String getDeviceID() {
        return Settings.Secure.getString(FanDineApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPackageVersionName() {
        Context context = FanDineApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when a SIM is ready, so the dialer can place the call.
     */
    public static boolean isTelephonyEnabled() {
        TelephonyManager tm = (TelephonyManager) FanDineApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X ", b));
        }
        return builder.toString().trim();
    }

    public static void makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Copies an asset to dest; an existing dest is kept unless isCover.
     */
    public static void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
        File file = new File(dest);
        if (!isCover && file.exists()) {
            return;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = FanDineApplication.getAppContext().getAssets().open(source);
            fos = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int size;
            while ((size = is.read(buffer, 0, 1024)) >= 0) {
                fos.write(buffer, 0, size);
            }
        } catch (IOException e) {
            L.e(e);
            if (fos != null) {
                file.delete();
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                L.e(e);
            }
        }
    }
}
