/*
 * Drives the printer settings screens after logging in under a chosen ANDROID_ID. The tests list
 * printers, add a Bluetooth printer found by discovery, and add the built-in AIDL printer through
 * its form checks. They also switch a printer's connection to AIDL, and edit and delete a printer.
 * Each result is checked in two places: server's stored record, and PrinterService's current
 * printer or printer lists. The helpers share the click flow: openPrinterSettings for navigation,
 * chooseRole for the role popup, and confirmDialog for the latest alert.
 */
package velbeto.fandine.service;

import velbeto.fandine.Backend;
import velbeto.fandine.R;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.ui.activities.EditPrinterActivity;
import velbeto.fandine.ui.activities.PrinterSettingActivity;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrinterSettingJobsTest extends Backend {

    /**
     * The ANDROID_ID is set before logIn so the device's printers are the ones loaded, then the
     * helper opens Settings and the printer setting entry.
     */
    private void openPrinterSettings(String deviceId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        logIn();
        host.click("ll_settings");
        host.click("ll_printer_setting");
        host.waitFor(() -> host.current() instanceof PrinterSettingActivity, 3000);
        host.settle(500);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * et_role opens a popup whose ListView is read back from the application shadow; the item is
     * clicked by position with a null view. Position 0 is saved as KITCHEN and 2 as PASS in the
     * tests below.
     */
    private void chooseRole(int position) {
        host.click("et_role");
        ListView roles = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        roles.performItemClick(null, position, position);
        host.settle(50);
    }

    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(100);
    }

    /** The server's record of the printer that this device now has. */
    private JsonObject savedPrinter() {
        return server.printer(PrinterService.create().getCurrentPrinter().get_id());
    }

    @Test
    public void listsThePrintersOfThisDevice() {
        openPrinterSettings(DEVICE_ID);
        String screen = host.screen();
        // Only Kitchen and Cashier are shown for this device, while the full list holds 4
        // printers.
        assertTrue(screen.contains("\"Kitchen\"") && screen.contains("\"Cashier\"") && !screen.contains("\"Pass\""));
        assertEquals(4, PrinterService.create().getAllPrinterList().size());
    }

    @Test
    public void addsABluetoothPrinterFoundByDiscovery() {
        // Constructing the printer registers it for ACTION_DISCOVERY_STARTED, so it reports itself
        // once the screen starts discovery.
        StandInPrinters.BluetoothPrinter bar = new StandInPrinters.BluetoothPrinter("12:34:56:78:9A:BC", "Bar Printer");
        openPrinterSettings("new-device");
        host.click("rl_no_printer");
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        host.settle(100);
        ((ViewGroup) host.view("ll_printList")).getChildAt(0).performClick();
        host.waitFor(() -> host.current() instanceof EditPrinterActivity, 3000);
        host.type("et_alias", "Bar");
        host.click("rb_size_three");
        chooseRole(0);
        host.menu("action_confirm");
        host.waitFor(() -> host.current() instanceof PrinterSettingActivity, 5000);
        JsonObject p = savedPrinter();
        assertEquals("12:34:56:78:9A:BC", p.get("mac_address").getAsString());
        assertEquals("KITCHEN", p.getAsJsonArray("usages").get(0).getAsJsonObject().get("usage").getAsString());
        assertTrue(host.waitFor(() -> PrinterService.create().isCurrentPrinterConnected(), 5000));
        bar.off();
    }

    @Test
    public void addsTheBuiltInPrinterWithItsChecks() {
        // The SUNMI brand and the bound AIDL service are both in place before the screen opens.
        ShadowBuild.setBrand("SUNMI");
        new StandInPrinters.AidlPrinter();
        openPrinterSettings("new-device");
        host.click("rl_no_printer");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_aidl).performClick();
        host.waitFor(() -> host.current() instanceof EditPrinterActivity, 3000);
        // The checks run in order: empty alias (error on the field), then size, then role, then
        // pass copy format (toasts). Each failed confirm saves nothing.
        host.menu("action_confirm");
        assertNotNull(((EditText) host.view("et_alias")).getError());
        host.type("et_alias", "Front");
        host.menu("action_confirm");
        assertEquals(string(R.string.choose_printer_size), ShadowToast.getTextOfLatestToast());
        host.click("rb_size_two");
        host.menu("action_confirm");
        assertEquals(string(R.string.choose_printer_role), ShadowToast.getTextOfLatestToast());
        chooseRole(2);
        host.click("switch_auto_print");
        host.menu("action_confirm");
        assertEquals(string(R.string.at_least_one_pass_copy_format), ShadowToast.getTextOfLatestToast());
        // The failed confirms left no current printer.
        assertNull(PrinterService.create().getCurrentPrinter());
        host.click("cb_print_one_slip");
        chooseRole(2); // picked again, the role keeps the auto print shown on screen
        host.menu("action_confirm");
        host.waitFor(() -> host.current() instanceof PrinterSettingActivity, 5000);
        JsonObject p = savedPrinter();
        assertEquals("AIDL", p.get("type").getAsString());
        assertEquals("new-device", p.get("device_id").getAsString());
        JsonObject pass = p.getAsJsonArray("usages").get(0).getAsJsonObject();
        assertTrue(pass.get("usage").getAsString().equals("PASS") && pass.get("order_auto_print").getAsBoolean());
        assertTrue(host.waitFor(() -> PrinterService.create().isCurrentPrinterConnected(), 5000));
    }

    @Test
    public void switchesTheConnectionToTheBuiltInPrinter() {
        ShadowBuild.setBrand("SUNMI");
        new StandInPrinters.AidlPrinter();
        StandInPrinters.BluetoothPrinter pass = new StandInPrinters.BluetoothPrinter("66:77:88:99:AA:BB", "Pass Printer");
        openPrinterSettings("another-device"); // its one printer, p3, is on Bluetooth
        assertTrue(host.waitFor(() -> PrinterService.create().isCurrentPrinterConnected(), 5000));
        // Choosing AIDL asks for confirmation; once it is confirmed, server's p3 changes type from
        // Bluetooth to AIDL.
        host.click("rb_aidl");
        confirmDialog();
        host.waitFor(() -> "AIDL".equals(server.printer("p3").get("type").getAsString()), 5000);
        assertEquals("AIDL", server.printer("p3").get("type").getAsString());
        assertEquals(string(R.string.switch_print_connect_method_success), ShadowToast.getTextOfLatestToast());
        assertTrue(host.waitFor(() -> PrinterService.create().isCurrentPrinterConnected(), 5000));
        assertEquals("AIDL", PrinterService.create().getCurrentPrinter().getType());
        pass.off();
    }

    @Test
    public void editsAndDeletesAPrinter() {
        // this device's kitchen printer, which the poll's auto print reaches, so no print error dialog comes between
        new StandInPrinters.BluetoothPrinter("00:11:22:33:44:55", "BlueTooth Printer");
        openPrinterSettings(DEVICE_ID);
        host.click("rl_item");
        host.waitFor(() -> host.current() instanceof EditPrinterActivity, 3000);
        host.type("et_alias", "Hot kitchen");
        host.menu("action_confirm");
        host.waitFor(() -> host.current() instanceof PrinterSettingActivity, 5000);
        // The alias is changed both in server's p1 and in the current printer.
        assertEquals("Hot kitchen", server.printer("p1").get("printer_alias").getAsString());
        assertEquals("Hot kitchen", PrinterService.create().getCurrentPrinter().getPrinter_alias());
        host.click("rl_item"); // the edited printer kept its place, the first row
        host.click("btn_delete_printer");
        confirmDialog();
        host.waitFor(() -> host.current() instanceof PrinterSettingActivity, 5000);
        assertNull(server.printer("p1"));
        // After p1 is deleted, server no longer has it and PrinterService lists one printer.
        assertEquals(1, PrinterService.create().getPrinterList().size());
    }
}
