package velbeto.fandine.ui;

import velbeto.fandine.Backend;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.sharedpreferences.ConfigureSharedPreference;
import velbeto.fandine.ui.activities.LoginActivity;
import velbeto.fandine.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends Backend {

    @Test
    public void rightPasswordOpensTheMainScreenWithTheUsersRestaurant() {
        logIn();
        assertTrue(host.current() instanceof MainActivity);
        assertFalse(new ConfigureSharedPreference().read("prefs_refresh", "").isEmpty());
        assertEquals("r1", AuthService.getInstance().getCurrentRestaurant().get_id());
    }
}
