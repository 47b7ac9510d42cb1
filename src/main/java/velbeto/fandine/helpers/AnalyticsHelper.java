/*
 * Static wrapper around the Umeng MobclickAgent analytics SDK. init must run first: it starts the
 * agent with an app key chosen from the build type, then turns on log encryption and crash
 * capture. The remaining methods forward lifecycle, page and error events to the agent.
 */
package velbeto.fandine.helpers;

import velbeto.fandine.FanDineApplication;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsHelper {

    private static final String APP_KEY_PROD = "YOUR_PROD_APP_KEY";
    private static final String APP_KEY_QA = "YOUR_QA_APP_KEY";

    public static void init(String buildType) {
        register(buildType);
        enableEncrypt(true);
        catchUncaughtExceptions();
    }

    public static void register(String buildType) {
        String analyticsAppKey;

        // Java's String switch throws NullPointerException for a null build type. "qa" and "beta"
        // share the QA key, and any other value, such as "release", falls to the production key.
        switch (buildType) {
            case "qa":
            case "beta":
                analyticsAppKey = APP_KEY_QA;
                break;
            default:
                analyticsAppKey = APP_KEY_PROD;
                break;
        }
        /**
         * Configure MobclickAgent params
         * */
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(FanDineApplication.getAppContext(), analyticsAppKey, "china_release");
        MobclickAgent.startWithConfigure(config);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onPageStart(String name) {
        MobclickAgent.onPageStart(name);
    }

    public static void onPageEnd(String name) {
        MobclickAgent.onPageEnd(name);
    }

    public static void enableEncrypt(boolean encrypt) {
        MobclickAgent.enableEncrypt(encrypt);
    }

    public static void catchUncaughtExceptions() {
        MobclickAgent.setCatchUncaughtExceptions(true);
    }

    /**
     * The error report and session flush must happen before killProcess, since nothing after that
     * call runs.
     */
    public static void onKillProcess(Throwable e){
        MobclickAgent.reportError(FanDineApplication.getAppContext(), e);
        MobclickAgent.onKillProcess(FanDineApplication.getAppContext());
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
