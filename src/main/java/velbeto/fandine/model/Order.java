/*
 * Holds one order as a mutable set of fields: ids and numbers, table and customer, line items, a
 * price breakdown through discounts, taxes, tips and blue-dollar amounts, and payment, delivery,
 * pickup, invoice and cancellation details. Most accessors pass their field through unchanged;
 * only two getters add logic. getNote never returns null, and getSplit_payment_going_to_restaurant
 * picks the offline amount or the stored split from the attached BillStatus, so setting
 * bill_status or offline_payment_amount changes what that getter reports. A few fields start with
 * non-zero or non-null defaults.
 */
package velbeto.fandine.model;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
    private String order_id;
    private String out_trade_no;
    /**
     * A long, wider than the int order_no in PrintTask, so values above Integer.MAX_VALUE do not
     * fit there.
     */
    private long order_no;
    private int add_minutes;
    private String status;
    private Table table;
    private String table_no;
    private int customers_count;
    private List<OrderItem> order_items;
    /**
     * A separate int count; setting order_items does not update it, so the two can differ.
     */
    private int order_items_record;
    /**
     * The subtotal fields are independent doubles and no getter here derives one from another, so
     * whoever sets them must keep the subtotal, savings and discounted total consistent.
     */
    private double sub_total_before_first_visit_savings;
    private double first_visit_customer_savings;
    private double sub_total_after_discounts;
    private double total_tax;
    /**
     * Blue-dollar amounts are stored as given; total_amount_to_pay_with_bd_and_gd is not computed
     * from them here.
     */
    private double blue_dollar_amount_paid;
    private double total_blue_dollar_bought;
    private double total_amount_to_pay_with_bd_and_gd;
    private double blue_dollar_savings;
    private Customer user;
    private List<User> servers;
    private String create_time;
    private String restaurant_name;
    private Restaurant restaurant;
    private PickUpPlace pickup_place;
    private Address restaurant_addresses;
    /**
     * Reached through two accessor pairs, getRestaurant_officalPhone/setRestaurant_officalPhone
     * and getRestaurant_official_phone/setRestaurant_official_phone; both read and write this one
     * field, so a value set through either is seen through both.
     */
    private String restaurant_official_phone;
    /**
     * May be null here; getNote keeps that from readers by returning an empty Note.
     */
    private Note note;
    /**
     * Read through both is_takeout() and isIs_takeout(), which return the same value.
     */
    private boolean is_takeout;
    private boolean picked_up;

    /**
     * A list, while total_tax is a separate double; nothing here sums the list into it.
     */
    private List<Tax> taxes;
    private double tip;

    /**
     * Used in place of split_payment_going_to_restaurant whenever bill_status is set and marks an
     * offline payment; see getSplit_payment_going_to_restaurant.
     */
    private double offline_payment_amount;
    private double FDC;
    private double credit_service_charge;

    /**
     * The stored value; the getter returns it only when bill_status is null or marks an online
     * payment.
     */
    private double split_payment_going_to_restaurant;
    private double after_tax; //实付
    private double after_savings; //节约
    /**
     * Starts at 1, not 0, so an order built without setBatch_no already reports 1.
     */
    private int batch_no = 1; //下单算几

    private String picked_up_time; //已取餐时间
    private String reason; //取消原因
    private String canceled_by; //取消者

    private String order_type; //订单类型;
    /**
     * Like create_time, picked_up_time and redeemed_time, a raw string; nothing here parses or
     * compares these times.
     */
    private String update_time;
    private String redeemed_time; //点餐时间
    private double amount_to_buy_blue_dollar; //购买金蓝币分配
    private double amount_to_buy_restaurant_credits; //购买餐馆赊账分配
    private double service_charge_shared_by_fd; //本单餐馆分摊fd费

    private DeliveryAddress delivery_address;
    private int delivery_interval;
    /**
     * Two independent status strings; updating one does not touch the other.
     */
    private String delivery_status;
    private String consumer_delivery_status;
    private DeliveryPayment delivery_payment;
    private FandinePayment fandine_payment;
    private SeatFee seat_fee;
    private String tax_number;
    /**
     * come_from and customer_copy_tag start as empty strings, so their getters return "" rather
     * than null unless a setter passes null.
     */
    private String come_from = "";
    private String customer_copy_tag = "";
    private boolean liked;

    /**
     * Plain doubles defaulting to 0.0 and not folded into any total by this class.
     */
    private double pack_fee;
    private double group_discount;
    private PromotionCodeDiscount promotion_code_discount;
    /**
     * Drives getSplit_payment_going_to_restaurant: when null or online, the stored split is kept;
     * when offline, offline_payment_amount is swapped in.
     */
    private BillStatus bill_status;
    private double split_payment_going_to_fandine;
    /**
     * Starts at -1 rather than 0, so an order whose rate was never set reads -1, distinct from a
     * set rate of 0 percent.
     */
    private int restaurant_commission_rate_percent = -1;

    private Express express;
    private Invoice invoice;

    /**
     * A plain string; the amounts in this class carry no currency of their own, so this is the
     * only currency marker on the order.
     */
    private String restaurant_currency;


    /**
     * Returns the stored BillStatus, which may be null; getSplit_payment_going_to_restaurant
     * handles the null case itself.
     */
    public BillStatus getBill_status() {
        return bill_status;
    }

    /**
     * Replacing or clearing this changes the value getSplit_payment_going_to_restaurant reports,
     * even when neither payment amount changes.
     */
    public void setBill_status(BillStatus bill_status) {
        this.bill_status = bill_status;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    /**
     * Returns the stored list, not a copy, so edits through it change this order.
     */
    public List<Tax> getTaxes() {
        return taxes;
    }

    public void setTaxes(List<Tax> taxes) {
        this.taxes = taxes;
    }

    /**
     * Returns the raw field; getSplit_payment_going_to_restaurant reports the same number when the
     * bill is offline.
     */
    public double getOffline_payment_amount() {
        return offline_payment_amount;
    }

    public void setOffline_payment_amount(double offline_payment_amount) {
        this.offline_payment_amount = offline_payment_amount;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    public Table getTable() {
        return table;
    }

    /**
     * table_no is a separate string, and setTable leaves it unchanged.
     */
    public void setTable(Table table) {
        this.table = table;
    }

    public int getOrder_items_record() {
        return order_items_record;
    }

    public void setOrder_items_record(int order_items_record) {
        this.order_items_record = order_items_record;
    }

    /**
     * Returns the stored list itself; adding or removing items through it does not update
     * order_items_record.
     */
    public List<OrderItem> getOrder_items() {

        return order_items;
    }

    /**
     * Keeps a reference to the given list, so later changes the caller makes to it show here;
     * order_items_record is left as it was.
     */
    public void setOrder_items(List<OrderItem> order_items) {
        this.order_items = order_items;
    }

    public double getSub_total_before_first_visit_savings() {
        return sub_total_before_first_visit_savings;
    }

    public void setSub_total_before_first_visit_savings(double sub_total_before_first_visit_savings) {
        this.sub_total_before_first_visit_savings = sub_total_before_first_visit_savings;
    }

    public double getFirst_visit_customer_savings() {
        return first_visit_customer_savings;
    }

    public void setFirst_visit_customer_savings(double first_visit_customer_savings) {
        this.first_visit_customer_savings = first_visit_customer_savings;
    }

    public double getSub_total_after_discounts() {
        return sub_total_after_discounts;
    }

    public void setSub_total_after_discounts(double sub_total_after_discounts) {
        this.sub_total_after_discounts = sub_total_after_discounts;
    }

    public double getTotal_tax() {
        return total_tax;
    }

    public void setTotal_tax(double total_tax) {
        this.total_tax = total_tax;
    }

    public double getBlue_dollar_amount_paid() {
        return blue_dollar_amount_paid;
    }

    public void setBlue_dollar_amount_paid(double blue_dollar_amount_paid) {
        this.blue_dollar_amount_paid = blue_dollar_amount_paid;
    }

    public double getTotal_blue_dollar_bought() {
        return total_blue_dollar_bought;
    }

    public void setTotal_blue_dollar_bought(double total_blue_dollar_bought) {
        this.total_blue_dollar_bought = total_blue_dollar_bought;
    }

    public double getTotal_amount_to_pay_with_bd_and_gd() {
        return total_amount_to_pay_with_bd_and_gd;
    }

    public void setTotal_amount_to_pay_with_bd_and_gd(double total_amount_to_pay_with_bd_and_gd) {
        this.total_amount_to_pay_with_bd_and_gd = total_amount_to_pay_with_bd_and_gd;
    }

    public double getBlue_dollar_savings() {
        return blue_dollar_savings;
    }

    public void setBlue_dollar_savings(double blue_dollar_savings) {
        this.blue_dollar_savings = blue_dollar_savings;
    }

    public Customer getUser() {
        return user;
    }

    public void setUser(Customer user) {
        this.user = user;
    }

    public List<User> getServers() {
        return servers;
    }

    public void setServers(List<User> servers) {
        this.servers = servers;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * Kept apart from the restaurant object; setting one does not update the other.
     */
    public String getRestaurant_name() {
        return restaurant_name;
    }

    public void setRestaurant_name(String restaurant_name) {
        this.restaurant_name = restaurant_name;
    }

    public Address getRestaurant_addresses() {
        return restaurant_addresses;
    }

    public void setRestaurant_addresses(Address restaurant_addresses) {
        this.restaurant_addresses = restaurant_addresses;
    }

    public String getRestaurant_officalPhone() {
        return restaurant_official_phone;
    }

    public void setRestaurant_officalPhone(String restaurant_officalPhone) {
        this.restaurant_official_phone = restaurant_officalPhone;
    }

    public int getCustomers_count() {
        return customers_count;
    }

    public void setCustomers_count(int customers_count) {
        this.customers_count = customers_count;
    }

    public String getTable_no() {
        return table_no;
    }

    public void setTable_no(String table_no) {
        this.table_no = table_no;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public boolean is_takeout() {
        return is_takeout;
    }

    public void setIs_takeout(boolean is_takeout) {
        this.is_takeout = is_takeout;
    }

    public boolean isPicked_up() {
        return picked_up;
    }

    public void setPicked_up(boolean picked_up) {
        this.picked_up = picked_up;
    }

    /**
     * Returns a new empty Note each time the field is null, without storing it. Callers never see
     * null, but changes made to that returned Note are lost; call setNote to keep one. Example:
     * with note null, calling getNote() twice yields two distinct objects.
     */
    public Note getNote() {
        if(note == null){
            return new Note();
        }
        return note;
    }

    /**
     * Passing null is allowed; later getNote calls then fall back to fresh empty Notes.
     */
    public void setNote(Note note) {
        this.note = note;
    }

    public int getAdd_minutes() {
        return add_minutes;
    }

    public void setAdd_minutes(int add_minutes) {
        this.add_minutes = add_minutes;
    }

    public long getOrder_no() {
        return order_no;
    }

    public void setOrder_no(long order_no) {
        this.order_no = order_no;
    }


    public double getCredit_service_charge() {
        return credit_service_charge;
    }

    public void setCredit_service_charge(double credit_service_charge) {
        this.credit_service_charge = credit_service_charge;
    }

    public double getFDC() {
        return FDC;
    }

    public void setFDC(double FDC) {
        this.FDC = FDC;
    }

    /**
     * Picks the amount by payment mode: if bill_status is present and its online flag is false, it
     * returns offline_payment_amount; otherwise it returns the stored split. Example: with
     * offline_payment_amount 30.0 and a split of 25.0, it returns 30.0 under an offline BillStatus
     * and 25.0 under an online one or none.
     */
    public double getSplit_payment_going_to_restaurant() {

        // The null check comes first, so an order without a BillStatus falls through to the stored
        // split instead of throwing.
        if(bill_status != null && !bill_status.is_online_payment()){
            return offline_payment_amount;
        }else{
            return split_payment_going_to_restaurant;
        }
    }

    /**
     * Stores the split only; when bill_status marks an offline payment the getter ignores this
     * value, so setting it has no visible effect then.
     */
    public void setSplit_payment_going_to_restaurant(double split_payment_going_to_restaurant) {
        this.split_payment_going_to_restaurant = split_payment_going_to_restaurant;
    }


    public String getRestaurant_official_phone() {
        return restaurant_official_phone;
    }

    /**
     * Writes the same field as setRestaurant_officalPhone, so the later call wins.
     */
    public void setRestaurant_official_phone(String restaurant_official_phone) {
        this.restaurant_official_phone = restaurant_official_phone;
    }

    public double getAfter_tax() {
        return after_tax;
    }

    public void setAfter_tax(double after_tax) {
        this.after_tax = after_tax;
    }

    public double getAfter_savings() {
        return after_savings;
    }

    public void setAfter_savings(double after_savings) {
        this.after_savings = after_savings;
    }

    public int getBatch_no() {
        return batch_no;
    }

    public void setBatch_no(int batch_no) {
        this.batch_no = batch_no;
    }

    public String getPicked_up_time() {
        return picked_up_time;
    }

    public void setPicked_up_time(String picked_up_time) {
        this.picked_up_time = picked_up_time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCanceled_by() {
        return canceled_by;
    }

    public void setCanceled_by(String canceled_by) {
        this.canceled_by = canceled_by;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getRedeemed_time() {
        return redeemed_time;
    }

    public void setRedeemed_time(String redeemed_time) {
        this.redeemed_time = redeemed_time;
    }

    public double getAmount_to_buy_blue_dollar() {
        return amount_to_buy_blue_dollar;
    }

    public void setAmount_to_buy_blue_dollar(double amount_to_buy_blue_dollar) {
        this.amount_to_buy_blue_dollar = amount_to_buy_blue_dollar;
    }

    public double getAmount_to_buy_restaurant_credits() {
        return amount_to_buy_restaurant_credits;
    }

    public void setAmount_to_buy_restaurant_credits(double amount_to_buy_restaurant_credits) {
        this.amount_to_buy_restaurant_credits = amount_to_buy_restaurant_credits;
    }

    public double getService_charge_shared_by_fd() {
        return service_charge_shared_by_fd;
    }

    public void setService_charge_shared_by_fd(double service_charge_shared_by_fd) {
        this.service_charge_shared_by_fd = service_charge_shared_by_fd;
    }

    public DeliveryAddress getDelivery_address() {
        return delivery_address;
    }

    public void setDelivery_address(DeliveryAddress delivery_address) {
        this.delivery_address = delivery_address;
    }

    public int getDelivery_interval() {
        return delivery_interval;
    }

    public void setDelivery_interval(int delivery_interval) {
        this.delivery_interval = delivery_interval;
    }

    public String getDelivery_status() {
        return delivery_status;
    }

    public void setDelivery_status(String delivery_status) {
        this.delivery_status = delivery_status;
    }

    public String getConsumer_delivery_status() {
        return consumer_delivery_status;
    }

    public void setConsumer_delivery_status(String consumer_delivery_status) {
        this.consumer_delivery_status = consumer_delivery_status;
    }

    /**
     * Returns the nested DeliveryPayment, which is null until set, so reading its fee needs a null
     * check first.
     */
    public DeliveryPayment getDelivery_payment() {
        return delivery_payment;
    }

    public void setDelivery_payment(DeliveryPayment delivery_payment) {
        this.delivery_payment = delivery_payment;
    }

    public FandinePayment getFandine_payment() {
        return fandine_payment;
    }

    public void setFandine_payment(FandinePayment fandine_payment) {
        this.fandine_payment = fandine_payment;
    }

    public SeatFee getSeat_fee() {
        return seat_fee;
    }

    public void setSeat_fee(SeatFee seat_fee) {
        this.seat_fee = seat_fee;
    }

    public String getTax_number() {
        return tax_number;
    }

    public void setTax_number(String tax_number) {
        this.tax_number = tax_number;
    }

    public String getCome_from() {
        return come_from;
    }

    /**
     * Accepts null, which replaces the "" default.
     */
    public void setCome_from(String come_from) {
        this.come_from = come_from;
    }

    public String getCustomer_copy_tag() {
        return customer_copy_tag;
    }

    public void setCustomer_copy_tag(String customer_copy_tag) {
        this.customer_copy_tag = customer_copy_tag;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public double getPack_fee() {
        return pack_fee;
    }

    public void setPack_fee(double pack_fee) {
        this.pack_fee = pack_fee;
    }

    public double getGroup_discount() {
        return group_discount;
    }

    public void setGroup_discount(double group_discount) {
        this.group_discount = group_discount;
    }

    /**
     * Null until set, unlike the plain double discounts beside it, which default to 0.0.
     */
    public PromotionCodeDiscount getPromotion_code_discount() {
        return promotion_code_discount;
    }

    public void setPromotion_code_discount(PromotionCodeDiscount promotion_code_discount) {
        this.promotion_code_discount = promotion_code_discount;
    }

    /**
     * Returns the stored value directly, with none of the bill-status switching used for the
     * restaurant share.
     */
    public double getSplit_payment_going_to_fandine() {
        return split_payment_going_to_fandine;
    }

    public void setSplit_payment_going_to_fandine(double split_payment_going_to_fandine) {
        this.split_payment_going_to_fandine = split_payment_going_to_fandine;
    }

    public int getRestaurant_commission_rate_percent() {
        return restaurant_commission_rate_percent;
    }

    public void setRestaurant_commission_rate_percent(int restaurant_commission_rate_percent) {
        this.restaurant_commission_rate_percent = restaurant_commission_rate_percent;
    }

    /**
     * A second reader of is_takeout, returning the same value as is_takeout(); there is no
     * matching second setter.
     */
    public boolean isIs_takeout() {
        return is_takeout;
    }

    public Express getExpress() {
        return express;
    }

    public void setExpress(Express express) {
        this.express = express;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public String getRestaurant_currency() {
        return restaurant_currency;
    }

    public void setRestaurant_currency(String restaurant_currency) {
        this.restaurant_currency = restaurant_currency;
    }

    public PickUpPlace getPickup_place() {
        return pickup_place;
    }

    public void setPickup_place(PickUpPlace pickup_place) {
        this.pickup_place = pickup_place;
    }
}
