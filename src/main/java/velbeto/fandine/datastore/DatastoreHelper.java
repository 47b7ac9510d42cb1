/*
 * Stores and reads the app's local data: orders, service requests, restaurants and tables,
 * reservations, chat users and menus. Some writes go straight to the SQLite database from
 * FDDbHelper, and others go through the content resolver. A lazily created singleton holds the
 * application context and a single-thread executor. Bulk saves are wrapped in Runnables and queued
 * on that executor, so they run one after another in submission order, off the caller's thread.
 * Each queued job gets a serial number. Content-provider batch jobs post a DBOperationResult
 * carrying that number and the job's success. Single-row reads and writes run on the caller's
 * thread.
 */
package velbeto.fandine.datastore;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.basis.model.menu.Catalogue;
import velbeto.fandine.basis.model.menu.Choice;
import velbeto.fandine.basis.model.menu.Component;
import velbeto.fandine.basis.model.menu.RestaurantMenuItem;
import velbeto.fandine.basis.model.order.BillStatus;
import velbeto.fandine.basis.model.order.ChildOrderItem;
import velbeto.fandine.basis.model.order.Customer;
import velbeto.fandine.basis.model.order.Order;
import velbeto.fandine.basis.model.order.OrderItem;
import velbeto.fandine.basis.model.restaurant.Restaurant;
import velbeto.fandine.basis.model.restaurant.Table;
import velbeto.fandine.basis.utils.StringUtils;
import velbeto.fandine.model.ChatUser;
import velbeto.fandine.model.DBOperationResult;
import velbeto.fandine.model.Reservation;
import velbeto.fandine.model.ReservationModel;
import velbeto.fandine.model.ServiceRequest;
import velbeto.fandine.model.TableAssignment;
import velbeto.fandine.network.ChatService;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatastoreHelper {
    public static final String TAG = DatastoreHelper.class.getSimpleName();
    ArrayBlockingQueue<Runnable> mQueue;
    /**
     * Next serial number to hand out, starting at 1. It is read and incremented only while holding
     * the lock on service.
     */
    int serialNo = 1;
    /**
     * A single worker thread, so queued jobs never overlap and run in FIFO order.
     */
    ExecutorService service;
    /**
     * Application context, used for the content resolver and for FDDbHelper.
     */
    Context mContext;
    static DatastoreHelper instance;

    /**
     * Takes the application context from FanDineApplication, so the helper keeps no reference to
     * an activity.
     */
    private DatastoreHelper() {
        mContext = FanDineApplication.getAppContext();
        mQueue = new ArrayBlockingQueue<>(100);
        service = Executors.newSingleThreadExecutor();
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static DatastoreHelper getInstance() {
        if (instance == null) {
            instance = new DatastoreHelper();
        }

        return instance;
    }

    /**
     * Holding the lock on service makes taking a serial number and submitting the task one atomic
     * step, so serial numbers rise in the same order tasks reach the queue. For example, the first
     * call returns 1 and the next returns 2. This overload posts no DBOperationResult.
     */
    int executeOperations(Runnable task) {
        synchronized (service) {
            int mySerial = serialNo++;
            service.submit(task);
            return mySerial;
        }
    }

    /**
     * Same as the callback overload below, with no callback.
     */
    int executeOperations(final ArrayList<ContentProviderOperation> operations) {
        return executeOperations(operations, null);
    }

    /**
     * Applies the batch on the executor thread and returns the serial number at once, before the
     * batch has run. Listeners match the posted DBOperationResult to the caller by that number.
     * The callback is told only of success. A failure reaches listeners only through the result
     * posted with false.
     */
    int executeOperations(final ArrayList<ContentProviderOperation> operations, final Callback callback) {
        synchronized (service) {
            final int number = serialNo++;
            service.submit(new Runnable() {
                @Override
                public void run() {
                    ContentResolver cr;
                    try {
                        cr = mContext.getContentResolver();
                        // applyBatch runs the operations in list order against the provider
                        // authority given here.
                        cr.applyBatch("com.fandine.server.provider", operations);
                        if (callback != null) {
                            callback.onSuccess();
                        }

                        // The success result is posted after the callback returns, so the
                        // callback's own work comes before listeners hear of completion.
                        new DBOperationResult(number, true).post();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                        new DBOperationResult(number, false).post();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        new DBOperationResult(number, false).post();
                    }
                }
            });
            return number;
        }
    }

    /**
     * Inserts one request row through the resolver on the caller's thread. The id column is set
     * only when the request has a message id. restaurantId is the restaurant ChatService reports
     * as checked in.
     */
    public void saveServiceRequst(ServiceRequest request) {
        ContentValues cv = new ContentValues();

        long now = System.currentTimeMillis();
        if (!TextUtils.isEmpty(request.getMessageId())) {
            cv.put("id", request.getMessageId());
        }

        // a request time in the future is replaced by the current time
        if (request.getTime() <= now) {
            now = request.getTime();
        }

        cv.put("time", now);
        cv.put("type", request.getRequestType());
        // Status is stored as the enum ordinal, so reordering ServiceRequest.Status constants
        // changes the meaning of rows already stored.
        cv.put("status", request.getStatus().ordinal());
        cv.put("userId", request.getRequesterID());
        cv.put("userName", request.getRequesterName());
        cv.put("parameters", request.getParameters());
        cv.put("metaData", request.getMetaData());

        if (!TextUtils.isEmpty(request.getOrderId())) {
            cv.put("orderId", request.getOrderId());
        }

        // tableId is written only when a table name is present. Otherwise both columns are left
        // out of the row.
        if (!TextUtils.isEmpty(request.getTableName())) {
            cv.put("tableName", request.getTableName());
            cv.put("tableId", request.getTableId());
        }

        cv.put("restaurantId", ChatService.getInstance().checkedInRestaurantId());
        ContentResolver cr = mContext.getContentResolver();
        Uri uri = FDDataContracts.getContentUri("serviceRequest");
        cr.insert(uri, cv);
    }

    /**
     * Matches the local row key _id. The String overload below matches the message id column
     * instead.
     */
    public void updateServicRequestStatus(long requestId, int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        String where = "_id=" + requestId;
        ContentResolver cr = mContext.getContentResolver();
        Uri uri = FDDataContracts.getContentUri("serviceRequest");
        cr.update(uri, cv, where, null);
    }

    public void updateServicRequestStatus(String messageId, int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        String where = "id=?";
        ContentResolver cr = mContext.getContentResolver();
        Uri uri = FDDataContracts.getContentUri("serviceRequest");
        cr.update(uri, cv, where, new String[]{messageId});
    }

    /**
     * Sets every request tied to this order to PROCESSED, whatever its current status.
     */
    public void closeOrderRelatedRequestStatus(String orderId) {
        ContentValues cv = new ContentValues();
        cv.put("status", ServiceRequest.Status.PROCESSED.ordinal());
        String where = "orderId=?";
        ContentResolver cr = mContext.getContentResolver();
        Uri uri = FDDataContracts.getContentUri("serviceRequest");
        cr.update(uri, cv, where, new String[]{orderId});
    }

    /**
     * Queued on the executor. In one transaction it deletes each order's customer, order, bill
     * status and status-0 item rows, then inserts them again from the Order objects. Items whose
     * status is not 0 survive the delete and are handled by saveOrderItem's insertWithOnConflict
     * with CONFLICT_REPLACE.
     */
    public void saveOrders(final Order[] orders) {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                FDDbHelper dbh = FDDbHelper.getInstance(mContext);
                SQLiteDatabase db = dbh.getWritableDatabase();
                try {
                    db.beginTransaction();
                    for (Order order : orders) {
                        String orderId = order.getOrderId();
                        db.delete("orderCustomer", "orderId"
                                + "=?", new String[]{orderId});
                        db.delete("corder",
                                "id" + "=?",
                                new String[]{orderId});
                        // Only items with status 0 are cleared. Rows in any other status stay in
                        // place before the items are written again.
                        db.delete("orderItem",
                                "orderId" + "=? and "
                                        + "status"
                                        + "=0", new String[]{orderId});
                        db.delete("billStatus",
                                "orderId" + "=?",
                                new String[]{orderId});

                        ContentValues cv = new ContentValues();
                        cv.put("id", order.getOrderId());
                        cv.put("restaurantId",
                                order.getRestaurantId());
                        cv.put("tableId",
                                order.getTableId());
                        // order.getUser() must not be null here, or the task fails with a
                        // NullPointerException that the SQLiteException handler does not catch.
                        cv.put("userId", order.getUser().getUserId());
                        cv.put("userName", order.getUser()
                                .getUserName());
                        cv.put("status", order.getStatus());
                        cv.put("subTotal", order.getSubTotal().getAmount());
                        cv.put("myBlueDollars", order.getMyBlueDollars());
                        cv.put("myGoldDollars",
                                order.getMyGoldDollars());
                        cv.put("blueDollarOther", order.getBlueDollarOther());
                        cv.put("blueDollarDue", order.getBlueDollarDue());
                        cv.put("totalTax", order.getTotalTax().getAmount());
                        cv.put("tip", order.getTip());
                        // The currency code comes from the subtotal alone; tax and total are
                        // assumed to share it.
                        cv.put("currencyCode", order.getSubTotal().getCurrencyCode());
                        cv.put("total", order.getTotal().getAmount());
                        cv.put("firstTimeDiscount", order.getFirstTimeDiscount());
                        cv.put("firstTimeDiscountValue", order.getFirstTimeDiscountValue());

                        db.insert("corder", null, cv);

                        // The old bill status row was deleted above in every case, so an order
                        // with no bill status ends up with none stored.
                        if (order.getBillStatus() != null) {
                            ContentValues cvBillStatus = billStatusValues(orderId,
                                    order.getBillStatus());
                            db.insert("billStatus", null, cvBillStatus);
                        }

                        List<Customer> orderCustomers = order.getCustomers();
                        if (orderCustomers != null && !orderCustomers.isEmpty()) {
                            for (Customer customer : orderCustomers) {
                                ContentValues cvOrderCustomer = new ContentValues();
                                cvOrderCustomer.put("orderId", orderId);
                                cvOrderCustomer.put("userId", customer.getUserId());
                                cvOrderCustomer.put("userName", customer.getUserName());
                                db.insert("orderCustomer", null, cvOrderCustomer);
                            }
                        }

                        List<OrderItem> items = order.getOrderItems();
                        if (items != null && !items.isEmpty()) {
                            for (OrderItem item : items) {
                                // Passes false so that each item does not notify on its own; the
                                // batch notifies once after the loop.
                                saveOrderItem(orderId, item, false);
                            }
                        }
                    }
                    // The rtable, corder and orderItem URIs are all notified so observers of any
                    // of them reload.
                    db.setTransactionSuccessful();
                    ContentResolver cr = mContext.getContentResolver();
                    Uri tableUri = FDDataContracts.getContentUri("rtable");
                    cr.notifyChange(tableUri, null);
                    Uri orderUri = FDDataContracts.getContentUri("corder");
                    cr.notifyChange(orderUri, null);
                    Uri orderItemUri = FDDataContracts.getContentUri("orderItem");
                    cr.notifyChange(orderItemUri, null);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        };
        executeOperations(task);
    }

    /**
     * Convenience form that notifies orderItem observers after saving.
     */
    public void saveOrderItem(String orderId, OrderItem item) {
        saveOrderItem(orderId, item, true);
    }

    /**
     * Runs on the caller's thread. It inserts the item row, or replaces it when
     * insertWithOnConflict meets a conflict. It then deletes all child rows for the item id and
     * inserts the current children. An item with null or empty children therefore ends with no
     * child rows.
     */
    public void saveOrderItem(String orderId, OrderItem item, boolean notifyChange) {
        FDDbHelper dbh = FDDbHelper.getInstance(mContext);
        SQLiteDatabase db = dbh.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", item.getId());
        cv.put("itemId", item.getMealId());
        cv.put("itemName",
                item.getItemName());
        cv.put("price", item.getPrice().getAmount());
        cv.put("quantity",
                item.getQuantity());
        cv.put("orderId", orderId);
        // Status is stored as the enum ordinal, as with service requests.
        cv.put("status", item.getStatus().ordinal());
        db.insertWithOnConflict("orderItem", null, cv,
                SQLiteDatabase.CONFLICT_REPLACE);
        db.delete("childOrderItem",
                "orderItemId" + "=?",
                new String[]{item.getId()});
        List<ChildOrderItem> children = item.getChildrenItems();
        if (children != null && !children.isEmpty()) {
            for (ChildOrderItem child : children) {
                ContentValues cvChild = new ContentValues();
                cvChild.put("orderItemId",
                        item.getId());
                cvChild.put("childItemId",
                        child.getChildItemId());
                cvChild.put("childItemName",
                        child.getChildItemName());
                cvChild.put("childQuantity",
                        child.getQuantity());
                // With no price difference the priceDiff column is not set and takes its table
                // default.
                if (child.getPriceDiff() != null)
                    cvChild.put("priceDiff",
                            child.getPriceDiff().getAmount());
                db.insert("childOrderItem", null, cvChild);
            }
        }
        if (notifyChange) {
            mContext.getContentResolver().notifyChange(FDDataContracts.getContentUri("orderItem"), null);
        }
    }

    /**
     * Queued on the executor. It matches rows by the local database id from getDbId(), not by the
     * item id, so each item must carry its stored row id. There is no transaction: each update
     * commits on its own, and observers are notified once after the loop.
     */
    public void updateOrderItemStatus(@NonNull final String orderId, @NonNull final List<OrderItem> items) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = FDDbHelper.getInstance(mContext).getWritableDatabase();
                for (OrderItem item : items) {
                    ContentValues values = new ContentValues();
                    values.put("status", item.getStatus().ordinal());
                    db.update("orderItem", values, "_id" + "=" +
                            item.getDbId(), null);
                }
                mContext.getContentResolver().notifyChange(FDDataContracts.getContentUri("orderItem"), null);
            }
        };
        executeOperations(runnable);
    }

    /**
     * Builds the billStatus row for an order from its BillStatus. saveOrders uses it after
     * deleting the order's old row.
     */
    ContentValues billStatusValues(String orderId,
                                   BillStatus billStatus) {
        ContentValues cvBillStatus = new ContentValues();
        cvBillStatus.put("orderId", orderId);
        cvBillStatus.put("billStatus",
                billStatus.getStatus());
        cvBillStatus.put("payerId",
                billStatus.getUserId());
        cvBillStatus.put("payerName",
                billStatus.getUserName());
        cvBillStatus.put(
                "lockTime",
                billStatus.getLockTime());
        cvBillStatus.put(
                "lockDuration",
                billStatus.getLockDuration());

        cvBillStatus.put("minimum_blueDollar_to_buy", billStatus
                .getMinBlueDollarToBuy());
        cvBillStatus.put("isOnlinePayment", billStatus.isOnlinePayment());
        return cvBillStatus;
    }

    /**
     * Queued full replacement. In one transaction it empties menu, catalogue, restaurant and
     * rtable, then inserts each restaurant with its tables and catalogues. An empty list leaves
     * all four tables empty. The return value is the serial number from executeOperations.
     */
    public int saveRestaurants(final List<Restaurant> restaurants) {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                FDDbHelper dbh = FDDbHelper.getInstance(mContext);
                SQLiteDatabase db = dbh.getWritableDatabase();
                try {
                    db.beginTransaction();
                    db.delete("menu", null, null);
                    db.delete("catalogue", null, null);
                    db.delete("restaurant", null, null);
                    db.delete("rtable", null, null);

                    for (Restaurant restaurant : restaurants) {
                        String restaurantId = restaurant.getRestaurantId();
                        ContentValues cvRestaurant = new ContentValues();
                        cvRestaurant.put("id",
                                restaurant.getRestaurantId());
                        cvRestaurant.put("name",
                                restaurant.getName());
                        // Booleans are stored as 1 or 0.
                        cvRestaurant.put("sharedServerMode",
                                restaurant.isSharedServerMode() ? 1 : 0);
                        db.insert("restaurant", null, cvRestaurant);

                        Table[] tables = restaurant.getTables();
                        // A restaurant without tables is logged and still saved, just with no
                        // rtable rows.
                        if (tables == null) {
                            Log.e(TAG,
                                    "Tables NPE for restaurant "
                                            + restaurant.getName());
                        } else {
                            for (Table table : restaurant.getTables()) {
                                ContentValues cvTable = new ContentValues();
                                cvTable.put("id",
                                        table.getTableId());
                                cvTable.put("restaurantId",
                                        restaurant.getRestaurantId());
                                cvTable.put("barcode",
                                        table.getQrCode());
                                // The table number is turned into a string by concatenating it
                                // with an empty string.
                                cvTable.put("name", ""
                                        + table.getTableNo());
                                db.insert("rtable", null, cvTable);
                            }
                        }

                        List<Catalogue> catalogues = restaurant.getCatalogues();
                        if (catalogues != null) {
                            for (Catalogue catalogue : catalogues) {
                                ContentValues cvCatalogue = new ContentValues();
                                cvCatalogue.put("id",
                                        catalogue.getId());
                                cvCatalogue
                                        .put("restaurantID",
                                                restaurantId);
                                cvCatalogue.put("catalogName",
                                        catalogue.getName());
                                db.insert("catalogue", null, cvCatalogue);
                            }
                        }

                        List<RestaurantMenuItem> menuItems = restaurant.getMenuItems();
                        if (menuItems != null) {
                            for (RestaurantMenuItem menuItem : menuItems) {
                            }
                        }

                    }
                    db.setTransactionSuccessful();
                    // Only the restaurant URI is notified, although rtable and catalogue rows also
                    // changed.
                    mContext.getContentResolver().notifyChange(FDDataContracts.getContentUri("restaurant"),
                            null);
                } catch (SQLiteException e) {
                    // On failure the transaction rolls back, so the four emptied tables keep their
                    // earlier contents.
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        };
        return executeOperations(task);
    }

    /**
     * Inserts through the resolver on the caller's thread. Roles are joined into one
     * comma-separated string.
     */
    public void saveChatUser(ChatUser chatUser) {
        ContentValues cv = new ContentValues();
        cv.put("id", chatUser.getUserid());
        cv.put("displayName", chatUser.getName());
        String roles = StringUtils.concatenate(",", chatUser.getRole());
        cv.put("role", roles);
        cv.put("tableId", chatUser.getTableId());
        cv.put("orderId", chatUser.getOrderId());
        cv.put("status", chatUser.getStatus());
        ContentResolver resolver = mContext.getContentResolver();
        Uri chatUserUri = FDDataContracts.getContentUri("chatUser");
        resolver.insert(chatUserUri, cv);
    }

    public void saveSeating(String tableId, int guestNumber,
                            long seatingTime, long initReservationSeatingTime) {

    }

    /**
     * Runs on the caller's thread, not on the executor. It deletes every assignment row, whatever
     * its restaurant, then inserts the given ones in one transaction. Server, busser and host ids
     * are written only when non-empty; otherwise the columns take their defaults.
     */
    public void saveTableAssignments(String restaurantId,
                                     TableAssignment[] tableAssignments) {
        FDDbHelper dbh = FDDbHelper.getInstance(mContext);
        SQLiteDatabase db = dbh.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("tableAssignment", null, null);
            for (TableAssignment ta : tableAssignments) {
                ContentValues cv = new ContentValues();
                cv.put("restaurantId",
                        restaurantId);
                cv.put("tableId", ta
                        .getTableId());
                if (!TextUtils.isEmpty(ta.getServerId())) {
                    cv.put("serverId",
                            ta.getServerId());
                }

                if (!TextUtils.isEmpty(ta.getBusserId())) {
                    cv.put("busserId",
                            ta.getBusserId());
                }

                if (!TextUtils.isEmpty(ta.getHostId())) {
                    cv.put("hostId",
                            ta.getHostId());
                }

                db.insert("tableAssignment", null, cv);
            }
            db.setTransactionSuccessful();
            Uri uri = FDDataContracts.getContentUri("tableAssignment");
            mContext.getContentResolver().notifyChange(uri, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void saveTableAssignment(String restaurantId, TableAssignment tableAssignment) {

    }

    /**
     * Callback used by seatUser and deleteReservation. In the code here it is invoked only on the
     * executor thread.
     */
    public interface Callback {

        void onSuccess();

        void onFail();
    }

    /**
     * Builds three operations applied as one batch in order: delete the service request by its
     * _id, set the user's tableId, and set the table's guestNo. The callback's onSuccess runs only
     * if applyBatch returns without throwing.
     */
    public void seatUser(String userId, int guestsNumber, String tableId, long reqId,
                         Callback callback) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        Uri chatUserUri = FDDataContracts.getContentUri("chatUser");
        Uri serviceRequestUri = FDDataContracts.getContentUri("serviceRequest");
        Uri tableUri = FDDataContracts.getContentUri("rtable");
        ContentProviderOperation.Builder op = ContentProviderOperation.newDelete(serviceRequestUri);
        op.withSelection("_id" + "=" + reqId, null);
        ops.add(op.build());

        ContentValues cvUser = new ContentValues();
        cvUser.put("tableId", tableId);
        op = ContentProviderOperation.newUpdate(chatUserUri);
        op.withSelection("id" + "=?", new String[]{
                userId});
        op.withValues(cvUser);
        ops.add(op.build());

        op = ContentProviderOperation.newUpdate(tableUri);
        op.withValue("guestNo", guestsNumber);
        op.withSelection("id" + "=?", new String[]{tableId});
        ops.add(op.build());
        executeOperations(ops, callback);
    }

    /**
     * Returns null when the cursor is null or no row matches. If several rows match, only the
     * first is read.
     */
    public ChatUser getChatUser(String theUserId) {
        ChatUser user = null;
        Uri uri = FDDataContracts.getContentUri("chatUser");
        Cursor cursor = mContext.getContentResolver().query(uri, null, "id" + "=?",
                new String[]{theUserId}, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            user = ChatUser.fromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }

        return user;
    }

    /**
     * The caller's where clause is joined with "status=0", so only requests still at status 0 move
     * to 1. A caller clause containing OR should be wrapped in parentheses, because AND binds
     * tighter than OR.
     */
    public void markRequestsViewed(String where, String[] params) {
        ContentValues cv = new ContentValues();
        cv.put("status", 1);
        mContext.getContentResolver().update(Uri.parse("content://com.fandine.server.provider/serviceRequest"), cv,
                where + " and " + "status"
                        + "=0", params);
    }

    /**
     * Reads the first column of the count(*) row. If no row comes back the result stays 0. The
     * cursor from query is closed here.
     */
    public int getCount(String tableName, String where, String[] params) {
        int count = 0;
        Cursor cursor = query(tableName, new String[]{"count(*) as rows"}, where,
                params);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Runs on the caller's thread against the database directly. Observers are notified only when
     * at least one order row changed. Returns the number of rows updated.
     */
    public int updateOrderStatus(String orderId, String status) {
        int count = 0;
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        SQLiteDatabase db = FDDbHelper.getInstance(mContext).getWritableDatabase();
        count = db.update("corder", cv, "id"
                + "=?", new String[]{orderId});
        if (count > 0) {
            ContentResolver cr = mContext.getContentResolver();
            Uri uri = FDDataContracts.getContentUri("corder");
            cr.notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Returns null unless exactly one row matches. For example, two matching rows give null, not
     * the first value.
     */
    public String simpleQueryForString(String tableName, String column,
                                       String where, String[] params) {
        Cursor cursor = query(tableName, new String[]{column}, where, params);
        String v = null;
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            v = cursor.getString(0);
        }
        cursor.close();
        return v;
    }

    /**
     * Returns 0 unless exactly one row matches, so a stored 0 cannot be told apart from no match
     * or several matches.
     */
    public int simpleQueryForInt(String tableName, String column, String where,
                                 String[] params) {
        Cursor cursor = query(tableName, new String[]{column}, where, params);
        int v = 0;
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            v = cursor.getInt(0);
        }
        cursor.close();
        return v;
    }

    /**
     * Reads the database directly, bypassing the content provider, and does not take part in
     * change notification. The caller owns the returned cursor and must close it.
     */
    public Cursor query(String table, String[] projection, String selection,
                        String[] selectionArgs) {
        SQLiteDatabase db = FDDbHelper.getInstance(mContext).getReadableDatabase();
        return db.query(table, projection, selection, selectionArgs, null,
                null, null);
    }

    /**
     * Inserts through the resolver on the caller's thread. metaData is put even when empty, unlike
     * in saveReservations and updateReservation.
     */
    public void saveReservation(Reservation reservation) {
        ContentValues cv = new ContentValues();
        cv.put("id", reservation.getId());
        cv.put("userId", reservation.getUserId());
        cv.put("userName", reservation.getName());
        cv.put("guestNo", reservation.getGuestsNo());
        cv.put("date", reservation.getDate());
        cv.put(
                "restaurantId",
                ChatService.getInstance().checkedInRestaurantId());
        cv.put("isReservation",
                reservation.isReservation() ? 1 : 0);
        cv.put("metaData", reservation.getMetaData());

        ContentResolver cr = mContext.getContentResolver();
        Uri uri = FDDataContracts.getContentUri("reservation");
        cr.insert(uri, cv);
    }

    /**
     * Queued full replacement of the reservation table within one transaction. There is no catch
     * block: an exception rolls the transaction back in finally and ends the task, leaving the old
     * reservations in place.
     */
    public void saveReservations(final Reservation[] reservations) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                FDDbHelper dbh = FDDbHelper.getInstance(mContext);
                SQLiteDatabase db = dbh.getWritableDatabase();
                try {
                    db.beginTransaction();
                    db.delete("reservation", null, null);
                    for (Reservation reservation : reservations) {
                        ContentValues cv = new ContentValues();
                        cv.put("id",
                                reservation.getId());
                        cv.put("userId",
                                reservation.getUserId());
                        cv.put("userName",
                                reservation.getName());
                        cv.put("guestNo",
                                reservation.getGuestsNo());
                        cv.put("date", reservation
                                .getDate());
                        cv.put(
                                "restaurantId",
                                ChatService.getInstance()
                                        .checkedInRestaurantId());
                        cv.put("isReservation",
                                reservation.isReservation() ? 1 : 0);
                        if (!TextUtils.isEmpty(reservation.getMetaData()))
                            cv.put("metaData",
                                    reservation.getMetaData());
                        db.insert("reservation", null, cv);
                    }
                    db.setTransactionSuccessful();
                    ContentResolver cr = mContext.getContentResolver();
                    Uri uri = FDDataContracts.getContentUri("reservation");
                    cr.notifyChange(uri, null);
                } finally {
                    db.endTransaction();
                }
            }
        };
        executeOperations(runnable);
    }

    /**
     * Queued on the executor. onSuccess runs after the delete returns, whether or not any row
     * matched. The returned serial number has no DBOperationResult posted for it.
     */
    public int deleteReservation(final String id, final Callback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentResolver cr = mContext.getContentResolver();
                Uri uri = FDDataContracts.getContentUri("reservation");
                cr.delete(uri, "id" + "=?",
                        new String[]{id});
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        };
        return executeOperations(runnable);
    }

    /**
     * Updates the row whose id matches, writing the same id back. When metaData is empty it is
     * left out, so the stored value is kept.
     */
    public void updateReservation(Reservation reservation) {
        ContentValues cv = new ContentValues();
        cv.put("id", reservation.getId());
        cv.put("userId", reservation.getUserId());
        cv.put("userName", reservation.getName());
        cv.put("guestNo", reservation.getGuestsNo());
        cv.put("date", reservation.getDate());
        cv.put("restaurantId",
                ChatService.getInstance().checkedInRestaurantId());
        cv.put("isReservation",
                reservation.isReservation() ? 1 : 0);
        if (!TextUtils.isEmpty(reservation.getMetaData()))
            cv.put("metaData",
                    reservation.getMetaData());

        ContentResolver cr = mContext.getContentResolver();
        Uri uri = FDDataContracts.getContentUri("reservation");
        cr.update(uri, cv, "id" + "=?",
                new String[]{reservation.getId()});
    }
    /**
     * Queued and run in one transaction, adding rows without deleting first; clearMenus is the
     * separate wipe. A menu item's row takes its own restaurant id, while its component rows take
     * the restaurantId argument. Choices are linked to components by component name and the
     * choice's menu item id. No change notification is sent.
     */
    public void saveMenuItems(final String restaurantId, final RestaurantMenuItem[] items) {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                FDDbHelper dbh = FDDbHelper.getInstance(mContext);
                SQLiteDatabase db = dbh.getWritableDatabase();
                try {
                    db.beginTransaction();
                    for (RestaurantMenuItem menuItem : items) {
                        ContentValues cv = new ContentValues();
                        cv.put("restaurantID", menuItem.getRestaurantId());
                        cv.put("id", menuItem.getId());
                        cv.put("catalog", menuItem.getCatalogue());
                        cv.put("photo", menuItem.getImageUrl());
                        cv.put("basePrice", menuItem.getBasePrice());
                        cv.put("shortName", menuItem.getShortName());
                        cv.put("longName", menuItem.getLongName());
                        db.insert("menuItem", null, cv);
                        List<Component> components = menuItem.getComponents();
                        if (components != null && !components.isEmpty()) {
                            for (Component comp : components) {
                                ContentValues cvComp = new ContentValues();
                                cvComp.put("restaurantID", restaurantId);
                                cvComp.put("componentName", comp.getName());
                                cvComp.put("maximum", comp.getMaximum());
                                cvComp.put("menuItemId", menuItem.getId());
                                cvComp.put("mandatory", comp.isMandatory() ? 1 : 0);
                                db.insert("component", null, cvComp);
                                List<Choice> choices = comp.getChoices();
                                if (choices != null && !choices.isEmpty()) {
                                    for (Choice choice : choices) {
                                        ContentValues cvChoice = new ContentValues();
                                        cvChoice.put("choiceName", choice.getName());
                                        cvChoice.put("extraCost", choice.getExtraCost());
                                        cvChoice.put("miId", choice.getMenuItemId());
                                        cvChoice.put("compName", comp.getName());
                                        db.insert("choice", null, cvChoice);
                                    }
                                }
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (SQLiteException sqe) {
                    // On failure the transaction rolls back, so none of this call's items,
                    // components or choices are stored.
                    Log.e(TAG, sqe.getMessage(), sqe);
                } finally {
                    db.endTransaction();
                }
            }
        };
        executeOperations(task);
    }

    /**
     * Inserts a reservation with no id, isReservation or metaData value. Those columns take their
     * defaults.
     */
    public void saveReservation(ReservationModel model) {
        ContentValues cv = new ContentValues();
        cv.put("userId", model.userId);
        cv.put("userName", model.userName);
        cv.put("guestNo", model.guestNo);
        cv.put("date", model.date);
        cv.put("restaurantId", ChatService.getInstance().checkedInRestaurantId());

        final ContentResolver cr = mContext.getContentResolver();
        final Uri uri = FDDataContracts.getContentUri("reservation");
        cr.insert(uri, cv);
    }

    /**
     * Inserts one waiting-list row through the resolver on the caller's thread.
     */
    public void saveWaitNow(String restaurantID, String userID, String userName,int guestNo, long waitTime){
        ContentValues cv = new ContentValues();
        cv.put("time", waitTime);
        cv.put("guestNo", guestNo);
        cv.put("userName", userName);
        cv.put("restaurantID", restaurantID);
        cv.put("userId", userID);
        final ContentResolver cr = mContext.getContentResolver();
        final Uri uri = FDDataContracts.getContentUri("waiting");
        cr.insert(uri, cv);
    }

    /**
     * Queued delete of service requests older than 24 hours (86,400,000 ms). For example, at now =
     * 100,000,000 the cutoff is 13,600,000, and only rows with an earlier time are removed.
     */
    public void cleanServiceRequestAsync() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long twentyFourHours = 24L * 60 * 60 * 1000;
                long cutOffTime = System.currentTimeMillis() - twentyFourHours;
                String where = "time" + "<"
                        + cutOffTime;
                int count = DatastoreHelper.getInstance().delete(
                        "serviceRequest", where, null);
                Log.d(TAG, "cleaned service requests " + count);
            }
        };
        executeOperations(runnable);
    }

    /**
     * Queued delete of every row in menuItem, component and choice. Each delete goes through the
     * provider separately, not inside one transaction.
     */
    public void clearMenus() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DatastoreHelper.getInstance().delete("menuItem", null, null);
                DatastoreHelper.getInstance().delete("component", null, null);
                DatastoreHelper.getInstance().delete("choice", null, null);
            }
        };
        executeOperations(runnable);
    }

    /**
     * Maps the table name to its content URI and deletes through the resolver on the calling
     * thread. Returns the number of rows deleted.
     */
    public int delete(String table, String where, String[] params) {
        Uri uri = FDDataContracts.getContentUri(table);
        ContentResolver cr = mContext.getContentResolver();
        return cr.delete(uri, where, params);
    }
}
