package velbeto.fandine.activities;

import velbeto.fandine.datastore.FDDataContracts;
import velbeto.fandine.network.ChatService;
import velbeto.fandine.ui.activities.MainActivity;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends OldBackend {

    /** Splash, then the login screen; the user's restaurants come into the store and the picker shows them; login is done. */
    @Test
    public void splashLogInShowsTheUsersRestaurants() {
        logInOld();
        assertTrue(host.current() instanceof RestaurantsActivity);
        assertTrue(host.screen().contains("Golden Dragon"));
        host.back();
        assertNull(host.current());
    }

    /** Checking in as host joins the restaurant's chat room and opens the main screen; a guest's request is stored. */
    @Test
    public void checkInJoinsTheChatAndStoresGuestRequests() {
        logInOld();
        checkIn();
        assertTrue(ChatService.getInstance().isCheckedIn());
        assertEquals(Collections.singletonList("u1"), old.checkedIn("r1"));
        assertTrue(host.current() instanceof MainActivity);

        old.guestSays("r1", "g7", "Zhang Wei", "NOTIFY_C_WATER_TABLENO:A1", null, null);
        assertTrue(host.waitFor(() -> requests("NOTIFY_C_WATER_TABLENO") == 1, 5000));
    }

    private static int requests(String type) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(FDDataContracts.getContentUri("serviceRequest"),
                null, "type=?", new String[]{type}, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
