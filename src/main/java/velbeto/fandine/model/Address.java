/*
 * Read-only postal address with five string fields and no setters or constructor; nothing here
 * assigns them, so any field absent from the source reads as null.
 */
package velbeto.fandine.model;

import java.io.Serializable;

public class Address implements Serializable {
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String postal_code;

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostal_code() {
        return postal_code;
    }
}
