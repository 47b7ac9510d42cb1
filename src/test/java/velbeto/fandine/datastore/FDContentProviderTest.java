/*
 * Exercises the app's content provider through the application's ContentResolver under
 * Robolectric. Rows go in through a helper that builds ContentValues from alternating column and
 * value arguments. The tests then query them back to check two things: the open-order count that
 * the rtable query adds, and that a second insert with an existing id replaces the row.
 */
package velbeto.fandine.datastore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FDContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Arguments alternate column name and value, and each value is stored as its String.valueOf
     * text; an odd count throws at pairs[i + 1]. A null Uri from insert fails the test.
     */
    private void insert(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        assertTrue(resolver.insert(FDDataContracts.getContentUri(table), v) != null);
    }

    @Test
    public void tablesComeBackWithTheirOpenOrderCount() {
        insert("rtable", "id", "t1", "name", "A1", "restaurantId", "r1");
        insert("rtable", "id", "t2", "name", "A2", "restaurantId", "r1");
        // t1 gets three orders, two ACTIVE and one CLOSED, so its ordersNo must be 2; t2 gets
        // none.
        insert("corder", "id", "o1", "tableId", "t1", "status", "ACTIVE");
        insert("corder", "id", "o2", "tableId", "t1", "status", "CLOSED");
        insert("corder", "id", "o3", "tableId", "t1", "status", "ACTIVE");

        // Sorting by name puts A1 (t1) first and A2 (t2) second.
        Cursor c = resolver.query(FDDataContracts.getContentUri("rtable"), new String[]{"id", "name", "ordersNo"},
                null, null, "name");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("A1", c.getString(1));
        assertEquals(2, c.getInt(2));
        c.moveToNext();
        // A table without orders gets NULL in ordersNo rather than 0.
        assertTrue(c.isNull(2));
        c.close();
    }

    @Test
    public void aRowWithAKnownIdIsUpdatedInPlace() {
        insert("restaurant", "id", "r1", "name", "Old name");
        // Same id r1 as the line above, so the count stays 1 and only the name changes.
        insert("restaurant", "id", "r1", "name", "New name");

        Cursor c = resolver.query(FDDataContracts.getContentUri("restaurant"), new String[]{"name"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("New name", c.getString(0));
        c.close();
    }
}
