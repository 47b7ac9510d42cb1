/*
 * Checks the background print poll after login, with a Bluetooth kitchen printer at this device's
 * printer address. The poll's tasks pt2 and pt3 must each be printed once and pt4 not at all. The
 * dish name must reach the printer's bytes. The next poll alarm must be set more than a minute
 * ahead.
 */
package velbeto.fandine.service;

import velbeto.fandine.Backend;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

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
        logIn();
        // the poll's alarm comes due a second after login, and the device fires it
        host.waitFor(() -> printed("pt2") == 1 && printed("pt3") == 1, 20000);
        assertEquals(1, printed("pt2"));
        assertEquals(1, printed("pt3"));
        assertEquals(0, printed("pt4"));
        assertTrue(kitchen.text().contains("麻婆豆腐"));
        // the poll set the next one the polling interval (2 minutes) on
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // The check only asks for more than 60 s ahead, which a 2-minute interval passes.
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > SystemClock.elapsedRealtime() + 60 * 1000);
        kitchen.off();
    }

    /**
     * Reads the task's printed_number as server now records it.
     */
    private int printed(String taskId) {
        return server.printTask(taskId).get("printed_number").getAsInt();
    }
}
