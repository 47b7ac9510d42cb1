/*
 * Content provider mapping URIs under the authority "com.fandine.server.provider" to SQLite tables
 * opened through FDDbHelper. Each MatcherInfo path is registered with its ordinal as match code,
 * so a match indexes straight back into MatcherInfo.values(). Queries on tables, table assignments
 * and menu items run over joined tables, while other matched paths and all inserts, updates and
 * deletes use the first path segment as the table name. Insert acts as an upsert keyed on the "id"
 * column, and writes that change rows notify observers of the URI, against which query registers
 * its cursors.
 */
package velbeto.fandine.datastore;

import velbeto.fandine.utils.LangUtils;
import velbeto.fandine.utils.Logger;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class FDContentProvider extends ContentProvider {

    /**
     * Each constant's ordinal is its match code, so the constant order and the values() lookup
     * must agree; MENU_CATALOG's path has two segments, but the default branches read only the
     * first, "menuItem".
     */
    enum MatcherInfo {
        RESTAURANTS("restaurant"),
        RESTAURANT_ROLE("restaurantRole"),
        WAIT_NOW("waiting"),
        RESERVATION("reservation"),
        ORDERS("corder"),
        ORDER_ITEMS("orderItem"),
        CHILD_ORDER_ITEMS("childOrderItem"),
        CHATUSERS("chatUser"),
        SERVICE_REQUESTS("serviceRequest"),
        TABLE_ASSIGNMENTS("tableAssignment"),
        TABLES("rtable"),
        ORDER_CUSTOMER("orderCustomer"),
        COMPONENT("component"),
        CHOICE("choice"),
        MENU("menuItem"),
        MENU_CATALOG("menuItem/catalog");


        private final String mPath;

        MatcherInfo(String path) {
            mPath = path;
        }

        public String getPath() {
            return mPath;
        }

    }

    public static final String TAG = FDContentProvider.class.getSimpleName();

    UriMatcher mUriMatcher;
    /**
     * Opened writable in onCreate and replaced on each query and insert; delete and update use
     * whichever database is held at that moment.
     */
    SQLiteDatabase mDb;


    @Override
    public boolean onCreate() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        for (MatcherInfo mi : MatcherInfo.values()) {
            if (!TextUtils.isEmpty(mi.getPath())) {
                mUriMatcher.addURI("com.fandine.server.provider", mi.getPath(), mi.ordinal());
            }
        }
        mDb = FDDbHelper.getInstance(getContext()).getWritableDatabase();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        // A URI that matches no registered path is only logged, and the method returns a null
        // cursor.
        int index = mUriMatcher.match(uri);
        if (index == UriMatcher.NO_MATCH) {
            Logger.debug(TAG, "Illegal URI " + uri);
        } else {

            MatcherInfo matcherInfo = MatcherInfo.values()[index];
            StringBuilder selectionSb = new StringBuilder();
            mDb = FDDbHelper.getInstance(getContext()).getReadableDatabase();

            switch (matcherInfo) {
                case RESTAURANTS:
                    cursor = mDb.query("restaurant", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    Logger.debug(TAG, "query result " + cursor.getCount() + " uri " + uri);
                    break;
                case TABLES:
                    cursor = queryTables(uri, projection, selection, selectionArgs, sortOrder);
                    break;

                case TABLE_ASSIGNMENTS:
                    cursor = queryTableAssignments(uri, projection, selection, selectionArgs, sortOrder);
                    break;

                case MENU:
                    cursor = queryMenus(uri, projection, selection, selectionArgs, sortOrder);
                    break;

                case MENU_CATALOG:
                    // Groups menuItem rows by the catalog column, giving one row per catalog.
                    cursor = mDb.query("menuItem",
                            projection, selection, selectionArgs, "catalog", null, sortOrder);
                    break;

                default:
                    String tableName = uri.getPathSegments().get(0);
                    cursor = mDb.query(tableName, projection, selection,
                            selectionArgs, null, null, sortOrder);

                    break;
            }

            if (cursor != null) {
                Logger.debug(TAG, "query result " + cursor.getCount() + " uri " + uri);
                // Tying the cursor to this URI lets notifyChange from the write methods below
                // reach observers of it.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports a null MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri = null;
        int index = mUriMatcher.match(uri);
        if (index == UriMatcher.NO_MATCH) {
            Logger.debug(TAG, "Illegal URI " + uri);
        } else {
            MatcherInfo matcherInfo = MatcherInfo.values()[index];
            StringBuilder selectionSb = new StringBuilder();
            mDb = FDDbHelper.getInstance(getContext()).getWritableDatabase();

            switch (matcherInfo) {
                default:
                    int ordinal = matcherInfo.ordinal();
                    long id = -1;
                    String table = uri.getPathSegments().get(0);
                    // Rows carrying an "id" are updated in place if one with that id already exists
                    if (values.containsKey("id")) {
                        Cursor cursor = mDb.query(table, new String[]{"_id"}, "id=?",
                                new String[]{values.getAsString("id")}, null, null, null);
                        // An existing row is updated through its _id, which becomes the returned
                        // id; otherwise SQLiteDatabase.insert returns the new row id, or -1 on
                        // failure.
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            id = cursor.getLong(0);
                            mDb.update(table, values, "_id=" + id, null);
                        } else {
                            id = mDb.insert(table, null, values);
                        }
                        cursor.close();
                    } else {
                        id = mDb.insert(table, null, values);
                    }
                    // Only a positive row id counts as success, giving e.g. .../corder/42; on
                    // failure nothing is notified and null is returned.
                    if (id > 0) {
                        Logger.debug(TAG, "notify inserted id " + id + " " + uri);
                        getContext().getContentResolver().notifyChange(uri, null);
                        resultUri = ContentUris.withAppendedId(uri, id);
                    } else {
                        Log.e(TAG, "notify failed " + uri + " " + values);
                    }
                    break;
            }
        }
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The table comes straight from the first path segment without URI matching, and observers
        // are notified only when at least one row was deleted.
        String table = uri.getPathSegments().get(0);
        int count = mDb.delete(table, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        Logger.debug(TAG, "delete uri " + uri +  " count " + count);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Like delete, the table is the first path segment, and notification happens only when the
        // count is positive.
        String table = uri.getPathSegments().get(0);
        int count = mDb.update(table, values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        Logger.debug(TAG, "update uri " + uri + " selection " + selection + " count " + count);
        return count;
    }


    /**
     * Requested columns pass through TableEntry.PROJECTION_MAP, which SQLiteQueryBuilder uses to
     * rename them and to reject names it lacks; selectionArgs bind to the placeholders in
     * selection at rawQuery.
     */
    Cursor queryTables(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Tables joined with their count of not yet closed orders and their assignment
        String tables = "rtable left join (select tableId,count(*) as ordersNo from corder  where status<>'CLOSED' "
                + " group by tableId) orders on rtable.id=orders.tableId"
                + " left join tableAssignment on tableAssignment.tableId=rtable.id";
        // Because of the left join, ordersNo comes back null rather than 0 for a table with no
        // open orders.
        builder.setTables(tables);
        Map<String, String> tableProjectMap = LangUtils.fromArray(FDDataContracts.TableEntry.PROJECTION_MAP);
        builder.setProjectionMap(tableProjectMap);
        String query = builder.buildQuery(projection, selection, null, null, sortOrder, null);
        Cursor cursor = mDb.rawQuery(query, selectionArgs);
        return cursor;
    }

    /**
     * One row per table joined through its assignment; unassigned tables or roles give null user
     * columns, and columns are mapped by TableAssignmentEntry.PROJECTIONS.
     */
    Cursor queryTableAssignments(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Server, busser and host are all joined from chatUser under their own aliases
        String tables = "rtable left join tableAssignment on rtable.id=tableAssignment.tableId"
                + " left join chatUser server on server.id=tableAssignment.serverId"
                + " left join chatUser busser on busser.id=tableAssignment.busserId"
                + " left join chatUser host on host.id=tableAssignment.hostId";

        builder.setTables(tables);
        Map<String, String> tableProjectMap = LangUtils.fromArray(FDDataContracts.TableAssignmentEntry.PROJECTIONS);
        builder.setProjectionMap(tableProjectMap);
        String query = builder.buildQuery(projection, selection, null, null, sortOrder, null);
        Cursor cursor = mDb.rawQuery(query, selectionArgs);
        return cursor;
    }

    /**
     * Adds componentCount per menu item, null for items without components; with no projection
     * map, projection names are passed to SQL as given.
     */
    Cursor queryMenus(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String tables = "menuItem left join (select count(*) as componentCount,menuItemId from component"
                + " group by menuItemId) component on component.menuItemId=menuItem.id";

        builder.setTables(tables);
        String query = builder.buildQuery(projection, selection, null, null, sortOrder, null);
        Cursor cursor = mDb.rawQuery(query, selectionArgs);
        return cursor;

    }

    /**
     * Pairs each component with the choices sharing its menu item id and component name; a
     * component without choices yields one row whose choice columns are null.
     */
    Cursor queryComponents(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String tables = "component left join choice on component.menuItemId=choice.menuItemId"
                + " and component.name=choice.componentName";
        builder.setTables(tables);
        String query = builder.buildQuery(projection, selection, null, null, sortOrder, null);
        Cursor cursor = mDb.rawQuery(query, selectionArgs);
        return cursor;

    }


}
