/*
 * Keeps one socket.io connection to the chat server per app process and uses it to check a staff
 * user into a restaurant room and to receive that room's broadcasts. checkin either logs into the
 * room over an existing connection or builds a new socket whose listeners drive the state kept in
 * status. loginRoom moves the state to WAITING_USERS_MESSAGE, and the users reply sets CHECKED_IN
 * and records me. Disconnects, leave replies and logins on other devices move the state on from
 * there. Messages emitted while disconnected wait in a bounded queue that is flushed after the
 * next users reply. Broadcasts from other users are filtered by table, parsed into ServiceRequest
 * records, checked for duplicates, saved through DatastoreHelper and announced by a notification,
 * a vibration or a sound.
 */
package velbeto.fandine.network;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.activities.BaseActivity;
import velbeto.fandine.datastore.DatastoreHelper;
import velbeto.fandine.event.CheckinResult;
import velbeto.fandine.event.MessageEvent;
import velbeto.fandine.event.OrderMessageEvent;
import velbeto.fandine.event.SocketConnectionEvent;
import velbeto.fandine.helpers.NotificationHelper;
import velbeto.fandine.model.ChatUser;
import velbeto.fandine.model.RestaurantInfo;
import velbeto.fandine.model.ServiceRequest;
import velbeto.fandine.services.AuthService;
import velbeto.fandine.utils.Logger;
import velbeto.fandine.utils.MessageFormatUtil;
import velbeto.fandine.utils.Property;
import velbeto.fandine.utils.SettingsHelper;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatService {
    public static final String TAG = "ChatService";
    public static final String DEFAULT_ROLES = "waiter";
    private static final String COMMAND_LOGIN = "login";
    private static final String COMMAND_QUIT = "quit";

    private static final String COMMAND_LEAVE = "leave";
    private static final String COMMAND_USERS = "users";
    private static final String COMMAND_CHAT = "chat";
    private static final String COMMAND_BROADCAST = "broadcast";
    /**
     * Shared instance, created lazily by getInstance; the constructor is private, so getInstance
     * is the way to obtain one.
     */
    public static ChatService instance;
    /**
     * Replaced only when checkin finds no connected socket, and every listener in checkin is
     * registered on the socket created at that time.
     */
    Socket mSocket;
    /**
     * Room id passed to the last checkin; it is empty until the first checkin and checkOut does
     * not clear it.
     */
    String mRoomId = "";
    String mRoles;
    /**
     * The entry from the server's users list whose id matches the logged-in account. Only
     * onUsersMessage sets it, and it is used to recognise this user's own broadcasts and leave
     * messages.
     */
    ChatUser me;
    CheckinStatus status = CheckinStatus.NA;
    /**
     * Holds messages emitted while disconnected. Its capacity is 100; once it is full, further
     * messages are logged and discarded.
     */
    ArrayBlockingQueue<String> messageQueue = new ArrayBlockingQueue<>(100);
    /**
     * Copied from the restaurant at checkin; when true, amIServingTheTable accepts every table.
     */
    boolean sharedServerMode;
    RestaurantInfo restaurantInfo;
    String mRestaurantName;

    private ChatService() {
    }

    public RestaurantInfo getRestaurantInfo() {
        return restaurantInfo;
    }

    public void setRestaurantInfo(RestaurantInfo restaurantInfo) {
        this.restaurantInfo = restaurantInfo;
    }

    public String checkedInRestaurantId() {
        return mRoomId;
    }

    public String checkedInRestaurantName() {
        return mRestaurantName;
    }

    /**
     * Returns the same object on every call after the first.
     */
    public static ChatService getInstance() {
        if (instance == null) {
            instance = new ChatService();
        }
        return instance;
    }

    /**
     * True only when the users reply has identified this account and status is still CHECKED_IN.
     * Any later change of state, such as DISCONNECTED, makes it false even though me stays set.
     */
    public boolean isCheckedIn(String roomId) {
        if (me != null && status == CheckinStatus.CHECKED_IN) {
            return true;
        }
        return false;
    }

    public boolean isCheckedIn() {
        return isCheckedIn(null);
    }

    public ChatUser getMe() {
        return me;
    }

    /**
     * Does nothing unless the socket is connected. It disconnects first, then sends the quit
     * status through WebService rather than the socket, and clears the saved restaurant id.
     */
    public void checkOut() {
        if (mSocket != null && mSocket.connected()) {
            mSocket.disconnect();
            sendStatusMessage(COMMAND_QUIT);
            Property.RESTAURANT_ID.set("");
        }
    }

    /**
     * Stores the restaurant, room id, name, roles and shared-server flag before connecting,
     * because loginRoom and the listeners read these fields later. If a socket is already
     * connected, it only logs into the new room. Otherwise it builds a new socket, and the login
     * happens from the connect listener.
     */
    public void checkin(final RestaurantInfo restaurantInfo, String roles) {
        this.restaurantInfo = restaurantInfo;
        mRoomId = restaurantInfo.getRestaurantId();
        mRestaurantName = restaurantInfo.getName();
        mRoles = roles;
        sharedServerMode = restaurantInfo.isSharedServerMode();
        try {
            if (mSocket != null && mSocket.connected()) {
                loginRoom(AuthService.getInstance().getUser().getId(),
                        AuthService.getInstance().getUser().getDispName(), mRoomId);
            } else {
                // The new socket is forced onto a fresh manager, uses only the websocket transport
                // and tries to reconnect at most three times. Its host is the chat subdomain of
                // the configured base URL.
                IO.Options opts = new IO.Options();
                opts.forceNew = true;
                opts.transports = new String[]{"websocket"};
                opts.reconnectionAttempts = 3;
                mSocket = IO.socket("https://chat." + ConstantsNetwork.getBaseUrl(), opts);
                mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {

                    // Fires on the first connect and on each reconnect. After a disconnect the
                    // status is DISCONNECTED, so the condition holds and the room from the last
                    // checkin is joined again.
                    @Override
                    public void call(Object... args) {
                        // do not do anything if already in the process of connect.
                        if (me == null || (status != CheckinStatus.WAITING_USERS_MESSAGE && status != CheckinStatus.CHECKED_IN && status != CheckinStatus.WAITING_ACK)) {
                            loginRoom(AuthService.getInstance().getUser().getId(),
                                    AuthService.getInstance().getUser().getDispName(), mRoomId);
                        }
                    }
                });

                // Every server reply arrives as a JSON string on the message event and is
                // dispatched by its command field. Unknown commands and chat messages are ignored,
                // and a malformed payload only prints a stack trace.
                mSocket.on("message", new Emitter.Listener() {

                    @Override
                    public void call(Object... args) {
                        Logger.debug(TAG, "message = " + args[0].toString());
                        try {
                            JSONObject response = new JSONObject(args[0].toString());
                            String command = response.optString("command");
                            if (COMMAND_USERS.equals(command)) {
                                onUsersMessage(response);
                            } else if (COMMAND_BROADCAST.equals(command)) {
                                onBroadcastMessage(response);
                            } else if (COMMAND_CHAT.equals(command)) {
                                // chat messages are ignored
                            } else if ("loginAtAnotherDevice".equals(command)) {
                                // When checked in, the CHECKEDIN_ELSEWHERE result is posted and
                                // then checkOut ends the session locally. In any other state only
                                // the result is posted and status is left unchanged.
                                if (isCheckedIn()) {
                                    status = CheckinStatus.LOGIN_AT_OTHER_DEVICE;
                                    new CheckinResult(mRoomId, CheckinResult.EC_CHECKEDIN_ELSEWHERE).post();
                                    checkOut();
                                } else {
                                    Logger.error(TAG, "received loginAtAnotherDevice while at state " + status);
                                    new CheckinResult(mRoomId, CheckinResult.EC_CHECKEDIN_ELSEWHERE).post();
                                }
                            } else if (COMMAND_LEAVE.equals(command)) {
                                // A leave completes the check-out only when it names this device's
                                // own user and status is WAITING_QUIT. A leave for another user is
                                // ignored.
                                String userId = response.getString("userid");
                                if (me != null && userId.equals(me.getUserid())) {
                                    if (status == CheckinStatus.WAITING_QUIT) {
                                        Logger.debug(TAG, "Received Leave message set to checkedout and disconnect");
                                        status = CheckinStatus.CHECKED_OUT;
                                        mSocket.disconnect();
                                    } else {
                                        Logger.error(TAG, "Received Leave message while in state " + status);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });

                mSocket.on("error", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        String errorText = args[0].toString();
                        Logger.debug(TAG, "error = " + errorText);
                    }

                });

                // A disconnect sets DISCONNECTED and posts a connection event with code -1. A
                // failed connection attempt posts -2 instead and leaves status unchanged.
                mSocket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Logger.debug(TAG, "disconnect = " + args[0].toString());
                        status = CheckinStatus.DISCONNECTED;
                        new SocketConnectionEvent(-1).post();
                    }

                });

                mSocket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Logger.debug(TAG, "connect error = " + args[0].toString());
                        new SocketConnectionEvent(-2).post();
                    }

                });

                mSocket.connect();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }

    public void emitMessage(String msg) {
        emitMessage(msg, null);
    }

    /**
     * Sends at once on a connected socket; otherwise the text is queued for sendQueuedMessages. A
     * null message is ignored.
     */
    public void emitMessage(String msg, Ack ack) {


        if (msg != null) {
            if (mSocket != null && mSocket.connected()) {
                Logger.debug(TAG, "emitMessage sending message " + msg);
                mSocket.emit("message", msg);
            } else {
                Logger.debug(TAG, "emitMessage: No connection, queue message " + msg);
                if (!messageQueue.offer(msg)) {
                    Logger.error(TAG, "emitMessage: queue full, message not queued " + msg);
                }
            }
        }
    }

    /**
     * Status moves to WAITING_USERS_MESSAGE before the login is sent, so the connect listener will
     * not send a second login while the reply is pending. The room and roles are saved as
     * properties only after the emit. A JSON error returns before any of this and leaves status
     * unchanged. Because of the string concatenation, a null mRoles is sent as the text null.
     */
    private void loginRoom(String userId, String userName, String room) {
        JSONObject obj = new JSONObject();
        try {
            String roles = mRoles;
            obj.put("command", COMMAND_LOGIN);
            obj.put("userid", userId);
            obj.put("name", userName);
            obj.put("role", "" + roles);
            obj.put("room", room);
            // The login also carries WebService's access token in Bearer form.
            obj.put("accesstoken", "Bearer " + WebService.getInstance().getToken());

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Logger.debug(TAG, "loginRoom " + obj.toString());
        status = CheckinStatus.WAITING_USERS_MESSAGE;
        mSocket.emit("message", obj.toString());
        Property.RESTAURANT_ID.set(room);
        Property.RESTAURANT_ROLES.set(mRoles);
    }

    /**
     * Handles the server's users list for the room. Each entry is stored as a chat user, and the
     * one whose id equals the logged-in account becomes me, switches status to CHECKED_IN and
     * posts a success result. A malformed entry is skipped without stopping the loop, but a
     * missing users array throws back to the message listener. Queued messages are flushed only
     * after the whole list is processed.
     */
    void onUsersMessage(JSONObject data) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject item = users.getJSONObject(i);
            try {
                ChatUser user = new ChatUser().fromJson(item);
                if (user.getUserid().equals(AuthService.getInstance().getUser().getId())) {
                    me = user;
                    status = CheckinStatus.CHECKED_IN;
                    new CheckinResult(mRoomId, CheckinResult.EC_SUCCESS).post();
                }
                DatastoreHelper.getInstance().saveChatUser(user);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sendQueuedMessages();

    }

    /*
     * Turns a broadcast from another user into a service request. Messages starting with
     * "NOTIFY_" carry a type, optionally followed by ":" and parameters; anything else is text.
     */
    public void onBroadcastMessage(JSONObject data) throws JSONException {
        // Broadcasts from this device's own user are ignored once me is known; until check-in
        // completes, every broadcast is processed.
        String userId = data.getString("userid");
        if (me == null || !userId.equals(me.getUserid())) {
            // Decides whether the request is stored and announced. It starts false, so a branch
            // that never sets it keeps the request.
            boolean drop = false;
            long timestamp = data.getLong("timestamp");
            String message = data.getString("message");
            String userName = data.getString("name");
            String messageId = data.optString("messageId");
            final ServiceRequest serviceRequest = new ServiceRequest(timestamp, userName, userId);
            serviceRequest.setStatus(ServiceRequest.Status.PENDING);
            serviceRequest.setMessageId(messageId);
            String orderId = data.optString("orderid");
            String tableId = data.optString("tableid");
            // A message tied to a table is handled only when this user serves that table; a
            // message without a tableid is handled by everyone.
            if (TextUtils.isEmpty(tableId) || amIServingTheTable(tableId)) {

                ChatUser user = DatastoreHelper.getInstance().getChatUser(userId);
                if (message.startsWith("NOTIFY_")) {
                    String type = message;
                    // For NOTIFY_C_WATER_TABLENO:12&x, the type is NOTIFY_C_WATER_TABLENO and the
                    // parameters are 12&x. Because the type ends in TABLENO, the table name is 12,
                    // the text before the first &. Without a colon, the whole message is the type
                    // and no parameters are set.
                    int index = type.indexOf(":");
                    if (index > -1) {
                        type = message.substring(0, index);
                        String parameters = message.substring(index + 1, message.length());
                        if (type.endsWith("TABLENO")) {
                            int ampIndex = parameters.indexOf("&");
                            String tableName;
                            if (ampIndex > -1) {
                                tableName = parameters.substring(0, ampIndex);
                            } else {
                                tableName = parameters;
                            }
                            serviceRequest.setTableName(tableName);
                        }
                        serviceRequest.setParameters(parameters);
                    }
                    serviceRequest.setRequestType(type);
                    // The order and table are attached to the sender's stored chat user here,
                    // before the switch, but that user is saved only if the request is finally
                    // kept.
                    if (!TextUtils.isEmpty(orderId)) {
                        if (user != null) {
                            user.setOrderId(orderId);
                            user.setTableId(tableId);
                        }
                        serviceRequest.setOrderId(orderId);
                        serviceRequest.setTableId(tableId);
                    }
                    // Each case sets drop. Cases that use dropRequest keep a request only when the
                    // same user has no stored request of that type with status below 2, so a
                    // repeat is not stored while an earlier one is in that range.
                    switch (type) {

                        // These order messages refresh the order from the server. They are dropped
                        // when a stored request of the same type for the same order already has
                        // status below 2, and also when there is no order id.
                        case "NOTIFY_ORDERPLACED_ORDERID":
                        case "NOTIFY_ORDERCHANGED_ORDERID":
                        case "NOTIFY_ORDERCREATED_ORDERID":
                            if (!TextUtils.isEmpty(orderId)) {
                                WebService.getInstance().getOrder(orderId, null);
                                String statusClause = "type=? and orderId=? and status<2";
                                drop = DatastoreHelper.getInstance().getCount("serviceRequest", statusClause, new String[]{type, orderId}) > 0;
                            } else {
                                drop = true;
                            }
                            break;
                        // Always dropped as a request. When the local order row was updated to
                        // CLOSED, it posts an order event, refreshes all orders and closes the
                        // requests tied to that order.
                        case "NOTIFY_ORDERCLOSED_ORDERID":
                            if (!TextUtils.isEmpty(orderId)) {
                                int count = DatastoreHelper.getInstance().updateOrderStatus(orderId, "CLOSED");
                                if (count > 0) {
                                    new OrderMessageEvent(type, orderId).post();
                                    WebService.getInstance().requestAllOrder(null);
                                    DatastoreHelper.getInstance().closeOrderRelatedRequestStatus(orderId);
                                }
                            }
                            drop = true;
                            break;
                        case "NOTIFY_E_TABLEASSIGN_TABLENO":
                        case "NOTIFY_E_WAITNOW":
                        case "NOTIFY_E_RESERVE_GUESTS":
                            drop = true;
                            break;
                        // The parameters carry the id of a stored request, and that row is
                        // deleted; the HANDLED message itself is never stored.
                        case "NOTIFY_E_HANDLED":
                            drop = true;
                            String messageIdToDelete = serviceRequest.getParameters();
                            if (!TextUtils.isEmpty(messageIdToDelete)) {
                                DatastoreHelper.getInstance().delete("serviceRequest", "id=?", new String[]{messageIdToDelete});
                            }
                            break;
                        case "NOTIFY_C_WATER_TABLENO":
                        case "NOTIFY_C_NAPKIN_TABLENO":
                        case "NOTIFY_C_GENERAL_TABLENO":
                        case "NOTIFY_C_IMHERE":
                            drop = dropRequest(type, userId);
                            break;
                        // SUBMIT fetches the order and is checked for duplicates per user. SUBMIT2
                        // below also fetches the order but is kept every time an order id is
                        // present.
                        case "NOTIFY_C_SUBMIT_TABLENO":
                            if (!TextUtils.isEmpty(orderId)) {
                                WebService.getInstance().getOrder(userId, orderId, null);
                                drop = dropRequest(type, userId);
                            } else {
                                drop = true;
                            }
                            break;
                        case "NOTIFY_C_SUBMIT2_TABLENO":
                            if (!TextUtils.isEmpty(orderId)) {
                                WebService.getInstance().getOrder(userId, orderId, null);
                            } else {
                                drop = true;
                            }
                            break;
                        // Removes the stored bill requests for the order and posts an order event;
                        // the cancel message itself is not stored.
                        case "NOTIFY_C_CANCELPAYMENT_TABLENO":
                            if (!TextUtils.isEmpty(orderId)) {
                                DatastoreHelper.getInstance().delete("serviceRequest",
                                        "type=? and orderId=?", new String[]{"NOTIFY_C_BILL_TABLENO", orderId});
                                new OrderMessageEvent(type, orderId).post();
                            }
                            drop = true;
                            break;

                        // Kept whenever an order id is present, after fetching the order and
                        // posting a message event that carries that id.
                        case "NOTIFY_C_PAID_TABLENO":
                            if (!TextUtils.isEmpty(orderId)) {
                                WebService.getInstance().getOrder(userId, orderId, null);
                                new MessageEvent(type).setParameter("orderId", orderId).post();
                            } else {
                                drop = true;
                            }
                            break;

                        case "NOTIFY_C_BILL_TABLENO":
                            if (!TextUtils.isEmpty(orderId)) {
                                drop = dropRequest(type, userId);
                            } else {
                                drop = true;
                            }
                            break;
                        // Reservation and wait-list requests are kept only for users whose roles
                        // include host.
                        case "NOTIFY_C_RESERVE_GUESTS":
                            drop = !amIHost();
                            break;
                        case "NOTIFY_C_WAITNOW_GUESTS":
                            drop = !amIHost();
                            break;

                        // Unrecognised NOTIFY_ types are discarded.
                        default:
                            drop = true;
                            break;
                    }
                } else {
                    // Other messages are stored as text, with the URL-decoded message as metadata.
                    // When a tableid is given, the table name is looked up from its rtable row.
                    serviceRequest.setRequestType("text");
                    serviceRequest.setMetaData(URLDecoder.decode(message));
                    if (!TextUtils.isEmpty(tableId)) {
                        serviceRequest.setTableId(tableId);
                        String tableNo = DatastoreHelper.getInstance().simpleQueryForString("rtable", "name", "id=?", new String[]{tableId});
                        serviceRequest.setTableName(tableNo);
                    }
                }
                // A kept request is saved and then announced. In the background this is a system
                // notification; otherwise it is a 500 ms vibration, or, on devices without a
                // vibrator, the configured push sound or else the default notification sound.
                if (!drop) {
                    DatastoreHelper.getInstance().saveServiceRequst(serviceRequest);
                    if (user != null) {
                        DatastoreHelper.getInstance().saveChatUser(user);
                    }
                    if (BaseActivity.isInBackground()) {
                        NotificationHelper.showNotification(MessageFormatUtil.getMessage(
                                FanDineApplication.getAppContext(), serviceRequest));
                    } else {
                        Vibrator v = (Vibrator) FanDineApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if (v.hasVibrator()) {
                            v.vibrate(500);
                        } else {
                            Log.d(TAG, "No vibrator, use sound instead");
                            if (!BaseActivity.isInBackground()) {
                                try {
                                    String soundUri = SettingsHelper.soundForPush();
                                    Uri notification;
                                    if (!TextUtils.isEmpty(soundUri)) {
                                        notification = Uri.parse(soundUri);
                                    } else {
                                        notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    }

                                    Ringtone r = RingtoneManager.getRingtone(FanDineApplication.getAppContext(), notification);
                                    r.play();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Drains the queue while the socket stays connected and stops at the first disconnect, so the
     * remaining messages wait for the next users reply. Each message goes through emitMessage,
     * which puts it back in the queue if the connection dropped in between.
     */
    void sendQueuedMessages() {
        while (!messageQueue.isEmpty()) {
            try {
                if (mSocket.connected()) {
                    String msg = messageQueue.take();
                    emitMessage(msg);
                } else {
                    break;
                }
            } catch (InterruptedException e) {
                // keep draining the queue
            }
        }
    }

    /**
     * True when the same user already has a stored request of this type with status below 2.
     */
    boolean dropRequest(String type, String userId) {
        String statusClause = "type=? and userId=? and status<2";
        return DatastoreHelper.getInstance().getCount("serviceRequest", statusClause, new String[]{type, userId}) > 0;
    }

    /**
     * Shared-server mode accepts every table. Otherwise a tableAssignment row must link the table
     * to me, so no table is accepted before check-in completes.
     */
    boolean amIServingTheTable(String tableId) {
        return sharedServerMode || (me != null && DatastoreHelper.getInstance().getCount("tableAssignment", "tableId=? and serverId=?", new String[]{tableId, me.getUserid()}) > 0);
    }

    /**
     * A substring test on the roles text, so for example waiter,host counts as host.
     */
    public boolean amIHost() {
        return mRoles != null && mRoles.contains("host");
    }


    /**
     * Sends through WebService rather than the socket, which checkOut has already disconnected by
     * the time it calls this.
     */
    public void sendStatusMessage(String command) {
        JSONObject obj = statusMessage(command);
        Logger.debug(TAG, "checkout " + obj.toString());
        WebService.getInstance().sendMessage(obj, null);
    }

    /**
     * Builds command, room, user id, display name and role from the current check-in fields; on a
     * JSON error it returns null.
     */
    public JSONObject statusMessage(String command) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("command", command);
            obj.put("room", mRoomId);
            obj.put("userid", AuthService.getInstance().getUser().getId());
            obj.put("name", AuthService.getInstance().getUser().getDispName());
            obj.put("role", mRoles);

        } catch (JSONException e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    /**
     * Check-in states: NA holds before any login, and loginRoom, onUsersMessage and the listeners
     * in checkin make the transitions.
     */
    enum CheckinStatus {
        NA,
        WAITING_ACK,
        WAITING_USERS_MESSAGE,
        CHECKED_IN,
        DISCONNECTED,
        LOGIN_AT_OTHER_DEVICE,
        WAITING_QUIT,
        CHECKED_OUT
    }

}
