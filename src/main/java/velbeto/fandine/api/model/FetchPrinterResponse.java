/*
 * Gson fills printers from the answer's "printers" key, and leaves it null when that key is
 * absent.
 */
package velbeto.fandine.api.model;

import velbeto.fandine.model.Printer;

import java.util.List;

public class FetchPrinterResponse {
    private List<Printer> printers;

    public List<Printer> getPrinters() {
        return printers;
    }
}
