/*
 * Computes what an order still owes from its stored subtotal, discount, tip, tax and dollar
 * balances.
 */
package velbeto.fandine.utils;

import velbeto.fandine.basis.model.order.Order;

public class PaymentUtil {

    /**
     * Example: subtotal 100, discount value -10, tip 15, tax 8, blue 5, gold 0, other 3 and due 1
     * give 100 - 10 + 15 + 8 - 5 - 0 - (3 - 1) = 106, or 91 when isCurrencyCny is true.
     */
    public static double getTotal(Order order, boolean isCurrencyCny) {
        double total = 0;
        total += order.getSubTotal().getAmount();
        // abs lets the discount lower the total whether it is stored as a positive or a negative
        // number.
        total -= Math.abs(order.getFirstTimeDiscountValue());
        if (!isCurrencyCny) {
            total += order.getTip(); // Cny does not include this Tip
        }
        total += order.getTotalTax().getAmount();
        total -= order.getMyBlueDollars();
        total -= order.getMyGoldDollars();
        total -= order.getBlueDollarOther()-order.getBlueDollarDue();
        return total;
    }

}
