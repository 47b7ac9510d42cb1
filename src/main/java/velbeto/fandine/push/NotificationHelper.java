/*
 * Builds and posts a system notification for one Push. The payload's message type picks the tab
 * index that MainActivity receives when the notification is tapped, its code picks the title, and
 * its description becomes the body. A stored preference decides whether sound is added. Each call
 * takes a fresh id from a static counter, so new notifications stack rather than replace earlier
 * ones.
 */
package velbeto.fandine.push;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.model.Push;
import velbeto.fandine.sharedpreferences.ConfigureSharedPreference;
import velbeto.fandine.ui.activities.MainActivity;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationHelper {
    /**
     * Incremented before each post and used as the notification id; it lives only as long as the
     * process, so after a restart it begins at 0 again and the first id is 1.
     */
    static int badge = 0;

    public static void showNotification(Context context, Push push) {
        badge++;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(FanDineApplication.getAppContext());

        Intent intent = new Intent(FanDineApplication.getAppContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("NOTIFICATION", true);
        // The title stays the app name when custom content is absent.
        String tips = context.getString(R.string.app_name);
        if (push.getCustom_content() != null) {
            // A null message_type throws NullPointerException in this string switch; types that
            // are not listed add no POSITION extra.
            switch (push.getCustom_content().getMessage_type()) {
                case "ORDER":
                    intent.putExtra("POSITION", 0);
                    break;
                case "TAKEOUT":
                    intent.putExtra("POSITION", 1);
                    break;
                case "PREORDER":
                    intent.putExtra("POSITION", 2);
                    break;
                case "DELIVERY":
                case "EXPRESS_DELIVERY":
                    intent.putExtra("POSITION", 3);
                    break;
            }
            // Any code other than the three listed falls back to the app name as the title.
            switch (push.getCustom_content().getCode()) {
                case "ONLINE_PAID_PREORDER":
                    tips = context.getString(R.string.noti_new_preorder);
                    break;
                case "REDEEMED_PREORDER":
                    tips = context.getString(R.string.noti_preorder_redeemed);
                    break;
                case "REDEEMED_PREORDER_EMPLOYEE_NOTICE":
                    tips = context.getString(R.string.noti_preorder_1hr_notice);
                    break;
                default:
                    tips = context.getString(R.string.app_name);
                    break;
            }
        }

        // Using the current time as the request code makes each PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite the POSITION extra of earlier notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(FanDineApplication.getAppContext(), (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(FanDineApplication.getAppContext());
        builder.setAutoCancel(true)
                .setContentText(push.getDescription())
                .setContentTitle(tips)
                .setPriority(Notification.PRIORITY_HIGH)
                .setLargeIcon(BitmapFactory.decodeResource(FanDineApplication.getAppContext().getResources(),
                        R.drawable.app_icon))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent);
        // The pattern starts at once, vibrates for 200 ms, then pauses for 500 ms.
        builder.setVibrate(new long[]{0, 200, 500});
        Notification notification = builder.build();
        boolean notification_sound = new ConfigureSharedPreference().isNotificationHasSound();
        if (notification_sound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        // Plain assignment replaces any flags the builder set, keeping auto-cancel and adding
        // show-lights.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        notificationManager.notify(badge, notification);
    }
}
