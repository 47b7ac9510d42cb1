/*
 * Builds an Order from the current row of a Cursor, reading each field by its column name and
 * wrapping subtotal, tax and total in MoneySchema objects.
 */
package velbeto.fandine.utils;

import velbeto.fandine.basis.model.menu.MoneySchema;
import velbeto.fandine.basis.model.order.Order;

import android.database.Cursor;

public class CursorModelHelper {
    /**
     * The cursor must already be on a row; it is neither moved nor closed here, so the caller
     * keeps ownership of it.
     */
    public static Order orderFromCursor(final Cursor data) {
        Order order = new Order();
        String userId = data.getString(data.getColumnIndex("userId"));
        String userName = data.getString(data.getColumnIndex("userName"));
        Double subTotal = data.getDouble(data.getColumnIndex("subTotal"));
        // The user gets the id and name from the row, and its third argument is left null.
        order.setUser(new Order.User(userId, userName, null));
        MoneySchema subTotalSchema = new MoneySchema(subTotal);
        order.setSubTotal(subTotalSchema);
        order.setTip(data.getDouble(data.getColumnIndex("tip")));
        order.setMyBlueDollars(data.getDouble(data.getColumnIndex("myBlueDollars")));
        order.setMyGoldDollars(data.getDouble(data.getColumnIndex("myGoldDollars")));
        // These two columns are read as float rather than double, so their values carry only float
        // precision.
        order.setBlueDollarOther(data.getFloat(data.getColumnIndex("blueDollarOther")));
        order.setBlueDollarDue(data.getFloat(data.getColumnIndex("blueDollarDue")));
        order.setFirstTimeDiscount(data.getDouble(data.getColumnIndex("firstTimeDiscount")));
        order.setFirstTimeDiscountValue(data.getDouble(data.getColumnIndex("firstTimeDiscountValue")));
        MoneySchema taxSchema = new MoneySchema(data.getDouble(data.getColumnIndex("totalTax")));
        order.setTotalTax(taxSchema);
        MoneySchema totalSchema = new MoneySchema(data.getDouble(data.getColumnIndex("total")));
        order.setTotal(totalSchema);
        order.setStatus(data.getString(data.getColumnIndex("status")));
        return order;
    }
}
