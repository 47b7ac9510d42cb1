/*
 * Turns one order into a scrolling bill made of a header, one row per bill line, and a footer of
 * totals. The constructor builds the row list once from the order's items, and places null entries
 * first and last to reserve the header and footer positions. getItemViewType maps those positions
 * to cell types, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it
 * through initHeader, initItems or initFooter. The order and context fields are shared by every
 * holder. Item rows are fixed at construction, but the header and footer read the order again each
 * time they are bound, and the footer holder also reads it when it is created.
 */
package velbeto.fandine.adapter;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.helpers.ComboTreeProcessor;
import velbeto.fandine.model.CombinationEntity;
import velbeto.fandine.model.Order;
import velbeto.fandine.model.OrderItem;
import velbeto.fandine.model.Price;
import velbeto.fandine.ui.viewmodels.BillItemViewModel;
import velbeto.fandine.utils.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BillAdapter extends RecyclerView.Adapter {

    /**
     * The three cell types depend only on position: 0 is the header, the last index is the footer,
     * and every index in between is an item row.
     */
    private static final int CELL_TYPE_HEADER = 0;
    private static final int CELL_TYPE_ITEM = 1;
    private static final int CELL_TYPE_FOOTER = 2;

    /**
     * The order is set once by the constructor and read by getSummaryItems, both bind methods and
     * the footer holder's constructor.
     */
    private Order order;
    /**
     * This context resolves the strings used by the row summary, the header cancel text, dates and
     * footer prices; other labels go through FanDineApplication.getAppContext().
     */
    private Context context;

    /**
     * The list is replaced in the constructor by getSummaryItems, so its size always includes the
     * two null entries for the header and footer.
     */
    private List<BillItemViewModel> items = new ArrayList<>();

    public BillAdapter(Context context, Order order) {
        this.order = order;
        this.context = context;
        // The rows are computed here only once, so later changes to the order's items are not
        // shown unless a new adapter is made.
        items = getSummaryItems();
    }

    /**
     * get summary order item
     */
    private List<BillItemViewModel> getSummaryItems() {
        // A LinkedHashMap keeps the rows in the order they were first inserted. Keys decide
        // merging: plain items use their item id, so repeats collapse into one row, while combo
        // and seat-fee rows get random UUID keys and are never merged.
        LinkedHashMap<String, BillItemViewModel> map = new LinkedHashMap<>();
        List<BillItemViewModel> list = new ArrayList<>();
        // The order must return a non-null item list here, because the loop reads it directly.
        for (OrderItem orderItem : order.getOrder_items()) {
            // An item with a non-empty combinations list is treated as a combo, and everything
            // else takes the plain-item path below.
            if (orderItem.getCombinations() != null && !orderItem.getCombinations().isEmpty()) {
                BillItemViewModel billItemViewModel = new BillItemViewModel(orderItem);
                // The combo parent row is inserted before its choices, so in the final list it
                // always comes first and its choices follow it.
                map.put(UUID.randomUUID().toString(), billItemViewModel);

                // ComboTreeProcessor flattens the combination tree into a map from each entity to
                // an Integer. That Integer is passed unchanged into the child row's constructor.
                ComboTreeProcessor processor = new ComboTreeProcessor(orderItem.getCombinations());
                HashMap<CombinationEntity, Integer> entitiesStack = processor.getEntitiesStack();
                // Because entitiesStack is a HashMap, the order of the child rows under one combo
                // follows its hash order, not the order of the tree.
                for (CombinationEntity ce : entitiesStack.keySet()) {
                    Integer integer = entitiesStack.get(ce);
                    // Only entities of type "CHOICE" with a non-zero quantity become rows. getType
                    // must not be null, because equals is called on it.
                    if (ce.getQuantity() != 0 && ce.getType().equals("CHOICE")) {
                        map.put(UUID.randomUUID().toString(), new BillItemViewModel(ce, integer));
                    }
                }

            } else {
                if (map.containsKey(orderItem.getItem_id())) {
                    // A repeated plain item raises the quantity and subtotal of the first row by
                    // those of each repeated line, and the row's texts are made again from them.
                    BillItemViewModel first = map.get(orderItem.getItem_id());
                    BillItemViewModel repeat = new BillItemViewModel(orderItem);
                    first.quantity += repeat.quantity;
                    first.subtotal += repeat.subtotal;
                    // Example: a first row with quantity 2 and subtotal 10.00, plus a repeat with
                    // quantity 1 and subtotal 5.00, is shown as "x3" and "¥15.00". The subtotal
                    // uses two decimals in the default locale.
                    first.quantityString = String.format(Locale.getDefault(), "x%d", first.quantity);
                    first.subtotalString = String.format(Locale.getDefault(), "%s%.2f", "\u00a5", first.subtotal);
                } else {
                    // The first time an item id is seen, it creates the row that later repeats are
                    // added into.
                    map.put(orderItem.getItem_id(), new BillItemViewModel(orderItem));
                }
            }
        }
        // A seat-fee row is added only when a seat fee object exists and at least one customer is
        // counted, so zero customers give no row.
        if (null != order.getSeat_fee() && order.getSeat_fee().getCustomer_numbers() > 0) {

            // The seat fee is wrapped in a made-up OrderItem, with the fee amount as its price and
            // the customer count as its quantity, so it is displayed the same way as any other
            // item row.
            OrderItem orderItem = new OrderItem();
            orderItem.setItem_name(context.getString(R.string.seat_fee));
            Price price = new Price();
            price.setAmount(order.getSeat_fee().getSeat_fee());
            orderItem.setPrice(price);
            orderItem.setQuantity(order.getSeat_fee().getCustomer_numbers());

            // A random key keeps the seat fee as a separate row, and it is always the last item
            // row because it is inserted after the loop.
            map.put(UUID.randomUUID().toString(), new BillItemViewModel(orderItem));
        }
        // The map's values are copied in insertion order. With no items and no seat fee, the list
        // ends up holding only the two null placeholders.
        list.addAll(map.values());
        // The null entries at index 0 and at the end are read by position only. getItemViewType
        // turns them into header and footer cells, and onBindViewHolder never reads them from the
        // list.
        list.add(0, null);
        list.add(null);
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType. Each header, item and footer layout is inflated
        // without attaching it, because RecyclerView attaches the view itself.
        switch (viewType) {
            case CELL_TYPE_HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_order_bill, parent, false);
                return new HeaderViewHolder(headerView);
            case CELL_TYPE_ITEM:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_order_bill, parent, false);
                return new ItemViewHolder(itemView);
            case CELL_TYPE_FOOTER:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_order_bill, parent, false);
                return new FooterViewHolder(footerView);
            default:
                View itemViewDefault = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_order_bill, parent, false);
                return new ItemViewHolder(itemViewDefault);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class is used instead of the position to choose a binder, so the null list
        // entries at the ends are never passed to initItems.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Only middle positions reach this line, so the value read here is always a real row
            // model.
            BillItemViewModel item = items.get(position);

            initItems(item, itemViewHolder);

        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            initHeader(headerViewHolder);
        } else {
            // Any holder that is neither an item nor a header is cast to FooterViewHolder, which
            // is the only other class onCreateViewHolder creates.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            initFooter(footerViewHolder);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the number of rows plus 2, because of the header and footer placeholders.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty order the count is 2: position 0 is the header and position 1 is the
        // footer.
        if (position == 0) return CELL_TYPE_HEADER;
        else if (position == getItemCount() - 1) return CELL_TYPE_FOOTER;
        else return CELL_TYPE_ITEM;
    }

    /**
     * Holds the three text views of one bill row. They are filled by initItems and reused as the
     * RecyclerView recycles rows.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private TextView tv_count;
        private TextView tv_price;

        public ItemViewHolder(View v) {
            super(v);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_count = (TextView) v.findViewById(R.id.tv_count);
            tv_price = (TextView) v.findViewById(R.id.tv_price);
        }
    }

    /**
     * Converts a server timestamp to a local date for the header. An empty or null string gives ""
     * so that the date template still formats.
     */
    private String getDateTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        // The time is parsed and shifted to local time by Utils.turnServerTimeToLocal, which
        // returns epoch milliseconds.
        long localTime = Utils.turnServerTimeToLocal(time);
        // SimpleDateFormat accepts the long as a Number and prints the date only, as
        // year-month-day, in the default locale and time zone.
        return "" + new SimpleDateFormat("yyyy-MM-dd").format(localTime);
    }

    private String getOrderTimeString() {
        // Uses the same creation time as the date line, but prints only the time of day in the
        // device's format.
        return getDateUsingFlag(DateUtils.FORMAT_SHOW_TIME);

    }

    /**
     * Shared by the time line. Any DateUtils flags can be passed, and an empty create time gives
     * "".
     */
    private String getDateUsingFlag(int flags) {
        if (TextUtils.isEmpty(order.getCreate_time())) {
            return "";
        }
        // The context is passed to formatDateTime so that the format follows the device's 12- or
        // 24-hour setting and its locale.
        long time = Utils.turnServerTimeToLocal(order.getCreate_time());
        return DateUtils.formatDateTime(context, time, flags);
    }

    private void initHeader(HeaderViewHolder holder) {
        // The paid mark is shown only for status "CLOSED" in any letter case. The status must not
        // be null, because equalsIgnoreCase is called on it.
        holder.tv_paid.setVisibility(order.getStatus().equalsIgnoreCase("CLOSED") ? View.VISIBLE : View.GONE);
        holder.tv_paid.setText("【 " + context.getString(R.string.paid_receipt) + " 】");

        // Unlike the paid check, these status comparisons are case-sensitive, and a null status
        // simply fails them.
        if ("CANCELLED".equals(order.getStatus()) || "CHECKOUT".equals(order.getStatus())) {
            holder.ll_cancel.setVisibility(View.VISIBLE);
            // A null reason or canceller is replaced with "", so the template still formats
            // instead of printing "null".
            holder.tv_canceled_reason.setText(context.getString(R.string.cancel_reason,
                    order.getReason() == null ? "" : order.getReason()));
            holder.tv_canceled_by.setText(context.getString(R.string.cancel_name,
                    order.getCanceled_by() == null ? "" : order.getCanceled_by()));
        } else {
            holder.ll_cancel.setVisibility(View.GONE);
        }

        holder.tv_title.setText(order.getRestaurant_name());
        // When the order has no addresses, the address line is hidden. A non-null address object
        // is formatted from its address1, address2 and city.
        if (order.getRestaurant_addresses() != null) {
            if (!"china".equals("china")) {
                holder.tv_addr.setText(context.getString(R.string.address_template, Utils.getFormattedAddress(
                        order.getRestaurant_addresses().getAddress1(), order.getRestaurant_addresses().getCity())));
            } else {
                holder.tv_addr.setText(context.getString(R.string.address_template, Utils.getChinaFormattedAddress(
                        order.getRestaurant_addresses().getAddress1(), order.getRestaurant_addresses().getAddress2(),
                        order.getRestaurant_addresses().getCity())));
            }
        } else {
            holder.tv_addr.setVisibility(View.GONE);
        }
        // The phone line is hidden when the phone is empty or null, and made visible again
        // otherwise, so a recycled header shows the right state.
        if (TextUtils.isEmpty(order.getRestaurant_officalPhone())) {
            holder.tv_tel.setVisibility(View.GONE);
        } else {
            holder.tv_tel.setVisibility(View.VISIBLE);
            holder.tv_tel.setText(FanDineApplication.getAppContext().getString(R.string.tel_template, order.getRestaurant_officalPhone()));
        }
        // The date and time lines both come from create_time, through getDateTime and
        // getOrderTimeString.
        holder.tv_date.setText(FanDineApplication.getAppContext().getString(R.string.date_template, getDateTime(order.getCreate_time())));
        holder.tv_table_no.setText(FanDineApplication.getAppContext().getString(R.string.table_template, order.getTable_no()));
        holder.tv_time.setText(FanDineApplication.getAppContext().getString(R.string.time_template, getOrderTimeString()));
        // The order must have a user. The mobile number is passed through Utils.removeCountryCode
        // before it is placed in the template.
        holder.tv_name.setText(FanDineApplication.getAppContext().getString(R.string.customers_template, order.getUser().getUser_name(), Utils.removeCountryCode(order.getUser().getMobile())));
        // String.valueOf makes the order number a string, so the template receives text whatever
        // type the number has.
        holder.tv_order_id.setText(FanDineApplication.getAppContext().getString(R.string.order_id_template, String.valueOf(order.getOrder_no())));

    }

    /**
     * Actually it's a bill footer
     */

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * The view is kept so that initFooter can find and hide whole row layouts, not just their
         * text views.
         */
        private View view;

        private TextView tv_subtotal_title;
        private TextView tv_subtotal;

        private TextView tv_subtotal_after_discount_title;
        private TextView tv_subtotal_after_discount;

        private TextView tv_discount_title;
        private TextView tv_discount;

        private TextView tv_merchant_discount_title;
        private TextView tv_merchant_discount;

        private TextView tv_taxes_title;
        private TextView tv_taxes;

        private TextView tv_liquor_taxes_title;
        private TextView tv_liquor_taxes;

        private TextView tv_tips_title;
        private TextView tv_tips;

        private TextView tv_additional_saving_title;
        private TextView tv_additional_saving;

        private TextView tv_group_discount_title;
        private TextView tv_group_discount;

        private TextView tv_gold_dollar_title;
        private TextView tv_gold_dollar;

        private TextView tv_delivery_fee_title;
        private TextView tv_delivery_fee;

        private TextView tv_delivery_fee_saving_title;
        private TextView tv_delivery_fee_saving;

        private TextView tv_consumer_total_title;
        private TextView tv_consumer_total;

        private TextView tv_online_payment_charge_title;
        private TextView tv_online_payment_charge;

        private TextView tv_commission_title;
        private TextView tv_commission;

        private TextView tv_fandine_service_charge_title;
        private TextView tv_fandine_service_charge;

        private TextView tv_restaurant_total_title;
        private TextView tv_restaurant_total;

        private TextView tv_come_from;


        /**
         * Each footer line is an included layout with a tv_title and a tv_content. Every pair is
         * found by first looking up the line's container and then its children. This constructor
         * also reads the adapter's order, so some of the footer's layout is fixed when the holder
         * is created.
         */
        private FooterViewHolder(View v) {
            super(v);
            this.view = v;
            tv_subtotal_title = (TextView) v.findViewById(R.id.layout_subtotal).findViewById(R.id.tv_title);
            tv_subtotal_title.setText(R.string.restaurant_subtotal);
            tv_subtotal = (TextView) v.findViewById(R.id.layout_subtotal).findViewById(R.id.tv_content);
            // The subtotal line is drawn bold, in the accent color and at 18sp, to stand out from
            // the other lines.
            tv_subtotal_title.setTypeface(Typeface.DEFAULT_BOLD);
            tv_subtotal_title.setTextColor(ContextCompat.getColor(FanDineApplication.getAppContext(), R.color.colorAccent));
            tv_subtotal.setTextSize(18f);
            tv_subtotal.setTypeface(Typeface.DEFAULT_BOLD);
            tv_subtotal.setTextColor(ContextCompat.getColor(FanDineApplication.getAppContext(), R.color.colorAccent));

            tv_subtotal_after_discount_title = (TextView) v.findViewById(R.id.layout_subtotal_after_discount).findViewById(R.id.tv_title);
            tv_subtotal_after_discount_title.setText(R.string.mycart_subtotal_after_discount);
            tv_subtotal_after_discount = (TextView) v.findViewById(R.id.layout_subtotal_after_discount).findViewById(R.id.tv_content);

            tv_discount_title = (TextView) v.findViewById(R.id.layout_discount).findViewById(R.id.tv_title);
            tv_discount_title.setText(R.string.mycart_additional_savings);
            tv_discount = (TextView) v.findViewById(R.id.layout_discount).findViewById(R.id.tv_content);

            tv_merchant_discount_title = (TextView) v.findViewById(R.id.layout_merchant_discount).findViewById(R.id.tv_title);
            tv_merchant_discount_title.setText(R.string.mycart_merchant_discount);
            tv_merchant_discount = (TextView) v.findViewById(R.id.layout_merchant_discount).findViewById(R.id.tv_content);

            tv_taxes_title = (TextView) v.findViewById(R.id.layout_taxes).findViewById(R.id.tv_title);
            tv_taxes_title.setText(R.string.tax);
            tv_taxes = (TextView) v.findViewById(R.id.layout_taxes).findViewById(R.id.tv_content);

            tv_liquor_taxes_title = (TextView) v.findViewById(R.id.layout_liquor_taxes).findViewById(R.id.tv_title);
            tv_liquor_taxes_title.setText(R.string.liquor_tax);
            tv_liquor_taxes = (TextView) v.findViewById(R.id.layout_liquor_taxes).findViewById(R.id.tv_content);

            tv_tips_title = (TextView) v.findViewById(R.id.layout_tips).findViewById(R.id.tv_title);
            tv_tips_title.setText(R.string.tips);
            tv_tips = (TextView) v.findViewById(R.id.layout_tips).findViewById(R.id.tv_content);

            tv_additional_saving_title = (TextView) v.findViewById(R.id.layout_savings).findViewById(R.id.tv_title);
            tv_additional_saving_title.setText(R.string.fandine_help_you_save);
            tv_additional_saving = (TextView) v.findViewById(R.id.layout_savings).findViewById(R.id.tv_content);

            tv_group_discount_title = (TextView) v.findViewById(R.id.layout_group_discount).findViewById(R.id.tv_title);
            tv_group_discount_title.setText(R.string.group_discount);
            tv_group_discount = (TextView) v.findViewById(R.id.layout_group_discount).findViewById(R.id.tv_content);

            tv_gold_dollar_title = (TextView) v.findViewById(R.id.layout_gold_dollar).findViewById(R.id.tv_title);
            tv_gold_dollar_title.setText(R.string.wallet_balance);
            tv_gold_dollar = (TextView) v.findViewById(R.id.layout_gold_dollar).findViewById(R.id.tv_content);
            // The wallet line is filled here and not in initFooter. It is shown only when a
            // payment exists with a positive gold-dollar amount, and that amount is shown as a
            // negative price.
            if (null != order.getFandine_payment() && order.getFandine_payment().getPayment_gold_dollar_amount() > 0) {
                double gold_dollar = order.getFandine_payment().getPayment_gold_dollar_amount();
                // The format string is "¥" followed by the app's price_format, and a minus sign is
                // placed in front of the result.
                tv_gold_dollar.setText("-" + String.format("¥" + context.getString(R.string.price_format), gold_dollar));
            } else {
                v.findViewById(R.id.layout_gold_dollar).setVisibility(View.GONE);
            }

            // The delivery views are looked up only for orders of type "DELIVERY". Otherwise the
            // fields stay null, and initFooter touches them only under the same type check.
            if ("DELIVERY".equals(order.getOrder_type())) {
                tv_delivery_fee_title = (TextView) v.findViewById(R.id.layout_delivery_fee).findViewById(R.id.tv_title);
                tv_delivery_fee_title.setText(R.string.delivery_fee);
                tv_delivery_fee = (TextView) v.findViewById(R.id.layout_delivery_fee).findViewById(R.id.tv_content);

                tv_delivery_fee_saving_title = (TextView) v.findViewById(R.id.layout_delivery_fee_saving).findViewById(R.id.tv_title);
                tv_delivery_fee_saving_title.setText(R.string.delivery_fee_promotion);
                tv_delivery_fee_saving = (TextView) v.findViewById(R.id.layout_delivery_fee_saving).findViewById(R.id.tv_content);
            } else {
                // Non-delivery orders hide both delivery lines.
                v.findViewById(R.id.layout_delivery_fee).setVisibility(View.GONE);
                v.findViewById(R.id.layout_delivery_fee_saving).setVisibility(View.GONE);
            }

            // The customer total is set by initFooter from chargeTotal. Its title is set here,
            // after the lookup.
            tv_consumer_total_title = (TextView) v.findViewById(R.id.layout_consumer_total).findViewById(R.id.tv_title);
            tv_consumer_total = (TextView) v.findViewById(R.id.layout_consumer_total).findViewById(R.id.tv_content);
            tv_consumer_total_title.setText(R.string.total_from_customer);

            tv_online_payment_charge_title = (TextView) v.findViewById(R.id.layout_online_payment_charge).findViewById(R.id.tv_title);
            tv_online_payment_charge_title.setText(R.string.china_online_payment_charge);
            tv_online_payment_charge = (TextView) v.findViewById(R.id.layout_online_payment_charge).findViewById(R.id.tv_content);

            tv_commission_title = (TextView) v.findViewById(R.id.layout_commission).findViewById(R.id.tv_title);
            tv_commission = (TextView) v.findViewById(R.id.layout_commission).findViewById(R.id.tv_content);

            tv_fandine_service_charge_title = (TextView) v.findViewById(R.id.layout_fandine_service_charge).findViewById(R.id.tv_title);
            tv_fandine_service_charge_title.setText(R.string.fandine_payment_charge);
            tv_fandine_service_charge = (TextView) v.findViewById(R.id.layout_fandine_service_charge).findViewById(R.id.tv_content);

            tv_restaurant_total_title = (TextView) v.findViewById(R.id.layout_restaurant_total).findViewById(R.id.tv_title);
            tv_restaurant_total_title.setText(R.string.total_to_restaurant);
            tv_restaurant_total = (TextView) v.findViewById(R.id.layout_restaurant_total).findViewById(R.id.tv_content);
            tv_restaurant_total_title.setTypeface(Typeface.DEFAULT_BOLD);
            tv_restaurant_total.setTypeface(Typeface.DEFAULT_BOLD);
            tv_restaurant_total.setTextSize(18f);


            if (!"china".equals("china")) {
                v.findViewById(R.id.layout_taxes).setVisibility(View.VISIBLE);
                v.findViewById(R.id.layout_liquor_taxes).setVisibility(View.VISIBLE);
                v.findViewById(R.id.layout_tips).setVisibility(View.VISIBLE);
                v.findViewById(R.id.layout_online_payment_charge).setVisibility(View.GONE);
                v.findViewById(R.id.layout_fandine_service_charge).setVisibility(View.GONE);
                v.findViewById(R.id.layout_restaurant_total).setVisibility(View.GONE);
                v.findViewById(R.id.layout_commission).setVisibility(View.GONE);
            } else {

                v.findViewById(R.id.layout_savings).setVisibility(View.GONE);
                v.findViewById(R.id.layout_subtotal_after_discount).setVisibility(View.GONE);
                v.findViewById(R.id.layout_taxes).setVisibility(View.GONE);
                v.findViewById(R.id.layout_liquor_taxes).setVisibility(View.GONE);
                v.findViewById(R.id.layout_tips).setVisibility(View.GONE);
                v.findViewById(R.id.layout_online_payment_charge).setVisibility(View.VISIBLE);
                v.findViewById(R.id.layout_fandine_service_charge).setVisibility(View.VISIBLE);
                v.findViewById(R.id.layout_restaurant_total).setVisibility(View.VISIBLE);
                v.findViewById(R.id.layout_commission).setVisibility(View.VISIBLE);
            }

            // The source label is filled by initFooter. If the source matches none of its cases,
            // the text from the layout is kept.
            tv_come_from = (TextView) v.findViewById(R.id.tv_come_from);

        }
    }

    private void initFooter(FooterViewHolder holder) {
        // The subtotal is the amount before first-visit savings. The first-visit savings appear
        // later as part of the discount line.
        holder.tv_subtotal.setText(String.format("¥" + context.getString(R.string.price_format), order.getSub_total_before_first_visit_savings()));
        double gst;
        double liquor_gst;
        float chargeTotal;
        double blueDollarSaving = 0;
        if ("china".contains("china")) {
            blueDollarSaving = order.getFirst_visit_customer_savings();
        }
        // savingTotal adds the blue-dollar savings, the blue-dollar amount paid and the
        // first-visit savings. For example, 2 + 3 + 5 gives a discount line of 10.
        double savingTotal = order.getBlue_dollar_savings() + order.getBlue_dollar_amount_paid() + blueDollarSaving;
        // The first entry in the tax list is read as the general tax and the second as the liquor
        // tax. A missing list or entry counts as 0.0.
        gst = order.getTaxes() != null && order.getTaxes().size() > 0 ? order.getTaxes().get(0).getAmount() : 0.0;
        liquor_gst = order.getTaxes() != null && order.getTaxes().size() > 1 ? order.getTaxes().get(1).getAmount() : 0.0;
        // The tax title reads "tax" for USD restaurants and "gst" for any other currency. The
        // currency must not be null.
        if (order.getRestaurant_currency().equals("USD")) {
            holder.tv_taxes_title.setText(FanDineApplication.getAppContext().getString(R.string.tax));
        } else {
            holder.tv_taxes_title.setText(FanDineApplication.getAppContext().getString(R.string.gst));
        }
        // For online-paid bills, the customer total starts from the amount including blue and gold
        // dollars, then subtracts each positive gold-dollar, group-discount and promo-code amount.
        // Example: 100 − 10 − 5 − 3 = 82.
        if (order.getBill_status() != null && order.getBill_status().is_online_payment()) {
            // This value is cast to float, so the totals shown are computed in float precision
            // before they are rounded.
            chargeTotal = (float) order.getTotal_amount_to_pay_with_bd_and_gd();
            if (null != order.getFandine_payment() && order.getFandine_payment().getPayment_gold_dollar_amount() > 0) {
                chargeTotal -= (float) order.getFandine_payment().getPayment_gold_dollar_amount();
            }
            if (order.getGroup_discount() > 0) {
                chargeTotal -= (float) order.getGroup_discount();
            }
            if (null != order.getPromotion_code_discount() && order.getPromotion_code_discount().getDiscount_value() > 0) {

                chargeTotal -= (float) order.getPromotion_code_discount().getDiscount_value();
            }
        } else {
            // Offline bills show the recorded offline payment as it stands, with no deductions.
            chargeTotal = (float) order.getOffline_payment_amount();

            // Offline bills also hide the tips and discount lines. The hidden rows are never made
            // visible again in this method.
            holder.view.findViewById(R.id.layout_tips).setVisibility(View.GONE);
            holder.view.findViewById(R.id.layout_discount).setVisibility(View.GONE);
        }
        double orderTip = order.getTip();
        if (!"china".contains("china")) {
            holder.view.findViewById(R.id.layout_discount).setVisibility(View.GONE);
            holder.view.findViewById(R.id.layout_subtotal_after_discount).setVisibility(View.GONE);
            holder.tv_subtotal_after_discount.setText(String.format("¥" + context.getString(R.string.price_format), order.getSub_total_after_discounts()));
            if (order.getBlue_dollar_savings() + order.getBlue_dollar_amount_paid() > 0) {
                holder.tv_additional_saving.setText("-" + String.format("¥" + context.getString(R.string.price_format), order.getBlue_dollar_savings() + order.getBlue_dollar_amount_paid()));
            } else {
                holder.view.findViewById(R.id.layout_savings).setVisibility(View.GONE);
            }

        } else {
            // The discount line shows savingTotal, passed through Utils.roundHalfUp, with a minus
            // sign in front.
            holder.tv_discount.setText("-" + String.format("¥" + context.getString(R.string.price_format), Utils.roundHalfUp((float) savingTotal)));
        }

        holder.tv_taxes.setText(String.format("¥" + context.getString(R.string.price_format), gst));
        // The liquor-tax line is shown only when its amount is positive, and the general tax line
        // is always filled.
        if (liquor_gst > 0) {
            holder.tv_liquor_taxes.setText(String.format("¥" + context.getString(R.string.price_format), liquor_gst));
        } else {
            holder.view.findViewById(R.id.layout_liquor_taxes).setVisibility(View.GONE);
        }
        holder.tv_tips.setText(String.format("¥" + context.getString(R.string.price_format), orderTip));
        // The customer total is chargeTotal from the branch above, passed through
        // Utils.roundHalfUp.
        holder.tv_consumer_total.setText(String.format("¥" + context.getString(R.string.price_format), Utils.roundHalfUp(chargeTotal)));

        // Both conditions are needed: the delivery text views exist only for DELIVERY orders, and
        // the fee values come from delivery_payment.
        if (null != order.getDelivery_payment() &&
                "DELIVERY".equals(order.getOrder_type())) {
            holder.tv_delivery_fee.setText(String.format("¥" + context.getString(R.string.price_format), order.getDelivery_payment().getDelivery_fee()));
            // Here the minus sign is part of the format string itself, so the saving is shown as
            // "-¥" followed by the amount.
            holder.tv_delivery_fee_saving.setText(String.format("-¥" + context.getString(R.string.price_format), order.getDelivery_payment().getDelivery_fee_saving()));

        }
        String comeFrom = order.getCome_from();
        // A switch on a String needs a non-null value. Values other than the three listed leave
        // tv_come_from unchanged.
        switch (comeFrom) {
            case "FanDine App":
                holder.tv_come_from.setText(R.string.come_from_app);
                break;
            case "WEB":
                holder.tv_come_from.setText(R.string.h5);
                break;
            case "Mini App":
                holder.tv_come_from.setText(R.string.come_from_mini_app);
                break;
            default:
                break;
        }

        // The merchant-discount line uses the same condition as the promo-code subtraction in the
        // online branch, so the line appears exactly when that deduction is eligible. For offline
        // bills the line can also appear, even though nothing was subtracted.
        if (null != order.getPromotion_code_discount() && order.getPromotion_code_discount().getDiscount_value() > 0) {
            holder.tv_merchant_discount.setText("-" + Utils.formatCurrency(order.getPromotion_code_discount().getDiscount_value()));
            holder.view.findViewById(R.id.layout_merchant_discount).setVisibility(View.VISIBLE);
        } else {
            holder.view.findViewById(R.id.layout_merchant_discount).setVisibility(View.GONE);
        }

        // The group-discount line is shown only when it was subtracted from chargeTotal: an online
        // payment with a positive group discount.
        if (order.getBill_status() != null && order.getBill_status().is_online_payment() && order.getGroup_discount() > 0) {
            holder.tv_group_discount.setText("-" + Utils.formatCurrency(order.getGroup_discount()));
            holder.view.findViewById(R.id.layout_group_discount).setVisibility(View.VISIBLE);
        } else {
            holder.view.findViewById(R.id.layout_group_discount).setVisibility(View.GONE);
        }

        // Offline bills, including those with no bill status, hide all three fee lines. The footer
        // constructor may have made them visible earlier.
        if (order.getBill_status() == null || !order.getBill_status().is_online_payment()) {
            holder.view.findViewById(R.id.layout_commission).setVisibility(View.GONE);
            holder.view.findViewById(R.id.layout_online_payment_charge).setVisibility(View.GONE);
            holder.view.findViewById(R.id.layout_fandine_service_charge).setVisibility(View.GONE);
        } else {
            // A positive commission rate shows one commission line and hides the two per-charge
            // lines. A zero or lower rate shows those two lines instead.
            if (order.getRestaurant_commission_rate_percent() > 0) {
                // Subtraction runs before concatenation, because + and - are evaluated left to
                // right at the same precedence. A rate of 85 therefore gives the title argument 15
                // followed by "%".
                holder.tv_commission_title.setText(FanDineApplication.getAppContext().getString(R.string.commission,
                        100 - order.getRestaurant_commission_rate_percent() + "%"));
                holder.tv_commission.setText("-" + Utils.formatCurrency(order.getSplit_payment_going_to_fandine()));
                holder.view.findViewById(R.id.layout_commission).setVisibility(View.VISIBLE);

                holder.view.findViewById(R.id.layout_online_payment_charge).setVisibility(View.GONE);
                holder.view.findViewById(R.id.layout_fandine_service_charge).setVisibility(View.GONE);

            } else {
                holder.view.findViewById(R.id.layout_commission).setVisibility(View.GONE);
                holder.view.findViewById(R.id.layout_online_payment_charge).setVisibility(View.VISIBLE);
                holder.view.findViewById(R.id.layout_fandine_service_charge).setVisibility(View.VISIBLE);
                // The credit service charge and the FDC amount are each shown as a negative value
                // through Utils.formatCurrency.
                holder.tv_online_payment_charge.setText("-" + Utils.formatCurrency(order.getCredit_service_charge()));
                holder.tv_fandine_service_charge.setText("-" + Utils.formatCurrency(order.getFDC()));
            }
        }
        // The restaurant total is set in every case. Its line is visible only if the constructor
        // left it visible.
        holder.tv_restaurant_total.setText(Utils.formatCurrency(order.getSplit_payment_going_to_restaurant()));


    }

    /**
     * Actually it's a bill header
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        /**
         * These fields are looked up once in the constructor, and initHeader fills them from the
         * order each time the header is bound.
         */
        private RelativeLayout ll_cancel;
        private TextView tv_canceled_reason;
        private TextView tv_canceled_by;
        private TextView tv_title;
        private TextView tv_addr;
        private TextView tv_tel;
        private TextView tv_date;
        private TextView tv_table_no;
        private TextView tv_time;
        private TextView tv_name;
        private TextView tv_order_id;
        private TextView tv_paid;

        private HeaderViewHolder(View v) {
            super(v);

            ll_cancel = (RelativeLayout) v.findViewById(R.id.ll_cancel);
            tv_canceled_reason = (TextView) v.findViewById(R.id.tv_canceled_reason);
            tv_canceled_by = (TextView) v.findViewById(R.id.tv_canceled_by);

            tv_title = (TextView) v.findViewById(R.id.tv_title);
            tv_addr = (TextView) v.findViewById(R.id.tv_addr);
            tv_tel = (TextView) v.findViewById(R.id.tv_tel);
            tv_date = (TextView) v.findViewById(R.id.tv_date);
            tv_table_no = (TextView) v.findViewById(R.id.tv_table_no);
            tv_time = (TextView) v.findViewById(R.id.tv_time);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_order_id = (TextView) v.findViewById(R.id.tv_order_id);
            tv_paid = (TextView) v.findViewById(R.id.tv_paid);

        }
    }

    /**
     * Binds one row: the name is indented by the row's indentLevel, and the count and subtotal
     * texts were already formatted by BillItemViewModel.
     */
    private void initItems(BillItemViewModel billItemViewModel, ItemViewHolder holder) {
        holder.tv_name.setText(billItemViewModel.itemName);
        // One indent step is 8 dp, converted to pixels. A row with indentLevel 2 is therefore
        // indented by 16 dp, and level 0 keeps no left padding.
        int multi = FanDineApplication.getPxFromDp(8);
        int indent = billItemViewModel.indentLevel * multi;
        // Only the left padding changes. The top, right and bottom values are read back from the
        // view, so each bind sets the left side from scratch instead of adding to it.
        holder.tv_name.setPadding(indent,
                holder.tv_name.getCompoundPaddingTop(),
                holder.tv_name.getCompoundPaddingRight(),
                holder.tv_name.getCompoundPaddingBottom());
        holder.tv_count.setText(billItemViewModel.quantityString);
        holder.tv_price.setText(billItemViewModel.subtotalString);

    }


}
