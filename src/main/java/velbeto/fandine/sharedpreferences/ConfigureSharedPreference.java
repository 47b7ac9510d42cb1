/*
 * Exposes typed getters and setters for app settings kept in one named preference store, going
 * through the read and write helpers of AbstractSharedPreference. Each getter passes its own
 * default, which is returned when nothing was saved. The settings cover notification sound and
 * voice, promotion reminders and their interval, auto-print polling and its interval, forced
 * printer detection and beeping after print.
 */
package velbeto.fandine.sharedpreferences;

import velbeto.fandine.FanDineApplication;

public class ConfigureSharedPreference extends AbstractSharedPreference {
    /**
     * Name of the preference store passed to the superclass; changing it points every setting at a
     * different, empty store, so all getters fall back to their defaults.
     */
    public static final String SHARED_PREFS_KEY = "shared_prefs_key";

    /**
     * Each key string below identifies a stored value; editing one leaves values saved earlier
     * unreachable.
     */
    private static final String NOTIFICATION_SOUND = "NOTIFICATION_SOUND";
    private static final String NOTIFICATION_VOICE_REMIND = "NOTIFICATION_VOICE_REMIND";
    private static final String PROMOTION_REMIND = "PROMOTION_REMIND";
    private static final String PROMOTION_REMIND_INTERVAL = "PROMOTION_REMIND_INTERVAL";
    private static final String AUTO_PRINT_POLLING_ENABLE = "AUTO_PRINT_POLLING_ENABLE";
    private static final String AUTO_PRINT_POLLING_INTERVAL = "AUTO_PRINT_POLLING_INTERVAL";

    private static final String FORCE_PRINT_DETECT = "FORCE_PRINT_DETECT";
    /**
     * The stored key text differs from the constant name; only the string matters for lookup, so
     * keep it unchanged to read values already saved.
     */
    private static final String BEEP_AFTER_PRINT = "BEEP_AFTER_DETECT";


    /**
     * Public so other code can name these entries; no method in this class reads or writes them.
     */
    public static final String PREFS_TOKEN = "prefs_token";
    public static final String PREFS_REFRESH = "prefs_refresh";
    public static final String PREFS_EXPIRE = "prefs_expire";
    public static final String PREFS_MOBILE = "prefs_mobile";
    public static final String PREFS_PASSWORD = "prefs_password";

    public ConfigureSharedPreference() {
        // Binds to the application context from FanDineApplication, so instances can be created
        // anywhere without passing a context.
        super(FanDineApplication.getAppContext(), SHARED_PREFS_KEY);
    }

    public boolean isNotificationHasSound() {
        // Default true
        return read(NOTIFICATION_SOUND, true);
    }

    public void setNotificationSound(boolean isNotificationHasSound) {
        write(NOTIFICATION_SOUND, isNotificationHasSound);
    }

    public boolean isNotificationVoiceRemind() {
        // Default true
        return read(NOTIFICATION_VOICE_REMIND, true);
    }

    public void setNotificationVoiceRemind(boolean isNotificationVoiceRemind) {
        write(NOTIFICATION_VOICE_REMIND, isNotificationVoiceRemind);
    }

    public boolean isPromotionRemind() {
        // Default true
        return read(PROMOTION_REMIND, true);
    }

    public void setPromotionRemind(boolean isPromotionRemind) {
        write(PROMOTION_REMIND, isPromotionRemind);
    }

    /**
     * Stored as an int with no range check, so zero or negative values are saved exactly as given.
     */
    public void setPromotionRemindInterval(int promotionRemindInterval) {
        write(PROMOTION_REMIND_INTERVAL, promotionRemindInterval);
    }

    public int getPromotionRemindInterval() {
        // Default 10
        return read(PROMOTION_REMIND_INTERVAL, 10);
    }

    public boolean isAutoPrintPollingEnable() {
        // Default false
        return read(AUTO_PRINT_POLLING_ENABLE, false);
    }

    public void setAutoPrintPollingEnable(boolean isAutoPrintPollingEnable) {
        write(AUTO_PRINT_POLLING_ENABLE, isAutoPrintPollingEnable);
    }

    /**
     * Stored as a long, separate from the int promotion interval; a caller sees 0 until a value is
     * saved.
     */
    public long getAutoPrintPollingInterval() {
        return read(AUTO_PRINT_POLLING_INTERVAL, 0L);
    }

    public void setAutoPrintPollingInterval(long autoPrintPollingInterval) {
        write(AUTO_PRINT_POLLING_INTERVAL, autoPrintPollingInterval);
    }

    public void setPrinterDetect(boolean printerDetect){
        write(FORCE_PRINT_DETECT, printerDetect);
    }

    /**
     * Off by default: returns false until setPrinterDetect stores a value.
     */
    public boolean getPrinterDetect(){
        return read(FORCE_PRINT_DETECT, false);
    }

    public void setBeepAfterPrint(boolean beepAfterPrint) {
        write(BEEP_AFTER_PRINT, beepAfterPrint);
    }

    /**
     * Unlike the detect flag, this defaults to true, so beeping stays on until it is explicitly
     * disabled.
     */
    public boolean isBeepAfterPrint() {
        return read(BEEP_AFTER_PRINT, true);
    }

}
