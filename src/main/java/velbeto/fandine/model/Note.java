/*
 * Read-only order note with no setters; the effective date stays an unparsed string, and every
 * string field reads null when absent.
 */
package velbeto.fandine.model;

import java.io.Serializable;

/**
 * Customer's note on an order; for pre-orders also the booking (effective_date, customer_number).
 */
public class Note implements Serializable {
    private String remark;
    private String mobile;
    private String effective_date;
    /**
     * A primitive int, so a note without a booking reads 0 rather than null, unlike the string
     * fields.
     */
    private int customer_number;
    private String user_name;

    public String getRemark() {
        return remark;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEffective_date() {
        return effective_date;
    }

    public int getCustomer_number() {
        return customer_number;
    }

    public String getUser_name() {
        return user_name;
    }
}
