/*
 * Checks the dine-in tab in two ways. The active-tables list and the badge on the bottom bar must
 * both follow a newly created order. The all-tables page must merge orders per table and lead to
 * the shared order list and to the table's QR code. Both tests log in through openTab(0) and work
 * on the seeded backend data.
 */
package velbeto.fandine.ui;

import velbeto.fandine.fragments.ActiveTableFragment;
import velbeto.fandine.fragments.AllTableFragment;
import velbeto.fandine.fragments.TableListBaseFragment;
import velbeto.fandine.service.mqtt.MqttManager;
import velbeto.fandine.ui.activities.ShareTableListActivity;
import velbeto.fandine.ui.activities.TableInvitationCodeActivity;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DineInJobsTest extends OrderScreens {

    @Test
    public void activeTablesWithTheBadgeShowANewOrderAfterAPull() {
        openTab(0);
        View active = page(ActiveTableFragment.class);
        assertEquals(3, list(active).getAdapter().getItemCount());
        // The badge reads 2 while the list has 3 rows, so not every listed order counts toward it;
        // the new order must raise both by one.
        assertEquals("2", text(host.view("bottom_navigation"), "bottom_navigation_notification"));
        // Push updates are stopped, so that only the pull refresh below can bring the new order
        // in.
        MqttManager.getInstance().stopWork();
        server.newOrder("r1", "DINEIN", false);
        pull(active);
        assertEquals(4, list(active).getAdapter().getItemCount());
        assertEquals("3", text(host.view("bottom_navigation"), "bottom_navigation_notification"));
    }

    @Test
    public void allTablesMergeTheirActiveOrdersAndOpenTheSharedListAndTheTableQr() {
        openTab(0);
        ((ViewPager) page(TableListBaseFragment.class).findViewById(id("viewpager"))).setCurrentItem(1);
        host.settle(1000);
        View all = page(AllTableFragment.class);
        assertEquals(3, list(all).getAdapter().getItemCount());
        assertEquals("Paid online", text(row(all, 1), "tv_status"));
        // Tapping the first table opens its orders in ShareTableListActivity, which must list two
        // orders.
        tap(row(all, 0), "ll_table");
        assertTrue(host.current() instanceof ShareTableListActivity);
        assertEquals(2, list(host.current().findViewById(android.R.id.content)).getAdapter().getItemCount());
        host.back();
        // The QR holder of the second row opens the invitation code screen, which must hold a
        // drawn bitmap.
        tap(row(all, 1), "fl_qr_holder");
        assertTrue(host.current() instanceof TableInvitationCodeActivity);
        assertNotNull(((BitmapDrawable) ((ImageView) host.view("iv_qrcode")).getDrawable()).getBitmap());
    }
}
