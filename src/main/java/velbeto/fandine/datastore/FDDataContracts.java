/*
 * Defines, as string constants, the table and column names of a local store, and builds content
 * URIs that reach those tables through one provider authority. Each nested entry class groups one
 * table's name and columns and inherits the _id column from BaseColumns. Some entry classes also
 * carry ready-made projection arrays. Query code pairs getContentUri, or a prebuilt URI string,
 * with these names, and the projection maps qualify columns by table so that joins across tables,
 * assignments and chat users stay unambiguous. Apart from the projection arrays, every field is a
 * String constant, and getContentUri is the only method.
 */
package velbeto.fandine.datastore;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The class is a container for database schema contracts that defines Fandine app
 * database schema
 */
public class FDDataContracts {
    /**
     * URI scheme prefix expected by Android's ContentResolver; the authority is appended directly
     * after it, with no extra slash.
     */
    public static final String SCHEMA = "content://";
    /**
     * Authority of the content provider; it must match the authority the provider registers, or
     * resolver calls built from these URIs find no provider.
     */
    public final static String sAuthority = "com.fandine.server.provider";

    /**
     * Joins scheme, authority and table with one slash, so getContentUri(TableEntry.TABLE_NAME)
     * yields a URI whose path is /rtable. The argument is not checked: a path such as
     * MenuItemEntry.CATALOG adds two segments, an empty string leaves a trailing slash, and null
     * becomes the literal segment null through string concatenation before Uri.parse.
     */
    public static Uri getContentUri(String table) {
        return Uri.parse(SCHEMA + sAuthority + "/" + table);
    }

    /**
     * Besides the inherited _id, rows carry a separate id column; the message column has the same
     * name as the message column in ManagerMessageEntry.
     */
    public static abstract class RestaurantEntry implements BaseColumns {
        public static final String TABLE_NAME = "restaurant";

        public static final String COL_ID = "id";
        public static final String COL_NAME = "name";
        public static final String COL_BARCODE = "barcode";
        public static final String COL_SEQUENCE_NUMBER = "sequenceNumber";
        public static final String COL_AVATAR = "avatarUri";
        public static final String COL_SHARED_SERVER_MODE = "sharedServerMode";
        public static final String COL_MANAGER_MESSAGE = "message";
    }

    public static abstract class ManagerMessageEntry implements BaseColumns {
        public static final String TABLE_NAME = "managerMessage";

        /**
         * Named COL_ID but holds restaurantId, so message rows are keyed by restaurant rather than
         * by an id of their own.
         */
        public static final String COL_ID = "restaurantId";
        public static final String COL_MANAGER_MESSAGE = "message";
        public static final String COL_TIME = "time";
    }

    /**
     * Dining tables are stored under rtable; other entries refer to it through
     * TableEntry.TABLE_NAME, as TableAssignmentEntry does for the table name and barcode.
     */
    public static abstract class TableEntry implements BaseColumns {
        public static final String TABLE_NAME = "rtable";

        public static final String COL_ID = "id";
        public static final String COL_NAME = "name";
        public static final String COL_SECTION = "section";
        public static final String COL_GUESTS_NO = "guestNo";
        public static final String COL_BARCODE = "barcode";
        public static final String COL_ORDERS_NO = "ordersNo";
        public static final String COL_SEQUENCE_NUMBER = "sequenceNumber";
        public static final String COL_RESTAURANT_ID = "restaurantId";
        public static final String COL_SERVER_ID = "serverId";
        public static final String COL_BUSSER_ID = "busserId";
        public static final String COL_HOST_ID = "hostId";

        /**
         * Leaves out COL_SEQUENCE_NUMBER. ordersNo, serverId, busserId and hostId are listed here
         * but come from other tables in PROJECTION_MAP, so selecting them needs the join that map
         * describes.
         */
        public static final String[] PROJECTION = {_ID, COL_ID, COL_NAME, COL_SECTION, COL_GUESTS_NO, COL_BARCODE, COL_RESTAURANT_ID, COL_ORDERS_NO,
               COL_SERVER_ID, COL_BUSSER_ID, COL_HOST_ID};

        /**
         * Each row pairs an output column name with the select expression that produces it, in the
         * form table.column as column; for example, the COL_NAME row reads rtable.name as name.
         * Qualifying by table keeps names such as _id and restaurantId unambiguous when rtable is
         * joined with tableAssignment. ordersNo is qualified by the literal name orders rather
         * than OrderEntry.TABLE_NAME, so the query must expose a source under that name.
         */
        public static final String[][] PROJECTION_MAP = {
            {_ID, TABLE_NAME +"."+ _ID+ " as "+_ID},
            {COL_ID, TABLE_NAME +"."+ COL_ID+ " as "+COL_ID},
            {COL_NAME, TABLE_NAME +"."+ COL_NAME + " as "+ COL_NAME},
            {COL_SECTION, TABLE_NAME +"."+ COL_SECTION + " as "+ COL_SECTION},
            {COL_GUESTS_NO, TABLE_NAME +"."+ COL_GUESTS_NO + " as "+ COL_GUESTS_NO},
            {COL_BARCODE, TABLE_NAME +"."+ COL_BARCODE + " as "+ COL_BARCODE},
            {COL_RESTAURANT_ID, TABLE_NAME +"."+ COL_RESTAURANT_ID + " as "+ COL_RESTAURANT_ID},
            {COL_ORDERS_NO, "orders" +"."+ COL_ORDERS_NO + " as "+ COL_ORDERS_NO},
            {COL_SERVER_ID, TableAssignmentEntry.TABLE_NAME +"."+ COL_SERVER_ID + " as "+ COL_SERVER_ID},
            {COL_BUSSER_ID, TableAssignmentEntry.TABLE_NAME +"."+ COL_BUSSER_ID + " as "+ COL_BUSSER_ID},
            {COL_HOST_ID, TableAssignmentEntry.TABLE_NAME +"."+ COL_HOST_ID + " as "+ COL_HOST_ID}
        };
    }

    /**
     * Orders live in corder; COL_TABLE_NAME keeps the table's name on the order row itself, next
     * to COL_TABLE_ID.
     */
    public static abstract class OrderEntry implements BaseColumns {
        public static final String TABLE_NAME = "corder";

        public static final String COL_ID = "id";
        public static final String COL_RESTAURANT_ID = "restaurantId";
        public static final String COL_TABLE_ID = "tableId";
        public static final String COL_SUBTOTAL = "subTotal";
        public static final String COL_TOTAL_TAX = "totalTax";
        public static final String COL_TIP = "tip";
        public static final String COL_TOTAL = "total";
        public static final String COL_BLUE_DOLLAR_OTHER = "blueDollarOther";
        public static final String COL_BLUE_DOLLAR_DUE = "blueDollarDue";
        public static final String COL_MY_BLUE_DOLLARS = "myBlueDollars";
        public static final String COL_MY_GOLD_DOLLARS = "myGoldDollars";
        public static final String COL_STATUS = "status";
        public static final String COL_FIRST_TIME_DISCOUNT = "firstTimeDiscount";
        public static final String COL_FIRST_TIME_DISCOUNT_VALUE = "firstTimeDiscountValue";
        public static final String COL_USER_ID = "userId";
        public static final String COL_USER_NAME = "userName";
        public static final String COL_CREATE_TIME = "createTime";
        public static final String COL_CURRENCY_CODE = "currencyCode";
        public static final String COL_TABLE_NAME = "tableName";

    }

    /**
     * Rows associate a user id and user name with an order through orderId.
     */
    public static abstract class OrderCustomerEntry implements BaseColumns {
        public static final String TABLE_NAME = "orderCustomer";

        public static final String COL_ORDER_ID = "orderId";
        public static final String COL_USER_ID = "userId";
        public static final String COL_USER_NAME = "userName";
    }


    public static abstract class OrderItemEntry implements BaseColumns {
        public static final String TABLE_NAME = "orderItem";

        /**
         * Named COL_ORDER_ITEM_ID but holds the column id; ChildOrderItemEntry refers back to
         * items through its own orderItemId column.
         */
        public static final String COL_ORDER_ITEM_ID = "id";
        public static final String COL_ORDER_ID = "orderId";
        /**
         * Spelled tableID, unlike the tableId of OrderEntry and the other entries, so use this
         * class's constant rather than a literal.
         */
        public static final String COL_TABLE_ID = "tableID";
        public static final String COL_QUANTITY = "quantity";
        public static final String COL_EXPONENT = "exponent";
        public static final String COL_CURRENCY_CODE = "currencyCode";
        public static final String COL_PRICE = "price";
        public static final String COL_TOTAL = "total";
        public static final String COL_SEAT = "seat";
        public static final String COL_MEAL_ID = "itemId";
        public static final String COL_STATUS = "status";
        public static final String COL_IS_NEW = "isNew";
        public static final String COL_IS_COMBO = "isCombo";
        public static final String COL_IS_SUB_COMBO = "isSubCombo";
        public static final String COL_NAME = "itemName";

        /**
         * The last entry is computed rather than read: quantity*price as total. A row with
         * quantity 2 and price 350 therefore reads back a total of 700.
         */
        public static final String[] PROJECTION = {_ID, COL_ORDER_ITEM_ID, COL_MEAL_ID, COL_STATUS, COL_NAME, COL_QUANTITY, COL_PRICE, COL_QUANTITY + "*" + COL_PRICE + " as " + COL_TOTAL};
    }

    /**
     * Rows here are tied to an order item through orderItemId.
     */
    public static abstract class ChildOrderItemEntry implements BaseColumns {
        public static final String TABLE_NAME = "childOrderItem";

        public static final String COL_ORDER_ITEM_ID = "orderItemId";
        public static final String COL_CHILD_ITEM_ID = "childItemId";
        public static final String COL_CHILD_ITEM_NAME = "childItemName";
        public static final String COL_QUANTITY = "childQuantity";
        public static final String COL_PRICE_DIFF = "priceDiff";
        public static final String COL_TOTAL = "total";

        /**
         * Derives total the same way from this table's own columns, childQuantity*priceDiff, so a
         * quantity of 3 at a price difference of 50 gives 150.
         */
        public static final String[] PROJECTION = {_ID, COL_ORDER_ITEM_ID, COL_CHILD_ITEM_ID, COL_CHILD_ITEM_NAME, COL_QUANTITY, COL_PRICE_DIFF, COL_QUANTITY+"*"+COL_PRICE_DIFF + " as "+COL_TOTAL};
    }

    public static abstract class RestaurantRoleEntry implements BaseColumns {
        public static final String TABLE_NAME = "restaurantRole";

        public static final String COL_ROLE = "role";
        public static final String COL_RESTAURANT_ID = "restaurantId";

    }

    /**
     * Stores server, busser and host ids and names for each table, keyed by restaurantId and
     * tableId.
     */
    public static abstract class TableAssignmentEntry implements BaseColumns {
        public static final String TABLE_NAME = "tableAssignment";

        public static final String COL_RESTAURANT_ID = "restaurantId";
        public static final String COL_TABLE_ID = "tableId";
        public static final String COL_TABLE_NAME = "tableName";
        /**
         * Named for a QR code but maps to the barcode column, the same name TableEntry uses.
         */
        public static final String COL_QRCODE = "barcode";
        public static final String COL_SERVER_ID = "serverId";
        public static final String COL_SERVER_NAME = "serverName";
        public static final String COL_BUSSER_ID = "busserId";
        public static final String COL_BUSSER_NAME = "busserName";
        public static final String COL_HOST_ID = "hostId";
        public static final String COL_HOST_NAME = "hostName";

        /**
         * Output-name to select-expression pairs for a query that joins tableAssignment with
         * rtable for the table name and barcode. It also joins chatUser twice, under the aliases
         * server and busser, whose displayName columns come back as serverName and busserName. The
         * aliases let one chatUser table be joined once for each role.
         */
        public static final String[][] PROJECTIONS = {
                {"_id", TABLE_NAME+"._id as _id"},
                {"restaurantId", TABLE_NAME+".restaurantId as restaurantId"},
                {"tableId", TABLE_NAME+".tableId as tableId"},
                {"tableName", TableEntry.TABLE_NAME+".name as tableName"},
                {"barcode", TableEntry.TABLE_NAME+".barcode as barcode"},
                {"serverId", TABLE_NAME+".serverId as serverId"},
                {"serverName", "server"+"."+ChatUserEntry.COL_DISP_NAME+" as serverName"},
                {"busserId", TABLE_NAME+".busserId as busserId"},
                {"busserName", "busser"+"."+ChatUserEntry.COL_DISP_NAME+" as busserName"}
        };
    }

    /**
     * Rows carry a display name, mobile, status and role, plus the table, order and guest number
     * they are linked to.
     */
    public static abstract class ChatUserEntry implements BaseColumns {
        public static final String TABLE_NAME = "chatUser";

        public static final String COL_ID = "id";
        public static final String COL_DISP_NAME = "displayName";
        public static final String COL_MOBILE = "mobile";
        public static final String COL_STATUS = "status";
        public static final String COL_TABLE_ID = "tableId";
        public static final String COL_ORDER_ID = "orderId";
        /**
         * Spelled guestNO, with a capital O, unlike TableEntry's guestNo.
         */
        public static final String COL_GUEST_NO = "guestNO";
        public static final String COL_ROLE = "role";
    }


    public static abstract class MenuItemEntry implements BaseColumns {
        public static final String TABLE_NAME = "menuItem";
        public static final String COL_ID = "id";
        public static final String COL_SHORT_NAME = "shortName";
        public static final String COL_LONG_NAME = "longName";
        public static final String COL_BASE_PRICE = "basePrice";
        public static final String COL_PHOTO = "photo";
        public static final String COL_COMPONENT_COUNT = "componentCount";
        /**
         * Spelled restaurantID here and in ComponentEntry, WaitNowEntry and CatalogueEntry, but
         * restaurantId in other classes, so use each class's own constant.
         */
        public static final String COL_RESTAURANT_ID = "restaurantID";
        public static final String COL_CATALOG = "catalog";
        /**
         * A path rather than a table name, menuItem/catalog; passing it to getContentUri gives a
         * URI with two path segments under the authority.
         */
        public static final String CATALOG = TABLE_NAME + "/" + COL_CATALOG;
    }

    public static abstract class ComponentEntry implements BaseColumns {
        public static final String TABLE_NAME = "component";
        public static final String COL_NAME = "componentName";
        public static final String COL_MANDATORY = "mandatory";
        public static final String COL_MENU_ITEM_ID = "menuItemId";
        public static final String COL_MULTI_SELECT = "multiSelect";
        public static final String COL_MAXIMUM = "maximum";
        public static final String COL_RESTAURANT_ID = "restaurantID";
    }

    public static abstract class ChoiceEntry implements BaseColumns {
        public static final String TABLE_NAME = "choice";
        public static final String COL_NAME = "choiceName";
        public static final String COL_EXTRA_COST = "extraCost";
        /**
         * Choices point to their component by component name and menu item id, since
         * ComponentEntry defines no id column of its own.
         */
        public static final String COL_COMPONENT_NAME = "compName";
        public static final String COL_MENU_ITEM_ID = "miId";
    }

    public static abstract class ReservationEntry implements BaseColumns {
        public static final String TABLE_NAME = "reservation";

        public static final String COL_ID = "id";
        public static final String COL_USER_NAME = "userName";
        public static final String COL_USER_ID = "userId";
        public static final String COL_RESTAURANT_ID = "restaurantId";
        public static final String COL_GUEST_NUMBER = "guestNo";
        public static final String COL_DATE = "date";
        public static final String COL_CREATE_DATE = "createDate";
        public static final String COL_META_DATA = "metaData";
        public static final String COL_IS_RESERVATION = "isReservation";
        public static final String COL_LAST_UPDATE_TIME = "lastUpdateTime";
    }

    /**
     * Table for wait_now entries
     */
    @Deprecated
    public static abstract class WaitNowEntry implements BaseColumns {
        public static final String TABLE_NAME = "waiting";

        /**
         * Rows are identified by the user's id rather than by a separate id.
         */
        public static final String COL_ID = "userId";
        /**
         * COL_META_DATA and COL_TIME both name the time column, so either constant reads the same
         * value.
         */
        public static final String COL_META_DATA = "time";
        public static final String COL_TIME = "time";
        public static final String COL_RESTAURANT_ID = "restaurantID";
        public static final String COL_GUEST_NUMBER = "guestNo";
        public static final String COL_USER_NAME = "userName";
    }

    /**
     * Catalogue names are stored per restaurant with a sequence number and an id.
     */
    public static abstract class CatalogueEntry implements BaseColumns {
        public static final String TABLE_NAME = "catalogue";
        public static final String COL_NAME = "catalogName";
        public static final String COL_RESTAURANT_ID = "restaurantID";
        public static final String COL_SEQ_NO = "sequenceNumber";
        public static final String COL_ID = "id";

    }

    public static abstract class MenuEntry implements BaseColumns {
        public static final String TABLE_NAME = "menu";
        public static final String COL_DISP_NAME = "name";
        public static final String COL_RESTAURANT_ID = "restaurantId";
        public static final String COL_PHOTO_URI = "photoUri";
        public static final String COL_BASE_PRICE = "basePrice";
        public static final String COL_CATEGORY = "category";
        /**
         * Menu rows refer to their catalogue by name, not by the catalogue's id.
         */
        public static final String COL_CATALOG_NAME = "catalogueName";
        public static final String COL_SEQUENCE_NUMBER = "sequenceNumber";
        public static final String COL_ID = "id";
    }

    /**
     * Payment state is keyed by orderId; this class defines no id column besides the inherited
     * _id.
     */
    public static abstract class BillStatusEntry implements BaseColumns {
        public static final String TABLE_NAME = "billStatus";
        public static final String COL_PAYER_ID = "payerId";
        public static final String COL_PAYER_NAME = "payerName";
        /**
         * This column name uses underscores, unlike the camel case of the other column names in
         * these contracts.
         */
        public static final String COL_MIN_BLUEDOLLAR_TO_BUY = "minimum_blueDollar_to_buy";
        public static final String COL_IS_ONLINE_PAYMENT = "isOnlinePayment";
        public static final String COL_BILL_STATUS = "billStatus";
        public static final String COL_LOCK_TIME = "lockTime";
        public static final String COL_LOCK_DURATION = "lockDuration";
        public static final String COL_ORDER_ID = "orderId";
    }

    public static abstract class ServiceRequestEntry implements BaseColumns{
        public static final String TABLE_NAME = "serviceRequest";

        public static final String COL_ID = "id";
        public static final String COL_REQUEST_TYPE = "type";
        public static final String COL_RESTAURANT_ID = "restaurantId";
        public static final String COL_TABLE_ID = "tableId";
        public static final String COL_TABLE_NAME = "tableName";
        public static final String COL_ORDER_ID = "orderId";
        public static final String COL_USER_ID = "userId";
        public static final String COL_USER_NAME = "userName";
        public static final String COL_TIME = "time";
        public static final String COL_STATUS = "status";
        public static final String COL_META_DATA = "metaData";
        public static final String COL_PARAMETERS = "parameters";

        /**
         * Built from the same text getContentUri(TABLE_NAME) would parse, but kept as a String, so
         * Uri.parse is still needed wherever a Uri object is required.
         */
        public static final String URI = SCHEMA + sAuthority + "/" + TABLE_NAME;
    }
}
