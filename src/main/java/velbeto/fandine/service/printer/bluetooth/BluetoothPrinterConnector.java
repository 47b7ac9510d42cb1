/*
 * Opens an RFCOMM Bluetooth socket to a printer's MAC address and reports each stage as a
 * PrinterConnectEvent on the EventBus instead of returning the socket to the caller. connect
 * blocks: it posts CONNECTING, tries a socket built from the service UUID, and on failure waits
 * and retries through the reflected createRfcommSocket method. It then posts CONNECTED with the
 * live socket or CONNECT_FAILED. Disconnecting closes the given PrinterDataWriter and posts
 * DISCONNECTED, either inline or on a new thread. Listeners such as the data writer keep the
 * socket from the CONNECTED event, so the connector holds no per-printer state.
 */
package velbeto.fandine.service.printer.bluetooth;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.model.Printer;
import velbeto.fandine.service.printer.PrinterConnector;
import velbeto.fandine.service.printer.PrinterDataWriter;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.service.printer.event.PrinterConnectEvent;
import velbeto.fandine.utils.L;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BluetoothPrinterConnector extends PrinterConnector {

    /**
     * Bound for the fallback loop, which runs for i from 1 to RECONNECT_COUNT - 1; with 2 that is
     * exactly one fallback attempt, and that attempt is also the last, so its failure shows the
     * reconnect toast.
     */
    private static final int RECONNECT_COUNT = 2;
    /**
     * Service record UUID used only for the first, standard socket; the fallback path ignores it
     * and asks for channel 1 directly.
     */
    private static final UUID uuid = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public BluetoothPrinterConnector() {
    }

    /**
     * Blocks for the whole attempt, including the socket connects and a 5 second pause, so callers
     * should run it off the main thread; the returned boolean matches the last event posted.
     */
    @Override
    protected boolean connect(Printer printer) {

        L.i("-------" + printer.getPrinter_alias() + " connecting -----------");

        PrinterService.create().cancelSearchBluetoothDevices();

        // CONNECTING goes out before any socket work, so writers for this MAC mark themselves not
        // connected while the attempt runs.
        PrinterConnectEvent printerConnectEvent = new PrinterConnectEvent(PrinterConnectEvent.CONNECTING);
        printerConnectEvent.setPrinter(printer);
        EventBus.getDefault().post(printerConnectEvent);

        // The lookup sits outside the try, so if it throws on a bad MAC string, the exception
        // reaches the caller and no CONNECT_FAILED event is posted.
        BluetoothDevice blueToothDevice = bluetoothAdapter.getRemoteDevice(printer.getMac_address());
        BluetoothSocket directSocket = null;
        try {
            BluetoothSocket bluetoothSocket = blueToothDevice.createRfcommSocketToServiceRecord(uuid);
            // Held outside the inner scope so the catch can close a socket that was created but
            // failed to connect.
            directSocket = bluetoothSocket;
            bluetoothSocket.connect();
            L.i("-------" + printer.getPrinter_alias() + " connect success-----------");
            // The open socket is handed over only through the CONNECTED event; the connector keeps
            // no reference to it.
            sendConnectedEvent(bluetoothSocket, printer);
            return true;
        } catch (Exception e1) {
           closeQuietly(directSocket);
           // Fall back to the hidden createRfcommSocket(int) method on channel 1
           for (int i = 1; i < RECONNECT_COUNT; i++) {
            BluetoothSocket fallbackSocket = null;
            try {
                // Waits 5 seconds before each fallback attempt; an interrupt here counts as a
                // failed attempt because the catch takes any Exception.
                Thread.sleep(5 * 1000L);
                Method createMethod = blueToothDevice.getClass().getMethod("createRfcommSocket", new Class<?>[]{int.class});
                // createRfcommSocket(int) is not in the public BluetoothDevice API, hence
                // reflection; if the lookup or invoke throws, the attempt fails like a connect
                // error.
                BluetoothSocket bluetoothSocket = (BluetoothSocket) createMethod.invoke(blueToothDevice, 1);
                fallbackSocket = bluetoothSocket;
                bluetoothSocket.connect();
                L.i("-------" + printer.getPrinter_alias() + " connect success-----------");
                sendConnectedEvent(bluetoothSocket, printer);
                return true;
            } catch (Exception e) {
                closeQuietly(fallbackSocket);
                if (i == (RECONNECT_COUNT - 1)) {
                    // The toast is posted to the UI thread because connect may be running on a
                    // background thread.
                    FanDineApplication.getAppContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FanDineApplication.getAppContext(), R.string.reconnect, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                L.i("retry: " + i);
            }
        }
        }

        // Reached only after the first socket and every fallback attempt have failed;
        // CONNECT_FAILED makes the matching writer drop its socket.
        L.i("-------" + printer.getPrinter_alias() + " connect failure-----------");
        PrinterConnectEvent printerConnectFailedEvent = new PrinterConnectEvent(PrinterConnectEvent.CONNECT_FAILED);
        printerConnectFailedEvent.setPrinter(printer);
        EventBus.getDefault().post(printerConnectFailedEvent);
        return false;
    }

    private void sendConnectedEvent(BluetoothSocket bluetoothSocket, Printer printer) {
        PrinterConnectEvent printerConnectSuccessEvent = new PrinterConnectEvent(PrinterConnectEvent.CONNECTED);
        printerConnectSuccessEvent.setPrinter(printer);
        printerConnectSuccessEvent.setBluetoothSocket(bluetoothSocket);
        EventBus.getDefault().post(printerConnectSuccessEvent);
    }

    /**
     * Null-safe close used after failed attempts; close errors are swallowed so they cannot
     * replace the connect failure or stop the next attempt.
     */
    private void closeQuietly(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Closes the writer's socket, then posts DISCONNECTED so the writer clears its socket and
     * connected flag; on an exception it prints it, posts no event and returns false.
     */
    @Override
    protected boolean disConnect(PrinterDataWriter printerDataWriter) {
        try {
            printerDataWriter.close();
            L.i("-------" + printerDataWriter.getPrinter().getPrinter_alias() + " disConnected -----------");
            PrinterConnectEvent printerDisconnectEvent = new PrinterConnectEvent(PrinterConnectEvent.DISCONNECTED);
            printerDisconnectEvent.setPrinter(printerDataWriter.getPrinter());
            EventBus.getDefault().post(printerDisconnectEvent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs disConnect on a fresh thread; the boolean result is dropped and only errors are
     * printed, on the main thread.
     */
    @Override
    protected void disConnectAsync(PrinterDataWriter printerDataWriter) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                L.e("RUNNING ON " + Thread.currentThread().getName());
                return disConnect(printerDataWriter);
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
    }

    /**
     * Empty because the connector holds no sockets of its own; each socket lives in the writer
     * that received it.
     */
    @Override
    protected void shutdown() {
    }
}
