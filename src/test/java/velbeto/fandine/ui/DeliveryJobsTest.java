package velbeto.fandine.ui;

import velbeto.fandine.AppHost;
import velbeto.fandine.R;
import velbeto.fandine.StandInDevice;
import velbeto.fandine.fragments.DeliveryFragment;
import velbeto.fandine.service.StandInPrinters;
import velbeto.fandine.ui.activities.DeliveryOrderDetailActivity;
import velbeto.fandine.ui.activities.ScanBarCodeActivity;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeliveryJobsTest extends OrderScreens {

    @Test
    public void detailMovesAnOrderFromPreparingToReadyToDeliveringAndCopiesTheReceiver() {
        // the kitchen printer that the push's auto print reaches, so no print error dialog comes between
        new StandInPrinters.BluetoothPrinter("00:11:22:33:44:55", "BlueTooth Printer");
        // openTab logs in first, so the seeded data of the logged-in restaurant decides the row
        // count checked next.
        openTab(3);
        View list = page(DeliveryFragment.class);
        assertEquals(2, list(list).getAdapter().getItemCount());
        // The asserts below read o1007 on the server, so row 0 of the delivery list is taken to be
        // that order.
        tap(row(list, 0), "ll_delivery_order");
        assertTrue(host.current() instanceof DeliveryOrderDetailActivity);
        // Gives the detail screen time to load the order before its step button is clicked.
        host.settle(1000);
        host.click("tv_operation_right");
        // Each status step goes through a dialog; confirm presses its positive button and waits
        // 1.5 seconds for the server update.
        confirm();
        assertEquals("READY", server.order("o1007").get("delivery_status").getAsString());
        // the detail shows the next step once it has reloaded the order
        assertTrue(host.waitFor(new AppHost.Check() {
            @Override
            public boolean holds() {
                return host.current().getString(R.string.delivery_stauts_ready).equals(text(host.current().getWindow().getDecorView(), "tv_operation_right"));
            }
        }, 5000));
        host.click("tv_operation_right");
        confirm();
        assertEquals("DELIVERING", server.order("o1007").get("delivery_status").getAsString());
        // Once the order is delivering, no further step is offered, so the bottom bar of
        // operations is hidden.
        assertEquals(View.GONE, host.view("ll_operation_bottom").getVisibility());
        // Copy puts the receiver's name, phone and street address on the clipboard, joined by
        // commas, as the seeded receiver of this order shows.
        host.click("btn_copy_info");
        ClipboardManager clip = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Wu Tao,13900000017,Room 1203, 500 Yan'an Road", clip.getPrimaryClip().getItemAt(0).getText().toString());
        host.back();
        // Back on the list, a pull refresh is done before the row's status text is read.
        pull(list);
        assertEquals(host.current().getString(R.string.delivery_delivering), text(row(list, 0), "tv_status"));
    }

    @Test
    public void expressDialogNeedsATrackingNumberTakesAScannedOneAndSendsTheOrderOnItsWay() {
        // this device's kitchen printer, which the poll's auto print reaches, so no print error dialog comes between
        new StandInPrinters.BluetoothPrinter("00:11:22:33:44:55", "BlueTooth Printer");
        // Creates a READY delivery order that already has an express entry; the returned id is
        // kept to read the order back after the dialog is submitted.
        String id = server.newOrder("{restaurant_id: r1, order_type: DELIVERY, delivery_status: READY, items: [{dish: d1, quantity: 1}],"
                + " user: {user_name: Guest, mobile: '8613900000099'}, express: {company_name: EMS, order_no: EMS0001},"
                + " delivery_address: {receiver: {name: Guest, mobile: '8613900000099'}, address: {street_address: '1 Test Street'}}}");
        openTab(3);
        // The test relies on the new order being listed as row 0.
        tap(row(page(DeliveryFragment.class), 0), "ll_delivery_order");
        host.settle(1000);
        host.click("btn_edit_express");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Submitting with the tracking-number field empty must be refused: the dialog stays open
        // and its layout shows the input_express_no error.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(300);
        assertTrue(dialog.isShowing());
        assertEquals(host.current().getString(R.string.input_express_no),
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.layout_express_no)).getError()));

        // The scan button leaves for ScanBarCodeActivity; StandInDevice.Scanner.show feeds it a
        // code, after which the app is back on the detail and the dialog held by the test is used
        // again.
        dialog.findViewById(R.id.ibtn_scan).performClick();
        host.settle(300);
        assertTrue(host.current() instanceof ScanBarCodeActivity);
        StandInDevice.Scanner.show(host.current(), "SF123456");
        host.settle(300);
        assertTrue(host.current() instanceof DeliveryOrderDetailActivity);
        ((Spinner) dialog.findViewById(R.id.spin_express_name)).setSelection(3);
        host.settle(100);
        ((EditText) dialog.findViewById(R.id.et_express_name_other)).setText("Fast Courier");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The longer settle covers the save request and the reload of the detail.
        host.settle(1500);

        JsonObject o = server.order(id);
        assertEquals("Fast Courier", o.getAsJsonObject("express").get("company_name").getAsString());
        assertEquals("SF123456", o.getAsJsonObject("express").get("order_no").getAsString());
        // Saving a tracking number on a READY order also moves it to DELIVERING.
        assertEquals("DELIVERING", o.get("delivery_status").getAsString());
        // host.screen() is read as a text dump with entries of the form #id "text", so this checks
        // the text of the tracking-number view.
        assertTrue(host.screen().contains("#tv_express_no \"SF123456\""));
    }

    @Test
    public void aTrackingNumberAddedToAnExpressWithoutOneShows() {
        new StandInPrinters.BluetoothPrinter("00:11:22:33:44:55", "BlueTooth Printer");
        // This order is already DELIVERING, and its express entry has only a company name and no
        // order_no.
        server.newOrder("{restaurant_id: r1, order_type: DELIVERY, delivery_status: DELIVERING, items: [{dish: d1, quantity: 1}],"
                + " user: {user_name: Guest, mobile: '8613900000099'}, express: {company_name: 'Own delivery (no tracking number)'},"
                + " delivery_address: {receiver: {name: Guest, mobile: '8613900000099'}, address: {street_address: '1 Test Street'}}}");
        openTab(3);
        tap(row(page(DeliveryFragment.class), 0), "ll_delivery_order");
        host.settle(1000);
        // Before any edit, the detail shows the company name alone.
        assertTrue(host.screen().contains("Own delivery (no tracking number)"));
        host.click("btn_edit_express");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_express_no)).setText("SF654321");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(1500);
        assertTrue(host.screen().contains("#tv_express_no \"SF654321\""));
    }
}
