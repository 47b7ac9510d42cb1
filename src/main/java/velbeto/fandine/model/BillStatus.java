/*
 * Holds a bill's status string and its online-payment flag;
 * Order.getSplit_payment_going_to_restaurant reads that flag to choose between the offline amount
 * and the stored split.
 */
package velbeto.fandine.model;

import java.io.Serializable;

public class BillStatus implements Serializable {
    private boolean is_online_payment; //checkout 支付类型（线下为false，线上支付为true）
    private String status; //账单状态
    public boolean is_online_payment() {
        return is_online_payment;
    }

    public void setIs_online_payment(boolean is_online_payment) {
        this.is_online_payment = is_online_payment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
