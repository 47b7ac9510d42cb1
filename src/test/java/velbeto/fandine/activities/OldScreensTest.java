package velbeto.fandine.activities;

import velbeto.fandine.AppHost;
import velbeto.fandine.activities.auth.AuthActivity;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends OldBackend {

    /** Splash, then the login screen; the user's restaurants come into the store and the picker shows them. */
    @Test
    public void splashLogInShowsTheUsersRestaurants() {
        host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue(host.waitFor(() -> host.current() instanceof AuthActivity, 5000));
        host.type("fragment_login_email", "13800000001");
        host.type("fragment_login_pass", "fandine1");
        host.click("fragment_login_textview_login");
        assertTrue(host.waitFor(() -> host.current() instanceof RestaurantsActivity && host.screen().contains("Green Market"), 8000));
        System.out.println(host.screen());
        assertTrue(host.screen().contains("Golden Dragon"));
    }
}
