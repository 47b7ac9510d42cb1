/*
 * Shared string constants: three printer kinds, a unit label, and the print-type values "ORDER"
 * and "ITEM".
 */
package velbeto.fandine.service.printer;

public class PrinterConstant {
    public final static String CASHIER = "CASHIER";
    public final static String KITCHEN = "KITCHEN";
    public final static String PASS = "PASS";
    public final static String INCH="inch";
    public static final String PRINT_TYPE_ORDER = "ORDER";
    public static final String PRINT_TYPE_ITEM = "ITEM";
}
