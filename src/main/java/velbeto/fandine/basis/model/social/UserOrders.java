/*
 * Wraps the OrderSocial list that Gson reads from the JSON key "restaurants"; the getter returns
 * the stored list itself, null when absent.
 */
package velbeto.fandine.basis.model.social;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

;

public class UserOrders {

    @SerializedName("restaurants")
    private ArrayList<OrderSocial> orders;

    public ArrayList<OrderSocial> getOrders() {
        return orders;
    }

    public void setOrders(ArrayList<OrderSocial> orders) {
        this.orders = orders;
    }
}
