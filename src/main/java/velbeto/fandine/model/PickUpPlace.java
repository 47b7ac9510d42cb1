/*
 * Serializable pickup place holding only an address. TakeOutOrder sorts and groups its orders by
 * this address.
 */
package velbeto.fandine.model;

import java.io.Serializable;

public class PickUpPlace implements Serializable {
    private String address;

    public String getAddress() {
        return address;
    }
}
