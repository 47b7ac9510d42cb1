/*
 * Checks the login screen without a backend: the launcher must land on LoginActivity, and a login
 * with only the account typed is refused by a toast while the screen stays open.
 */
package velbeto.fandine.ui;

import velbeto.fandine.AppHost;
import velbeto.fandine.R;
import velbeto.fandine.ui.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherOpensTheLoginScreen() {
        AppHost host = new AppHost();
        assertTrue(host.startLauncher() instanceof LoginActivity);
        assertTrue(host.screen().contains("#tv_login"));
    }

    @Test
    public void emptyAccountOrPasswordIsRefused() {
        AppHost host = new AppHost();
        host.startLauncher();
        // Only the account is filled, so the empty password alone must trigger the refusal.
        host.type("et_account", "13800000001");
        host.click("tv_login");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.input_account_or_password),
                ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof LoginActivity);
    }
}
