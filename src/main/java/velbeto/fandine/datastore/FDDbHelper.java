/*
 * Builds the app's local SQLite store. getInstance hands out one shared helper bound to the
 * application context. On the first getReadableDatabase or getWritableDatabase call for a file
 * with no stored version, SQLiteOpenHelper runs onCreate, which executes every CREATE_TABLES
 * statement in array order. Later opens skip onCreate because the file then carries
 * DATABASE_VERSION, and a higher version routes to onUpgrade instead, which leaves the tables as
 * they are. No table declares a foreign key and only the order item id is UNIQUE, so other tables
 * accept duplicate ids and keep child rows after their parent row is deleted.
 */
package velbeto.fandine.datastore;

import velbeto.fandine.datastore.FDDataContracts.BillStatusEntry;
import velbeto.fandine.datastore.FDDataContracts.CatalogueEntry;
import velbeto.fandine.datastore.FDDataContracts.ChatUserEntry;
import velbeto.fandine.datastore.FDDataContracts.ChildOrderItemEntry;
import velbeto.fandine.datastore.FDDataContracts.ChoiceEntry;
import velbeto.fandine.datastore.FDDataContracts.ComponentEntry;
import velbeto.fandine.datastore.FDDataContracts.ManagerMessageEntry;
import velbeto.fandine.datastore.FDDataContracts.MenuEntry;
import velbeto.fandine.datastore.FDDataContracts.MenuItemEntry;
import velbeto.fandine.datastore.FDDataContracts.OrderCustomerEntry;
import velbeto.fandine.datastore.FDDataContracts.OrderEntry;
import velbeto.fandine.datastore.FDDataContracts.OrderItemEntry;
import velbeto.fandine.datastore.FDDataContracts.ReservationEntry;
import velbeto.fandine.datastore.FDDataContracts.RestaurantEntry;
import velbeto.fandine.datastore.FDDataContracts.RestaurantRoleEntry;
import velbeto.fandine.datastore.FDDataContracts.ServiceRequestEntry;
import velbeto.fandine.datastore.FDDataContracts.TableAssignmentEntry;
import velbeto.fandine.datastore.FDDataContracts.TableEntry;
import velbeto.fandine.datastore.FDDataContracts.WaitNowEntry;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local database whose tables FDDataContracts describes. Values the provider computes
 * in its queries are not stored: rtable's ordersNo and its server, busser and host ids, menuItem's
 * componentCount, the totals, and the names the table assignment query joins in.
 */
public class FDDbHelper extends SQLiteOpenHelper {

    /**
     * File name under the app's database directory; renaming it makes SQLiteOpenHelper open a new
     * empty file and run onCreate again, while the old file and its rows stay on disk unused.
     */
    private static final String DATABASE_NAME = "fandine.db";
    /**
     * Compared with the version stored in the file on each open: a file with none gets onCreate,
     * and a lower stored value triggers onUpgrade. A higher stored value triggers onDowngrade,
     * which this class does not override, so SQLiteOpenHelper's default throws and the database
     * cannot be opened.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Appended straight after each _ID column name, so its leading space is required: for a column
     * named _id the result is "_id INTEGER PRIMARY KEY AUTOINCREMENT". With AUTOINCREMENT, SQLite
     * never hands out a rowid again once used, even after that row is deleted, because it keeps
     * the highest value in its sqlite_sequence table. In the order customer table the key column
     * comes last, so KEY is followed by the closing parenthesis rather than a comma.
     */
    private static final String KEY = " INTEGER PRIMARY KEY AUTOINCREMENT";

    /**
     * The restaurant id and name must stay the second and third columns; RestaurantInfo reads
     * them by position.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE " + RestaurantEntry.TABLE_NAME + " ("
                    + RestaurantEntry._ID + KEY + ","
                    + RestaurantEntry.COL_ID + " TEXT,"
                    + RestaurantEntry.COL_NAME + " TEXT,"
                    + RestaurantEntry.COL_BARCODE + " TEXT,"
                    + RestaurantEntry.COL_SEQUENCE_NUMBER + " INTEGER,"
                    + RestaurantEntry.COL_AVATAR + " TEXT,"
                    + RestaurantEntry.COL_SHARED_SERVER_MODE + " INTEGER,"
                    + RestaurantEntry.COL_MANAGER_MESSAGE + " TEXT)",
            "CREATE TABLE " + ManagerMessageEntry.TABLE_NAME + " ("
                    + ManagerMessageEntry._ID + KEY + ","
                    + ManagerMessageEntry.COL_ID + " TEXT,"
                    + ManagerMessageEntry.COL_MANAGER_MESSAGE + " TEXT,"
                    + ManagerMessageEntry.COL_TIME + " INTEGER)",
            "CREATE TABLE " + TableEntry.TABLE_NAME + " ("
                    + TableEntry._ID + KEY + ","
                    + TableEntry.COL_ID + " TEXT,"
                    + TableEntry.COL_NAME + " TEXT,"
                    + TableEntry.COL_SECTION + " TEXT,"
                    + TableEntry.COL_GUESTS_NO + " INTEGER,"
                    + TableEntry.COL_BARCODE + " TEXT,"
                    + TableEntry.COL_SEQUENCE_NUMBER + " INTEGER,"
                    + TableEntry.COL_RESTAURANT_ID + " TEXT)",
            "CREATE TABLE " + OrderEntry.TABLE_NAME + " ("
                    + OrderEntry._ID + KEY + ","
                    + OrderEntry.COL_ID + " TEXT,"
                    + OrderEntry.COL_RESTAURANT_ID + " TEXT,"
                    + OrderEntry.COL_TABLE_ID + " TEXT,"
                    + OrderEntry.COL_SUBTOTAL + " REAL,"
                    + OrderEntry.COL_TOTAL_TAX + " REAL,"
                    + OrderEntry.COL_TIP + " REAL,"
                    + OrderEntry.COL_TOTAL + " REAL,"
                    + OrderEntry.COL_BLUE_DOLLAR_OTHER + " REAL,"
                    + OrderEntry.COL_BLUE_DOLLAR_DUE + " REAL,"
                    + OrderEntry.COL_MY_BLUE_DOLLARS + " REAL,"
                    + OrderEntry.COL_MY_GOLD_DOLLARS + " REAL,"
                    + OrderEntry.COL_STATUS + " TEXT,"
                    + OrderEntry.COL_FIRST_TIME_DISCOUNT + " REAL,"
                    + OrderEntry.COL_FIRST_TIME_DISCOUNT_VALUE + " REAL,"
                    + OrderEntry.COL_USER_ID + " TEXT,"
                    + OrderEntry.COL_USER_NAME + " TEXT,"
                    + OrderEntry.COL_CREATE_TIME + " INTEGER,"
                    + OrderEntry.COL_CURRENCY_CODE + " TEXT,"
                    + OrderEntry.COL_TABLE_NAME + " TEXT)",
            // The order detail and cart screens read a customer's user id and name as columns 0 and 1.
            "CREATE TABLE " + OrderCustomerEntry.TABLE_NAME + " ("
                    + OrderCustomerEntry.COL_USER_ID + " TEXT,"
                    + OrderCustomerEntry.COL_USER_NAME + " TEXT,"
                    + OrderCustomerEntry.COL_ORDER_ID + " TEXT,"
                    + OrderCustomerEntry._ID + KEY + ")",
            // The item id is unique, so saving an item again replaces its row.
            "CREATE TABLE " + OrderItemEntry.TABLE_NAME + " ("
                    + OrderItemEntry._ID + KEY + ","
                    + OrderItemEntry.COL_ORDER_ITEM_ID + " TEXT UNIQUE,"
                    + OrderItemEntry.COL_ORDER_ID + " TEXT,"
                    + OrderItemEntry.COL_TABLE_ID + " TEXT,"
                    + OrderItemEntry.COL_QUANTITY + " INTEGER,"
                    + OrderItemEntry.COL_EXPONENT + " INTEGER,"
                    + OrderItemEntry.COL_CURRENCY_CODE + " TEXT,"
                    + OrderItemEntry.COL_PRICE + " REAL,"
                    + OrderItemEntry.COL_SEAT + " INTEGER,"
                    + OrderItemEntry.COL_MEAL_ID + " TEXT,"
                    + OrderItemEntry.COL_STATUS + " INTEGER,"
                    + OrderItemEntry.COL_IS_NEW + " INTEGER,"
                    + OrderItemEntry.COL_IS_COMBO + " INTEGER,"
                    + OrderItemEntry.COL_IS_SUB_COMBO + " INTEGER,"
                    + OrderItemEntry.COL_NAME + " TEXT)",
            "CREATE TABLE " + ChildOrderItemEntry.TABLE_NAME + " ("
                    + ChildOrderItemEntry._ID + KEY + ","
                    + ChildOrderItemEntry.COL_ORDER_ITEM_ID + " TEXT,"
                    + ChildOrderItemEntry.COL_CHILD_ITEM_ID + " TEXT,"
                    + ChildOrderItemEntry.COL_CHILD_ITEM_NAME + " TEXT,"
                    + ChildOrderItemEntry.COL_QUANTITY + " INTEGER,"
                    + ChildOrderItemEntry.COL_PRICE_DIFF + " REAL)",
            "CREATE TABLE " + RestaurantRoleEntry.TABLE_NAME + " ("
                    + RestaurantRoleEntry._ID + KEY + ","
                    + RestaurantRoleEntry.COL_ROLE + " TEXT,"
                    + RestaurantRoleEntry.COL_RESTAURANT_ID + " TEXT)",
            "CREATE TABLE " + TableAssignmentEntry.TABLE_NAME + " ("
                    + TableAssignmentEntry._ID + KEY + ","
                    + TableAssignmentEntry.COL_RESTAURANT_ID + " TEXT,"
                    + TableAssignmentEntry.COL_TABLE_ID + " TEXT,"
                    + TableAssignmentEntry.COL_SERVER_ID + " TEXT,"
                    + TableAssignmentEntry.COL_BUSSER_ID + " TEXT,"
                    + TableAssignmentEntry.COL_HOST_ID + " TEXT)",
            "CREATE TABLE " + ChatUserEntry.TABLE_NAME + " ("
                    + ChatUserEntry._ID + KEY + ","
                    + ChatUserEntry.COL_ID + " TEXT,"
                    + ChatUserEntry.COL_DISP_NAME + " TEXT,"
                    + ChatUserEntry.COL_MOBILE + " TEXT,"
                    + ChatUserEntry.COL_STATUS + " TEXT,"
                    + ChatUserEntry.COL_TABLE_ID + " TEXT,"
                    + ChatUserEntry.COL_ORDER_ID + " TEXT,"
                    + ChatUserEntry.COL_GUEST_NO + " INTEGER,"
                    + ChatUserEntry.COL_ROLE + " TEXT)",
            "CREATE TABLE " + MenuItemEntry.TABLE_NAME + " ("
                    + MenuItemEntry._ID + KEY + ","
                    + MenuItemEntry.COL_ID + " TEXT,"
                    + MenuItemEntry.COL_SHORT_NAME + " TEXT,"
                    + MenuItemEntry.COL_LONG_NAME + " TEXT,"
                    + MenuItemEntry.COL_BASE_PRICE + " REAL,"
                    + MenuItemEntry.COL_PHOTO + " TEXT,"
                    + MenuItemEntry.COL_RESTAURANT_ID + " TEXT,"
                    + MenuItemEntry.COL_CATALOG + " TEXT)",
            "CREATE TABLE " + ComponentEntry.TABLE_NAME + " ("
                    + ComponentEntry._ID + KEY + ","
                    + ComponentEntry.COL_NAME + " TEXT,"
                    + ComponentEntry.COL_MANDATORY + " INTEGER,"
                    + ComponentEntry.COL_MENU_ITEM_ID + " TEXT,"
                    + ComponentEntry.COL_MULTI_SELECT + " INTEGER,"
                    + ComponentEntry.COL_MAXIMUM + " INTEGER,"
                    + ComponentEntry.COL_RESTAURANT_ID + " TEXT)",
            "CREATE TABLE " + ChoiceEntry.TABLE_NAME + " ("
                    + ChoiceEntry._ID + KEY + ","
                    + ChoiceEntry.COL_NAME + " TEXT,"
                    + ChoiceEntry.COL_EXTRA_COST + " REAL,"
                    + ChoiceEntry.COL_COMPONENT_NAME + " TEXT,"
                    + ChoiceEntry.COL_MENU_ITEM_ID + " TEXT)",
            "CREATE TABLE " + ReservationEntry.TABLE_NAME + " ("
                    + ReservationEntry._ID + KEY + ","
                    + ReservationEntry.COL_ID + " TEXT,"
                    + ReservationEntry.COL_USER_NAME + " TEXT,"
                    + ReservationEntry.COL_USER_ID + " TEXT,"
                    + ReservationEntry.COL_RESTAURANT_ID + " TEXT,"
                    + ReservationEntry.COL_GUEST_NUMBER + " INTEGER,"
                    + ReservationEntry.COL_DATE + " INTEGER,"
                    + ReservationEntry.COL_CREATE_DATE + " INTEGER,"
                    + ReservationEntry.COL_META_DATA + " TEXT,"
                    + ReservationEntry.COL_IS_RESERVATION + " INTEGER,"
                    + ReservationEntry.COL_LAST_UPDATE_TIME + " INTEGER)",
            "CREATE TABLE " + WaitNowEntry.TABLE_NAME + " ("
                    + WaitNowEntry._ID + KEY + ","
                    + WaitNowEntry.COL_ID + " TEXT,"
                    + WaitNowEntry.COL_TIME + " INTEGER,"
                    + WaitNowEntry.COL_RESTAURANT_ID + " TEXT,"
                    + WaitNowEntry.COL_GUEST_NUMBER + " INTEGER,"
                    + WaitNowEntry.COL_USER_NAME + " TEXT)",
            "CREATE TABLE " + CatalogueEntry.TABLE_NAME + " ("
                    + CatalogueEntry._ID + KEY + ","
                    + CatalogueEntry.COL_NAME + " TEXT,"
                    + CatalogueEntry.COL_RESTAURANT_ID + " TEXT,"
                    + CatalogueEntry.COL_SEQ_NO + " INTEGER,"
                    + CatalogueEntry.COL_ID + " TEXT)",
            "CREATE TABLE " + MenuEntry.TABLE_NAME + " ("
                    + MenuEntry._ID + KEY + ","
                    + MenuEntry.COL_DISP_NAME + " TEXT,"
                    + MenuEntry.COL_RESTAURANT_ID + " TEXT,"
                    + MenuEntry.COL_PHOTO_URI + " TEXT,"
                    + MenuEntry.COL_BASE_PRICE + " REAL,"
                    + MenuEntry.COL_CATEGORY + " TEXT,"
                    + MenuEntry.COL_CATALOG_NAME + " TEXT,"
                    + MenuEntry.COL_SEQUENCE_NUMBER + " INTEGER,"
                    + MenuEntry.COL_ID + " TEXT)",
            "CREATE TABLE " + BillStatusEntry.TABLE_NAME + " ("
                    + BillStatusEntry._ID + KEY + ","
                    + BillStatusEntry.COL_PAYER_ID + " TEXT,"
                    + BillStatusEntry.COL_PAYER_NAME + " TEXT,"
                    + BillStatusEntry.COL_MIN_BLUEDOLLAR_TO_BUY + " REAL,"
                    + BillStatusEntry.COL_IS_ONLINE_PAYMENT + " INTEGER,"
                    + BillStatusEntry.COL_BILL_STATUS + " TEXT,"
                    + BillStatusEntry.COL_LOCK_TIME + " TEXT,"
                    + BillStatusEntry.COL_LOCK_DURATION + " INTEGER,"
                    + BillStatusEntry.COL_ORDER_ID + " TEXT)",
            "CREATE TABLE " + ServiceRequestEntry.TABLE_NAME + " ("
                    + ServiceRequestEntry._ID + KEY + ","
                    + ServiceRequestEntry.COL_ID + " TEXT,"
                    + ServiceRequestEntry.COL_REQUEST_TYPE + " TEXT,"
                    + ServiceRequestEntry.COL_RESTAURANT_ID + " TEXT,"
                    + ServiceRequestEntry.COL_TABLE_ID + " TEXT,"
                    + ServiceRequestEntry.COL_TABLE_NAME + " TEXT,"
                    + ServiceRequestEntry.COL_ORDER_ID + " TEXT,"
                    + ServiceRequestEntry.COL_USER_ID + " TEXT,"
                    + ServiceRequestEntry.COL_USER_NAME + " TEXT,"
                    + ServiceRequestEntry.COL_TIME + " INTEGER,"
                    + ServiceRequestEntry.COL_STATUS + " INTEGER,"
                    + ServiceRequestEntry.COL_META_DATA + " TEXT,"
                    + ServiceRequestEntry.COL_PARAMETERS + " TEXT)"
    };

    /**
     * The one helper for the process; SQLiteOpenHelper caches the database it opens, so every
     * caller going through getInstance shares that single connection instead of opening the file
     * again.
     */
    private static FDDbHelper instance;

    /**
     * Synchronized so two threads reaching the first call together cannot both construct a helper
     * and leave two connections to one file. The context is only read on that first call, so it
     * must be non-null then. Every later call ignores its argument, even null, and returns the
     * helper bound to the first caller's application.
     */
    public static synchronized FDDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context lives as long as the process, so keeping it in a static
            // field does not hold a destroyed activity in memory, as passing an activity straight
            // through would.
            instance = new FDDbHelper(context.getApplicationContext());
        }
        // Every call after the first returns this same object, so closing the helper closes the
        // database for all of its callers at once.
        return instance;
    }

    /**
     * Private so no second helper can be built that bypasses getInstance.
     */
    private FDDbHelper(Context context) {
        // The constructor does not touch the file; it is created or opened lazily on the first
        // getReadableDatabase or getWritableDatabase call, and the null factory selects
        // SQLiteDatabase's default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only for a file with no stored version, inside a transaction it
     * opens, and writes the version and commits only after this method returns. If any statement
     * throws, the tables created so far are rolled back and the next open runs onCreate from the
     * start.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Executes the nineteen statements in array order; since no table refers to another, the
        // order does not affect success. None uses IF NOT EXISTS, so running this loop against a
        // database that already holds these tables fails on the first statement with a
        // table-exists error.
        for (String sql : CREATE_TABLES) {
            // execSQL runs one statement that returns no rows. The declared types are SQLite
            // affinities, not strict types, so a TEXT column still accepts a number and stores it
            // as text.
            db.execSQL(sql);
        }
    }

    /**
     * Only version 1 exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
