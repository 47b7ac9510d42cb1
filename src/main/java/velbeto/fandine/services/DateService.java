package velbeto.fandine.services;

import velbeto.fandine.FanDineApplication;

import android.text.format.DateUtils;

/**
 * Formats timestamps as relative strings using the application context.
 */
public final class DateService {


    private static final String FIRST_AND_LAST_DIGIT = "^(.*?)(\\d+)(\\d*)$";

    /**
     * @param timestamp time in ms
     * @return relative date and time string
     */
    public static String getRelativeDateTime(long timestamp){
        // Passing 0 as flags uses the default formatting in local time.
        return DateUtils.getRelativeDateTimeString(FanDineApplication.getAppContext(),
                timestamp,
                DateUtils.DAY_IN_MILLIS,
            2 * DateUtils.DAY_IN_MILLIS,
            0).toString();
    }

    /**
     * @param timestamp time in ms
     * @return relative date string
     */
    public static String getRelativeDate(long timestamp) {
        String date = DateUtils.getRelativeDateTimeString(FanDineApplication.getAppContext(),
                timestamp,
                DateUtils.DAY_IN_MILLIS,
                2 * DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_SHOW_DATE).toString();
        try {
            // Keeps the first comma-separated part that is not a short digit-ending token; if
            // every part is such a token, the full string is returned.
            String[] parts = date.split(",");

            for (String part : parts) {
                // Parts up to five characters ending in a digit are skipped.
                if( !(part.length() <= 5 && part.matches(FIRST_AND_LAST_DIGIT))){
                    date = part;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }
}
