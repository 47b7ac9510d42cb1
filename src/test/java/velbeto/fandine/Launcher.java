package velbeto.fandine;

import velbeto.fandine.service.StandInPrinters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * The app's start under Robolectric (see README): starts the launcher activity, prints what the screen
 * shows, then takes a user's actions from standard input, one a line:
 * click ID | tap TEXT | type ID TEXT | menu ID | back | wait MS | scan TEXT | show | printed | quit.
 * It first starts the backend stand-in (stubs/server) on the port given by -Dport (8080; -1: none).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        int port = Integer.parseInt(System.getProperty("port", "8080"));
        backend.BackendServer server = port < 0 ? null : Backend.startFor(port);
        if (server != null) {
            System.out.println("backend stand-in at http://" + backend.BackendServer.host() + ":" + server.port() + ", MQTT on port 1883");
        }
        // the seed's printers of this device: a Bluetooth kitchen printer and the built-in one
        StandInPrinters.BluetoothPrinter kitchen = new StandInPrinters.BluetoothPrinter("00:11:22:33:44:55", "BlueTooth Printer");
        StandInPrinters.AidlPrinter builtIn = new StandInPrinters.AidlPrinter();
        // a device with the built-in printer is a SUNMI one
        ShadowBuild.setBrand("SUNMI");
        AppHost host = new AppHost();
        host.startLauncher();
        System.out.print(host.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(FileDescriptor.in)));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split(" ", 3);
            try {
                if (w[0].equals("quit")) {
                    break;
                } else if (w[0].equals("click")) {
                    host.click(w[1]);
                } else if (w[0].equals("tap")) {
                    host.tap(line.trim().substring(4));
                } else if (w[0].equals("type")) {
                    host.type(w[1], w.length > 2 ? w[2] : "");
                } else if (w[0].equals("menu")) {
                    host.menu(w[1]);
                } else if (w[0].equals("back")) {
                    host.back();
                } else if (w[0].equals("wait")) {
                    host.settle(Long.parseLong(w[1]));
                } else if (w[0].equals("scan")) {
                    StandInDevice.Scanner.show(host.current(), line.trim().substring(5));
                } else if (w[0].equals("printed")) {
                    System.out.println("-- Bluetooth printer --\n" + kitchen.text() + "\n-- built-in printer --\n" + builtIn.text());
                    continue;
                } else if (!w[0].equals("show")) {
                    System.out.println("? click ID | tap TEXT | type ID TEXT | menu ID | back | wait MS | scan TEXT | show | printed | quit");
                    continue;
                }
                host.settle(500);
                System.out.print(host.screen());
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
        if (server != null) {
            server.stop();
        }
    }
}
