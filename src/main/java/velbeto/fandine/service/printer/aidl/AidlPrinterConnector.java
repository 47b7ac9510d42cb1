/*
 * Binds to a remote print service over AIDL and reports progress as PrinterConnectEvents on the
 * EventBus. CONNECTING is posted at once, CONNECTED follows with the service interface, and
 * DISCONNECTED comes when the service drops. Data writers listen for those events and store the
 * interface; this class keeps only the latest service connection.
 */
package velbeto.fandine.service.printer.aidl;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.model.Printer;
import velbeto.fandine.service.printer.PrinterConnector;
import velbeto.fandine.service.printer.PrinterDataWriter;
import velbeto.fandine.service.printer.event.PrinterConnectEvent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class AidlPrinterConnector extends PrinterConnector {

    private static final String SERVICE＿PACKAGE = "woyou.aidlservice.jiuiv5";
    private static final String SERVICE＿ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";

    /**
     * Replaced on every connect, so disconnecting unbinds only the most recent binding.
     */
    private MyServiceConnection myServiceConnection;

    @Override
    protected boolean connect(Printer printer) {
        // CONNECTING is posted before binding, so the matching writer marks itself not connected
        // until the service arrives.
        PrinterConnectEvent event = new PrinterConnectEvent(PrinterConnectEvent.CONNECTING);
        event.setPrinter(printer);
        EventBus.getDefault().post(event);

        myServiceConnection = new MyServiceConnection(printer);
        Intent intent = new Intent();
        intent.setPackage(SERVICE＿PACKAGE);
        intent.setAction(SERVICE＿ACTION);
        // The service is started and then bound; BIND_AUTO_CREATE creates it if needed. Returning
        // true means only that binding was requested.
        FanDineApplication.getAppContext().getApplicationContext().startService(intent);
        FanDineApplication.getAppContext().getApplicationContext().bindService(intent,
                myServiceConnection, Context.BIND_AUTO_CREATE);
        return true;
    }

    @Override
    protected boolean disConnect(PrinterDataWriter printerDataWriter) {
        // The synchronous form delegates to the asynchronous one and always reports true.
        disConnectAsync(printerDataWriter);
        return true;
    }

    @Override
    protected void disConnectAsync(PrinterDataWriter printerDataWriter) {
        // Before the first connect there is no connection, and nothing is unbound.
        if (myServiceConnection != null) {
            FanDineApplication.getAppContext().getApplicationContext().unbindService(myServiceConnection);
        }
    }

    @Override
    protected void shutdown() {

    }

    /**
     * Carries the printer so that every event it posts can be matched to a writer by MAC address.
     */
    private class MyServiceConnection implements ServiceConnection {

        private Printer printer;

        private MyServiceConnection(Printer printer) {
            this.printer = printer;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            PrinterConnectEvent event = new PrinterConnectEvent(PrinterConnectEvent.DISCONNECTED);
            event.setPrinter(printer);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            IWoyouService woyouService = IWoyouService.Stub.asInterface(iBinder);
            PrinterConnectEvent event = new PrinterConnectEvent(PrinterConnectEvent.CONNECTED);
            event.setPrinter(printer);
            event.setiWoyouService(woyouService);
            EventBus.getDefault().post(event);
        }
    }
}
