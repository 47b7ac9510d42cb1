/*
 * Abstract printer link whose subclasses connect, disconnect (blocking or asynchronously) and shut
 * down. The static factory picks the concrete connector.
 */
package velbeto.fandine.service.printer;

import velbeto.fandine.model.Printer;
import velbeto.fandine.service.printer.aidl.AidlPrinterConnector;
import velbeto.fandine.service.printer.bluetooth.BluetoothPrinterConnector;

public abstract class PrinterConnector {
    /**
     * Only the exact type "AIDL" gives the AIDL connector. Any other type, including null, falls
     * back to Bluetooth.
     */
    static PrinterConnector create(Printer printer){
        if("AIDL".equals(printer.getType())){
            return new AidlPrinterConnector();
        }else{
            return new BluetoothPrinterConnector();
        }
    }

    /**
     * Connect the device
     */
    protected abstract boolean connect(Printer printer);

    /**
     * Disconnect the device
     */
    protected abstract boolean disConnect(PrinterDataWriter printerDataWriter);

    /**
     * Disconnect the device Async
     */
    protected abstract void disConnectAsync(PrinterDataWriter printerDataWriter);

    protected abstract void shutdown();
}
