/*
 * Tests push handling end to end after logIn. Each test has server create an order at a
 * restaurant, then polls host.waitFor checks for the app's reaction. The reactions checked are a
 * refreshed order list, a delivery confirmation, spoken text, posted system notifications and the
 * ViewPager page that a tapped notification opens. The private helpers share the notification
 * shadow: awaitNotification waits for an exact notification count, tap fires a notification's
 * content intent, and page reads the pager's current tab.
 */
package velbeto.fandine.push;

import velbeto.fandine.AppHost;
import velbeto.fandine.Backend;
import velbeto.fandine.R;
import velbeto.fandine.service.StandInPrinters;
import velbeto.fandine.sharedpreferences.ConfigureSharedPreference;
import velbeto.fandine.ui.activities.LoginActivity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes from the backend stand-in's MQTT broker, after a log-in at the seed's restaurant r1. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends Backend {

    @Test
    public void orderPushRefreshesItsListAutoPrintsAndConfirmsDelivery() {
        logIn();
        // Before the push no row shows the guest name, so the later match can only come from the
        // pushed order.
        assertFalse(host.screen().contains("\"Guest\""));
        server.newOrder("r1", "DINEIN", false);
        assertTrue(host.waitFor(new AppHost.Check() {
            @Override
            public boolean holds() {
                return host.screen().contains("#tv_name \"Guest\"");
            }
        }, 5000));
        awaitDelivered(server.lastNotificationId());
        // Auto print ran: it sent the new order's print tasks to this device's Bluetooth printer, out of reach here.
        assertTrue(host.waitFor(new AppHost.Check() {
            @Override
            public boolean holds() {
                // getLatestDialog is null until some dialog has been shown, so the check tolerates
                // that until the 15 s limit.
                Dialog d = ShadowDialog.getLatestDialog();
                TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
                return message != null && d.isShowing() && message.getText().toString().equals(d.getContext().getString(R.string.print_failed));
            }
        }, 15000));
    }

    @Test
    public void pushNotificationOpensTheMainScreenAtTheOrdersTab() throws Exception {
        logIn();
        // The screen starts on tab 0, and a take-out push must move it to tab 1.
        assertEquals(0, page());
        server.newOrder("r1", "TAKEOUT", false);
        tap(awaitNotification(1));
        assertEquals(1, page());
    }

    @Test
    public void pushTextIsSpokenWhileTheVoiceReminderIsOn() {
        logIn();
        List<String> spoken = SpeechSynthesizer.getInstance().getSpokenTexts();
        // The count is taken before the push, so occurrences already in the spoken list do not
        // affect the check.
        int before = Collections.frequency(spoken, "A1 Order placed");
        server.newOrder("r1", "DINEIN", false);
        awaitDelivered(server.lastNotificationId());
        assertEquals(before + 1, Collections.frequency(spoken, "A1 Order placed"));

        new ConfigureSharedPreference().setNotificationVoiceRemind(false);
        server.newOrder("r1", "DINEIN", false);
        // Waiting for delivery ensures the push really arrived before checking that nothing new
        // was spoken.
        awaitDelivered(server.lastNotificationId());
        assertEquals(before + 1, Collections.frequency(spoken, "A1 Order placed"));
    }

    @Test
    public void switchingRestaurantMovesTheSubscriptionAndLogoutStopsIt() throws Exception {
        // this device's kitchen printer, which the poll's auto print reaches, so no print error dialog comes between
        new StandInPrinters.BluetoothPrinter("00:11:22:33:44:55", "BlueTooth Printer");
        logIn();
        host.click("ll_settings");
        host.click("ll_switch_restaurant");
        RecyclerView list = (RecyclerView) host.view("recyclerView");
        // Picks the second restaurant in the list, then confirms with the dialog's positive
        // button.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.settle(100);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        host.settle(1000);
        host.back();

        server.newOrder("r1", "DINEIN", false);
        String r1Push = server.lastNotificationId();
        server.newOrder("r2", "TAKEOUT", false);
        tap(awaitNotification(1));
        // The r1 order made no notification (the r2 one is the first) and its push was never
        // delivered.
        assertFalse(server.delivered(r1Push));
        // r2 has no dine-in and pre-order tabs: the take-out page is the bar's first tab.
        assertEquals(1, page());
        // r2 is a food market: its deliveries are pushed as EXPRESS_DELIVERY.
        server.newOrder("r2", "DELIVERY", false);
        tap(awaitNotification(2));
        assertEquals(3, page());

        host.click("ll_settings");
        host.click("btn_logout");
        assertTrue(host.current() instanceof LoginActivity);
        // After logout the push is given 2 s, must stay undelivered, and the notification count
        // stays at the two from before.
        server.newOrder("r2", "TAKEOUT", false);
        host.settle(2000);
        assertFalse(server.delivered(server.lastNotificationId()));
        assertEquals(2, notifications().getAllNotifications().size());
    }

    /**
     * Fails the test if server has not marked the notification delivered within 5 s.
     */
    private void awaitDelivered(final String notificationId) {
        assertTrue(host.waitFor(new AppHost.Check() {
            @Override
            public boolean holds() {
                return server.delivered(notificationId);
            }
        }, 5000));
    }

    /**
     * Requires exactly count notifications, so an extra one also makes it fail; returns the one at
     * index count - 1.
     */
    private Notification awaitNotification(final int count) {
        assertTrue(host.waitFor(new AppHost.Check() {
            @Override
            public boolean holds() {
                return notifications().getAllNotifications().size() == count;
            }
        }, 5000));
        return notifications().getAllNotifications().get(count - 1);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Sends the notification's content intent as a tap would, then gives the app 500 ms through
     * host.settle.
     */
    private void tap(Notification notification) throws PendingIntent.CanceledException {
        notification.contentIntent.send();
        host.settle(500);
    }

    private int page() {
        return ((ViewPager) host.view("viewpager")).getCurrentItem();
    }
}
