/*
 * Checks that an AIDL writer is alive by whether it holds a service interface; it does not wait
 * for printing to finish.
 */
package velbeto.fandine.service.printer.aidl;

import velbeto.fandine.service.printer.PrinterDataWriter;
import velbeto.fandine.service.printer.PrinterDetector;

public class AidlPrinterDetector extends PrinterDetector {

    private final PrinterDataWriter printerDataWriter;

    public AidlPrinterDetector(PrinterDataWriter printerDataWriter) {
        this.printerDataWriter = printerDataWriter;
    }

    @Override
    public void checkPrinterAlive() throws Exception {
        // The interface is set on CONNECTED and cleared on CONNECT_FAILED or DISCONNECTED, so this
        // throws until a connection arrives.
        if (printerDataWriter.getAidlPrintService() == null) {
            throw new Exception("Can't connect to aidl print service");
        }
    }

    /**
     * Returns at once, because this transport gives no completion signal to wait for.
     */
    @Override
    public void waitForPrintingDone() throws Exception {

    }
}
