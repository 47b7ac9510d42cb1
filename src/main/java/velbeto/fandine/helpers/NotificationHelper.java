/*
 * Posts a status-bar notification with the given text when push is enabled in SettingsHelper;
 * tapping it opens MainActivity. Each call posts under the same id, so it replaces the previous
 * notification instead of stacking. The static badge counts posts since the last resetBadge and is
 * shown as the notification number.
 */
package velbeto.fandine.helpers;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.ui.activities.MainActivity;
import velbeto.fandine.utils.SettingsHelper;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

public class NotificationHelper
{
    /**
     * Counts notifications posted since the last resetBadge; it starts at 0 when the class loads.
     */
    static int badge = 0;

    public static void showNotification(String text)
    {
        if (SettingsHelper.isPushEnabled())
        {
            badge++;
            NotificationCompat.Builder builder;
            NotificationManagerCompat notificationManager;
            notificationManager = NotificationManagerCompat.from(FanDineApplication.getAppContext());

            Intent intent = new Intent(FanDineApplication.getAppContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TOP finishes any activities above an existing MainActivity. Request code 0
            // with FLAG_UPDATE_CURRENT reuses one matching PendingIntent across calls.
            PendingIntent mainIntent = PendingIntent.getActivity(FanDineApplication.getAppContext(), 0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            builder = new NotificationCompat.Builder(FanDineApplication.getAppContext());
            builder.setAutoCancel(true)
                    .setContentText(text).setNumber(badge)
                    .setContentTitle("Fandine Notification")
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentIntent(mainIntent);

            // Vibrates for 200 ms after no delay; the trailing 500 is an off period.
            if (SettingsHelper.vibrateForPush())
                builder.setVibrate(new long[]{0, 200, 500});
            String tone = SettingsHelper.soundForPush();
            // A null or empty tone string leaves the notification without a custom sound.
            if (!TextUtils.isEmpty(tone))
            {
                Uri tones = Uri.parse(tone);
                builder.setSound(tones);
            }
            notificationManager.notify(100000, builder.build());
        }
    }


    public static void resetBadge()
    {
        badge = 0;
    }
}
