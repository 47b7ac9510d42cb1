/*
 * Declares a holder for a string-keyed Hashtable of OrderItem values.
 */
package velbeto.fandine.model;

import velbeto.fandine.basis.model.order.OrderItem;

import java.util.Hashtable;

public class CartManager {


    Hashtable<String, OrderItem> carts;

}
