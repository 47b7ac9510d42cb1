package velbeto.fandine.service.printer.event;

import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth discovery news: 0 device found (with the device), 1 discovery started, 2 discovery
 * finished, 3 Bluetooth turned on, 4 Bluetooth turned off.
 */
public class PrinterFoundEvent {
    private int status;
    private BluetoothDevice device;

    public PrinterFoundEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
}
