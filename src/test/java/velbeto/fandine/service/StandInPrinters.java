package velbeto.fandine.service;

import velbeto.fandine.service.printer.event.PrinterConnectEvent;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-ins for the printers, which are devices: an ESC/POS printer on Bluetooth SPP and the built-in printer's
 * service woyou.aidlservice.jiuiv5. Each keeps the bytes it was sent; text() reads them as GBK.
 */
public final class StandInPrinters {

    private StandInPrinters() {
    }

    /**
     * A Bluetooth printer at an address: it takes each SPP connection the app opens to it (Robolectric's
     * ShadowBluetoothSocket), answers the status queries (58 mm: ESC v, 80 mm: DLE EOT 1-4) as a ready printer
     * does, and keeps the rest as printed. Being in range, it answers each discovery that the adapter starts.
     * Turns the adapter on.
     */
    public static class BluetoothPrinter {
        private static final byte[] QUERY58 = {0x1b, 0x76, 0, 0};
        private static final byte[] QUERY80 = {0x10, 4, 1, 0x10, 4, 2, 0x10, 4, 3, 0x10, 4, 4};
        private final String address;
        private final String name;
        private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        private int queries;
        private final Context app = RuntimeEnvironment.getApplication();
        private final BroadcastReceiver discovery = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                found();
            }
        };

        public BluetoothPrinter(String address, String name) {
            this.address = address;
            this.name = name;
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            EventBus.getDefault().register(this);
            app.registerReceiver(discovery, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        }

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onConnected(PrinterConnectEvent event) {
            if (app != RuntimeEnvironment.getApplication()) {
                off(); // a printer left by an earlier run's device
                return;
            }
            if (event.getStatus() != 0 || event.getBluetoothSocket() == null || !address.equals(event.getPrinter().getMac_address())) {
                return;
            }
            // Robolectric gives every connect the same socket; a printer takes a new connection each time.
            ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
            final ShadowBluetoothSocket socket = shadowOf(event.getBluetoothSocket());
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
                }
            }, "printer " + address);
            t.setDaemon(true);
            t.start();
        }

        private void serve(InputStream in, OutputStream out) {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    byte[] answer = received(buffer, n);
                    if (answer != null) {
                        out.write(answer);
                        out.flush();
                    }
                }
            } catch (IOException e) {
                // the app closed the connection
            }
        }

        private synchronized byte[] received(byte[] buffer, int n) {
            printed.write(buffer, 0, n);
            byte[] all = printed.toByteArray();
            for (byte[] query : new byte[][]{QUERY58, QUERY80}) {
                if (all.length >= query.length && Arrays.equals(Arrays.copyOfRange(all, all.length - query.length, all.length), query)) {
                    printed.reset();
                    printed.write(all, 0, all.length - query.length);
                    queries++;
                    return query == QUERY58 ? new byte[]{0x20, 0, 0, 0} : new byte[]{0x16, 0x12, 0x12, 0x12};
                }
            }
            return null;
        }

        /** Shows this printer to the running discovery, as the adapter does with ACTION_FOUND. */
        private void found() {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            shadowOf(device).setName(name);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }

        public synchronized String text() {
            return new String(printed.toByteArray(), Charset.forName("GBK"));
        }

        public synchronized int queries() {
            return queries;
        }

        public void off() {
            EventBus.getDefault().unregister(this);
            app.unregisterReceiver(discovery);
        }
    }

    /**
     * The built-in printer's service, bound by the app with woyou.aidlservice.jiuiv5.IWoyouService. It runs in
     * another process on a device, so it answers through the callback's binder.
     */
    public static class AidlPrinter extends IWoyouService.Stub {
        private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        private int jobs;
        public boolean paperOut;

        public AidlPrinter() {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.PrinterService"), this);
        }

        @Override
        public synchronized void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
            if (!paperOut) {
                printed.write(data, 0, data.length);
                jobs++;
            }
            ICallback.Stub.asInterface(callback.asBinder()).onRunResult(!paperOut);
        }

        public synchronized String text() {
            return new String(printed.toByteArray(), Charset.forName("GBK"));
        }

        public synchronized int jobs() {
            return jobs;
        }
    }
}
