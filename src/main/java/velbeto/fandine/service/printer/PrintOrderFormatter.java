/*
 * Turns an order into fixed-width text for a receipt printer, measuring every width as a GBK byte
 * count so that a double-byte character takes two columns. printOrder flattens each order item,
 * its selected combination choices from ComboTreeProcessor's map, and an optional seat-fee row
 * into BillItemViewModel rows, then renders each row with buildItemLine. printPassSlipItem renders
 * one item and its choices with buildItemLineNoPrice, which shows a portion count instead of a
 * price, and adds printer style command bytes around them. Both line builders call splitEqually to
 * wrap names that do not fit the width.
 */
package velbeto.fandine.service.printer;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.helpers.ComboTreeProcessor;
import velbeto.fandine.model.CombinationEntity;
import velbeto.fandine.model.Order;
import velbeto.fandine.model.OrderItem;
import velbeto.fandine.model.Price;
import velbeto.fandine.ui.viewmodels.BillItemViewModel;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PrintOrderFormatter {
    /**
     * Returns the concatenated lines for the whole order, with cmdWidth counted in GBK bytes. Each
     * item row is followed directly by its choice rows, and the seat fee comes last.
     */
    public static String printOrder(int cmdWidth, Order loadedOrder) {
        StringBuilder orderCommand = new StringBuilder();

        // build printable items with indents for groups items
        List<BillItemViewModel> printorderItems = new ArrayList<>();

        for (OrderItem tempOrderItem : loadedOrder.getOrder_items()) {

            printorderItems.add(new BillItemViewModel(tempOrderItem));

            if (tempOrderItem.getCombinations() == null || tempOrderItem.getCombinations().isEmpty()) {
                continue;
            }

            // get the order items stack to iterate all groups
            ComboTreeProcessor groupIterator = new ComboTreeProcessor(tempOrderItem.getCombinations());
            // The map's values are passed to BillItemViewModel together with each entity. Because
            // this is a HashMap, the choice rows under an item follow hash iteration order, not
            // insertion order.
            HashMap<CombinationEntity, Integer> groupEntities = groupIterator.getEntitiesStack();

            for (CombinationEntity comboGroupEntity : groupEntities.keySet()) {
                // Only selected entries print: anything with zero quantity or a type other than
                // "CHOICE" is skipped.
                if (comboGroupEntity.getQuantity() == 0 || !comboGroupEntity.getType().equals("CHOICE")) {
                    continue;
                }

                printorderItems.add(new BillItemViewModel(comboGroupEntity, groupEntities.get(comboGroupEntity)));
            }
        }

        // seat fee
        if (loadedOrder.getSeat_fee() != null && loadedOrder.getSeat_fee().getCustomer_numbers() > 0) {
            // The seat fee is printed as a synthetic OrderItem whose price is the per-customer fee
            // and whose quantity is the customer count, so it is laid out exactly like a normal
            // item.
            OrderItem seatfeeItem = new OrderItem();
            seatfeeItem.setItem_name(FanDineApplication.getAppContext().getString(R.string.seat_fee));

            Price price = new Price();
            price.setAmount(loadedOrder.getSeat_fee().getSeat_fee());
            seatfeeItem.setPrice(price);
            seatfeeItem.setQuantity(loadedOrder.getSeat_fee().getCustomer_numbers());

            printorderItems.add(new BillItemViewModel(seatfeeItem));
        }

        for (BillItemViewModel bill : printorderItems) {
            orderCommand.append(buildItemLine(cmdWidth, bill));
        }

        return orderCommand.toString();
    }

    /**
     * Builds one row as indent, name, fill spaces, "xN", four spaces, then the price, ending in a
     * newline. Quantity and price appear only when their display strings are non-empty, but the
     * printed values come from the numeric quantity and subtotal. Example: with width 32, name
     * "Rice", "x2" and "12.50", the text takes 4+2+4+5 = 15 bytes, so 17 fill spaces push the
     * suffix to the right edge.
     */
    public static String buildItemLine(int cmdWidth, BillItemViewModel bill) {
        // build begin string
        String itemName = bill.itemName;
        String itemQty = "";
        String itemPrice = "";
        String indentString = "";
        // This fixed gap separates the quantity from the price.
        String rtText = makePadding(4);

        if (!TextUtils.isEmpty(bill.quantityString)) {
            itemQty = String.format(Locale.getDefault(), "x%d", bill.quantity);
        }

        if (!TextUtils.isEmpty(bill.subtotalString)) {
            itemPrice = String.format(Locale.getDefault(), "%.2f", bill.subtotal);
        }

        if (bill.indentLevel > 0) {
            // Each indent level adds two spaces, so level 2 gets four.
            indentString = makePadding(bill.indentLevel * 2);
        }

        try {
            // In GBK an ASCII character is 1 byte and a CJK character is 2, so this approximates
            // printed columns. A row that exactly equals cmdWidth also takes the wrapping branch,
            // because the test below is strict.
            int occupyLength = (indentString + itemQty + itemName + itemPrice + rtText).getBytes("gbk").length;
            int retTextLength;

            // if current printing line width is larger than the characters width
            if (cmdWidth > occupyLength) {
                retTextLength = cmdWidth - occupyLength;
            } else {
                // itemName is long, break name into several lines
                int indentLength = indentString.getBytes("gbk").length;
                int itemNameWidth = cmdWidth - indentLength;

                String indentPadding = makePadding(indentLength);
                String itemPadding = "";
                // Each chunk is at most itemNameWidth bytes. Every chunk gets the indent in front
                // and a newline after it.
                List<String> itemNameList = splitEqually(bill.itemName, itemNameWidth);
                for (String name : itemNameList) {
                    itemPadding += indentPadding + name + "\n";
                }

                String lastLine = itemNameList.get(itemNameList.size() - 1) + itemQty + rtText + itemPrice;

                // If the last name chunk cannot also hold the quantity and price within the name
                // width, the chunk is padded to the full name width. The suffix then gets cmdWidth
                // minus its own length in leading spaces. Example: width 32, a 30-byte last chunk
                // and an 11-byte suffix give 2 padding spaces, then 21 spaces before the suffix.
                if (lastLine.getBytes("gbk").length > itemNameWidth && itemNameList.get(itemNameList.size() - 1).getBytes("gbk").length < cmdWidth) {
                    lastLine = itemNameList.get(itemNameList.size() - 1);
                    retTextLength = cmdWidth - (itemQty + rtText + itemPrice).getBytes("gbk").length;
                } else {
                    // The suffix fits after the last chunk, so the padding added below
                    // right-aligns it on that line.
                    retTextLength = 0;
                }

                // drop the first indent and the trailing line break, then pad the last line
                itemName = itemPadding.substring(indentLength, itemPadding.length() - 1)
                        + makePadding(itemNameWidth - lastLine.getBytes("gbk").length);
            }

            // The indent is added here, which is why the first chunk's own indent was stripped
            // above.
            return String.format("%s%s%s%s%s%s\n", indentString, itemName, retTextLength > 0 ? makePadding(retTextLength) : "", itemQty, rtText, itemPrice);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If GBK encoding fails, the row is left out of the output entirely.
            return "";
        }
    }

    /**
     * The item row is laid out for width / 2 under the enlarged text style, for example 24 when
     * width is 48. Choice rows follow a style reset and use the full width.
     */
    protected static String printPassSlipItem(OrderItem orderItem, int width) {
        int cmdWidth = width / 2;
        StringBuilder loadedOrder = new StringBuilder();

        String orderItemCmd = PrintOrderFormatter.buildItemLineNoPrice(cmdWidth, new BillItemViewModel(orderItem));

        loadedOrder.append(new String(AbstractPrintCommandFormatter.RESET));                // reset style
        loadedOrder.append(new String(AbstractPrintCommandFormatter.ESC_ALIGN_LEFT));       // set alignment
        loadedOrder.append(new String(AbstractPrintCommandFormatter.TEXT_BIG_SIZE));        // bigger text
        loadedOrder.append(orderItemCmd);

        if (orderItem.getCombinations() != null && !orderItem.getCombinations().isEmpty()) {
            // The reset returns the choice rows to normal text size after the enlarged item row.
            loadedOrder.append(new String(AbstractPrintCommandFormatter.RESET));            // reset style

            // get the order items stack to iterate all groups
            ComboTreeProcessor groupIterator = new ComboTreeProcessor(orderItem.getCombinations());
            HashMap<CombinationEntity, Integer> groupEntities = groupIterator.getEntitiesStack();

            for (CombinationEntity comboGroupEntity : groupEntities.keySet()) {
                if (comboGroupEntity.getQuantity() == 0 || !comboGroupEntity.getType().equals("CHOICE")) {
                    continue;
                }

                String groupEntityCmd = buildItemLineNoPrice(width, new BillItemViewModel(comboGroupEntity, groupEntities.get(comboGroupEntity)));
                loadedOrder.append(groupEntityCmd);
            }
        }

        return loadedOrder.toString();
    }

    /**
     * Builds a row of indent, name, fill, then a localized portion text built from quantity.
     */
    public static String buildItemLineNoPrice(int cmdWidth, BillItemViewModel billViewModel) {
        try {
            String itemName;
            String indentString = makePadding(billViewModel.indentLevel * 2);
            String itemPadding = "";
            String printableText = "";

            // print portions
            if (!TextUtils.isEmpty(billViewModel.quantityString) || billViewModel.indentLevel == 0) { // group titles don't have quantity string
                printableText = FanDineApplication.getAppContext().getString(R.string.portion, billViewModel.quantity);
            }

            int occupyLength = (indentString + billViewModel.itemName + printableText).getBytes("gbk").length;
            int retTextLength;

            if (cmdWidth > occupyLength) {
                // can fit in width
                retTextLength = cmdWidth - occupyLength;
                itemName = billViewModel.itemName;
            } else {
                // not enough space to print in 1 line, split text
                int indentLength = indentString.getBytes("gbk").length;
                int itemNameWidth = cmdWidth - indentLength;

                String indentPadding = makePadding(indentLength);
                List<String> itemNameList = splitEqually(billViewModel.itemName, itemNameWidth);
                for (String name : itemNameList) {
                    itemPadding += indentPadding + name + "\n";
                }

                // The last chunk plus the portion text is padded out to the name width. If it is
                // already longer, makePadding yields no spaces and the portion text simply follows
                // the name.
                String lastLinePadding = makePadding(itemNameWidth - (itemNameList.get(itemNameList.size() - 1) + printableText).getBytes("gbk").length);

                // drop the first indent and the trailing line break, then pad the last line
                itemName = itemPadding.substring(indentLength, itemPadding.length() - 1) + lastLinePadding;
                retTextLength = 0;
            }

            return String.format("%s%s%s%s\n", indentString, itemName, retTextLength > 0 ? makePadding(retTextLength) : "", printableText);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only when GBK encoding fails, so the row is dropped.
        return "";
    }

    // make padding for strings
    private static String makePadding(int padding) {
        // Counts of zero or less return no spaces. Without this guard, a negative fill such as -3
        // would become the format "%-3s" and still emit three spaces.
        if (padding > 0)
            return String.format("%" + padding + "s", "");
        else
            return "";
    }

    /*
     * split the original strings into strings arrays
     * each part is at most split bytes long in GBK encoding
     * @param str original strings
     * @param split maximum GBK byte length of each string in the arrays
     * @return strings arrays
     */
    public static List<String> splitEqually(String str, int split) {
        // A null input gives null rather than an empty list.
        if (str == null) {
            return null;
        }
        try {
            List<String> listResult = new ArrayList<>();
            int startPostion = 0;
            int endPosition = 0;

            // The first end index is capped at the string length. It starts at split characters,
            // which is an upper bound because every character takes at least one GBK byte.
            if (split > str.length()) {
                endPosition = str.length();
            } else {
                endPosition = split;
            }

            while (startPostion < str.length()) {
                String tempString = str.substring(startPostion, endPosition);
                // Steps back one character at a time until the chunk fits in split bytes. Example:
                // split 5 and "中文AB" first try "中文AB" (6 bytes), then take "中文A" (5 bytes),
                // leaving "B" for the next chunk.
                while (tempString.getBytes("GBK").length > split) {
                    endPosition = endPosition - 1;
                    tempString = str.substring(startPostion, endPosition);
                }
                listResult.add(str.substring(startPostion, endPosition));
                startPostion = endPosition;
                // The next chunk again starts with split characters past its start, capped at the
                // string length below.
                endPosition = (endPosition + split);

                if (endPosition > str.length()) {
                    endPosition = str.length();
                }
            }
            return listResult;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during splitting is reported as null.
            return null;
        }
    }
}
