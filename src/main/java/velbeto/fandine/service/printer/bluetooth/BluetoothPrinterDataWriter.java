/*
 * Keeps one Bluetooth printer's connection and feeds print commands to it through a PrintQueue.
 * Construction registers on the EventBus, starts an asynchronous connect and starts the queue. The
 * socket arrives later in a CONNECTED PrinterConnectEvent. CONNECTING, CONNECT_FAILED and
 * DISCONNECTED events for the same MAC clear the connected flag, and all but CONNECTING also drop
 * the socket. sendData writes straight to that socket, so it works only after a CONNECTED event.
 * shutdown stops the queue, requests an async disconnect when connected, and unregisters from the
 * bus.
 */
package velbeto.fandine.service.printer.bluetooth;

import velbeto.fandine.model.Printer;
import velbeto.fandine.service.printer.PrintCommand;
import velbeto.fandine.service.printer.PrintQueue;
import velbeto.fandine.service.printer.PrinterDataWriter;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.service.printer.event.PrinterConnectEvent;
import velbeto.fandine.utils.L;

import android.bluetooth.BluetoothSocket;

import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class BluetoothPrinterDataWriter extends PrinterDataWriter {

    /**
     * One queue per writer; write only enqueues, the queue is started in init and stopped in
     * shutdown.
     */
    private final PrintQueue printQueue;

    /**
     * printer must be assigned before init, because init's async connect and the event MAC filter
     * both read it.
     */
    public BluetoothPrinterDataWriter(Printer printer) {
        this.printer = printer;
        printQueue = new PrintQueue();
        init();
    }

    public static BluetoothPrinterDataWriter create(Printer printer) {
        return new BluetoothPrinterDataWriter(printer);
    }

    /**
     * Assigned only in onEventMainThread, so it is written on the main thread while sendData and
     * the detector read it from other threads.
     */
    private BluetoothSocket bluetoothSocket;

    private boolean isConnected;
    /**
     * Raised by the detector while it reconnects, so a failed status probe in that window does not
     * clear isConnected.
     */
    private boolean justConnecting;
    private Printer printer;

    /**
     * Precondition: a socket delivered by a CONNECTED event; before one arrives the field is null
     * and getOutputStream cannot be called on it.
     */
    @Override
    public void sendData(byte[] datas) throws Exception {
        OutputStream outputStream = bluetoothSocket.getOutputStream();
        outputStream.write(datas);
        outputStream.flush();

    }

    private void init() {
        // Registering before connectAsync lets the CONNECTING and CONNECTED events of this first
        // attempt reach the writer.
        EventBus.getDefault().register(this);
        connectAsync();
        printQueue.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PrinterConnectEvent printerConnectEvent) {

        /* Check if multi printer (Mac address not same, so don't handle) */
        Printer eventPrinter = printerConnectEvent.getPrinter();
        // Events without a printer skip the MAC filter and are applied to every registered writer.
        if (eventPrinter != null) {
            String eventPrinterMacAddress = eventPrinter.getMac_address();
            String printerMacAddress = printer.getMac_address();
            // Example: with two printers on different MACs, a CONNECTED event for one is ignored
            // by the other writer, which keeps its own socket.
            if (!printerMacAddress.equals(eventPrinterMacAddress)) {
                return;
            }
        }

        switch (printerConnectEvent.getStatus()) {
            case PrinterConnectEvent.CONNECTED:
                // CONNECTED carries the newly opened socket, which replaces any previous one.
                bluetoothSocket = printerConnectEvent.getBluetoothSocket();
                setConnected(true);
                break;

            // CONNECTING means an attempt has started; the old socket is kept because connect() has
            // already closed it.
            case PrinterConnectEvent.CONNECTING:
                setConnected(false);
                break;

            // The failed attempt leaves no usable socket, so the reference to the one connect()
            // already closed is dropped.
            case PrinterConnectEvent.CONNECT_FAILED:
                bluetoothSocket = null;
                setConnected(false);
                break;

            // DISCONNECTED follows the connector closing this writer's socket, so the reference is
            // dropped here.
            case PrinterConnectEvent.DISCONNECTED:
                bluetoothSocket = null;
                setConnected(false);
                break;
        }
    }

    /**
     * Returns false without posting any event when Bluetooth is off; otherwise closes the old
     * streams and socket, then returns whatever PrinterService.connect reports.
     */
    @Override
    public boolean connect() {
        if (!PrinterService.create().isBluetoothOpen()) {
            return false;
        }

        /* Close any previous socket before reconnecting */
        try {
            if (bluetoothSocket != null) {
                if (bluetoothSocket.getOutputStream() != null) {
                    bluetoothSocket.getOutputStream().close();
                }
                if (bluetoothSocket.getInputStream() != null) {
                    bluetoothSocket.getInputStream().close();
                }
                bluetoothSocket.close();
            }

        } catch (Exception e) {
            // A failure while closing is only printed; the reconnect below still runs.
            e.printStackTrace();
        }

        return PrinterService.create().connect(printer);
    }

    /**
     * Runs connect on the io scheduler; the boolean is ignored because the outcome reaches this
     * writer as events.
     */
    protected void connectAsync() {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                L.e("RUNNING ON " + Thread.currentThread().getName());
                return connect();
            }
        })
                .subscribeOn(Schedulers.io())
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
     * Skips the request when the flag says not connected, so a writer that never connected
     * triggers no DISCONNECTED.
     */
    private void disConnectAsync() {
        if (isConnected())
            PrinterService.create().disConnectAsync(this);
    }

    @Override
    public void write(PrintCommand printCommand) {
        printQueue.add(printCommand);
    }

    @Override
    public void shutdown() {
        // The queue stops before the disconnect is requested, and unregistering follows
        // immediately, so a DISCONNECTED posted after this returns no longer reaches this writer.
        printQueue.stop();
        disConnectAsync();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Printer getPrinter() {
        return printer;
    }

    @Override
    public BluetoothSocket getBluetoothSocket() {
        return bluetoothSocket;
    }

    @Override
    public IWoyouService getAidlPrintService() {
        // A Bluetooth writer has no AIDL print service, so this always returns null.
        return null;
    }

    /**
     * Swaps the printer first so the event filter matches the new MAC, then reconnects; connect
     * closes the old socket.
     */
    @Override
    public void update(Printer p) {
        printer = p;
        connectAsync();
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    /**
     * Closes streams and socket but leaves the field and flag unchanged; the DISCONNECTED event
     * posted by the connector's disConnect afterwards clears both.
     */
    @Override
    public void close() {
        try {
            if (bluetoothSocket != null) {
                if (bluetoothSocket.getOutputStream() != null) {
                    bluetoothSocket.getOutputStream().close();
                }
                if (bluetoothSocket.getInputStream() != null) {
                    bluetoothSocket.getInputStream().close();
                }
                bluetoothSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isJustConnecting() {
        return justConnecting;
    }

    @Override
    public void setJustConnecting(boolean justConnecting) {
        this.justConnecting = justConnecting;
    }
}
