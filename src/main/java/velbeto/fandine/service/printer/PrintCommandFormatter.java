/*
 * Builds the printer output for a restaurant order system: kitchen chits (one for the whole order
 * or one per item), the customer receipt, the merchant receipt and a sales summary. The public
 * kitchen entry points take either an Order or a PrintTask, pull out the same fourteen values and
 * pass them to the shared protected builders, so both sources print identical layouts. Every
 * layout mixes the inherited printer escape sequences (alignment, bold, big text, reset) with text
 * from the application context's string resources. Label/value rows are right-aligned by padding
 * to the inherited column width size, with each string's GBK byte count used as its printed width.
 * Only the summary comes back as GBK-encoded bytes; every other method returns a String.
 */
package velbeto.fandine.service.printer;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.api.model.SummaryResponse;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.Customer;
import velbeto.fandine.model.DeliveryAddress;
import velbeto.fandine.model.Note;
import velbeto.fandine.model.Order;
import velbeto.fandine.model.OrderItem;
import velbeto.fandine.model.OrderSummary;
import velbeto.fandine.model.PickUpPlace;
import velbeto.fandine.model.PrintTask;
import velbeto.fandine.utils.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

/**
 * Relies on the superclass for size, line_separator, getHeader, getFooter, getEndLine,
 * getOrderDateString, getOrderTimeString and the escape-sequence byte arrays, which are turned
 * into Strings with new String(...) before they are appended.
 */
public class PrintCommandFormatter extends AbstractPrintCommandFormatter {


    /**
     * size is the printable width in columns and is the total that every padded row is measured
     * against; several branches below switch layout only when it equals 48.
     */
    public PrintCommandFormatter(final int size) {
        super(size);
    }

    /**
     * Unpacks the Order and passes its own status and pickup flag through, so the shared builder
     * sees the order's real state.
     */
    @Override
    public String formatKitchenChit(final Order order) {
        return formatKitchenChit(order.getOrder_items(), order.is_takeout(), order.getTable_no(), order.getOrder_no(), order.getDelivery_address(), order.getNote(),
                order.getCreate_time(), order.getStatus(), order.getOrder_type(), order.isPicked_up(), order.getCome_from(), order.isLiked(), order.getPickup_place(), order.getUser());
    }

    /**
     * Same unpacking as the whole-order overload, but each item ends up on its own slip with its
     * own header.
     */
    @Override
    public String formatKitchenChitPerItem(final Order order) {
        return formatKitchenChitPerItem(order.getOrder_items(), order.is_takeout(), order.getTable_no(), order.getOrder_no(),
                order.getDelivery_address(), order.getNote(), order.getCreate_time(), order.getStatus(), order.getOrder_type(), order.isPicked_up(), order.getCome_from(), order.isLiked(), order.getPickup_place(), order.getUser());
    }

    /**
     * A PrintTask has no status or pickup flag of its own, so its print action fills the status
     * slot and isPickup is hard-coded true. As a result a print action of "CANCEL" or "CANCELLED"
     * prints the cancel banner, and PREORDER tasks always print the table line before the title.
     * The liked flag is false when the task has no restaurant.
     */
    @Override
    public String formatKitchenChit(final PrintTask task) {
        return formatKitchenChit(task.getOrder_items(), task.is_takeout(), task.getTable_no(), task.getOrder_no(), task.getDelivery_address(), task.getNote(),
                task.getCreate_time(), task.getPrint_action(), task.getOrder_type(), true, task.getCome_from(), task.getRestaurant() != null && task.getRestaurant().isLiked(), task.getPickup_place(), task.getUser());
    }

    /**
     * Per-item version of the PrintTask overload, with the same substitutions: print action as
     * status, pickup forced true, and liked taken from the restaurant only when one is present.
     */
    @Override
    public String formatKitchenChitPerItem(final PrintTask task) {
        return formatKitchenChitPerItem(task.getOrder_items(), task.is_takeout(), task.getTable_no(), task.getOrder_no(),
                task.getDelivery_address(), task.getNote(), task.getCreate_time(), task.getPrint_action(), task.getOrder_type(), true, task.getCome_from(), task.getRestaurant() != null && task.getRestaurant().isLiked(), task.getPickup_place(), task.getUser());
    }

    /**
     * Prints a period summary as GBK bytes. It shows a restaurant header, then a date/time row,
     * then a dine-in section and a takeout/delivery section (each printed only when it has order
     * details), and always ends with the grand total to the restaurant. The restaurant, its
     * addresses, and the dine-in and takeout objects are all dereferenced without null checks.
     */
    @Override
    public byte[] formatSummary(SummaryResponse summaryResponse) {
        // Starts from the inherited header so the summary begins with the same printer preamble as
        // the footer appended at the end.
        StringBuilder builder = new StringBuilder(getHeader());
        builder.append(new String(ESC_ALIGN_CENTER));
        builder.append(new String(BOLD));
        // The name is printed bold and centred, then bold is cancelled and a full RESET follows,
        // so alignment has to be set again before the address.
        builder.append(summaryResponse.getRestaurant().getRestaurant_name());
        builder.append(new String(BOLD_CANCEL));
        builder.append("\n");
        builder.append("\n");
        builder.append(new String(RESET));
        builder.append(new String(ESC_ALIGN_CENTER));
        builder.append(summaryResponse.getRestaurant().getAddresses().getAddress1());
        // The second address line is added only when city, state and postal code are all
        // non-empty; a missing part drops the whole line rather than printing a partial one.
        if (!TextUtils.isEmpty(summaryResponse.getRestaurant().getAddresses().getCity()) && !TextUtils.isEmpty(summaryResponse.getRestaurant().getAddresses().getState())
                && !TextUtils.isEmpty(summaryResponse.getRestaurant().getAddresses().getPostal_code())) {
            // For example, city "Springfield", state "IL" and postal code "62701" produce
            // "Springfield. IL 62701".
            String cityString = summaryResponse.getRestaurant().getAddresses().getCity() + ". " + summaryResponse.getRestaurant().getAddresses().getState() + " " + summaryResponse.getRestaurant().getAddresses().getPostal_code();
            builder.append("\n");
            builder.append(cityString);
        }
        if (!TextUtils.isEmpty(summaryResponse.getRestaurant().getOfficialPhone())) {
            builder.append("\n");
            builder.append(FanDineApplication.getAppContext().getString(R.string.tel_template, summaryResponse.getRestaurant().getOfficialPhone()));
        }
        builder.append("\n");
        builder.append(line_separator);
        builder.append(new String(ESC_ALIGN_LEFT));
        // The date shown is the start of the queried period, converted from server time to local
        // time, not the day the slip is printed.
        String orderDate = FanDineApplication.getAppContext().getString(R.string.date_template,
                DateFormat.format("yyyy-MM-dd", Utils.turnServerTimeToLocal(summaryResponse.getQuery_time_start())).toString());
        // The time is the current device time at printing, so the date and time on this row can
        // come from different moments.
        String orderTime = FanDineApplication.getAppContext().getString(R.string.time_template,
                DateFormat.format("HH:mm", new Date().getTime()).toString());
        builder.append(orderDate);
        int spaceValue = 0;
        try {
            // GBK stores ASCII as one byte and Chinese characters as two, so the byte count stands
            // in for the printed width. With size 48, a 16-byte date and an 11-byte time leave 21.
            // Formatting a single space with "%21s" pads it to exactly 21 spaces, so the row fills
            // all 48 columns.
            spaceValue = size - (orderDate.getBytes("gbk").length + orderTime.getBytes("gbk").length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only this row guards against a zero or negative gap; the other padded rows in this
        // method format whatever value was computed.
        if (spaceValue > 0)
            builder.append(String.format("%" + spaceValue + "s", " "));
        builder.append(orderTime);
        builder.append("\n");
        builder.append(line_separator);
        builder.append("\n");
        builder.append("\n");
        // The dine-in section is skipped entirely when it has no order details, and that includes
        // its column headings and subtotal.
        if (!summaryResponse.getDine_in().getOrder_details().isEmpty()) {
            builder.append(new String(ESC_ALIGN_CENTER));
            builder.append(String.format(FanDineApplication.getAppContext().getString(R.string.section_title), FanDineApplication.getAppContext().getString(R.string.dinein_preorder_pastorder)));
            builder.append("\n");
            builder.append("\n");
            builder.append(new String(ESC_ALIGN_LEFT));
            String checkNumberText = FanDineApplication.getAppContext().getString(R.string.check_number);
            String totalPaidText = FanDineApplication.getAppContext().getString(R.string.total_paid);
            try {
                // The heading row puts the check-number label on the left and the total-paid label
                // on the right, padded to size like the data rows under it.
                spaceValue = size - (checkNumberText.getBytes("gbk").length + totalPaidText.getBytes("gbk").length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.append(checkNumberText);
            builder.append(String.format("%" + spaceValue + "s", " "));
            builder.append(totalPaidText);
            builder.append("\n");
            // One row per order, with the order number on the left and that order's restaurant
            // share on the right.
            for (OrderSummary orderSummary : summaryResponse.getDine_in().getOrder_details()) {
                String orderNo = String.valueOf(orderSummary.getOrder_no());
                // The amount is the order's split payment going to the restaurant, formatted with
                // the price_format resource.
                String amountEarned = String.format(FanDineApplication.getAppContext().getString(R.string.price_format), orderSummary.getSplit_payment_going_to_restaurant());
                try {
                    // If the GBK lookup throws, spaceValue is not reset and keeps the width from
                    // the previous row.
                    spaceValue = size - (orderNo.getBytes("gbk").length + amountEarned.getBytes("gbk").length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                builder.append(orderNo);
                builder.append(String.format("%" + spaceValue + "s", " "));
                builder.append(amountEarned);
            }
            builder.append("\n");
            builder.append(line_separator);
            builder.append("\n");
            builder.append(new String(ESC_ALIGN_LEFT));
            String total = FanDineApplication.getAppContext().getString(R.string.total);
            // The section total uses the dine-in object's own split to the restaurant; it is not
            // summed from the rows printed above.
            String amountTotal = String.format(FanDineApplication.getAppContext().getString(R.string.price_format), summaryResponse.getDine_in().getSplit_payment_going_to_restaurant());
            try {
                spaceValue = size - (total.getBytes("gbk").length + amountTotal.getBytes("gbk").length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.append(total);
            builder.append(String.format("%" + spaceValue + "s", " "));
            builder.append(amountTotal);
            builder.append(line_separator);
            builder.append("\n");
            builder.append("\n");
        }
        // Takeout and delivery orders get the same layout as the dine-in section, built from the
        // takeout object.
        if (!summaryResponse.getTakeout().getOrder_details().isEmpty()) {
            builder.append(new String(ESC_ALIGN_CENTER));
            builder.append(String.format(FanDineApplication.getAppContext().getString(R.string.section_title), FanDineApplication.getAppContext().getString(R.string.takeout_delivery_pastorder)));
            builder.append("\n");
            builder.append("\n");
            builder.append(new String(ESC_ALIGN_LEFT));
            String checkNumberText = FanDineApplication.getAppContext().getString(R.string.check_number);
            String totalPaidText = FanDineApplication.getAppContext().getString(R.string.total_paid);
            try {
                spaceValue = size - (checkNumberText.getBytes("gbk").length + totalPaidText.getBytes("gbk").length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.append(checkNumberText);
            builder.append(String.format("%" + spaceValue + "s", " "));
            builder.append(totalPaidText);
            builder.append("\n");
            for (OrderSummary orderSummary : summaryResponse.getTakeout().getOrder_details()) {
                String orderNo = String.valueOf(orderSummary.getOrder_no());
                String amountEarned = String.format(FanDineApplication.getAppContext().getString(R.string.price_format), orderSummary.getSplit_payment_going_to_restaurant());
                try {
                    spaceValue = size - (orderNo.getBytes("gbk").length + amountEarned.getBytes("gbk").length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                builder.append(orderNo);
                builder.append(String.format("%" + spaceValue + "s", " "));
                builder.append(amountEarned);
            }
            builder.append("\n");
            builder.append(line_separator);
            builder.append("\n");
            builder.append(new String(ESC_ALIGN_LEFT));
            String total = FanDineApplication.getAppContext().getString(R.string.total);
            // As in dine-in, the section total is read directly from the takeout object.
            String amountTotal = String.format(FanDineApplication.getAppContext().getString(R.string.price_format), summaryResponse.getTakeout().getSplit_payment_going_to_restaurant());
            try {
                spaceValue = size - (total.getBytes("gbk").length + amountTotal.getBytes("gbk").length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.append(total);
            builder.append(String.format("%" + spaceValue + "s", " "));
            builder.append(amountTotal);
            builder.append(line_separator);
            builder.append("\n");
            builder.append("\n");
        }
        builder.append(new String(ESC_ALIGN_CENTER));
        // The grand total section is printed even when both sections above were skipped.
        builder.append(String.format(FanDineApplication.getAppContext().getString(R.string.section_title), FanDineApplication.getAppContext().getString(R.string.grand_total)));
        builder.append("\n");
        builder.append("\n");
        String totalToRestaurantText = FanDineApplication.getAppContext().getString(R.string.total_to_restaurant);
        // The grand total comes from the response's top-level split to the restaurant, separate
        // from the two section totals.
        String totalToRestaurantValue = String.format(FanDineApplication.getAppContext().getString(R.string.price_format), summaryResponse.getSplit_to_restaurant());
        builder.append(totalToRestaurantText);
        int totalToRestaurantSpaceValue = 0;
        try {
            // A separate variable starting at 0 is used here, so a failed encoding gives no
            // padding instead of reusing a width from an earlier row.
            totalToRestaurantSpaceValue = size - (totalToRestaurantText.getBytes("gbk").length + totalToRestaurantValue.getBytes("gbk").length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.append(String.format("%" + totalToRestaurantSpaceValue + "s", " "));
        builder.append(totalToRestaurantValue);
        builder.append("\n");
        // RESET before the footer clears any alignment or emphasis so the footer prints in the
        // default mode.
        builder.append(new String(RESET));
        builder.append(getFooter());
        try {
            // The whole document, escape sequences included, is encoded as GBK to match the width
            // measurements. If GBK is unavailable the platform default charset is used instead.
            return builder.toString().getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return builder.toString().getBytes();
        }
    }

    /**
     * Builds the customer receipt. It has a restaurant header, an optional delivery block,
     * customer and date rows, the item list, adjustment rows, a bold total to pay and a closing
     * message that depends on where the order came from. Restaurant addresses, user and (for
     * delivery) the delivery address, note and delivery payment must be non-null.
     */
    @Override
    public String formatChit(final Order order) {
        StringBuilder builder = new StringBuilder();
        builder.append(new String(ESC_ALIGN_CENTER));
        builder.append(new String(BOLD));
        builder.append(new String(TEXT_BIG_SIZE));
        // A closed order, matched without regard to case, gets a bracketed paid-receipt banner
        // above the restaurant name.
        if ("CLOSED".equalsIgnoreCase(order.getStatus())) {
            builder.append("【" +
                    FanDineApplication.getAppContext().getString(R.string.paid_receipt) +
                    "】");
            builder.append("\n");
            builder.append("\n");
        }
        // The name prints big, bold and centred; the RESET that follows cancels all three before
        // the address lines.
        builder.append(order.getRestaurant_name());
        builder.append("\n");
        builder.append("\n");
        builder.append(new String(RESET));
        builder.append(new String(ESC_ALIGN_CENTER));
        builder.append(order.getRestaurant_addresses().getAddress1());
        if (!TextUtils.isEmpty(order.getRestaurant_addresses().getCity()) && !TextUtils.isEmpty(order.getRestaurant_addresses().getState())
                && !TextUtils.isEmpty(order.getRestaurant_addresses().getPostal_code())) {
            String cityString = order.getRestaurant_addresses().getCity() + ". " + order.getRestaurant_addresses().getState() + " " + order.getRestaurant_addresses().getPostal_code();
            builder.append("\n");
            builder.append(cityString);
        }
        if (!TextUtils.isEmpty(order.getRestaurant_officalPhone())) {
            builder.append("\n");
            builder.append(FanDineApplication.getAppContext().getString(R.string.tel_template, order.getRestaurant_officalPhone()));
        }
        // Delivery orders add a large centred delivery banner and the receiver, address, note,
        // invoice and courier details.
        if ("DELIVERY".equals(order.getOrder_type())) {
            builder.append("\n");
            builder.append("\n");
            builder.append(new String(RESET));
            builder.append(new String(ESC_ALIGN_CENTER));
            builder.append(new String(TEXT_BIG_SIZE));
            // On the 48-column printer the banner uses the section_title template. Narrower widths
            // wrap the upper-cased label in three asterisks on each side instead. The liked flag
            // chooses between the two delivery labels.
            if (size == 48) {
                builder.append(FanDineApplication.getAppContext().getString(R.string.section_title, FanDineApplication.getAppContext().getString(order.isLiked() ? R.string.food_market_delivery : R.string.nav_delivery).toUpperCase()));
            } else {
                builder.append("***");
                builder.append(FanDineApplication.getAppContext().getString(order.isLiked() ? R.string.food_market_delivery : R.string.nav_delivery).toUpperCase());
                builder.append("***");
            }
            builder.append("\n");
            builder.append("\n");

            builder.append(new String(RESET));
            // The receiver and address inside the delivery address are dereferenced without
            // checks.
            DeliveryAddress deliveryAddress = order.getDelivery_address();
            builder.append(FanDineApplication.getAppContext().getString(R.string.receiver_colon));
            builder.append(" ");
            builder.append(deliveryAddress.getReceiver().getName());
            builder.append("\n");
            builder.append(new String(RESET));
            builder.append(FanDineApplication.getAppContext().getString(R.string.mobile_colon));
            builder.append(" ");
            // The mobile number goes through Utils.removeCountryCode before printing, both here
            // and on the customers line.
            builder.append(Utils.removeCountryCode(deliveryAddress.getReceiver().getMobile()));
            builder.append("\n");
            builder.append(new String(RESET));
            builder.append(FanDineApplication.getAppContext().getString(R.string.address_template, " " + deliveryAddress.getAddress().getStreet_address()));
            if (!TextUtils.isEmpty(deliveryAddress.getAddress().getInstruction())) {
                builder.append("\n");
                builder.append(new String(RESET));
                builder.append(FanDineApplication.getAppContext().getString(R.string.delivery_instructions_colon));
                builder.append(" ");
                builder.append(deliveryAddress.getAddress().getInstruction());
            }
            // The order note must be non-null here; only an empty remark is skipped.
            if (!TextUtils.isEmpty(order.getNote().getRemark())) {
                builder.append("\n");
                builder.append(new String(RESET));
                builder.append(FanDineApplication.getAppContext().getString(R.string.notes));
                builder.append(" ");
                builder.append(order.getNote().getRemark());
            }
            // Invoice details print only when an invoice is attached. The type "COMPANY" selects
            // the company label and any other value selects the personal label.
            if (order.getInvoice() != null) {
                builder.append("\n");
                builder.append(new String(RESET));
                builder.append(FanDineApplication.getAppContext().getString(R.string.invoice_info_colon));
                builder.append(" ");
                builder.append(FanDineApplication.getAppContext().getString("COMPANY".equals(order.getInvoice().getType()) ? R.string.company : R.string.personal));
                builder.append("\n");
                builder.append(order.getInvoice().getName());
                if (!TextUtils.isEmpty(order.getInvoice().getTax_number())) {
                    builder.append("\n");
                    builder.append(new String(RESET));
                    builder.append(order.getInvoice().getTax_number());
                }
            }
            // Courier details print only when an express record exists, and the tracking number
            // line is added only when that number is non-empty.
            if (order.getExpress() != null) {
                builder.append("\n");
                builder.append(new String(RESET));
                builder.append(FanDineApplication.getAppContext().getString(R.string.express_name_colon));
                builder.append(" ");
                builder.append(order.getExpress().getCompany_name());
                if (!TextUtils.isEmpty(order.getExpress().getOrder_no())) {
                    builder.append("\n");
                    builder.append(new String(RESET));
                    builder.append(FanDineApplication.getAppContext().getString(R.string.express_no_colon));
                    builder.append(" ");
                    builder.append(order.getExpress().getOrder_no());
                }
            }
        }
        builder.append("\n");
        builder.append(new String(RESET));
        builder.append(line_separator);
        // The customers line uses the account user's name and mobile, not the delivery receiver's.
        builder.append(FanDineApplication.getAppContext().getString(R.string.customers_template, order.getUser().getUser_name(), Utils.removeCountryCode(order.getUser().getMobile())));
        builder.append("\n");

        // Both strings are derived from the order's create time; the inherited helpers are called
        // with false for their second argument.
        String orderDate = FanDineApplication.getAppContext().getString(R.string.date_template, getOrderDateString(order.getCreate_time(), false));
        String orderTime = FanDineApplication.getAppContext().getString(R.string.time_template, getOrderTimeString(order.getCreate_time(), false));
        builder.append(orderDate);

        int spaceValue = 0;
        try {
            // Worked example with size 32: a 15-byte date and a 10-byte time leave 7 spaces
            // between them.
            spaceValue = size - (orderDate.getBytes("gbk").length + orderTime.getBytes("gbk").length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.append(String.format("%" + spaceValue + "s", " "));
        builder.append(orderTime);
        builder.append("\n");

        builder.append(new String(ESC_ALIGN_LEFT));
        // The order number is printed on the left and the table on the right. The padding
        // subtracts both widths, so the order of the two terms in the sum does not matter.
        String tableText = FanDineApplication.getAppContext().getString(R.string.table_template, order.getTable_no());
        String orderNum = FanDineApplication.getAppContext().getString(R.string.order_id_template, String.valueOf(order.getOrder_no()));
        builder.append(orderNum);
        try {
            spaceValue = size - (tableText.getBytes("gbk").length + orderNum.getBytes("gbk").length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.append(String.format("%" + spaceValue + "s", " "));
        builder.append(tableText);
        builder.append("\n");

        builder.append(line_separator);
        // The item lines come from PrintOrderFormatter.printOrder at the same width, placed
        // between two separators.
        builder.append(PrintOrderFormatter.printOrder(size, order));
        builder.append(line_separator);

        String mycart_subtotal_no_colon = FanDineApplication.getAppContext().getString(R.string.mycart_subtotal_no_colon);
        // The subtotal shown is the amount before first-visit savings, so the savings row below
        // can be subtracted from it.
        String mycart_subtotal_no_value = String.format(FanDineApplication.getAppContext().getString(R.string.price_format), order.getSub_total_before_first_visit_savings());
        builder.append(mycart_subtotal_no_colon);
        try {
            spaceValue = size - (mycart_subtotal_no_colon.getBytes("gbk").length + mycart_subtotal_no_value.getBytes("gbk").length);
        } catch (Exception e) {
            e.printStackTrace();
            spaceValue = 0;
        }
        builder.append(String.format("%" + spaceValue + "s", " "));
        builder.append(mycart_subtotal_no_value);
        builder.append("\n");

        String mycart_additional_savings = FanDineApplication.getAppContext().getString(R.string.mycart_additional_savings);
        // Blue-dollar savings, blue-dollar amount paid and first-visit savings are summed into one
        // line and shown with a literal minus sign. For example, 1.50 + 2.00 + 0.50 prints as a
        // deduction of 4.00. This row prints even when the sum is zero.
        String mycart_additional_savings_value = "-" + String.format(FanDineApplication.getAppContext().getString(R.string.price_format), order.getBlue_dollar_savings() + order.getBlue_dollar_amount_paid() + order.getFirst_visit_customer_savings());
        builder.append(new String(ESC_ALIGN_LEFT));
        builder.append(mycart_additional_savings);
        try {
            spaceValue = size - (mycart_additional_savings.getBytes("gbk").length + mycart_additional_savings_value.getBytes("gbk").length);
        } catch (Exception e) {
            e.printStackTrace();
            spaceValue = 0;
        }
        builder.append(String.format("%" + spaceValue + "s", " "));
        builder.append(mycart_additional_savings_value);
        builder.append("\n");

        // The merchant promotion discount row appears only when a discount object exists and its
        // value is positive.
        if (order.getPromotion_code_discount() != null && order.getPromotion_code_discount().getDiscount_value() > 0) {
            String discount_text = FanDineApplication.getAppContext().getString(R.string.mycart_merchant_discount);
            String discount_value = "-" + String.format(FanDineApplication.getAppContext().getString(R.string.price_format), order.getPromotion_code_discount().getDiscount_value());

            builder.append(discount_text);
            try {
                spaceValue = size - (discount_text.getBytes("gbk").length + discount_value.getBytes("gbk").length);
            } catch (Exception e) {
                e.printStackTrace();
                spaceValue = 0;
            }
            builder.append(String.format("%" + spaceValue + "s", " "));
            builder.append(discount_value);
            builder.append("\n");
            builder.append(new String(ESC_ALIGN_LEFT));
        }

        // Wallet (gold dollar) payments are listed as a deduction only when a payment record
        // exists and the amount is positive.
        if (order.getFandine_payment() != null && order.getFandine_payment().getPayment_gold_dollar_amount() > 0) {
            String wallet_credit = FanDineApplication.getAppContext().getString(R.string.wallet_balance_print_title);
            String wallet_credit_value = "-" + String.format(FanDineApplication.getAppContext().getString(R.string.price_format), order.getFandine_payment().getPayment_gold_dollar_amount());
            builder.append(wallet_credit);
            try {
                spaceValue = size - (wallet_credit.getBytes("gbk").length + wallet_credit_value.getBytes("gbk").length);
            } catch (Exception e) {
                e.printStackTrace();
                spaceValue = 0;
            }
            builder.append(String.format("%" + spaceValue + "s", " "));
            builder.append(wallet_credit_value);
            builder.append("\n");
        }

        // Delivery orders list the fee and then the fee promotion; getDelivery_payment() must be
        // non-null for them.
        if ("DELIVERY".equals(order.getOrder_type())) {
            String delivery_fee_text = FanDineApplication.getAppContext().getString(R.string.delivery_fee);
            String delivery_fee_value = String.format(FanDineApplication.getAppContext().getString(R.string.price_format), order.getDelivery_payment().getDelivery_fee());

            builder.append(delivery_fee_text);
            try {
                spaceValue = size - (delivery_fee_text.getBytes("gbk").length + delivery_fee_value.getBytes("gbk").length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.append(String.format("%" + spaceValue + "s", " "));
            builder.append(delivery_fee_value);
            builder.append("\n");

            String delivery_fee_saving_text = FanDineApplication.getAppContext().getString(R.string.delivery_fee_promotion);
            // The saving is negated before formatting instead of being given a "-" prefix, so a
            // saving of 2 is formatted from the number -2. A zero saving still prints a row.
            String delivery_fee_saving_value = String.format(FanDineApplication.getAppContext().getString(R.string.price_format), -order.getDelivery_payment().getDelivery_fee_saving());
            builder.append(delivery_fee_saving_text);
            try {
                spaceValue = size - (delivery_fee_saving_text.getBytes("gbk").length + delivery_fee_saving_value.getBytes("gbk").length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.append(String.format("%" + spaceValue + "s", " "));
            builder.append(delivery_fee_saving_value);
            builder.append("\n");
        }
        // The group discount row is limited to online payments with a positive group discount,
        // which matches the deduction applied to the total below.
        if (order.getBill_status() != null && order.getBill_status().is_online_payment()) {
            if (order.getGroup_discount() > 0) {
                String group_discount = FanDineApplication.getAppContext().getString(R.string.group_discount);
                String group_discount_value = "-" + String.format(FanDineApplication.getAppContext().getString(R.string.price_format), order.getGroup_discount());
                builder.append(group_discount);
                try {
                    spaceValue = size - (group_discount.getBytes("gbk").length + group_discount_value.getBytes("gbk").length);
                } catch (Exception e) {
                    e.printStackTrace();
                    spaceValue = 0;
                }
                builder.append(String.format("%" + spaceValue + "s", " "));
                builder.append(group_discount_value);
                builder.append("\n");
                builder.append(new String(ESC_ALIGN_LEFT));
            }
        }
        builder.append(line_separator);
        builder.append(new String(ESC_ALIGN_LEFT));
        builder.append(new String(BOLD));
        String total_paid_text = FanDineApplication.getAppContext().getString(R.string.total_to_pay_with_colon);
        // The total to pay depends on the bill status. With no bill status it is 0, and with an
        // offline payment it is the offline amount. With an online payment it starts from the
        // total with blue and gold dollars and subtracts each deduction listed above whose guard
        // passes. For example, 50.00 minus gold 5.00, group 3.00 and promo 2.00 gives 40.00.
        float gran_total;
        if (order.getBill_status() == null) {
            gran_total = 0.0f;
        } else if (order.getBill_status().is_online_payment()) {
            // The double amounts are cast to float and subtracted in float, so small
            // representation errors can appear before rounding.
            gran_total = (float) order.getTotal_amount_to_pay_with_bd_and_gd();
            if (order.getFandine_payment() != null && order.getFandine_payment().getPayment_gold_dollar_amount() > 0)
                gran_total -= (float) order.getFandine_payment().getPayment_gold_dollar_amount();
            if (order.getGroup_discount() > 0) {
                gran_total -= (float) order.getGroup_discount();
            }
            if (order.getPromotion_code_discount() != null && order.getPromotion_code_discount().getDiscount_value() > 0) {
                gran_total -= (float) order.getPromotion_code_discount().getDiscount_value();
            }
        } else {
            gran_total = (float) order.getOffline_payment_amount();
        }
        // The float total passes through Utils.roundHalfUp before price_format is applied.
        String total_price = String.format(FanDineApplication.getAppContext().getString(R.string.price_format), Utils.roundHalfUp(gran_total));

        builder.append(total_paid_text);
        try {
            spaceValue = size - (total_paid_text.getBytes("gbk").length + total_price.getBytes("gbk").length);
        } catch (Exception e) {
            e.printStackTrace();
            spaceValue = 0;
        }
        builder.append(String.format("%" + spaceValue + "s", " "));
        builder.append(total_price);
        // Bold was switched on before the label and is cancelled only after the amount, so the
        // whole total row prints bold.
        builder.append(new String(BOLD_CANCEL));
        builder.append("\n");

        {
            // The closing block is centred. It carries the customer-receipt title and a bold
            // thank-you line, followed by an optional line naming the ordering channel.
            builder.append(new String(ESC_ALIGN_CENTER));
            builder.append(line_separator);
            builder.append("\n");
            builder.append("\n");
            builder.append(FanDineApplication.getAppContext().getString(R.string.title_receipt_customer));
            builder.append("\n");
            builder.append(new String(BOLD));

            builder.append("\n");
            builder.append(FanDineApplication.getAppContext().getString(R.string.thank_you_visit_again));

            // Matching is exact and case-sensitive. Any other channel adds nothing, and a null
            // getCome_from() throws NullPointerException because Java's switch on a String
            // dereferences it.
            switch (order.getCome_from()) {
                case "FanDine App": {
                    builder.append("\n");
                    builder.append(FanDineApplication.getAppContext().getString(R.string.come_from_app));
                }
                break;
                case "Mini App": {
                    builder.append("\n");
                    builder.append(FanDineApplication.getAppContext().getString(R.string.come_from_mini_app));
                }
                break;
                case "WEB": {
                    builder.append("\n");
                    builder.append(FanDineApplication.getAppContext().getString(R.string.h5));
                }
                break;
            }
        }
        builder.append("\n");
        builder.append("\n");
        // RESET at the end leaves the printer in its default mode for whatever is printed next.
        builder.append(new String(RESET));
        return builder.toString();
    }

    /**
     * Builds the restaurant's copy. It shares the header and item layout with the customer
     * receipt, adds a cancellation block or a preorder/delivery block, and ends with the
     * restaurant's share after commission or charges. getStatus() must be non-null because equals
     * is called on it.
     */
    @Override
    public String formatMerchantChit(final Order order) {
        StringBuilder builder = new StringBuilder();
        builder.append(new String(ESC_ALIGN_CENTER));
        builder.append(new String(BOLD));
        builder.append(new String(TEXT_BIG_SIZE));
        // As on the customer receipt, the paid banner is chosen by a case-insensitive match on
        // "CLOSED".
        if ("CLOSED".equalsIgnoreCase(order.getStatus())) {
            builder.append("【" +
                    FanDineApplication.getAppContext().getString(R.string.paid_receipt) +
                    "】");
            builder.append("\n");
            builder.append("\n");
        }
        builder.append(order.getRestaurant_name());
        builder.append("\n");
        builder.append("\n");
        builder.append(new String(RESET));
        builder.append(new String(ESC_ALIGN_CENTER));
        builder.append(order.getRestaurant_addresses().getAddress1());
        if (!TextUtils.isEmpty(order.getRestaurant_addresses().getCity()) && !TextUtils.isEmpty(order.getRestaurant_addresses().getState())
                && !TextUtils.isEmpty(order.getRestaurant_addresses().getPostal_code())) {
            String cityString = order.getRestaurant_addresses().getCity() + ". " + order.getRestaurant_addresses().getState() + " " + order.getRestaurant_addresses().getPostal_code();
            builder.append("\n");
            builder.append(cityString);
        }
        // The cancelled check here is an exact, case-sensitive match. A cancelled order prints the
        // reason and the canceller in place of any preorder or delivery details.
        if (order.getStatus().equals("CANCELLED")) {
            builder.append("\n");
            builder.append("\n");
            builder.append(new String(RESET));
            builder.append(new String(ESC_ALIGN_CENTER));
            builder.append(new String(TEXT_BIG_SIZE));
            builder.append(FanDineApplication.getAppContext().getString(R.string.section_title, FanDineApplication.getAppContext().getString(R.string.canceled)));
            builder.append("\n");
            builder.append("\n");
            builder.append(new String(RESET));
            builder.append(line_separator);
            builder.append(new String(ESC_ALIGN_LEFT));

            // Both values are inserted into their resource templates as given, so a null reason or
            // canceller is passed on to the template.
            builder.append(FanDineApplication.getAppContext().getString(R.string.cancel_reason, order.getReason()));
            builder.append("\n");
            builder.append(FanDineApplication.getAppContext().getString(R.string.cancel_name, order.getCanceled_by()));
        } else {
            // Preorders print the customer name, phone and reserved date/time from the note
            // instead of from the account user.
            if ("PREORDER".equals(order.getOrder_type())) {
                builder.append("\n");
                builder.append("\n");
                builder.append(new String(RESET));
                builder.append(new String(ESC_ALIGN_CENTER));
                builder.append(new String(TEXT_BIG_SIZE));
                if (size == 48)
                    builder.append(FanDineApplication.getAppContext().getString(R.string.section_title, FanDineApplication.getAppContext().getString(R.string.pre_order)));
                else {
                    builder.append("***");
                    builder.append(FanDineApplication.getAppContext().getString(R.string.pre_order));
                    builder.append("***");
                }
                builder.append("\n");
                builder.append("\n");

                builder.append(new String(RESET));
                builder.append(FanDineApplication.getAppContext().getString(R.string.customer_template, order.getNote().getUser_name()));
                builder.append("\n");
                builder.append(FanDineApplication.getAppContext().getString(R.string.pre_slip_phone, Utils.removeCountryCode(order.getNote().getMobile())));
                builder.append("\n");
                // The reserved date and time both come from the note's effective date, split by
                // the inherited date and time helpers.
                builder.append(FanDineApplication.getAppContext().getString(R.string.pre_slip_reserve_date, getOrderDateString(order.getNote().getEffective_date(), false)));
                builder.append("\n");
                builder.append(FanDineApplication.getAppContext().getString(R.string.pre_slip_reserve_time, getOrderTimeString(order.getNote().getEffective_date(), false)));

                // Redemption date and time are added only once the order has been picked up, and
                // both are taken from the redeemed time.
                if (order.isPicked_up()) {
                    builder.append("\n");
                    builder.append(FanDineApplication.getAppContext().getString(R.string.pre_slip_redeem_date, getOrderDateString(order.getRedeemed_time(), false)));
                    builder.append("\n");
                    builder.append(FanDineApplication.getAppContext().getString(R.string.pre_slip_redeem_time, getOrderTimeString(order.getRedeemed_time(), false)));
                }
            } else if ("DELIVERY".equals(order.getOrder_type())) {
                builder.append("\n");
                builder.append("\n");
                builder.append(new String(RESET));
                builder.append(new String(ESC_ALIGN_CENTER));
                builder.append(new String(TEXT_BIG_SIZE));
                if (size == 48)
                    builder.append(FanDineApplication.getAppContext().getString(R.string.section_title, FanDineApplication.getAppContext().getString(order.isLiked() ? R.string.food_market_delivery : R.string.nav_delivery).toUpperCase()));
                else {
                    builder.append("***");
                    builder.append(FanDineApplication.getAppContext().getString(order.isLiked() ? R.string.food_market_delivery : R.string.nav_delivery).toUpperCase());
                    builder.append("***");
                }
                builder.append("\n");
                builder.append("\n");

                builder.append(new String(RESET));
                DeliveryAddress info = order.getDelivery_address();
                builder.append(FanDineApplication.getAppContext().getString(R.string.receiver_colon));
                builder.append(" ");
                builder.append(info.getReceiver().getName());
                builder.append("\n");
                builder.append(new String(RESET));
                builder.append(FanDineApplication.getAppContext().getString(R.string.mobile_colon));
                builder.append(" ");
                builder.append(Utils.removeCountryCode(info.getReceiver().getMobile()));
                builder.append("\n");
                builder.append(new String(RESET));
                builder.append(FanDineApplication.getAppContext().getString(R.string.address_template, " " + info.getAddress().getStreet_address()));
                if (!TextUtils.isEmpty(info.getAddress().getInstruction())) {
                    builder.append("\n");
                    builder.append(new String(RESET));
                    builder.append(FanDineApplication.getAppContext().getString(R.string.delivery_instructions_colon));
                    builder.append(" ");
                    builder.append(info.getAddress().getInstruction());
                }

                if (!TextUtils.isEmpty(order.getNote().getRemark())) {
                    builder.append("\n");
                    builder.append(new String(RESET));
                    builder.append(FanDineApplication.getAppContext().getString(R.string.notes));
                    builder.append(" ");
                    builder.append(order.getNote().getRemark());
                }
                if (order.getInvoice() != null) {
                    builder.append("\n");
                    builder.append(new String(RESET));
                    builder.append(FanDineApplication.getAppContext().getString(R.string.invoice_info_colon));
                    builder.append(" ");
                    builder.append(FanDineApplication.getAppContext().getString("COMPANY".equals(order.getInvoice().getType()) ? R.string.company : R.string.personal));
                    builder.append("\n");
                    builder.append(order.getInvoice().getName());
                    if (!TextUtils.isEmpty(order.getInvoice().getTax_number())) {
                        builder.append("\n");
                        builder.append(order.getInvoice().getTax_number());
                    }
                }

                if (order.getExpress() != null) {
                    builder.append("\n");
                    builder.append(new String(RESET));
                    builder.append(FanDineApplication.getAppContext().getString(R.string.express_name_colon));
                    builder.append(" ");
                    builder.append(order.getExpress().getCompany_name());
                    if (!TextUtils.isEmpty(order.getExpress().getOrder_no())) {
                        builder.append("\n");
                        builder.append(FanDineApplication.getAppContext().getString(R.string.express_no_colon));
                        builder.append(" ");
                        builder.append(order.getExpress().getOrder_no());
                    }
                }
            }
        }
        builder.append("\n");
        builder.append(new String(RESET));
        builder.append(line_separator);
        builder.append(new String(ESC_ALIGN_LEFT));

        // Preorders skip the account customer line because the note's customer was already printed
        // in the preorder block.
        if (!"PREORDER".equals(order.getOrder_type())) {
            builder.append(FanDineApplication.getAppContext().getString(R.string.customers_template, order.getUser().getUser_name(), Utils.removeCountryCode(order.getUser().getMobile())));
            builder.append("\n");
        }

        String orderDate = FanDineApplication.getAppContext().getString(R.string.date_template, getOrderDateString(order.getCreate_time(), false));
        String orderTime = FanDineApplication.getAppContext().getString(R.string.time_template, getOrderTimeString(order.getCreate_time(), false));
        builder.append(orderDate);

        int spaceValue = 0;
        try {
            spaceValue = size - (orderDate.getBytes("gbk").length + orderTime.getBytes("gbk").length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.append(String.format("%" + spaceValue + "s", " "));
        builder.append(orderTime);
        builder.append("\n");

        builder.append(new String(ESC_ALIGN_LEFT));
        String tableText = FanDineApplication.getAppContext().getString(R.string.table_template, order.getTable_no());
        String orderNum = FanDineApplication.getAppContext().getString(R.string.order_id_template, String.valueOf(order.getOrder_no()));
        builder.append(orderNum);
        try {
            spaceValue = size - (tableText.getBytes("gbk").length + orderNum.getBytes("gbk").length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.append(String.format("%" + spaceValue + "s", " "));
        builder.append(tableText);
        builder.append("\n");

        builder.append(line_separator);
        // Items are rendered by the same PrintOrderFormatter.printOrder call used on the customer
        // receipt, so both copies list identical lines.
        builder.append(PrintOrderFormatter.printOrder(size, order));

        builder.append(line_separator);
        // Only the subtotal row is bold; the RESET after it turns bold off and returns the rest to
        // normal text.
        builder.append(new String(BOLD));
        String restaurant_subtotal = FanDineApplication.getAppContext().getString(R.string.restaurant_subtotal);
        String restaurant_subtotal_price_value = String.format(FanDineApplication.getAppContext().getString(R.string.price_format), order.getSub_total_before_first_visit_savings());
        builder.append(restaurant_subtotal);
        try {
            spaceValue = size - (restaurant_subtotal.getBytes("gbk").length + restaurant_subtotal_price_value.getBytes("gbk").length);
        } catch (Exception e) {
            e.printStackTrace();
            spaceValue = 0;
        }
        builder.append(String.format("%" + spaceValue + "s", " "));
        builder.append(restaurant_subtotal_price_value);
        builder.append("\n");
        builder.append(new String(RESET));

        builder.append(line_separator);
        // Cancelled orders stop after the subtotal and separator, so none of the deduction, total
        // or commission rows are printed for them.
        if (!order.getStatus().equals("CANCELLED")) {

            builder.append("\n");
            builder.append(new String(ESC_ALIGN_LEFT));
            // Unlike the customer receipt, the combined savings row appears here only for online
            // payments.
            if (order.getBill_status() != null && order.getBill_status().is_online_payment()) {
                String mycart_additional_savings = FanDineApplication.getAppContext().getString(R.string.mycart_additional_savings);
                String mycart_additional_savings_value = "-" + String.format(FanDineApplication.getAppContext().getString(R.string.price_format), order.getBlue_dollar_savings() + order.getBlue_dollar_amount_paid() + order.getFirst_visit_customer_savings());
                builder.append(mycart_additional_savings);
                try {
                    spaceValue = size - (mycart_additional_savings.getBytes("gbk").length + mycart_additional_savings_value.getBytes("gbk").length);
                } catch (Exception e) {
                    e.printStackTrace();
                    spaceValue = 0;
                }
                builder.append(String.format("%" + spaceValue + "s", " "));
                builder.append(mycart_additional_savings_value);
                builder.append("\n");
            }
            if (order.getPromotion_code_discount() != null && order.getPromotion_code_discount().getDiscount_value() > 0) {
                String discount_text = FanDineApplication.getAppContext().getString(R.string.mycart_merchant_discount);
                String discount_value = "-" + String.format(FanDineApplication.getAppContext().getString(R.string.price_format), order.getPromotion_code_discount().getDiscount_value());

                builder.append(discount_text);
                try {
                    spaceValue = size - (discount_text.getBytes("gbk").length + discount_value.getBytes("gbk").length);
                } catch (Exception e) {
                    e.printStackTrace();
                    spaceValue = 0;
                }
                builder.append(String.format("%" + spaceValue + "s", " "));
                builder.append(discount_value);
                builder.append("\n");
                builder.append(new String(ESC_ALIGN_LEFT));
            }

            // The delivery fee and its promotion are printed before the wallet row, in a different
            // order from the customer receipt.
            if ("DELIVERY".equals(order.getOrder_type())) {
                String delivery_fee_text = FanDineApplication.getAppContext().getString(R.string.delivery_fee);
                String delivery_fee_value = String.format(FanDineApplication.getAppContext().getString(R.string.price_format), order.getDelivery_payment().getDelivery_fee());

                builder.append(delivery_fee_text);
                try {
                    spaceValue = size - (delivery_fee_text.getBytes("gbk").length + delivery_fee_value.getBytes("gbk").length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                builder.append(String.format("%" + spaceValue + "s", " "));
                builder.append(delivery_fee_value);
                builder.append("\n");

                String delivery_fee_saving_text = FanDineApplication.getAppContext().getString(R.string.delivery_fee_promotion);
                String delivery_fee_saving_value = String.format(FanDineApplication.getAppContext().getString(R.string.price_format), -order.getDelivery_payment().getDelivery_fee_saving());
                builder.append(delivery_fee_saving_text);
                try {
                    spaceValue = size - (delivery_fee_saving_text.getBytes("gbk").length + delivery_fee_saving_value.getBytes("gbk").length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                builder.append(String.format("%" + spaceValue + "s", " "));
                builder.append(delivery_fee_saving_value);
                builder.append("\n");
            }
            if (order.getFandine_payment() != null && order.getFandine_payment().getPayment_gold_dollar_amount() > 0) {
                String wallet_credit = FanDineApplication.getAppContext().getString(R.string.wallet_balance_print_title);
                String wallet_credit_value = "-" + String.format(FanDineApplication.getAppContext().getString(R.string.price_format), order.getFandine_payment().getPayment_gold_dollar_amount());
                builder.append(wallet_credit);
                try {
                    spaceValue = size - (wallet_credit.getBytes("gbk").length + wallet_credit_value.getBytes("gbk").length);
                } catch (Exception e) {
                    e.printStackTrace();
                    spaceValue = 0;
                }
                builder.append(String.format("%" + spaceValue + "s", " "));
                builder.append(wallet_credit_value);
                builder.append("\n");
            }
            if (order.getBill_status() != null && order.getBill_status().is_online_payment()) {
                if (order.getGroup_discount() > 0) {
                    String group_discount = FanDineApplication.getAppContext().getString(R.string.group_discount);
                    String group_discount_value = "-" + String.format(FanDineApplication.getAppContext().getString(R.string.price_format), order.getGroup_discount());
                    builder.append(group_discount);
                    try {
                        spaceValue = size - (group_discount.getBytes("gbk").length + group_discount_value.getBytes("gbk").length);
                    } catch (Exception e) {
                        e.printStackTrace();
                        spaceValue = 0;
                    }
                    builder.append(String.format("%" + spaceValue + "s", " "));
                    builder.append(group_discount_value);
                    builder.append("\n");
                    builder.append(new String(ESC_ALIGN_LEFT));
                }
            }

            // The total from the customer follows the same deductions as the customer receipt,
            // with one difference: a null bill status falls into the offline branch here instead
            // of producing 0.
            String total_from_customer_text = FanDineApplication.getAppContext().getString(R.string.total_from_customer);
            float gran_total;
            if (order.getBill_status() != null && order.getBill_status().is_online_payment()) {
                gran_total = (float) order.getTotal_amount_to_pay_with_bd_and_gd();
                if (order.getFandine_payment() != null && order.getFandine_payment().getPayment_gold_dollar_amount() > 0)
                    gran_total -= (float) order.getFandine_payment().getPayment_gold_dollar_amount();
                if (order.getGroup_discount() > 0) {
                    gran_total -= (float) order.getGroup_discount();
                }
                if (order.getPromotion_code_discount() != null && order.getPromotion_code_discount().getDiscount_value() > 0) {
                    gran_total -= (float) order.getPromotion_code_discount().getDiscount_value();
                }
            } else {
                gran_total = (float) order.getOffline_payment_amount();
            }
            String total_from_customer_price_value = String.format(FanDineApplication.getAppContext().getString(R.string.price_format), Utils.roundHalfUp(gran_total));
            builder.append(total_from_customer_text);
            try {
                spaceValue = size - (total_from_customer_text.getBytes("gbk").length + total_from_customer_price_value.getBytes("gbk").length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.append(String.format("%" + spaceValue + "s", " "));
            builder.append(total_from_customer_price_value);
            // The separator is appended directly after the amount; any line break before the next
            // row has to come from line_separator itself.
            builder.append(line_separator);
            builder.append(new String(ESC_ALIGN_LEFT));
            builder.append("\n");

            if (order.getBill_status() != null && order.getBill_status().is_online_payment()) {

                // A non-negative commission rate prints one commission row. A negative rate
                // switches to two rows: an online payment charge from the credit service charge,
                // and a second charge from getFDC().
                if (order.getRestaurant_commission_rate_percent() >= 0) {
                    // The label shows 100 minus the rate as a percentage, so a rate of 85 is
                    // labelled "15%". The amount is the split going to the platform, printed as a
                    // deduction.
                    String commission = FanDineApplication.getAppContext().getString(R.string.commission, (100 - order.getRestaurant_commission_rate_percent()) + "%");
                    String commission_value = "-" + String.format(FanDineApplication.getAppContext().getString(R.string.price_format), order.getSplit_payment_going_to_fandine());
                    builder.append(commission);
                    try {
                        spaceValue = size - (commission.getBytes("gbk").length + commission_value.getBytes("gbk").length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    builder.append(String.format("%" + spaceValue + "s", " "));
                    builder.append(commission_value);
                    builder.append("\n");
                } else {
                    String china_online_payment_charge = FanDineApplication.getAppContext().getString(R.string.china_online_payment_charge);
                    String china_online_payment_charge_value = "-" + String.format(FanDineApplication.getAppContext().getString(R.string.price_format), order.getCredit_service_charge());
                    builder.append(china_online_payment_charge);
                    try {
                        spaceValue = size - (china_online_payment_charge.getBytes("gbk").length + china_online_payment_charge_value.getBytes("gbk").length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    builder.append(String.format("%" + spaceValue + "s", " "));
                    builder.append(china_online_payment_charge_value);
                    builder.append("\n");

                    String fandine_payment_charge = FanDineApplication.getAppContext().getString(R.string.fandine_payment_charge);
                    String fandine_payment_charge_value = "-" + String.format(FanDineApplication.getAppContext().getString(R.string.price_format), order.getFDC());
                    builder.append(fandine_payment_charge);
                    try {
                        spaceValue = size - (fandine_payment_charge.getBytes("gbk").length + fandine_payment_charge_value.getBytes("gbk").length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    builder.append(String.format("%" + spaceValue + "s", " "));
                    builder.append(fandine_payment_charge_value);

                    builder.append("\n");
                }
                // This separator belongs to the online-payment branch, so offline orders go
                // straight from the customer total to the restaurant total.
                builder.append(line_separator);
            }

            builder.append(new String(BOLD));
            String total_to_restaurant_text = FanDineApplication.getAppContext().getString(R.string.total_to_restaurant);
            // The amount to the restaurant is read from the order's split payment field, not
            // recalculated from the rows above.
            double to_restaurant = order.getSplit_payment_going_to_restaurant();
            String total_to_restaurant_value = String.format(FanDineApplication.getAppContext().getString(R.string.price_format), to_restaurant);
            builder.append(total_to_restaurant_text);
            try {
                spaceValue = size - (total_to_restaurant_text.getBytes("gbk").length + total_to_restaurant_value.getBytes("gbk").length);
            } catch (Exception e) {
                e.printStackTrace();
                spaceValue = 0;
            }
            builder.append(String.format("%" + spaceValue + "s", " "));
            builder.append(total_to_restaurant_value);
            builder.append(new String(BOLD_CANCEL));
            builder.append("\n");
        }
        {
            // The closing block carries the merchant-receipt title and the same channel line as
            // the customer receipt, with no thank-you message.
            builder.append(new String(ESC_ALIGN_CENTER));
            builder.append(line_separator);
            builder.append("\n");
            builder.append("\n");
            builder.append(FanDineApplication.getAppContext().getString(R.string.title_receipt_merchant));
            switch (order.getCome_from()) {
                case "FanDine App": {
                    builder.append("\n");
                    builder.append(FanDineApplication.getAppContext().getString(R.string.come_from_app));
                }
                break;
                case "Mini App": {
                    builder.append("\n");
                    builder.append(FanDineApplication.getAppContext().getString(R.string.come_from_mini_app));
                }
                break;
                case "WEB": {
                    builder.append("\n");
                    builder.append(FanDineApplication.getAppContext().getString(R.string.h5));
                }
                break;
            }
        }
        builder.append("\n");
        builder.append("\n");
        builder.append(new String(RESET));
        return builder.toString();
    }

    /**
     * Returns padding plus "#" and the order number; the caller has already appended the title.
     * The gap is measured against half of size. For example, size 48 gives 24 columns, and the
     * title "DELIVERY" (8 bytes) with "#1234" (5 bytes) leaves 11 spaces.
     */
    private String getLargeOrderNo(String title, long orderNo) {
        String orderNumStr = "#" + String.valueOf(orderNo);
        StringBuilder builder = new StringBuilder();
        int spaceValue;
        try {
            spaceValue = (size / 2) - (title.getBytes("gbk").length + orderNumStr.getBytes("gbk").length);
        } catch (Exception e) {
            spaceValue = 0;
            e.printStackTrace();
        }
        // When the title is long, the gap can be zero or negative, and then no padding is added.
        if (spaceValue > 0)
            builder.append(String.format("%" + spaceValue + "s", " "));
        builder.append(orderNumStr);

        return builder.toString();
    }

    /**
     * Builds one kitchen slip for the whole order. It has a header chosen by order type, an
     * optional cancel banner, every item through PrintOrderFormatter.printPassSlipItem, an
     * optional reservation block, notes, the creation time and the ordering channel. orderItemList
     * and comeFrom must be non-null.
     */
    protected String formatKitchenChit(List<OrderItem> orderItemList, boolean isTakeOut, String tableNo, long orderNo, DeliveryAddress deliveryAddress, Note note,
                                       String createTime, String status, String orderType, boolean isPickup, String comeFrom, boolean isLiked, PickUpPlace pickUpPlace, Customer user) {

        Context context = FanDineApplication.getAppContext();
        StringBuilder builder = new StringBuilder();
        // Two leading line feeds and a RESET give each slip a clean start before big, left-aligned
        // text is switched on.
        builder.append("\n" + "\n");
        builder.append(new String(RESET));
        builder.append(new String(ESC_ALIGN_LEFT));
        builder.append(new String(TEXT_BIG_SIZE));
        // DELIVERY is checked first, so a delivery order flagged as takeout still gets the
        // delivery header. The branches are tried in this order: delivery, takeout, preorder, and
        // anything else is treated as dine-in.
        if ("DELIVERY".equals(orderType)) {

            String pageTitle = context.getString(isLiked ? R.string.food_market_delivery : R.string.nav_delivery);
            builder.append(pageTitle.toUpperCase());
            // The title is printed upper-cased but measured in its original form; letter case does
            // not change the GBK byte count for ASCII titles.
            builder.append(getLargeOrderNo(pageTitle, orderNo));
            builder.append("\n");
            builder.append(new String(RESET));
            builder.append(context.getString(R.string.table_template_no_colon, tableNo));
            builder.append("\n");
            // For delivery the customer line shows the receiver's mobile from the delivery
            // address, so deliveryAddress and its receiver must be non-null.
            builder.append(context.getString(R.string.customer_template, Utils.removeCountryCode(deliveryAddress.getReceiver().getMobile())));
            builder.append("\n");

        } else if (isTakeOut) {

            // For takeout, a separator comes after the title. The customer and pickup lines are
            // then printed big, with the name from the account user and the phone from the note.
            String pageTitle = context.getString(R.string.take_out);
            builder.append(pageTitle.toUpperCase());
            builder.append(getLargeOrderNo(pageTitle, orderNo));
            builder.append("\n");
            builder.append(new String(RESET));
            builder.append(line_separator);
            builder.append(new String(TEXT_BIG_SIZE));

            builder.append(context.getString(R.string.customers_template, user.getUser_name(), Utils.removeCountryCode(note.getMobile())));
            builder.append("\n");
            // The pickup place line is optional and skipped when no place is given.
            if (pickUpPlace != null) {
                builder.append(context.getString(R.string.pickup_place_template, pickUpPlace.getAddress()));
                builder.append("\n");
            }

            builder.append(new String(RESET));
        } else {
            // For preorders, isPickup decides the order of the header. Once picked up, the table
            // line leads in big text and the title follows in normal size. Before pickup, the big
            // title leads and the table line follows.
            if ("PREORDER".equals(orderType)) {

                String pageTitle = context.getString(R.string.print_pre_order_title);
                if (isPickup) {
                    builder.append(context.getString(R.string.table_template_no_colon, tableNo));
                    builder.append("\n");
                    builder.append(new String(RESET));
                    builder.append(pageTitle.toUpperCase());
                    builder.append(getLargeOrderNo(pageTitle, orderNo));
                    builder.append("\n");
                } else {
                    builder.append(pageTitle.toUpperCase());
                    builder.append(getLargeOrderNo(pageTitle, orderNo));
                    builder.append("\n");
                    builder.append(new String(RESET));
                    builder.append(context.getString(R.string.table_template_no_colon, tableNo));
                    builder.append("\n");
                }
                // The preorder customer line uses the note's mobile, so note must be non-null on
                // this path.
                builder.append(context.getString(R.string.customer_template, Utils.removeCountryCode(note.getMobile())));
                builder.append("\n");

            } else {

                // Dine-in slips name the staff member from AuthService's current user, so a user
                // must be logged in when this runs.
                builder.append(context.getString(R.string.table_template_no_colon, tableNo));
                builder.append("\n");
                builder.append(new String(RESET));
                builder.append(context.getString(R.string.employee_name_template, AuthService.getInstance().getUser().getDispName()));
                builder.append("\n");

            }
        }

        // Both "CANCELLED" and "CANCEL" trigger the banner, which covers an order status as well
        // as a PrintTask print action.
        if ("CANCELLED".equals(status) || "CANCEL".equals(status)) {
            builder.append("\n");
            builder.append(new String(RESET));
            builder.append(new String(ESC_ALIGN_CENTER));
            builder.append(new String(TEXT_BIG_SIZE));
            builder.append(FanDineApplication.getAppContext().getString(R.string.section_title, FanDineApplication.getAppContext().getString(R.string.canceled)));
            builder.append("\n");
            builder.append("\n");
            builder.append(new String(RESET));
        }

        builder.append(line_separator);
        builder.append("\n");
        // Every item is rendered in full at the current width under one header; the per-item
        // variant below gives each item its own header instead.
        for (OrderItem orderItem : orderItemList) {
            builder.append(PrintOrderFormatter.printPassSlipItem(orderItem, size));
        }
        builder.append(new String(RESET));
        builder.append(line_separator);

        // The reservation time comes from the note's effective date and uses the same date and
        // time helpers as the creation time.
        if ("PREORDER".equals(orderType)) {
            builder.append("\n");
            builder.append(FanDineApplication.getAppContext().getString(R.string.reservation));
            builder.append("\n");
            builder.append(getOrderDateString(note.getEffective_date(), false) + " " + getOrderTimeString(note.getEffective_date(), false));
            builder.append("\n");
            builder.append("\n");
            builder.append(new String(RESET));
        }

        // This extra separator sits between the reservation block and the notes heading; other
        // order types already have the separator after the items.
        if ("PREORDER".equals(orderType)) {
            builder.append(line_separator);
        }
        builder.append(context.getString(R.string.notes));
        builder.append("\n");
        // When there is no note or the remark is empty, the nothing resource is printed, so the
        // notes heading is never left with nothing under it.
        String remarks = note != null && !TextUtils.isEmpty(note.getRemark()) ? note.getRemark() : context.getString(R.string.nothing);
        builder.append(remarks);
        builder.append("\n");

        builder.append(line_separator);
        builder.append("\n");
        builder.append(new String(RESET));
        // The creation time goes at the bottom of the slip, as one date-space-time string without
        // padding.
        String orderDate = getOrderDateString(createTime, false);
        String orderTime = getOrderTimeString(createTime, false);
        builder.append(orderDate + " " + orderTime);
        // Only the three known channels add a centred line; any other value adds nothing, and a
        // null comeFrom throws NullPointerException.
        switch (comeFrom) {
            case "FanDine App": {
                builder.append("\n");
                builder.append("\n");
                builder.append(new String(ESC_ALIGN_CENTER));
                builder.append(FanDineApplication.getAppContext().getString(R.string.come_from_app));
            }
            break;
            case "Mini App": {
                builder.append("\n");
                builder.append("\n");
                builder.append(new String(ESC_ALIGN_CENTER));
                builder.append(FanDineApplication.getAppContext().getString(R.string.come_from_mini_app));
            }
            break;
            case "WEB": {
                builder.append("\n");
                builder.append("\n");
                builder.append(new String(ESC_ALIGN_CENTER));
                builder.append(FanDineApplication.getAppContext().getString(R.string.h5));
            }
            break;
        }
        builder.append("\n" + "\n");

        builder.append(new String(RESET));
        return builder.toString();
    }

    /**
     * Builds one complete slip per item and joins them into one string. Each slip repeats the
     * order-type header, the cancel banner, the reservation, notes, time and channel, and ends
     * with feeds and an end line. The parameters and preconditions are the same as the whole-order
     * builder. An empty list produces only a single line feed.
     */
    protected String formatKitchenChitPerItem(List<OrderItem> orderItemList, boolean isTakeOut, String tableNo, long orderNo, DeliveryAddress deliveryAddress, Note note,
                                              String createTime, String status, String orderType, boolean isPickup, String comeFrom, boolean isLiked, PickUpPlace pickUpPlace, Customer user) {

        Context context = FanDineApplication.getAppContext();
        StringBuilder builder = new StringBuilder();

        builder.append("\n");
        // Everything inside the loop is repeated for each item, so the header branches below run
        // once per slip.
        for (OrderItem orderItem : orderItemList) {
            builder.append("\n" + "\n");
            builder.append(new String(RESET));
            builder.append(new String(ESC_ALIGN_LEFT));
            builder.append(new String(TEXT_BIG_SIZE));
            if ("DELIVERY".equals(orderType)) {

                String pageTitle = context.getString(isLiked ? R.string.food_market_delivery : R.string.nav_delivery);
                builder.append(pageTitle.toUpperCase());
                builder.append(getLargeOrderNo(pageTitle, orderNo));
                builder.append("\n");
                builder.append(new String(RESET));
                builder.append(context.getString(R.string.table_template_no_colon, tableNo));
                builder.append("\n");
                builder.append(context.getString(R.string.customer_template, Utils.removeCountryCode(deliveryAddress.getReceiver().getMobile())));
                builder.append("\n");

            } else if (isTakeOut) {

                String pageTitle = context.getString(R.string.take_out);
                builder.append(pageTitle.toUpperCase());
                builder.append(getLargeOrderNo(pageTitle, orderNo));
                builder.append("\n");
                builder.append(new String(RESET));
                builder.append(line_separator);
                builder.append(new String(TEXT_BIG_SIZE));

                builder.append(context.getString(R.string.customers_template, user.getUser_name(), Utils.removeCountryCode(note.getMobile())));
                builder.append("\n");
                if (pickUpPlace != null) {
                    builder.append(context.getString(R.string.pickup_place_template, pickUpPlace.getAddress()));
                    builder.append("\n");
                }

                builder.append(new String(RESET));
            } else {
                if ("PREORDER".equals(orderType)) {
                    String pageTitle = context.getString(R.string.print_pre_order_title);
                    if (isPickup) {
                        builder.append(context.getString(R.string.table_template_no_colon, tableNo));
                        builder.append("\n");
                        builder.append(new String(RESET));
                        builder.append(pageTitle.toUpperCase());
                        builder.append(getLargeOrderNo(pageTitle, orderNo));
                        builder.append("\n");
                    } else {
                        builder.append(pageTitle.toUpperCase());
                        builder.append(getLargeOrderNo(pageTitle, orderNo));
                        builder.append("\n");
                        builder.append(new String(RESET));
                        builder.append(context.getString(R.string.table_template_no_colon, tableNo));
                        builder.append("\n");
                    }
                    builder.append(context.getString(R.string.customer_template, Utils.removeCountryCode(note.getMobile())));
                    builder.append("\n");

                } else {
                    builder.append(context.getString(R.string.table_template_no_colon, tableNo));
                    builder.append("\n");
                    builder.append(new String(RESET));
                    builder.append(context.getString(R.string.employee_name_template, AuthService.getInstance().getUser().getDispName()));
                    builder.append("\n");
                }
            }

            if ("CANCELLED".equals(status) || "CANCEL".equals(status)) {
                builder.append("\n");
                builder.append(new String(RESET));
                builder.append(new String(ESC_ALIGN_CENTER));
                builder.append(new String(TEXT_BIG_SIZE));
                builder.append(FanDineApplication.getAppContext().getString(R.string.section_title, FanDineApplication.getAppContext().getString(R.string.canceled)));
                builder.append("\n");
                builder.append("\n");
                builder.append(new String(RESET));
            }

            builder.append(line_separator);
            builder.append("\n");
            // Alignment and big text are set again before the item because the separator above may
            // follow a RESET from the cancel banner or the header branches.
            builder.append(new String(ESC_ALIGN_LEFT));
            builder.append(new String(TEXT_BIG_SIZE));
            // Only the current item is passed to printPassSlipItem, so each slip lists exactly one
            // item.
            builder.append(PrintOrderFormatter.printPassSlipItem(orderItem, size));
            builder.append(new String(RESET));
            builder.append(line_separator);

            if ("PREORDER".equals(orderType)) {
                builder.append("\n");
                builder.append(FanDineApplication.getAppContext().getString(R.string.reservation));
                builder.append("\n");
                builder.append(getOrderDateString(note.getEffective_date(), false) + " " + getOrderTimeString(note.getEffective_date(), false));
                builder.append("\n");
                builder.append("\n");
                builder.append(new String(RESET));
            }

            if ("PREORDER".equals(orderType)) {
                builder.append(line_separator);
            }
            builder.append(context.getString(R.string.notes));
            builder.append("\n");
            String remarks = note != null && !TextUtils.isEmpty(note.getRemark()) ? note.getRemark() : context.getString(R.string.nothing);
            builder.append(remarks);

            builder.append("\n");

            builder.append(line_separator);
            builder.append("\n");
            builder.append(new String(RESET));

            String orderDate = getOrderDateString(createTime, false);
            String orderTime = getOrderTimeString(createTime, false);
            builder.append(orderDate + " " + orderTime);
            switch (comeFrom) {
                case "FanDine App": {
                    builder.append("\n");
                    builder.append("\n");
                    builder.append(new String(ESC_ALIGN_CENTER));
                    builder.append(FanDineApplication.getAppContext().getString(R.string.come_from_app));
                }
                break;
                case "Mini App": {
                    builder.append("\n");
                    builder.append("\n");
                    builder.append(new String(ESC_ALIGN_CENTER));
                    builder.append(FanDineApplication.getAppContext().getString(R.string.come_from_mini_app));
                }
                break;
                case "WEB": {
                    builder.append("\n");
                    builder.append("\n");
                    builder.append(new String(ESC_ALIGN_CENTER));
                    builder.append(FanDineApplication.getAppContext().getString(R.string.h5));
                }
                break;
            }

            builder.append("\n" + "\n");

            builder.append(new String(RESET));
            // Each slip ends with two line feeds, the inherited end line for this width and
            // another feed, which keeps the slips apart when they are not cut.
            builder.append(new String(ESC_ENTER));
            builder.append(new String(ESC_ENTER));
            builder.append(getEndLine(size));
            builder.append(new String(ESC_ENTER));
            // the 48-column printer also gets an extra feed and a paper cut per item
            if (size == 48) {
                builder.append(new String(ESC_ENTER));
                builder.append(new String(CUT_PAPER));
            }
        }

        return builder.toString();
    }

}
