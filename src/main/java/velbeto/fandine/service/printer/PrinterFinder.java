/*
 * Turns Bluetooth discovery and adapter state broadcasts into PrinterFoundEvent posts on the
 * default EventBus. The codes are 0 for a found device (with the device attached), 1 for discovery
 * started, 2 for discovery finished, 3 for adapter on and 4 for adapter off. The receiver is
 * registered on the application context when the object is constructed and removed in shutdown, so
 * each instance keeps receiving broadcasts until shutdown is called. searchBluetoothDevices asks
 * the user to enable Bluetooth when it is off and then starts discovery.
 */
package velbeto.fandine.service.printer;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.managers.ActivityManager;
import velbeto.fandine.service.printer.event.PrinterFoundEvent;
import velbeto.fandine.utils.L;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.greenrobot.eventbus.EventBus;

public class PrinterFinder {
    /**
     * This is null on a device with no Bluetooth hardware, which is why every adapter call below
     * checks it.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private BroadcastReceiver blueToothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // get bluetooth device object
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                L.i("Found device:" + device.getName() + "---" + device.getAddress());

                // post a device found event
                PrinterFoundEvent printerFoundEvent = new PrinterFoundEvent(0);
                printerFoundEvent.setDevice(device);
                EventBus.getDefault().post(printerFoundEvent);

            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                L.i("Searching devices...");
                // post a search started event
                EventBus.getDefault().post(new PrinterFoundEvent(1));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                L.i("Search devices finished...");
                // post a search finished event
                EventBus.getDefault().post(new PrinterFoundEvent(2));
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // Connection state changes are only logged; no event is posted.
                L.i("Device connection state changed...");
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The state is read from the adapter itself, and states other than on and off post
                // nothing.
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    L.i("--------Opening bluetooth-----------");
                    EventBus.getDefault().post(new PrinterFoundEvent(3));
                } else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    L.i("--------Closing bluetooth-----------");
                    EventBus.getDefault().post(new PrinterFoundEvent(4));
                }
            }
        }
    };

    /**
     * Creating an instance registers the broadcast receiver immediately.
     */
    protected PrinterFinder() {
        init();
    }

    private void init() {
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        FanDineApplication.getAppContext().registerReceiver(blueToothReceiver, intentFilter);
    }

    protected boolean isBluetoothOpen() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    protected void searchBluetoothDevices() {
        if (!isBluetoothOpen()) {
            // openBluetooth only launches the system enable request, and discovery starts right
            // after without waiting for the user. The adapter may therefore still be off at that
            // point.
            openBluetooth();
        }
        if (bluetoothAdapter != null) {
            bluetoothAdapter.startDiscovery();
        }
    }

    protected void openBluetooth() {
        if (!isBluetoothOpen()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The request needs a current activity to launch from, and request code 1 marks its
            // result.
            ActivityManager.getInstance().currentActivity().startActivityForResult(enableBtIntent, 1);
        }
    }

    protected void cancelSearchBluetoothDevices() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    protected void shutdown() {
        try {
            // Unregistering a receiver that is not registered throws, so repeated shutdown calls
            // are caught and logged here.
            FanDineApplication.getAppContext().unregisterReceiver(blueToothReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null default adapter means the device has no Bluetooth hardware.
     */
    public boolean hasBluetoothHardware() {
        return bluetoothAdapter != null;
    }
}
