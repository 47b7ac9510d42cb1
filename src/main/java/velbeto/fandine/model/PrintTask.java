/*
 * Describes one print job: which printer to use and its size, the print type, usage and copy
 * counts, and a snapshot of the order to print, with its items, table, customer, note, delivery
 * address, restaurant and pickup place. The copy counters are plain ints with no link enforced
 * between them. Unlike Order, it is not Serializable, and getNote may return null.
 */
package velbeto.fandine.model;

import java.util.List;

public class PrintTask {
    private String _id;
    private String printer_id;
    private String printer_mac_address;
    private String printer_size;
    private String printer_size_type;
    private String print_type; //打印类型
    private String print_usage; //打印用途
    /**
     * Neither counter is bounded here; both start at 0, and printed_number may be set above
     * print_number.
     */
    private int print_number;
    private int printed_number;
    private String create_time;

    private String order_id;
    private String device_id;
    /**
     * Read through is_takeout(); unlike Order, there is no second isIs_takeout reader.
     */
    private boolean is_takeout;
    private DeliveryAddress delivery_address;
    /**
     * Starts as an empty string rather than null, so getOrder_type returns "" until a setter
     * replaces it; print_action and come_from follow the same default.
     */
    private String order_type = "";
    /**
     * An int, while Order stores order_no as a long, so copying Order.getOrder_no() here needs a
     * cast that wraps for values above Integer.MAX_VALUE (2,147,483,647).
     */
    private int order_no;
    /**
     * table_id and table_no are stored separately, and nothing keeps them consistent.
     */
    private String table_id;
    private String table_no;
    private Customer user;
    private Note note;
    private List<OrderItem> order_items;
    private String print_action = "";
    private String come_from = "";

    private Restaurant restaurant;
    private PickUpPlace pickup_place;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getOrder_no() {
        return order_no;
    }

    public void setOrder_no(int order_no) {
        this.order_no = order_no;
    }

    public String getTable_id() {
        return table_id;
    }

    public void setTable_id(String table_id) {
        this.table_id = table_id;
    }

    public String getTable_no() {
        return table_no;
    }

    public void setTable_no(String table_no) {
        this.table_no = table_no;
    }

    public Customer getUser() {
        return user;
    }

    public void setUser(Customer user) {
        this.user = user;
    }

    public boolean is_takeout() {
        return is_takeout;
    }

    public void setIs_takeout(boolean is_takeout) {
        this.is_takeout = is_takeout;
    }

    /**
     * Returns the field as is, which may be null; Order.getNote instead substitutes an empty Note.
     */
    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public String getPrinter_id() {
        return printer_id;
    }

    public void setPrinter_id(String printer_id) {
        this.printer_id = printer_id;
    }

    /**
     * Kept as a plain string with no format check.
     */
    public String getPrinter_mac_address() {
        return printer_mac_address;
    }

    public void setPrinter_mac_address(String printer_mac_address) {
        this.printer_mac_address = printer_mac_address;
    }

    public String getPrinter_size() {
        return printer_size;
    }

    public void setPrinter_size(String printer_size) {
        this.printer_size = printer_size;
    }

    public String getPrinter_size_type() {
        return printer_size_type;
    }

    public void setPrinter_size_type(String printer_size_type) {
        this.printer_size_type = printer_size_type;
    }

    public String getPrint_type() {
        return print_type;
    }

    public void setPrint_type(String print_type) {
        this.print_type = print_type;
    }

    public String getPrint_usage() {
        return print_usage;
    }

    public void setPrint_usage(String print_usage) {
        this.print_usage = print_usage;
    }

    public int getPrint_number() {
        return print_number;
    }

    /**
     * Any int is accepted, including zero or negative counts.
     */
    public void setPrint_number(int print_number) {
        this.print_number = print_number;
    }

    /**
     * Reads the stored count only; nothing here increments it.
     */
    public int getPrinted_number() {
        return printed_number;
    }

    public void setPrinted_number(int printed_number) {
        this.printed_number = printed_number;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this task.
     */
    public List<OrderItem> getOrder_items() {
        return order_items;
    }

    public void setOrder_items(List<OrderItem> order_items) {
        this.order_items = order_items;
    }

    public String getPrint_action() {
        return print_action;
    }

    /**
     * Accepts null, which replaces the "" default; the same holds for setOrder_type and
     * setCome_from.
     */
    public void setPrint_action(String print_action) {
        this.print_action = print_action;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public DeliveryAddress getDelivery_address() {
        return delivery_address;
    }

    public void setDelivery_address(DeliveryAddress delivery_address) {
        this.delivery_address = delivery_address;
    }

    public String getCome_from() {
        return come_from;
    }

    public void setCome_from(String come_from) {
        this.come_from = come_from;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    public PickUpPlace getPickup_place() {
        return pickup_place;
    }

    public void setPickup_place(PickUpPlace pickup_place) {
        this.pickup_place = pickup_place;
    }
}
