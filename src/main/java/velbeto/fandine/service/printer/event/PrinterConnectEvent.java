/*
 * Carries one printer connection update: an integer status fixed when the event is built, plus a
 * printer and whichever connection handle applies, either a Bluetooth socket or a Woyou printer
 * service binding, attached afterwards through setters. Handles that are never set stay null, so a
 * receiver should check the status and the handle it expects before using it.
 */
package velbeto.fandine.service.printer.event;

import velbeto.fandine.model.Printer;

import android.bluetooth.BluetoothSocket;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class PrinterConnectEvent {
    public static final int CONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECT_FAILED = 2;
    public static final int DISCONNECTED = 3;
    private static final int DEFAULT = -1;
    public static final int REFRESH = 4;

    private int status = DEFAULT;
    private Printer printer;
    private BluetoothSocket bluetoothSocket;
    private IWoyouService iWoyouService;

    /**
     * Any int is stored without a check; the public codes 0 to 4 are the only values this class
     * names.
     */
    public PrinterConnectEvent(int status){
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public Printer getPrinter() {
        return printer;
    }

    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    public BluetoothSocket getBluetoothSocket() {
        return bluetoothSocket;
    }

    public void setBluetoothSocket(BluetoothSocket bluetoothSocket) {
        this.bluetoothSocket = bluetoothSocket;
    }

    public IWoyouService getiWoyouService() {
        return iWoyouService;
    }

    public void setiWoyouService(IWoyouService iWoyouService) {
        this.iWoyouService = iWoyouService;
    }
}
