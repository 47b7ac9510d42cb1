package velbeto.fandine.service.printer;

import velbeto.fandine.service.printer.aidl.AidlPrinterDetector;
import velbeto.fandine.service.printer.bluetooth.BluetoothPrinterDetector;

/**
 * Status checks that match the transport of the given writer, chosen by its printer type.
 */
public abstract class PrinterDetector {

    public static PrinterDetector create(PrinterDataWriter printerDataWriter) {
        if ("AIDL".equals(printerDataWriter.getPrinter().getType())) {
            return new AidlPrinterDetector(printerDataWriter);
        } else {
            return new BluetoothPrinterDetector(printerDataWriter);
        }
    }

    /**
     * Check whether the printer is alive or not.
     * Synchronized method,
     */
    public abstract void checkPrinterAlive() throws Exception;

    /**
     * Detect whether printing job is finished
     * Synchronized method,
     *
     */
    public abstract void waitForPrintingDone() throws Exception;

}
