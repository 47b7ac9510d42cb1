/*
 * Turns a service request into display text chosen by its request type. Free text passes through,
 * known notification codes map to string resources, and an unknown type is shown as the raw type
 * string.
 */
package velbeto.fandine.utils;

import velbeto.fandine.R;
import velbeto.fandine.model.ServiceRequest;

import android.content.Context;

public class MessageFormatUtil {
    public static String getMessage(Context context, ServiceRequest request) {
        String message;
        // A switch on a String compares with equals, so matching is case-sensitive, and a null
        // request type throws NullPointerException.
        switch (request.getRequestType()) {
            // Free-text requests carry their message in the metadata, which is returned as it is.
            case "text":
                message = request.getMetaData();
                break;
            case "NOTIFY_C_IMHERE":
                // The requester's name fills the arrived message's format argument.
                message = context.getString(R.string.msg_arrived, request.getRequesterName());
                break;
            case "NOTIFY_C_WATER_TABLENO":
                // Each table-number code uses the string resource of the same name, with no format
                // arguments.
                message = context.getString(R.string.NOTIFY_C_WATER_TABLENO);
                break;
            case "NOTIFY_C_NAPKIN_TABLENO":
                message = context.getString(R.string.NOTIFY_C_NAPKIN_TABLENO);
                break;
            case "NOTIFY_C_BILL_TABLENO":
                message = context.getString(R.string.NOTIFY_C_BILL_TABLENO);
                break;
            case "NOTIFY_C_SUBMIT_TABLENO":
                message = context.getString(R.string.NOTIFY_C_SUBMIT_TABLENO);
                break;
            case "NOTIFY_C_SUBMIT2_TABLENO":
                message = context.getString(R.string.NOTIFY_C_SUBMIT2_TABLENO);
                break;
            case "NOTIFY_C_GENERAL_TABLENO":
                message = context.getString(R.string.NOTIFY_C_GENERAL_TABLENO);
                break;
            case "NOTIFY_C_PAID_TABLENO":
                message = context.getString(R.string.NOTIFY_C_PAID_TABLENO);
                break;
            case "NOTIFY_C_RESERVE_GUESTS":
                // Both guest codes pass the guest count as the format argument.
                message = context.getString(R.string.label_reservation_guests_no, request.getGuestsNumber());
                break;
            case "NOTIFY_C_WAITNOW_GUESTS":
                message = context.getString(R.string.label_waiting_guests_no, request.getGuestsNumber());
                break;
            default:
                // An unrecognised type falls back to the type code itself, so some text is still
                // shown.
                message = request.getRequestType();
        }
        return message;
    }
}
