package velbeto.fandine.service;

import velbeto.fandine.Backend;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AutoPrintJobsTest extends Backend {

    @Test
    public void pollerPrintsThisDevicesTasksOnTheKitchenPrinterAndReportsThem() {
        StandInPrinters.BluetoothPrinter kitchen = new StandInPrinters.BluetoothPrinter("00:11:22:33:44:55", "BlueTooth Printer");
        registerManifestReceivers();
        logIn();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm poll = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(poll);
        host.waitFor(() -> printed("pt2") == 1 && printed("pt3") == 1, 20000);
        assertEquals(1, printed("pt2"));
        assertEquals(1, printed("pt3"));
        assertEquals(0, printed("pt4"));
        assertTrue(kitchen.text().contains("麻婆豆腐"));
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime >= poll.triggerAtTime + 2 * 60 * 1000 - 5000);
        kitchen.off();
    }

    /** Robolectric does not register the manifest's receivers that have no intent filter; a device does. */
    private static void registerManifestReceivers() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        try {
            for (android.content.pm.ActivityInfo r : app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_RECEIVERS).receivers) {
                app.registerReceiver((android.content.BroadcastReceiver) Class.forName(r.name).newInstance(), new android.content.IntentFilter());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private int printed(String taskId) {
        return server.printTask(taskId).get("printed_number").getAsInt();
    }
}
