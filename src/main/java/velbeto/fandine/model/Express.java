/*
 * Mutable pair of courier name and tracking number; unlike the read-only models beside it, both
 * fields have setters, so code can fill or change them after creation.
 */
package velbeto.fandine.model;

import java.io.Serializable;

/**
 * Courier of a delivery order and its tracking number.
 */
public class Express implements Serializable {
    private String company_name;
    private String order_no;

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }
}
