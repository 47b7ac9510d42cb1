/*
 * Serializable model of a configured printer: identity and connection fields (MAC address, device
 * id, type), display names, paper size, and a list of usages. Each usage carries its own
 * print-count and auto-print settings. Equality and hashing are keyed on the MAC address alone, so
 * collection lookups match printers by hardware address whatever the other fields hold. The other
 * members are plain accessors with no validation, and a nested usage type holds the per-usage
 * printing options.
 */
package velbeto.fandine.model;

import java.io.Serializable;
import java.util.List;

public class Printer implements Serializable{
    /**
     * Values meant for the type field; setType stores any string without checking it against them.
     */
    public static final String TYPE_AIDL = "AIDL";
    public static final String TYPE_BLUETOOTH = "BLUETOOTH";

    /**
     * type : TYPE_AIDL or TYPE_BLUETOOTH
     */

    private String description;
    private String device_id;
    private String mac_address;
    private String printer_alias;
    private String printer_name;
    /**
     * Defaults to "inch" unless a setter or deserializer overwrites it; size holds the measure and
     * has no default, so it stays null until set.
     */
    private String size_type = "inch";
    /**
     * Null until setUsages is called; the setter keeps the caller's list reference and getUsages
     * returns that same list, so changes made through either affect this printer.
     */
    private List<UsagesEntity> usages;

    private String _id;
    private String size;
    private String type;
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Printer printer = (Printer) o;

        // Equality and hashing use only mac_address, so two records with different _id or alias
        // but the same MAC count as one printer in sets and list lookups; a null mac_address
        // equals only another null mac_address.
        return mac_address != null ? mac_address.equals(printer.mac_address) : printer.mac_address == null;

    }

    @Override
    public int hashCode() {
        // Returns 0 for a null MAC to match equals, where every null-MAC printer equals every
        // other, so they all share one hash bucket.
        return mac_address != null ? mac_address.hashCode() : 0;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setPrinter_name(String printer_name) {
        this.printer_name = printer_name;
    }

    public void setPrinter_alias(String printer_alias) {
        this.printer_alias = printer_alias;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSize_type(String size_type) {
        this.size_type = size_type;
    }

    public void setUsages(List<UsagesEntity> usages) {
        this.usages = usages;
    }

    public String get_id() {
        return _id;
    }

    public String getPrinter_name() {
        return printer_name;
    }

    public String getPrinter_alias() {
        return printer_alias;
    }

    public String getMac_address() {
        return mac_address;
    }

    public String getDescription() {
        return description;
    }

    public String getSize() {
        return size;
    }

    public String getSize_type() {
        return size_type;
    }

    public List<UsagesEntity> getUsages() {
        return usages;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Per-usage print options; a new instance prints one copy, has both auto-print switches off
     * and has an empty usage string.
     */
    public static class UsagesEntity implements Serializable{

        private String usage = "";
        private int order_print_number = 1;
        private boolean item_auto_print = false;
        private boolean order_auto_print = false;

        public UsagesEntity() {}

        /**
         * Sets only the usage label; the print count and auto-print flags keep their defaults of 1
         * and false.
         */
        public UsagesEntity(String usage) {
            this.usage = usage;
        }

        public void setUsage(String usage) {
            this.usage = usage;
        }

        public String getUsage() {
            return usage;
        }

        public int getOrder_print_number() {
            return order_print_number;
        }

        public void setOrder_print_number(int order_print_number) {
            this.order_print_number = order_print_number;
        }

        public boolean isItem_auto_print() {
            return item_auto_print;
        }

        public void setItem_auto_print(boolean item_auto_print) {
            this.item_auto_print = item_auto_print;
        }

        public boolean isOrder_auto_print() {
            return order_auto_print;
        }

        public void setOrder_auto_print(boolean order_auto_print) {
            this.order_auto_print = order_auto_print;
        }
    }
}
