/*
 * Records one payment as an id and a time, both kept as raw strings with no parsing, plus a
 * gold-dollar amount as a double; Order refers to one through fandine_payment.
 */
package velbeto.fandine.model;

import java.io.Serializable;

public class FandinePayment implements Serializable {
    private String payment_id;
    private String payment_time;
    /**
     * A double, so the amount carries binary rounding, and it reads 0.0 until set.
     */
    private double payment_gold_dollar_amount;

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public double getPayment_gold_dollar_amount() {
        return payment_gold_dollar_amount;
    }

    public void setPayment_gold_dollar_amount(double payment_gold_dollar_amount) {
        this.payment_gold_dollar_amount = payment_gold_dollar_amount;
    }

    public String getPayment_time() {
        return payment_time;
    }

    public void setPayment_time(String payment_time) {
        this.payment_time = payment_time;
    }
}
