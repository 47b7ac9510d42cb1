/*
 * Drives the past-orders screen under Robolectric and checks its list against the orders held by
 * the test server inherited from Backend. Every test logs in and then opens the screen through the
 * last bottom-navigation tab and a row of the More fragment. Small helpers read the list's
 * PastOrdersAdapter, collect its order kinds, pick a spinner filter and read the toolbar's summary
 * item. The tests cover filtering, a row's status label, paged loading and pull-to-refresh, the
 * empty list, opening each detail screen, and the summary's per-section and grand totals.
 */
package velbeto.fandine.ui;

import velbeto.fandine.Backend;
import velbeto.fandine.R;
import velbeto.fandine.adapter.PastOrdersAdapter;
import velbeto.fandine.fragments.MoreFragment;
import velbeto.fandine.model.PastOrder;
import velbeto.fandine.ui.activities.DeliveryOrderDetailActivity;
import velbeto.fandine.ui.activities.DineInOrderDetailActivity;
import velbeto.fandine.ui.activities.MainActivity;
import velbeto.fandine.ui.activities.PreOrderDetailActivity;
import velbeto.fandine.ui.activities.SettingsActivity;
import velbeto.fandine.ui.activities.SummaryActivity;
import velbeto.fandine.ui.activities.TakeOrderDetailActivity;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PastOrderJobsTest extends Backend {

    /** Taps the More tab (the last of the bottom bar) and there the given row. */
    private void fromMore(String row) {
        AHBottomNavigation bar = (AHBottomNavigation) host.view("bottom_navigation");
        // The More tab is taken to be the last item, so its index is the item count minus one.
        bar.getViewAtPosition(bar.getItemsCount() - 1).performClick();
        host.settle(200);
        // The row's id is found by name on the current screen and then looked up inside the
        // MoreFragment's own view, so the click lands on that fragment's row.
        for (Fragment f : ((MainActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreFragment) f.getView().findViewById(host.view(row).getId()).performClick();
        }
        host.settle(500);
    }

    /**
     * Fetches the list view again on every call, so the adapter read is always the one the current
     * screen holds.
     */
    private PastOrdersAdapter rows() {
        return (PastOrdersAdapter) ((RecyclerView) host.view("recyclerView")).getAdapter();
    }

    private String kinds() {
        // A TreeSet drops duplicates and sorts, so nine orders of four kinds give "[DELIVERY,
        // DINEIN, PREORDER, TAKEOUT]" whatever order the rows are in.
        TreeSet<String> kinds = new TreeSet<>();
        for (PastOrder o : rows().getData()) kinds.add(o.getOrder_type());
        return kinds.toString();
    }

    private void filter(int position) {
        ((Spinner) host.view("spinner")).setSelection(position);
        // The spinner change reloads the list, so the helper settles before any row is read.
        host.settle(800);
    }

    private boolean summaryEnabled() {
        return ((Toolbar) host.view("toolbar")).getMenu().findItem(R.id.action_summary).isEnabled();
    }

    @Test
    public void filtersShowTheirKindsOfOrders() {
        logIn();
        fromMore("ll_past_order");
        // With the seeded orders the unfiltered list holds nine rows.
        assertEquals(9, rows().getItemCount());
        assertEquals("[DELIVERY, DINEIN, PREORDER, TAKEOUT]", kinds());
        filter(1);
        // Filter 1 keeps dine-in and pre-order orders (5) and filter 2 keeps delivery and take-out
        // (4); 5 + 4 = 9, so the two filters split the whole list.
        assertEquals(5, rows().getItemCount());
        assertEquals("[DINEIN, PREORDER]", kinds());
        filter(2);
        assertEquals(4, rows().getItemCount());
        assertEquals("[DELIVERY, TAKEOUT]", kinds());
        assertTrue(summaryEnabled());
    }

    @Test
    public void aCancelledDineInOrderShowsCanceledOnARowThatShowedADelivery() {
        logIn();
        fromMore("ll_past_order");
        filter(1);
        RecyclerView list = (RecyclerView) host.view("recyclerView");
        int i = 0;
        while (!rows().getItem(i).getOrder_id().equals("o1009")) i++;
        // Scrolling there makes sure the row has a bound view, as findViewHolderForAdapterPosition
        // only finds positions that are laid out.
        list.scrollToPosition(i);
        host.settle(100);
        TextView status = (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("Canceled", status.getText().toString());
        // The row's view may have shown a delivery order before filtering, so this checks that the
        // canceled label keeps no background from that earlier binding.
        assertEquals(null, status.getBackground());
    }

    @Test
    public void scrollingLoadsTheNextPagesAndPullingStartsOver() throws Exception {
        // Eight more take-out orders make 9 + 8 = 17, more than one page of 10.
        for (int i = 0; i < 8; i++) server.newOrder("r1", "TAKEOUT", false);
        logIn();
        fromMore("ll_past_order");
        final RecyclerView list = (RecyclerView) host.view("recyclerView");
        assertEquals(10, rows().getItemCount());
        list.scrollBy(0, 10000);
        // Scrolling far past the end asks for the next page, which brings the other 7 rows; the
        // last index must then hold a real order.
        assertTrue(host.waitFor(() -> rows().getItemCount() == 17 && rows().getItem(16) != null, 3000));
        list.scrollBy(0, 10000);
        host.settle(800);
        // A second scroll after the last page must not load anything, so the count stays 17.
        assertEquals(17, rows().getItemCount());

        // Created after the list loaded, so only a refresh can bring this order in, and it must
        // come first.
        final String newest = server.newOrder("r1", "DINEIN", false);
        View pull = host.view("swipeRefreshLayout");
        long t = SystemClock.uptimeMillis();
        // The pull gesture only starts a refresh while the list is at its top.
        list.scrollToPosition(0);
        host.settle(100);
        // All events share the base time t so they form one gesture: down at y 20, moves every 40
        // px up to 800, then up, a drag of about 780 px.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 800; y += 40) pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        assertTrue(((SwipeRefreshLayout) pull).isRefreshing());
        // Robolectric does not draw, so the spinner's move never ends: end it as its last frame would.
        Field spinner = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        spinner.setAccessible(true);
        end.setAccessible(true);
        end.invoke(spinner.get(pull));
        // A refresh starts over at page one: 10 rows with the newest order first.
        assertTrue(host.waitFor(() -> rows().getItemCount() == 10 && newest.equals(rows().getItem(0).getOrder_id()), 3000));
    }

    @Test
    public void anotherFilterStillLoadsItsNextPagesAfterTheEndOfOne() {
        for (int i = 0; i < 8; i++) server.newOrder("r1", "TAKEOUT", false);
        logIn();
        fromMore("ll_past_order");
        RecyclerView list = (RecyclerView) host.view("recyclerView");
        list.scrollBy(0, 10000);
        assertTrue(host.waitFor(() -> rows().getItemCount() == 17 && rows().getItem(16) != null, 3000));
        list.scrollBy(0, 10000);
        host.settle(800);
        // After the unfiltered list reached its end, filter 2 shows the first page of its 4 + 8 =
        // 12 orders, that is 10.
        filter(2);
        assertEquals(10, rows().getItemCount());
        list.scrollToPosition(0);
        host.settle(100);
        list.scrollBy(0, 10000);
        // Scrolling must still load the remaining 2 rows, so reaching the end under one filter
        // does not stop paging under another.
        assertTrue(host.waitFor(() -> rows().getItemCount() == 12 && rows().getItem(11) != null, 3000));
    }

    @Test
    public void noOrdersOfAKindShowTheEmptyList() {
        logIn();
        fromMore("ll_settings");
        host.click("ll_switch_restaurant");
        ViewGroup list = (ViewGroup) host.view("recyclerView");
        for (int i = 0; i < list.getChildCount(); i++) {
            // Picks the restaurant row by its shown name, then the dialog below confirms the
            // switch.
            if ("Green Market".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) list.getChildAt(i).performClick();
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The switch ends back on the settings screen, from which back returns to the main screen.
        assertTrue(host.waitFor(() -> host.current() instanceof SettingsActivity, 5000));
        host.back();
        fromMore("ll_past_order");
        // This restaurant has only delivery and take-out orders, so filter 1 below leaves no rows.
        assertEquals("[DELIVERY, TAKEOUT]", kinds());
        filter(1);
        assertEquals(0, rows().getItemCount());
        assertEquals(View.VISIBLE, host.view("ll_noorder").getVisibility());
        // With no rows the empty view shows and the summary item is disabled.
        assertFalse(summaryEnabled());
    }

    @Test
    public void eachKindOfOrderOpensItsDetail() {
        logIn();
        fromMore("ll_past_order");
        String[] orders = {"1001", "1006", "1004", "1007"};
        // Entries pair by index: order 1001 opens the dine-in detail, 1006 the pre-order detail,
        // 1004 take-out and 1007 delivery.
        Class<?>[] screens = {DineInOrderDetailActivity.class, PreOrderDetailActivity.class, TakeOrderDetailActivity.class, DeliveryOrderDetailActivity.class};
        RecyclerView list = (RecyclerView) host.view("recyclerView");
        for (int k = 0; k < orders.length; k++) {
            int i = 0;
            while (!rows().getItem(i).getOrder_id().equals("o" + orders[k])) i++;
            list.scrollToPosition(i);
            host.settle(100);
            list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ll_pastorder).performClick();
            assertTrue(host.waitFor(() -> host.current().findViewById(R.id.tv_order_id) != null, 3000));
            assertEquals(screens[k], host.current().getClass());
            // The detail shows the number without the list's "o" prefix, for example "Order #:
            // 1001" for o1001.
            assertEquals("Order #: " + orders[k], ((TextView) host.view("tv_order_id")).getText().toString());
            // Goes back so the next order is found in the same list.
            host.back();
        }
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void summaryShowsTheDaysSectionsAndTotals() {
        JsonObject dineIn = server.order(server.newOrder("r1", "DINEIN", true));
        JsonObject takeout = server.order(server.newOrder("r1", "TAKEOUT", true));
        logIn();
        fromMore("ll_past_order");
        host.menu("action_summary");
        assertTrue(host.waitFor(() -> host.current() instanceof SummaryActivity
                && ((ViewGroup) host.view("my_recycler_view")).getChildCount() > 0, 5000));
        // A LinkedHashMap keeps the sections in the order they appear on screen.
        Map<String, List<String>> sections = new LinkedHashMap<>();
        List<String> rows = null;
        double grand = 0;
        ViewGroup list = (ViewGroup) host.view("my_recycler_view");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are told apart by their views: a grand-total row, a section title that starts a
            // new list, or a payment row added to the current section.
            if (row.findViewById(R.id.layout_total) != null) {
                // The grand total must equal the section "Total" rows seen above it, for example
                // 30.00 and 12.50 give "42.50".
                assertEquals(String.format("%.2f", grand), text(row.findViewById(R.id.layout_total), R.id.tv_content));
            } else if (row.findViewById(R.id.tv_section_title) != null) {
                sections.put(text(row, R.id.tv_section_title), rows = new ArrayList<>());
            } else if (row.findViewById(R.id.tv_total) != null) {
                // Since the check text equals "Total" exactly and the section check below expects
                // "Total %.2f", the total text carries its own leading space.
                rows.add(text(row, R.id.tv_check) + text(row, R.id.tv_total));
                if ("Total".equals(text(row, R.id.tv_check))) grand += Double.parseDouble(text(row, R.id.tv_total));
            }
        }
        assertEquals("[*** Dine-in & pre-order payments ***, *** Take-out & delivery payments ***]", sections.keySet().toString());
        for (List<String> section : sections.values()) {
            double sum = 0;
            // Each section's last row is its Total, and the rows before it are summed from the
            // amount that follows the first space.
            for (String row : section.subList(0, section.size() - 1)) sum += Double.parseDouble(row.substring(row.indexOf(' ')));
            assertEquals(String.format("Total %.2f", sum), section.get(section.size() - 1));
        }
        // The new dine-in order's restaurant share must be in the first section and the take-out
        // one in the second.
        assertTrue(new ArrayList<>(sections.values()).get(0).contains(share(dineIn)));
        assertTrue(new ArrayList<>(sections.values()).get(1).contains(share(takeout)));
    }

    private static String share(JsonObject order) {
        // Builds "order number, space, amount with two decimals" in the same form as a payment
        // row's text.
        return order.get("order_no").getAsString() + String.format(" %.2f", order.get("split_payment_going_to_restaurant").getAsDouble());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
