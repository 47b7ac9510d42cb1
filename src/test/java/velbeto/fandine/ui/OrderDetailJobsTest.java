/*
 * Tests the dine-in order detail: the bill lines and total, the print action, two lines of one
 * dish merged into one row, and cancelling with a free-text reason, including how the lists show a
 * cancelled order. Each test opens the detail from the active-tables list of tab 0 and checks both
 * the screen and the order stored on the server.
 */
package velbeto.fandine.ui;

import velbeto.fandine.fragments.ActiveTableFragment;
import velbeto.fandine.fragments.AllTableFragment;
import velbeto.fandine.fragments.TableListBaseFragment;
import velbeto.fandine.model.Order;
import velbeto.fandine.ui.activities.CancelOrderActivity;
import velbeto.fandine.ui.activities.DineInOrderDetailActivity;
import velbeto.fandine.ui.activities.PrintActivity;

import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailJobsTest extends OrderScreens {

    /** Opens the detail of o1001 (table A1, placed, unpaid) from the active tables. */
    private void openPlacedOrder() {
        openTab(0);
        // Row 1 of the active tables is o1001, as the later asserts on that server order show.
        tap(row(page(ActiveTableFragment.class), 1), "ll_table");
        host.settle(1000);
        assertTrue(host.current() instanceof DineInOrderDetailActivity);
    }

    @Test
    public void detailShowsTheBillAndOffersPrinting() {
        openPlacedOrder();
        String screen = host.screen();
        assertTrue(screen.contains("#tv_name \"Kung Pao Chicken\""));
        assertTrue(screen.contains("#tv_count \"x2\""));
        assertTrue(screen.contains("#tv_content \"¥76.00\""));
        host.menu("action_print");
        assertTrue(host.current() instanceof PrintActivity);
        // The print screen receives the whole Order as a serializable extra under PRINT_CONTENT.
        assertEquals("o1001", ((Order) host.current().getIntent().getSerializableExtra("PRINT_CONTENT")).getOrder_id());
    }

    @Test
    public void aDishOnTwoLinesShowsOneRowWithBothQuantities() {
        server.newOrder("{restaurant_id: r1, order_type: DINEIN, table_id: t3, items: [{dish: d1, quantity: 2}, {dish: d1, quantity: 1}],"
                + " user: {user_name: Guest, mobile: '8613900000099'}}");
        openTab(0);
        // The new order at table t3 is expected as row 0.
        tap(row(page(ActiveTableFragment.class), 0), "ll_table");
        host.settle(1000);
        String screen = host.screen();
        // Quantities 2 and 1 are summed to x3 and priced as one row: 3 × 38.00 = 114.00, the same
        // unit price as ¥76.00 for x2 above.
        assertTrue(screen, screen.contains("#tv_count \"x3\"") && screen.contains("#tv_price \"¥114.00\""));
    }

    @Test
    public void cancelWithAnOtherReasonOfOneToTwentyCharacters() {
        openPlacedOrder();
        host.click("tv_cancel_order");
        assertTrue(host.current() instanceof CancelOrderActivity);
        host.click("rb_reason_other");
        // With Other chosen but no reason typed, the action must not cancel. The next attempt has
        // 21 characters, one over the 20 limit, and must set an error on the reason layout.
        host.menu("action_cancel_order");
        host.type("et_reason", "The guest left early!");
        host.menu("action_cancel_order");
        assertNotNull(((TextInputLayout) host.view("layout_reason")).getError());
        // The order stays SUBMITTED while the input is refused.
        assertEquals("SUBMITTED", server.order("o1001").get("status").getAsString());

        host.type("et_reason", "The guest left early");
        host.menu("action_cancel_order");
        host.settle(1000);
        // pass advances the main looper's clock, so delayed work after the cancel runs before the
        // asserts.
        pass(1000);
        assertEquals("CANCELLED", server.order("o1001").get("status").getAsString());
        assertEquals("The guest left early", server.order("o1001").get("reason").getAsString());
        assertTrue(host.current() instanceof DineInOrderDetailActivity);
        // A cancelled order offers no actions and shows its reason.
        assertEquals(View.GONE, host.view("view_order_actions").getVisibility());
        assertTrue(host.screen().contains("The guest left early"));
        host.back();
        View active = page(ActiveTableFragment.class);
        pull(active);
        // After a pull, the first active row shows the cancelled status.
        assertEquals("Order cancelled", text(row(active, 0), "tv_status"));
        ((ViewPager) page(TableListBaseFragment.class).findViewById(id("viewpager"))).setCurrentItem(1);
        host.settle(1000);
        server.pay("o1003"); // A1's other order: no unpaid order is left at A1
        pull(active); // All tables merges the active tables' refresh
        // The point marking the table is hidden once the table has no unpaid order left.
        assertEquals(View.GONE, row(page(AllTableFragment.class), 0).findViewById(id("iv_point")).getVisibility());
    }
}
