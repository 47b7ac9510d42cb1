/*
 * Data writer for printers reached through the AIDL print service. The constructor registers on
 * the EventBus, asks PrinterService to connect on a background thread and starts the print queue.
 * Connection state and the service interface change only through PrinterConnectEvents for this
 * writer's MAC address. write() only queues commands, while sendData passes raw bytes to the
 * service and shows an error dialog on a failed result. shutdown() reverses init: it stops the
 * queue, disconnects and unregisters.
 */
package velbeto.fandine.service.printer.aidl;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.managers.ActivityManager;
import velbeto.fandine.model.Printer;
import velbeto.fandine.service.printer.PrintCommand;
import velbeto.fandine.service.printer.PrintQueue;
import velbeto.fandine.service.printer.PrinterDataWriter;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.service.printer.event.PrinterConnectEvent;
import velbeto.fandine.utils.L;
import velbeto.fandine.utils.ViewUtils;

import android.bluetooth.BluetoothSocket;
import android.os.RemoteException;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class AidlPrinterDataWriter extends PrinterDataWriter {

    private Printer printer;
    /**
     * Changed only through setConnected, which the event handler calls.
     */
    private boolean isConnected;
    /**
     * Only read and written through its getter and setter; nothing in this class sets it.
     */
    private boolean justConnecting;
    /**
     * Started in init and stopped in shutdown; write() only adds to it.
     */
    private final PrintQueue printQueue;
    /**
     * Null until a CONNECTED event for this printer arrives.
     */
    private IWoyouService woyouService;

    public AidlPrinterDataWriter(Printer printer) {
        this.printer = printer;
        printQueue = new PrintQueue();
        // init runs after the queue is assigned, because init starts the queue.
        init();
    }

    public static AidlPrinterDataWriter create(Printer printer) {
        return new AidlPrinterDataWriter(printer);
    }

    @Override
    public void sendData(byte[] bytes) throws Exception {
        try {
            // Needs a stored service interface; the print outcome is reported through the callback
            // rather than returned here.
            woyouService.sendRAWData(bytes, new ICallback.Stub() {
                @Override
                public void onRunResult(boolean b) throws RemoteException {
                    // A false run result shows the print error dialog on the UI thread, because
                    // AIDL callbacks can arrive on a binder thread.
                    if (!b) {
                        FanDineApplication.getAppContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewUtils.showPrintErrorDialog(
                                        ActivityManager.getInstance().currentActivity());
                            }
                        });
                    }
                }

                @Override
                public void onReturnString(String s) throws RemoteException {
                    // String results are only logged.
                    L.i("result:" + s);
                }

                @Override
                public void onRaiseException(int i, String s) throws RemoteException {
                    FanDineApplication.getAppContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.showPrintErrorDialog(
                                    ActivityManager.getInstance().currentActivity());
                        }
                    });
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            // The RemoteException is rethrown after logging so the caller sees the send fail.
            throw e;
        }
    }

    private void init() {
        // Registering before connectAsync makes sure the CONNECTING and CONNECTED events caused by
        // that connect reach this writer.
        EventBus.getDefault().register(this);
        connectAsync();
        printQueue.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PrinterConnectEvent event) {
        // An event without a printer applies to every writer. For example, the REFRESH posted
        // after auto print has no printer, passes this check and matches no case, so nothing
        // changes.
        if (event.getPrinter() != null &&
                !printer.getMac_address().equals(event.getPrinter().getMac_address())) return;
        switch (event.getStatus()) {
            case PrinterConnectEvent.CONNECTING:
                setConnected(false);
                break;
            case PrinterConnectEvent.CONNECTED:
                // CONNECTED is the only case that stores a service; CONNECT_FAILED and DISCONNECTED
                // clear it, and CONNECTING marks the writer disconnected but leaves the last
                // service in place.
                woyouService = event.getiWoyouService();
                setConnected(true);
                break;
            case PrinterConnectEvent.CONNECT_FAILED:
                woyouService = null;
                setConnected(false);
                break;
            case PrinterConnectEvent.DISCONNECTED:
                woyouService = null;
                setConnected(false);
                break;
        }
    }

    @Override
    public boolean connect() {
        // Going through PrinterService uses the connector shared by this transport.
        return PrinterService.create().connect(printer);
    }

    private void connectAsync() {
        // connect runs on the io scheduler; its Boolean result is ignored and errors are only
        // printed, so the real outcome arrives as events.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                L.e("RUNNING ON " + Thread.currentThread().getName());
                return connect();
            }
        }).subscribeOn(Schedulers.io())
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

    private void disConnectAsync() {
        // Disconnects only when already connected; a writer still connecting is not unbound.
        if (isConnected()) PrinterService.create().disConnectAsync(this);
    }

    @Override
    public void write(PrintCommand printCommand) {
        printQueue.add(printCommand);
    }

    @Override
    public void shutdown() {
        // The queue stops first, then the writer disconnects while it is still registered, and
        // unregistering last stops any further events.
        printQueue.stop();
        disConnectAsync();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Printer getPrinter() {
        return printer;
    }

    @Override
    public void update(Printer printer) {
        // Events are matched by the new printer's MAC address from now on, and a reconnect is
        // requested.
        this.printer = printer;
        connectAsync();
    }

    @Override
    public BluetoothSocket getBluetoothSocket() {
        // This transport has no Bluetooth socket, and close has nothing to release.
        return null;
    }

    @Override
    public void close() {

    }

    @Override
    public IWoyouService getAidlPrintService() {
        return woyouService;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void setConnected(boolean connected) {
        isConnected = connected;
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
