/*
 * Prints from the order print screen and the summary screen to the built-in printer service,
 * logged in as the counter device. Each test picks what to print and uses the action_print menu.
 * It then polls for the job count kept by the AIDL printer and for fields that server stores on
 * order o1003. The paper-out and dead-service cases expect the print_failed dialog instead.
 */
package velbeto.fandine.service;

import velbeto.fandine.Backend;
import velbeto.fandine.R;
import velbeto.fandine.ui.activities.PastOrderActivity;
import velbeto.fandine.ui.activities.PrintActivity;
import velbeto.fandine.ui.activities.SummaryActivity;

import android.content.DialogInterface;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import woyou.aidlservice.jiuiv5.ICallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PrintJobsTest extends Backend {

    /**
     * Constructing it binds this object as the woyou printer service for the test; a printer built
     * later in the test replaces it.
     */
    private final StandInPrinters.AidlPrinter builtIn = new StandInPrinters.AidlPrinter();

    /** This tablet's printer is the seed's built-in counter printer p4 (cashier and pass). */
    private void logInAtTheCounter() {
        // Set before logIn, so the login already runs as counter-device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "counter-device");
        logIn();
    }

    /** The print screen of the first active table's order (o1003), from its print button. */
    private void openPrintScreen() {
        logInAtTheCounter();
        host.click("fl_print");
        host.waitFor(() -> host.current() instanceof PrintActivity, 5000);
    }

    @Test
    public void printsTheSlipsAndBothReceiptsOfAnOrderOnTheBuiltInPrinter() {
        openPrintScreen();
        host.click("layout_slip_per_item");
        host.click("layout_slip_per_order");
        host.click("layout_customer");
        host.click("layout_merchant");
        host.menu("action_print");
        // Waits for both the jobs and the order's customer_copy_tag, which server records once the
        // customer receipt is printed.
        host.waitFor(() -> builtIn.jobs() == 3 && server.order("o1003").has("customer_copy_tag"), 10000);
        assertEquals(3, builtIn.jobs()); // both slips in one job, then each receipt
        String paper = builtIn.text();
        assertTrue(paper.contains("麻婆豆腐") && paper.contains("Customer receipt") && paper.contains("Merchant receipt"));
        assertTrue(server.order("o1003").has("customer_copy_tag"));
    }

    @Test
    public void aPrinterOutOfPaperShowsThePrintErrorDialog() {
        // With paperOut the printer keeps nothing and reports false through the callback.
        builtIn.paperOut = true;
        openPrintScreen();
        host.click("layout_merchant");
        host.menu("action_print");
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.print_failed), message.getText().toString());
    }

    @Test
    public void aBuiltInPrinterWhoseServiceDiedFailsTheCustomerReceipt() {
        // Built after the field, this anonymous printer becomes the bound service, and every send
        // fails with DeadObjectException.
        new StandInPrinters.AidlPrinter() {
            @Override
            public void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
                throw new DeadObjectException();
            }
        };
        openPrintScreen();
        host.click("layout_customer");
        host.menu("action_print");
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.print_failed), message.getText().toString());
        // After the failed print the order's customer_copy_tag reads Original Copy.
        assertEquals("Original Copy", server.order("o1003").get("customer_copy_tag").getAsString());
    }

    @Test
    public void printsTheSummaryOnTheBuiltInPrinter() {
        logInAtTheCounter();
        host.click("ll_past_order");
        host.waitFor(() -> host.current() instanceof PastOrderActivity, 5000);
        host.menu("action_summary");
        host.waitFor(() -> host.current() instanceof SummaryActivity, 5000);
        // Gives the summary screen a second before its print menu is used.
        host.settle(1000);
        host.menu("action_print");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The summary goes out as one job.
        host.waitFor(() -> builtIn.jobs() == 1, 10000);
        assertEquals(1, builtIn.jobs());
        assertTrue(builtIn.text().contains("Grand total"));
    }
}
