/*
 * Turns orders and print tasks into raw command streams for receipt printers. Subclasses write the
 * slip body as text; getSlipData and getAutoPrintSlipData put the reset header in front and, for
 * most slip types, a footer behind, then encode the whole string as GBK bytes. The column width is
 * chosen once in the constructor, and the separator, end line and footer all follow from it. Every
 * command byte below is under 0x80, so it survives the trip through a String and GBK encoding
 * unchanged.
 */
package velbeto.fandine.service.printer;

import velbeto.fandine.api.model.SummaryResponse;
import velbeto.fandine.model.Order;
import velbeto.fandine.model.PrintTask;
import velbeto.fandine.utils.Utils;

import android.text.format.DateFormat;

import java.io.UnsupportedEncodingException;

public abstract class AbstractPrintCommandFormatter {

    // Definition of command character
    static final byte DLE = 0x10;
    static final byte HT = 0x09;
    static final byte STX = 0x02;
    static final byte CAN = 0x18;
    static final byte EOT = 0x04;
    static final byte ESC = 0x1b;
    static final byte GS = 0x1d;
    static final byte LF = 0x0a;
    static final byte CR = 0x0d;
    static final byte CLR = 0x0c;
    static final byte FS = 0x1c;
    static final byte US = 0x1f;
    static final byte SPACE = 0x20;
    //Font color
    static final byte[] ESC_FONT_COLOR_DEFAULT = new byte[]{0x1b, 0x72, 0x00};
    //set align left
    static final byte[] ESC_ALIGN_LEFT = new byte[]{0x1b, 0x61, 0x00};
    //Set align right
    static final byte[] ESC_ALIGN_RIGHT = new byte[]{0x1b, 0x61, 0x02};
    //Set align center
    static final byte[] ESC_ALIGN_CENTER = new byte[]{0x1b, 0x61, 0x01};
    //Bold font
    static final byte[] BOLD = new byte[]{0x1b, 0x45, 0x01};
    //Cancel Bold
    static final byte[] BOLD_CANCEL = new byte[]{0x1b, 0x45, 0x00};
    //Set horizontal center
    static final byte[] ESC_HORIZONTAL_CENTERS = new byte[]{0x1b, 0x44, 0x14, 0x1c, 0x00};
    //Cancel horizontal center
    static final byte[] ESC_CANCLE_HORIZONTAL_CENTERS = new byte[]{0x1b, 0x44, 0x00};
    //character vertical enlarge
    static final byte[] ENLARGE_FONT_VER = new byte[]{0x1c, 0x21, 0x04};
    //Character Horizontal enlarge
    static final byte[] ENLARGE_FONT_HOR = new byte[]{0x1c, 0x21, 0x08};
    //Character enlarge 2x
    static final byte[] TEXT_BIG_SIZE = new byte[]{0x1d, 0x21, 0x11};
    //New Line
    static final byte[] ESC_ENTER = new byte[]{0x1B, 0x4A, 0x40};
    //reset printer
    static final byte[] RESET = new byte[]{0x1b, 0x40};
    //cut paper
    static final byte[] CUT_PAPER = new byte[]{0x1b, 0x6d};

    /**
     * Slip type codes read by getSlipData and getAutoPrintSlipData; any other value produces a
     * slip that holds only the header.
     */
    public static final int TYPE_KITCHEN_CHIT = 0;
    public static final int TYPE_KITCHEN_CHIT_ITEM = 1;
    public static final int TYPE_CHIT = 2;
    public static final int TYPE_MERCHANT_CHIT = 3;

    /**
     * Dash line matching the width, set once in the constructor from size.
     */
    protected String line_separator;
    /**
     * Characters per line; after the constructor it is always 32 or 48.
     */
    protected int size;

    static final String LINE_SEPARATOR_32 = "--------------------------------";
    static final String LINE_SEPARATOR_48 = "------------------------------------------------";
    static final String END_LINE_32 = "_______________________________";
    static final String END_LINE_48 = "_______________________________________________";

    public AbstractPrintCommandFormatter(int printer_size) {
        // Printer size code 2 gives 32 columns; every other code, such as 1 or 3, gives 48.
        size = printer_size == 2 ? 32 : 48;
        line_separator = getSeparator(size);
    }
    /**
     * The server time string goes through Utils.turnServerTimeToLocal, and the result is used as
     * epoch milliseconds; en-US gets an abbreviated month, day and year, and other locales get
     * year-month-day.
     */
    protected static String getOrderDateString(String time, boolean is_en_us) {

        long orderTimeStamp = Utils.turnServerTimeToLocal(time);
        if (!is_en_us) {
            return DateFormat.format("yyyy-MM-dd", orderTimeStamp).toString();
        }
        return DateFormat.format("MMM dd. yyyy", orderTimeStamp).toString();
    }

    /**
     * en-US gets a 12-hour clock with an AM/PM marker; other locales get a 24-hour clock.
     */
    protected static String getOrderTimeString(String time, boolean is_en_us) {
        long orderTimeStamp = Utils.turnServerTimeToLocal(time);
        if (is_en_us) {
            return DateFormat.format("hh:mm aa", orderTimeStamp).toString();
        }
        return DateFormat.format("HH:mm", orderTimeStamp).toString();
    }

    /**
     * Widths other than 32 and 48 fall back to the 32-column separator, although the constructor
     * never sets another width.
     */
    protected String getSeparator(int size){
        String line_separator;
        switch (size){
            case 32:
                line_separator = LINE_SEPARATOR_32;
                break;
            case 48:
                line_separator = LINE_SEPARATOR_48;
                break;
            default:
                line_separator = LINE_SEPARATOR_32;
                break;
        }
        return line_separator;
    }

    protected String getEndLine(int size) {
        String endline;
        switch (size){
            case 32:
                endline = END_LINE_32;
                break;
            case 48:
                endline = END_LINE_48;
                break;
            default:
                endline = END_LINE_32;
                break;
        }
        return endline;
    }

    /**
     * Each slip starts with the printer reset, so styles left over from an earlier slip do not
     * carry into this one.
     */
    protected String getHeader() {
        StringBuilder header = new StringBuilder();
        header.append(new String(RESET));
        return header.toString();
    }

    /**
     * Both widths get a feed and then the underline; 48-column printers then get a reset, another
     * feed and the cut command, while 32-column printers get only one more feed and no cut.
     */
    protected String getFooter() {
        StringBuilder footer = new StringBuilder();
        footer.append(new String(ESC_ENTER));
        footer.append(getEndLine(size));
        if ( size == 48) {
            footer.append(new String(RESET));
            footer.append(new String(ESC_ENTER));
            footer.append(new String(CUT_PAPER));
        } else {
            footer.append(new String(ESC_ENTER));
        }
        return footer.toString();
    }

    /**
     * Summaries are returned as finished bytes and skip the header, footer and GBK step in
     * getSlipData.
     */
    public abstract byte[] formatSummary(SummaryResponse summaryResponse);

    public abstract String formatKitchenChit(Order order);

    public abstract String formatKitchenChitPerItem(Order order);

    public abstract String formatChit(Order li);

    public abstract String formatMerchantChit(Order order);


    /**
     * These PrintTask overloads serve the automatic printing path through getAutoPrintSlipData.
     */
    public abstract String formatKitchenChit(PrintTask printTask);

    public abstract String formatKitchenChitPerItem(PrintTask printTask);



    /**
     * The result is header + body + footer. The per-item kitchen chit gets no footer here, so
     * whatever ending it needs must be in its body.
     */
    public byte[] getSlipData(Order order, int type) {
        StringBuilder slipData = new StringBuilder(getHeader());
        switch (type) {
            case TYPE_KITCHEN_CHIT:
                slipData.append(formatKitchenChit(order));
                slipData.append(getFooter());
                break;
            case TYPE_KITCHEN_CHIT_ITEM:
                slipData.append(formatKitchenChitPerItem(order));
                break;
            case TYPE_CHIT:
                slipData.append(formatChit(order));
                slipData.append(getFooter());
                break;
            case TYPE_MERCHANT_CHIT:
                slipData.append(formatMerchantChit(order));
                slipData.append(getFooter());
                break;
        }
        try {
            // GBK is a Chinese character set; if the runtime lacks it, the stack trace is printed
            // and the platform default charset is used.
            return slipData.toString().getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return slipData.toString().getBytes();
    }
    /**
     * Only the two kitchen slip types are handled; ITEM tasks take the per-item form without a
     * footer.
     */
    public byte[] getAutoPrintSlipData(PrintTask printTask, int type) {
        StringBuilder slipData = new StringBuilder(getHeader());
        switch (type) {
            case TYPE_KITCHEN_CHIT:
                slipData.append(formatKitchenChit(printTask));
                slipData.append(getFooter());
                break;
            case TYPE_KITCHEN_CHIT_ITEM:
                slipData.append(formatKitchenChitPerItem(printTask));
                break;
        }
        try {
            return slipData.toString().getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return slipData.toString().getBytes();
    }

}
