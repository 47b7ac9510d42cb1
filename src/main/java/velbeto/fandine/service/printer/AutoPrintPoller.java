/*
 * Alarm receiver that drives the polling loop. Each firing starts an automatic print, asks the
 * table, takeout, pre-order and delivery screens to refresh through EventBus, and schedules the
 * next firing after the configured interval.
 */
package velbeto.fandine.service.printer;

import velbeto.fandine.event.RefreshDeliveryOrdersEvent;
import velbeto.fandine.event.RefreshPreOrdersEvent;
import velbeto.fandine.event.RefreshTablesEvent;
import velbeto.fandine.event.RefreshTakeoutsEvent;
import velbeto.fandine.sharedpreferences.ConfigureSharedPreference;
import velbeto.fandine.utils.L;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.greenrobot.eventbus.EventBus;

public class AutoPrintPoller extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("AutoPrintPoller onReceive");

        PrinterService.create().autoPrint();

        EventBus.getDefault().post(new RefreshTablesEvent());
        EventBus.getDefault().post(new RefreshTakeoutsEvent());
        EventBus.getDefault().post(new RefreshPreOrdersEvent());
        EventBus.getDefault().post(new RefreshDeliveryOrdersEvent());

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AutoPrintPoller.class);
        // Request code 0 and the same component as in AutoPrintHelper mean that stopPoller's
        // cancel still matches this replaced pending intent.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        ConfigureSharedPreference configureSharedPreference = new ConfigureSharedPreference();
        long interval = configureSharedPreference.getAutoPrintPollingInterval();
        // The interval is in minutes: a setting of 5 schedules the next alarm 300000 ms from now.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval * 60 * 1000, pi);
    }
}
