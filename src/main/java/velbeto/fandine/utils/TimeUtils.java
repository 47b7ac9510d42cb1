/*
 * Converts between epoch milliseconds and the API's UTC ISO-8601 strings, and formats times for
 * display. It can use Android's relative date formatter, or build a short now, Nm, Nh or Nd label
 * with an ago or later suffix. getDuration divides its difference by 1000 before comparing it with
 * the ONE_ constants.
 */
package velbeto.fandine.utils;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    public final static String API_DATE_FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * These count seconds, not milliseconds: ONE_DAY is 86400.
     */
    public static final long ONE_MIN = 60;
    public static final long ONE_HOUR = ONE_MIN*60;
    public static final long ONE_DAY = ONE_HOUR*24;

    public static String formatApiDate(long millis){
        DateFormat df = new SimpleDateFormat (API_DATE_FORMAT_ISO8601, Locale.US);
        // The pattern writes Z as a literal, so the zone is set to UTC to make the printed time
        // match that suffix.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date(millis));
    }

    /**
     * Returns 0 when the string does not parse, so a caller cannot tell a failure from the epoch
     * itself.
     */
    public static long apiDateToLong(String dateIso){
        DateFormat df = new SimpleDateFormat (API_DATE_FORMAT_ISO8601);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        long time = 0;
        Date date;
        try {
            date = df.parse(dateIso);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static CharSequence getRelativeDateTime(long millis){
        // Uses day resolution with a two-day transition, so recent times read relatively and older
        // ones as a date.
        return DateUtils.getRelativeDateTimeString(
                FanDineApplication.getAppContext(),
                millis,
                DateUtils.DAY_IN_MILLIS,
                DateUtils.DAY_IN_MILLIS * 2,
                DateUtils.FORMAT_SHOW_DATE
        );
    }

    public static String getDuration(long start) {
        StringBuilder durationString = new StringBuilder();
        // A start in the future gives a negative delta, which picks the later wording in the first
        // branch.
        long delta = System.currentTimeMillis() - start;
        delta /=1000;
        if (delta < 0) {
            delta = Math.abs(delta);
            if (delta < ONE_MIN) {
                durationString.append(FanDineApplication.getAppContext().getString(R.string.label_time_now));
            } else if (delta < ONE_HOUR) {
                durationString.append(delta/ONE_MIN).append("m").append(" ")
                        .append(FanDineApplication.getResourceString(R.string.later));
            } else if (delta < ONE_DAY) {
                // delta is below a day in this branch, so the modulo leaves it unchanged and this
                // prints whole hours, rounded down.
                durationString.append((delta%ONE_DAY)/ONE_HOUR).append("h").append(" ")
                        .append(FanDineApplication.getResourceString(R.string.later));
            } else
                durationString.append(delta/ONE_DAY).append("d").append(" ")
                        .append(FanDineApplication.getResourceString(R.string.later));

        } else {
            // Integer division truncates: a start 90 minutes ago gives 5400 s, which is past
            // ONE_HOUR, so 5400/3600 shows 1h ago; a start 59 s ago shows the now label.
            if (delta < ONE_MIN) {
                durationString.append(FanDineApplication.getAppContext().getString(R.string.label_time_now));
            } else if (delta < ONE_HOUR) {
                durationString.append(delta/ONE_MIN).append("m").append(" ")
                        .append(FanDineApplication.getResourceString(R.string.ago));
            } else if (delta < ONE_DAY) {
                durationString.append((delta%ONE_DAY)/ONE_HOUR).append("h").append(" ")
                        .append(FanDineApplication.getResourceString(R.string.ago));
            } else
                durationString.append(delta/ONE_DAY).append("d").append(" ")
                        .append(FanDineApplication.getResourceString(R.string.ago));
        }
        return durationString.toString();
    }

}
