/*
 * Checks the pre-order tab through the helpers of OrderScreens: a new pre-order appears in both
 * the newest and the urgent list, in opposite order to the seeded one, and the seeded order's
 * detail shows its mobile, guest count and note.
 */
package velbeto.fandine.ui;

import velbeto.fandine.fragments.PreOrderBaseFragment;
import velbeto.fandine.fragments.PreOrderNewestFragment;
import velbeto.fandine.fragments.PreOrderUrgentFragment;
import velbeto.fandine.service.mqtt.MqttManager;
import velbeto.fandine.ui.activities.PreOrderDetailActivity;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreOrderJobsTest extends OrderScreens {

    @Test
    public void newestAndUrgentListsShowANewPreOrderAndTheDetailShowsItsNote() {
        openTab(2);
        // Stops the MQTT manager's work before the order is added, so the list changes through the
        // pull below.
        MqttManager.getInstance().stopWork();
        server.newOrder("r1", "PREORDER", true);
        View newest = page(PreOrderNewestFragment.class);
        pull(newest);
        // The newest list puts the new "Guest" order first, while the urgent list below puts the
        // seeded one first.
        assertEquals("Guest", text(row(newest, 0), "tv_name"));
        assertEquals("Zhou Min", text(row(newest, 1), "tv_name"));

        ((ViewPager) page(PreOrderBaseFragment.class).findViewById(id("viewpager"))).setCurrentItem(1);
        host.settle(1000);
        View urgent = page(PreOrderUrgentFragment.class);
        assertEquals("Zhou Min", text(row(urgent, 0), "tv_name"));
        assertEquals("Guest", text(row(urgent, 1), "tv_name"));

        // Opens the seeded order, the first urgent row, whose detail values follow.
        tap(row(urgent, 0), "ll_preorder");
        assertTrue(host.current() instanceof PreOrderDetailActivity);
        host.settle(1000);
        assertEquals("13900000016", ((android.widget.TextView) host.view("tv_pre_order_mobile")).getText().toString());
        assertEquals("4", ((android.widget.TextView) host.view("tv_pre_order_guest_count")).getText().toString());
        assertTrue(host.screen().contains("Window seat"));
    }
}
