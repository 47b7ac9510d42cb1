/*
 * Probes a Bluetooth printer's status over the socket held by a PrinterDataWriter. The printer
 * size selects the query bytes and the expected reply: size "2" uses the 58 pair, any other size
 * the 80 pair. checkPrinterAlive repeats the query and reconnects through the writer between
 * failed tries. waitForPrintingDone keeps polling until the first reply byte is nonzero. Probe
 * failures clear the writer's connected flag unless it is marked as just connecting.
 */
package velbeto.fandine.service.printer.bluetooth;

import velbeto.fandine.service.printer.PrinterDataWriter;
import velbeto.fandine.service.printer.PrinterDetector;
import velbeto.fandine.sharedpreferences.ConfigureSharedPreference;
import velbeto.fandine.utils.L;
import velbeto.fandine.utils.Utils;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class BluetoothPrinterDetector extends PrinterDetector {
  private static final byte[] detector58 =
          new byte[] {27, 118, 0, 0};
  private static final byte[] detector80 =
          new byte[] {0x10, 0x04, 0x01, 0x10, 0x04, 0x02, 0x10, 0x04, 0x03, 0x10, 0x04, 0x04};
  private static final byte[] response58 = new byte[] {32, 0, 0, 0};
  private static final byte[] response80 = new byte[] {22, 18, 18, 18};

  private final PrinterDataWriter printerDataWriter;

  /**
   * True only when the size is exactly "2"; a null size makes the constructor throw.
   */
  private final boolean is2inch;

  public BluetoothPrinterDetector(PrinterDataWriter printerDataWriter) {
    this.printerDataWriter = printerDataWriter;
    this.is2inch = printerDataWriter.getPrinter().getSize().equals("2");
  }

  /**
   * Clears justConnecting; when the writer is not connected it sets it again and reconnects
   * synchronously, so probe errors during that reconnect leave isConnected alone. It always sleeps
   * 500 ms before returning the result.
   */
  private boolean checkBluetoothSocketReady() throws Exception {
    boolean connected = printerDataWriter.isConnected();
    printerDataWriter.setJustConnecting(false);
    if (!connected) {
      printerDataWriter.setJustConnecting(true);
      connected = printerDataWriter.connect();
    }

    Thread.sleep(500);
    return connected;
  }

  @Override
  public void checkPrinterAlive() throws Exception {
    int retry = 0;
    byte[] deviceStatus = is2inch ? detector58 : detector80;
    boolean isOK = false;
    // At most three probes: each mismatch bumps retry and calls checkBluetoothSocketReady, and a
    // failed reconnect throws at once. Example: two mismatches then a match send three probes and
    // return normally.
    while (!isOK && retry < 3) {
      byte[] response = detectPrinter(deviceStatus, printerDataWriter);
      L.d("Printer Status: " + Utils.bytesToHex(response) + " Retry: " + retry);
      // A probe that read nothing returns the zero-filled buffer, which matches neither expected
      // reply, so it counts as a failed try.
      isOK = Arrays.equals(response, is2inch ? response58 : response80);
      if (!isOK) {
        retry++;
        //re-connect printer if needed
        boolean isAlive = checkBluetoothSocketReady();
        if (!isAlive) {
          throw new Exception("Can't connect to bluetooth");
        }
      }
    }
  }

  @Override
  public void waitForPrintingDone() throws Exception {
    // With this setting on, the read runs even when no bytes are available, so it blocks until the
    // printer replies.
    boolean bypass = new ConfigureSharedPreference().getPrinterDetect();
    byte[] response = new byte[4];

    byte[] deviceStatus = is2inch ? detector58 : detector80;

    BluetoothSocket bluetoothSocket = printerDataWriter.getBluetoothSocket();
    InputStream in = bluetoothSocket.getInputStream();
    OutputStream out = bluetoothSocket.getOutputStream();

    int count = 0;

    // Stops once a reply has a nonzero first byte, or at once when nothing is available and the
    // setting is off. Each round sleeps 500 ms, so the 21st zero reply, after 10.5 seconds of
    // sleeps, raises the timeout.
    while (response[0] == 0) {
      Thread.sleep(500);
      out.write(deviceStatus);
      out.flush();
      if (in.available() > 0 || bypass) {
        in.read(response);
        count++;
        if (count > 20) {
          throw new Exception("waiting for printing done timeout");
        }
      } else {
        break;
      }
    }

    L.d("Printer Task finished: " + Utils.bytesToHex(response));
  }

  /**
   * Returns the 4-byte reply buffer, still zero-filled when nothing was read; errors never
   * propagate, they only clear the writer's connected flag unless it is just connecting.
   */
  private byte[] detectPrinter(byte[] commands, PrinterDataWriter printerDataWriter) {

    boolean bypass = new ConfigureSharedPreference().getPrinterDetect();
    int tmp = -1;

    byte[] response = new byte[4];
    try {
      BluetoothSocket bluetoothSocket = printerDataWriter.getBluetoothSocket();
      InputStream in = bluetoothSocket.getInputStream();
      OutputStream out = bluetoothSocket.getOutputStream();
      out.write(commands);
      out.flush();

      if (in.available() > 0 || bypass) {
        // End of stream (-1) is treated as a lost link; a short read counts as done.
        while (tmp == -1) {
          tmp = in.read(response);
          if (tmp == -1) {
            throw new IOException("Printer stream closed");
          }
        }
      }

    } catch (Exception e) {
      if (!printerDataWriter.isJustConnecting()) {
        printerDataWriter.setConnected(false);
      }
      e.printStackTrace();
    }

    return response;
  }
}
