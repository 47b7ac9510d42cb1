/*
 * Runs the login flows against the test backend from Backend: right and wrong password, automatic
 * login on the next start, password reset, choosing a restaurant, and logout. Stored session
 * values are read through ConfigureSharedPreference, while AuthService holds the logged-in user
 * and restaurant. A new AppHost stands for the next start of the app, with the stored preferences
 * still in place. Because screens change asynchronously, the on helper polls the current activity
 * instead of asserting at once.
 */
package velbeto.fandine.ui;

import velbeto.fandine.AppHost;
import velbeto.fandine.Backend;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.sharedpreferences.ConfigureSharedPreference;
import velbeto.fandine.ui.activities.ChangeRestaurantsActivity;
import velbeto.fandine.ui.activities.LoginActivity;
import velbeto.fandine.ui.activities.MainActivity;
import velbeto.fandine.ui.activities.NewPasswordActivity;
import velbeto.fandine.ui.activities.SettingsActivity;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends Backend {

    /**
     * Returns whether the current activity becomes an instance of screen within 5 seconds; it does
     * not fail by itself, so callers wrap it in assertTrue.
     */
    private boolean on(final Class<?> screen) {
        return host.waitFor(new AppHost.Check() {
            @Override
            public boolean holds() {
                return screen.isInstance(host.current());
            }
        }, 5000);
    }

    /**
     * Fills both fields and taps login without waiting; callers settle or poll afterwards.
     */
    private void logInAs(String account, String password) {
        host.type("et_account", account);
        host.type("et_password", password);
        host.click("tv_login");
    }

    @Test
    public void rightPasswordOpensTheMainScreenWithTheUsersRestaurant() {
        logIn();
        assertTrue(host.current() instanceof MainActivity);
        // A nonempty refresh token shows that the session was stored.
        assertFalse(new ConfigureSharedPreference().read("prefs_refresh", "").isEmpty());
        assertEquals("r1", AuthService.getInstance().getCurrentRestaurant().get_id());
        assertTrue(host.screen().contains("#tv_restaurant \"Golden Dragon\""));
    }

    @Test
    public void wrongPasswordShowsTheServersHint() {
        host.startLauncher();
        logInAs("13800000001", "wrong");
        host.settle(1000);
        assertTrue(host.current() instanceof LoginActivity);
        assertEquals("Wrong mobile number or password", ShadowToast.getTextOfLatestToast());
        // A failed login must leave no refresh token behind.
        assertEquals("", new ConfigureSharedPreference().read("prefs_refresh", ""));
    }

    @Test
    public void theNextStartLogsInAgainWithTheStoredAccount() {
        logIn();
        String firstToken = new ConfigureSharedPreference().read("prefs_token", "");

        // A new host starts the app again; the stored account logs in by itself and must yield a
        // token different from the first.
        host = new AppHost();
        host.startLauncher();
        assertTrue(on(MainActivity.class));
        // The user is loaded after MainActivity appears, so this waits for it; the result is not
        // asserted, and getUser().getId() below throws if it stays null.
        host.waitFor(new AppHost.Check() {
            @Override
            public boolean holds() {
                return AuthService.getInstance().getUser() != null;
            }
        }, 5000);
        assertNotEquals(firstToken, new ConfigureSharedPreference().read("prefs_token", ""));
        assertEquals("u1", AuthService.getInstance().getUser().getId());
    }

    @Test
    public void aResetPasswordLetsTheUserInWithTheNewOne() {
        host.startLauncher();
        // Forgot password asks for the mobile number; the button id btnSendCode first sends the
        // code and then, on the next screen, submits the new password.
        host.click("tv_forgetpwd");
        host.type("edtSignInMobile", "13800000001");
        host.click("btnSendCode");
        assertTrue(on(NewPasswordActivity.class));
        assertTrue(host.screen().contains("13800000001"));

        // The server records the code it sent, keyed by the number with the 86 prefix.
        host.type("edtVerificationCode", server.lastCode("8613800000001"));
        host.type("edtPassword", "newsecret");
        host.click("btnSendCode");
        assertTrue(on(LoginActivity.class));

        logInAs("13800000001", "newsecret");
        assertTrue(on(MainActivity.class));
    }

    @Test
    public void aUserWithoutARestaurantChoosesOne() {
        host.startLauncher();
        // This account has no current restaurant, so both the login and the next start lead to the
        // restaurant chooser.
        logInAs("13800000002", "fandine2");
        assertTrue(on(ChangeRestaurantsActivity.class));
        host = new AppHost(); // the next start, still without a restaurant
        host.startLauncher();
        assertTrue(on(ChangeRestaurantsActivity.class));

        // The search field filters the list: the first search finds no rows, and the second finds
        // the restaurant picked next.
        host.type("et_content", "Golden");
        assertTrue(host.screen().contains("No restaurants"));
        host.type("et_content", "Green");
        assertFalse(host.screen().contains("No restaurants"));
        host.tap("Green Market");
        host.tap("Confirm");
        host.settle(1000);
        // Confirming stores the choice on the user, after which the main screen shows that
        // restaurant.
        assertEquals("r2", AuthService.getInstance().getUser().getCurrent_restaurant_id());
        assertTrue(on(MainActivity.class));
        assertTrue(host.screen().contains("#tv_restaurant \"Green Market\""));
    }

    @Test
    public void theNextStartOfAUserWithoutRestaurantsSaysSoAndLogsOut() {
        host.startLauncher();
        // This account has no restaurants; the first login still reaches MainActivity, and only
        // the next start shows a dialog whose positive button logs out.
        logInAs("13800000003", "fandine3");
        assertTrue(on(MainActivity.class));
        host = new AppHost();
        host.startLauncher();
        host.settle(2000);
        assertTrue(host.current() instanceof MainActivity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(on(LoginActivity.class));
    }

    @Test
    public void logoutEndsTheSessionOnTheServerToo() {
        logIn();
        String token = new ConfigureSharedPreference().read("prefs_token", "");
        host.click("ll_settings");
        assertTrue(on(SettingsActivity.class));
        host.click("btn_logout");
        assertTrue(on(LoginActivity.class));
        // Logout clears the stored refresh token and makes the old token invalid on the server;
        // the settle lets the logout request finish.
        host.settle(500);
        assertEquals("", new ConfigureSharedPreference().read("prefs_refresh", ""));
        assertFalse(server.tokenValid(token));
    }
}
