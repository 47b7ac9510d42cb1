/*
 * Holds one restaurant table's id, display name, barcode, guest count and order count. An instance
 * is built either with the four-argument constructor or from a database cursor row. The order
 * count is not a constructor argument, so callers set it afterwards, as fromCursor does.
 */
package velbeto.fandine.model;

import android.database.Cursor;

public class TableInfo {

    String tableId;
    String tableNo;
    String barCode;
    int    guestsNo;
    /**
     * Stays 0 until setNumOfOrders is called, because the constructor does not set it.
     */
    int numOfOrders;

    /**
     * Reads the cursor's current row by column name, so the cursor must already sit on a row and
     * the query must supply columns named id, name, barcode, guestNo and ordersNo. The name column
     * becomes tableNo.
     */
    public static TableInfo fromCursor(Cursor cursor) {
        String tableId = cursor.getString(cursor.getColumnIndex("id"));
        String tableNo = cursor.getString(cursor.getColumnIndex("name"));
        String barcode = cursor.getString(cursor.getColumnIndex("barcode"));
        int guestNo = cursor.getInt(cursor.getColumnIndex("guestNo"));
        int ordersNo = cursor.getInt(cursor.getColumnIndex("ordersNo"));
        TableInfo table = new TableInfo(tableId, tableNo, barcode, guestNo);
        table.setNumOfOrders(ordersNo);
        return table;
    }

    public TableInfo(String tableId, String tableNo, String barCode, int guestsNo) {
        this.tableId = tableId;
        this.tableNo = tableNo;
        this.barCode = barCode;
        this.guestsNo = guestsNo;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getTableNo() {
        return tableNo;
    }

    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }

    public int getGuestsNo() {
        return guestsNo;
    }

    public void setGuestsNo(int guestsNo) {
        this.guestsNo = guestsNo;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public int getNumOfOrders() {
        return numOfOrders;
    }

    public void setNumOfOrders(int numOfOrders) {
        this.numOfOrders = numOfOrders;
    }
}
