/*
 * Exercises the take-out tab through the helpers of OrderScreens and checks each change on the
 * test server's order JSON. The first test covers the newest list's pickup-place headers, the
 * urgent list's order and its picked-up button; the second opens a detail screen, adds pickup
 * time, then closes and picks up an unpaid order. Both end by pulling a list and counting the rows
 * left.
 */
package velbeto.fandine.ui;

import velbeto.fandine.R;
import velbeto.fandine.fragments.TakeOutBaseFragment;
import velbeto.fandine.fragments.TakeoutNewestFragment;
import velbeto.fandine.fragments.TakeoutUrgentFragment;
import velbeto.fandine.service.StandInPrinters;
import velbeto.fandine.ui.activities.TakeOrderDetailActivity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TakeOutJobsTest extends OrderScreens {

    @Test
    @SuppressWarnings("unchecked")
    public void newestListHasPickupPlaceHeadersUrgentListAndThePickedUpButton() {
        openTab(1);
        View newest = page(TakeoutNewestFragment.class);
        RecyclerView rv = list(newest);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Sticky headers are drawn apart from the list's children, so the test creates and binds
        // one directly through the adapter.
        StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> headers = (StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>) rv.getAdapter();
        RecyclerView.ViewHolder header = headers.onCreateHeaderViewHolder(rv);
        headers.onBindHeaderViewHolder(header, 1);
        // The header bound for position 1 must show that row's pickup place.
        assertEquals(text(row(newest, 1), "tv_pickup_place"), text(header.itemView, "idt_tv_title"));
        // Different header ids put the two rows under separate headers.
        assertTrue(headers.getHeaderId(0) != headers.getHeaderId(1));

        ((ViewPager) page(TakeOutBaseFragment.class).findViewById(id("viewpager"))).setCurrentItem(1);
        host.settle(1000);
        View urgent = page(TakeoutUrgentFragment.class);
        assertEquals("13900000014", text(row(urgent, 0), "tv_mobile"));
        assertEquals("13900000015", text(row(urgent, 1), "tv_mobile"));

        // Picking up the first urgent row marks order o1004 as picked up on the server.
        tap(row(urgent, 0), "btn_already_picked");
        host.settle(1000);
        assertTrue(server.order("o1004").get("picked_up").getAsBoolean());
        pull(urgent);
        // After a refresh only one of the two urgent orders is left.
        assertEquals(1, list(urgent).getAdapter().getItemCount());
    }

    @Test
    public void detailAddsPickupTimeThenClosesAndPicksUpAnUnpaidOrder() {
        // this device's kitchen printer, which the poll's auto print reaches, so no print error dialog comes between
        new StandInPrinters.BluetoothPrinter("00:11:22:33:44:55", "BlueTooth Printer");
        openTab(1);
        View newest = page(TakeoutNewestFragment.class);
        tap(row(newest, 1), "ll_takeout");
        assertTrue(host.current() instanceof TakeOrderDetailActivity);
        host.settle(1000);

        host.click("tv_operation_left");
        ViewGroup sheet = (ViewGroup) host.view("bottomsheet");
        // The choices list is the sheet's last child.
        ListView choices = (ListView) sheet.getChildAt(sheet.getChildCount() - 1);
        host.settle(100);
        // The second choice adds 10 minutes, as the server check below shows.
        choices.getChildAt(1).findViewById(id("text1")).performClick();
        host.settle(1500);
        assertEquals(10, server.order("o1005").get("add_minutes").getAsInt());
        // Time can be added once, so the left button is disabled afterwards.
        assertFalse(host.view("tv_operation_left").isEnabled());

        host.click("tv_operation_right");
        // Closing asks for confirmation; afterwards the unpaid order is both paid and picked up.
        confirm();
        JsonObject o = server.order("o1005");
        assertEquals("PAID", o.getAsJsonObject("bill_status").get("status").getAsString());
        assertTrue(o.get("picked_up").getAsBoolean());
        assertFalse(host.view("tv_operation_right").isEnabled());
        assertFalse(ShadowToast.showedToast(host.current().getString(R.string.close_order_failure)));
        host.back();
        pull(newest);
        // The closed order leaves the newest list, which goes from 2 rows to 1.
        assertEquals(1, list(newest).getAdapter().getItemCount());
    }
}
