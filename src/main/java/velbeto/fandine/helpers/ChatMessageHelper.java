/*
 * Builds the JSON strings sent through the chat service, one method per kind of notification.
 * Every builder starts from one of two templates: jsonObject, addressed from the current user to
 * one target user, or toAllWaiterObject, addressed to the waiter role. Both templates set the room
 * to ChatService's checkedInRestaurantId and the command to chat. Message texts follow a
 * PREFIX:value&KEY:value layout that getParameters splits. Each builder returns null when
 * JSONObject raises JSONException.
 */
package velbeto.fandine.helpers;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.model.ServiceRequest;
import velbeto.fandine.network.ChatService;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageHelper
{
    /**
     * Read again on each call, so each message carries whatever room the ChatService singleton
     * reports when the message is built.
     */
    static String roomId()
    {
        return ChatService.getInstance().checkedInRestaurantId();
    }

    /**
     * The chained getUserid() call needs getMe() to return an object; otherwise the builder fails
     * before any JSON is made.
     */
    static String userId()
    {
        return ChatService.getInstance().getMe().getUserid();
    }

    /**
     * Splits the text after the first ':' of a message into '&'-separated parts, e.g.
     * "A:5&DATE:9" gives ["5", "DATE:9"].
     */
    public static String[] getParameters(String message)
    {
        // Starts just after the colon and keeps the rest of the message; when there is no colon
        // the whole message is split.
        return message.substring(message.indexOf(':') + 1).split("&");
    }

    /**
     * Carries free text addressed to targetUserId, with toall set to the string "true" rather than
     * a boolean.
     */
    public static String generalMessage(String targetUserId, String message)
    {
        try
        {
            JSONObject obj = jsonObject(targetUserId);
            obj.put("command", "chat");
            obj.put("message", message);
            obj.put("targetuserid", targetUserId);
            obj.put("toall", "true");
            return obj.toString();
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike generalMessage, this also adds targetrolename waiter, so the payload names both one
     * user and the waiter role; command stays chat from the template.
     */
    public static String orderConfirmMessage(String targetUserId, String message)
    {
        try
        {
            JSONObject obj = jsonObject(targetUserId);
            obj.put("message", message);
            obj.put("targetuserid", targetUserId);
            obj.put("targetrolename", "waiter");
            obj.put("toall", "true");

            return obj.toString();
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Swallows JSONException without logging and returns null. Example: 4 guests and date 1700
     * give NOTIFY_E_RESERVE_GUESTS:4&DATE:1700, which getParameters turns into ["4", "DATE:1700"].
     */
    public static String reservationConfirmMessage(String customerId, int guestsNo, long date)
    {
        String result = null;
        try
        {
            JSONObject object = jsonObject(customerId);
            object.put("message", "NOTIFY_E_RESERVE_GUESTS:" + guestsNo + "&DATE:" + date);
            result = object.toString();
        }
        catch (JSONException ignored) {}
        return result;
    }

    /**
     * Goes to every waiter in the room; orderCloseMessageForCustomer sends the same text to one
     * user instead.
     */
    public static String orderCloseMessage(String orderId)
    {
        try
        {
            JSONObject obj = toAllWaiterObject();
            obj.put("message", "NOTIFY_ORDERCLOSED_ORDERID:" + orderId);
            return obj.toString();
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Tells all waiters that the request with this id was handled; for example, id 42 gives
     * NOTIFY_E_HANDLED:42.
     */
    public static String requestHandledMessage(String messageId)
    {
        try
        {
            JSONObject obj = toAllWaiterObject();
            obj.put("message", "NOTIFY_E_HANDLED:" + messageId);
            return obj.toString();
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            return null;
        }
    }

    public static String orderCloseMessageForCustomer(String customerId, String orderId)
    {
        try
        {
            JSONObject obj = jsonObject(customerId);
            obj.put("message", "NOTIFY_ORDERCLOSED_ORDERID:" + orderId);
            return obj.toString();
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the NOTIFY_ORDERCREATED_ORDERID prefix, so receivers can tell it apart from
     * orderCloseMessage by text.
     */
    public static String orderCreateMessage(String orderId)
    {
        try
        {
            JSONObject obj = toAllWaiterObject();
            obj.put("message", "NOTIFY_ORDERCREATED_ORDERID:" + orderId);
            return obj.toString();
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Replies to the request's sender. The three known customer request types map to their
     * employee counterparts, with C in the prefix becoming E and the table name appended. Any
     * other type gets the localized acknowledged text, which needs FanDineApplication's context.
     */
    public static String serviceAckowledgeMessage(ServiceRequest request)
    {
        try
        {
            StringBuilder builder = new StringBuilder();
            switch (request.getRequestType())
            {
                case "NOTIFY_C_WATER_TABLENO":
                    builder.
                            append("NOTIFY_E_WATER_TABLENO:").
                            append(":" + request.getTableName());
                    break;
                case "NOTIFY_C_NAPKIN_TABLENO":
                    builder.append("NOTIFY_E_NAPKIN_TABLENO:").
                            append(":" + request.getTableName());
                    break;
                case "NOTIFY_C_GENERAL_TABLENO":
                    builder.append("NOTIFY_E_GENERAL_TABLENO:").
                            append(":" + request.getTableName());
                    break;
                default:
                    builder.append(FanDineApplication.getAppContext().getString(R.string.msg_acknowledged));
                    break;
            }

            JSONObject obj = jsonObject(request.getRequesterID());
            obj.put("command", "chat");
            obj.put("message", builder.toString());
            return obj.toString();
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Example: table 7 and user name guest give NOTIFY_E_TABLEASSIGN_TABLENO:7&USERNAME:guest.
     * getParameters splits on every &, so an & inside userName yields extra parts. The tableid and
     * orderid travel as separate JSON fields.
     */
    public static String tableAssignMessage(String targetUserId, String tableNumber, String userName, String tableId, String orderId)
    {
        try
        {
            JSONObject obj = jsonObject(targetUserId);

            obj.put("message", "NOTIFY_E_TABLEASSIGN_TABLENO:" + tableNumber + "&USERNAME:" + userName);
            obj.put("tableid", tableId);
            obj.put("orderid", orderId);
            return obj.toString();
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * The text carries only the order id; the table id is sent only as a field.
     */
    public static String joinOrderMessage(String targetUserId, String tableId, String orderId)
    {
        try
        {
            JSONObject obj = jsonObject(targetUserId);

            obj.put("message", "NOTIFY_JOINORDER_ORDERID:" + orderId);
            obj.put("tableid", tableId);
            obj.put("orderid", orderId);
            return obj.toString();
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same text as orderCreateMessage, but is addressed to one user and adds tableid and
     * orderid fields.
     */
    public static String createOrderMessage(String targetUserId, String tableId, String orderId)
    {
        try
        {
            JSONObject obj = jsonObject(targetUserId);

            obj.put("message", "NOTIFY_ORDERCREATED_ORDERID:" + orderId);
            obj.put("tableid", tableId);
            obj.put("orderid", orderId);
            return obj.toString();
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Sets no userid or targetuserid, so receivers are chosen by role alone.
     */
    static JSONObject toAllWaiterObject() throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put("room", roomId());
        obj.put("targetrolename", "waiter");
        obj.put("toall", "true");
        obj.put("command", "chat");
        return obj;
    }

    /**
     * Callers may add keys after this. JSONObject.put replaces a key already present, so a
     * caller's targetuserid overrides the one set here.
     */
    static JSONObject jsonObject(String targetUserId) throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put("room", roomId());
        obj.put("command", "chat");
        obj.put("userid", userId());
        obj.put("targetuserid", targetUserId);
        return obj;
    }
}
