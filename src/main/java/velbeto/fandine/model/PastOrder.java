/*
 * Holds one entry of the past-orders list: its id, status, type, table, submit time, mobile,
 * take-out flag and lines. Only delivery_status has a setter, so it is the one field the app can
 * change after the order is built. The nested Order_Item keeps just each line's menu item name.
 */
package velbeto.fandine.model;

import java.util.List;

/**
 * A finished or running order in the past-orders list.
 */
public class PastOrder {
    private String order_id;
    private String order_status;
    private String order_type;
    private String table_no;
    private String submit_time;
    private String mobile;
    private String delivery_status;
    private boolean is_takeout;
    private List<Order_Item> order_items;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getTable_no() {
        return table_no;
    }

    public String getSubmit_time() {
        return submit_time;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDelivery_status() {
        return delivery_status;
    }

    public void setDelivery_status(String delivery_status) {
        this.delivery_status = delivery_status;
    }

    /**
     * This getter keeps the field's own name, without the usual "get" or "is" prefix.
     */
    public boolean is_takeout() {
        return is_takeout;
    }

    public List<Order_Item> getOrder_items() {
        return order_items;
    }

    /**
     * Each order line is reduced to the dish name alone.
     */
    public static class Order_Item {
        private String menu_item_name;

        public String getMenu_item_name() {
            return menu_item_name;
        }
    }
}
