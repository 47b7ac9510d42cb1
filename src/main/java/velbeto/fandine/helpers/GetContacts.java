/*
 * Loads the device's contacts through the given fragment's support LoaderManager and hands each
 * row's email address or phone number to a ContactInterface callback. setChoice picks the mode:
 * "email" queries email rows with a non-empty address, and any other value queries phone rows of
 * contacts that have a number. initLoader or restartLoader starts the query. When the cursor
 * arrives, onLoadFinished walks each row and calls the callback once per row with a one-element
 * list. Both choice and contacter must be set first, since they are dereferenced without a null
 * check.
 */
package velbeto.fandine.helpers;

import velbeto.fandine.utils.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
@SuppressLint("InlinedApi")
public class GetContacts implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "ContactsListFragment";
    Activity activity;
    ContactInterface contacter;
    private Fragment fragment;
    private LoaderManager manager;
    private String EMAIL = "email";
    private String TEXT = "text";
    private String choice;

    /**
     * Takes the loader manager from the fragment, so loads follow that fragment's lifecycle.
     */
    public GetContacts(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        manager = fragment.getLoaderManager();
    }

    public void setContacter(ContactInterface contacter) {
        this.contacter = contacter;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    /**
     * Reuses an existing loader with QUERY_ID if one is present, so a changed choice takes effect
     * only through restartLoader, which discards that loader and queries again.
     */
    public void initLoader() {
        manager.initLoader(ContactsQuery.QUERY_ID, null, this);

    }

    public void restartLoader() {
        manager.restartLoader(ContactsQuery.QUERY_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        // Any other id only logs an error and gets null back.
        if (id == ContactsQuery.QUERY_ID) {
            if (choice.equals(EMAIL)) {
                Uri baseUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
                // Drops email rows whose address is the empty string.
                String select = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";

                Uri contactUrl = baseUri;

                cursorLoader = new CursorLoader(activity, contactUrl, ContactsQuery.PROJECTION, select,
                        null, ContactsQuery.SORT_ORDER);
            } else {
                Uri baseUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                // HAS_PHONE_NUMBER is compared to the text '1'.
                String select = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'";

                Uri contactUrl = baseUri;

                cursorLoader = new CursorLoader(activity, contactUrl, ContactsQuery.PROJECTION, select,
                        null, ContactsQuery.SORT_ORDER);
            }
        } else {
            Log.e(TAG, "onCreateLoader - incorrect ID provided (" + id + ")");
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Iterates from the first row, so a reused cursor is read again in full.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));

            ArrayList<String> list = new ArrayList<String>();
            if (choice.equals(EMAIL)) {
                // Reads column 5 of PROJECTION, Email.DATA.
                String email = cursor.getString(ContactsQuery.EMAIL);
                list.add(email);
            } else {
                // Removes dashes, parentheses and spaces; for example, "(555) 123-4567" becomes
                // "5551234567". A leading + and any other characters are kept.
                String number = cursor.getString(ContactsQuery.NO)
                        .replaceAll("\\-", "").replaceAll("\\(", "")
                        .replaceAll("\\)", "").replaceAll(" ", "");
                list.add(number);
            }
            contacter.callback(list);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * The column indexes below must follow PROJECTION's order: ID 0 through NO 6 match its seven
     * entries, so inserting a column shifts every later index.
     */
    public interface ContactsQuery {

        /**
         * When Utils.hasHoneycomb() is true, rows sort by the primary sort key; otherwise they
         * sort by display name.
         */
        @SuppressLint("InlinedApi")
        final static String SORT_ORDER =
                Utils.hasHoneycomb() ? ContactsContract.Contacts.SORT_KEY_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME;
        /**
         * The fourth entry falls back to _ID when Utils.hasHoneycomb() is false, which keeps the
         * column count at seven. Email.DATA and Phone.NUMBER both name the data1 column, so
         * indexes 5 and 6 read the same value.
         */
        @SuppressLint("InlinedApi")
        final static String[] PROJECTION = {
                ContactsContract.Contacts._ID,
                ContactsContract.Data.LOOKUP_KEY,
                Utils.hasHoneycomb() ? ContactsContract.Data.DISPLAY_NAME
                        : ContactsContract.Contacts.DISPLAY_NAME,
                Utils.hasHoneycomb() ? ContactsContract.Data.PHOTO_THUMBNAIL_URI
                        : ContactsContract.Contacts._ID,
                SORT_ORDER,
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        @SuppressLint("InlinedApi")
        final static String SELECTION =
                (Utils.hasHoneycomb() ? ContactsContract.Contacts.DISPLAY_NAME : ContactsContract.Contacts.DISPLAY_NAME)
                        + "<>''" + " AND " + ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1";
        final static int QUERY_ID = 1;
        final static Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        final static Uri FILTER_URI = ContactsContract.Contacts.CONTENT_FILTER_URI;
        final static int ID = 0;
        final static int LOOKUP_KEY = 1;
        final static int DISPLAY_NAME = 2;
        final static int PHOTO_THUMBNAIL_DATA = 3;
        final static int SORT_KEY = 4;
        final static int EMAIL = 5;
        final static int NO = 6;
    }
}
