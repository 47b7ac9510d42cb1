/*
 * Carries a list of printers that is fixed at construction and read back through the single
 * getter.
 */
package velbeto.fandine.event;

import velbeto.fandine.model.Printer;

import java.util.List;

public class PrinterListLoadedEvent {
    private List<Printer> allPrinterList;

    public PrinterListLoadedEvent(List<Printer> allPrinterList){
        this.allPrinterList = allPrinterList;
    }

    public List<Printer> getAllPrinterList() {
        return allPrinterList;
    }
}
