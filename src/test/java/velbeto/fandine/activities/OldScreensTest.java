package velbeto.fandine.activities;

import velbeto.fandine.R;
import velbeto.fandine.activities.auth.AuthActivity;
import velbeto.fandine.activities.auth.SignUpActivity;
import velbeto.fandine.datastore.DatastoreHelper;
import velbeto.fandine.datastore.FDDataContracts;
import velbeto.fandine.network.ConstantsNetwork;
import velbeto.fandine.services.AuthService;
import velbeto.fandine.services.MyOrderHelper;
import velbeto.fandine.services.checkin.CheckInService;
import velbeto.fandine.network.ChatService;
import velbeto.fandine.ui.activities.MainActivity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends OldBackend {

    /** Splash, then the login screen; the user's restaurants come into the store and the picker shows them; login is done. */
    @Test
    public void splashLogInShowsTheUsersRestaurants() {
        logInOld();
        assertTrue(host.current() instanceof RestaurantsActivity);
        assertTrue(host.screen().contains("Golden Dragon"));
        // Back on the restaurant picker closes it, and the assertion expects no activity left
        // showing.
        host.back();
        assertNull(host.current());
    }

    /** Back on the login screen leaves it, rather than emptying it. */
    @Test
    public void backOnTheLoginScreenLeavesIt() {
        host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // waitFor reports whether the condition held before the time ran out, so wrapping it in
        // assertTrue turns a timeout into a test failure.
        assertTrue(host.waitFor(() -> host.current() instanceof AuthActivity, 5000));
        host.back();
        assertNull(host.current());
    }

    /** Checking in as host joins the restaurant's chat room and opens the main screen; a guest's request is stored, a text from a served table for that table. */
    @Test
    public void checkInJoinsTheChatAndStoresGuestRequests() {
        logInOld();
        checkIn();
        assertTrue(ChatService.getInstance().isCheckedIn());
        assertEquals(Collections.singletonList("u1"), old.checkedIn("r1"));
        assertTrue(host.current() instanceof MainActivity);

        // The guest's request names no table and no order (the last two arguments are null).
        old.guestSays("r1", "g7", "Zhang Wei", "NOTIFY_C_WATER_TABLENO:A1", null, null);
        // Exactly one row is expected: requests counts the serviceRequest rows of a given type.
        assertTrue(host.waitFor(() -> requests("NOTIFY_C_WATER_TABLENO") == 1, 5000));

        // Marks t2 as served by u1 in the app's own store, so that the next text comes from a
        // table this host serves.
        ContentValues served = new ContentValues();
        served.put("tableId", "t2");
        served.put("serverId", "u1");
        RuntimeEnvironment.getApplication().getContentResolver().insert(FDDataContracts.getContentUri("tableAssignment"), served);
        old.guestSays("r1", "g7", "Zhang Wei", "Hello", "t2", null);
        assertTrue(host.waitFor(() -> requests("text") == 1, 5000));
        // The text is kept with type "text" and carries the table id it came from.
        assertEquals("t2", DatastoreHelper.getInstance().simpleQueryForString("serviceRequest", "tableId", "type=?", new String[]{"text"}));
    }

    /** A table's bar code checks in at that table, then its restaurant comes: CheckInService's calls on the stand-in. */
    @Test
    public void tableBarCodeChecksInAtTheTableThenItsRestaurant() {
        logInOld();
        MyOrderHelper order = MyOrderHelper.getInstance();
        // The code names restaurant r1 and table t2. MyOrderHelper hands the work to
        // CheckInService, which Robolectric does not run by itself. The poll therefore takes each
        // started intent off the shadow application and runs it on a built IntentService, until
        // the restaurant and its tables have arrived.
        order.checkIn("FD-TABLE-r1-t2", null);
        assertTrue(host.waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) {
                Robolectric.buildIntentService(CheckInService.class, started).create().handleIntent();
            }
            return order.getOrderRestaurant() != null && order.getOrderRestaurant().getTables() != null;
        }, 8000));
        // In the seed, table t2 is numbered A2.
        assertEquals("A2", order.getTable().getTableNo());
        assertEquals("Golden Dragon", order.getOrderRestaurant().getName());
    }

    /** Forgot password: a code to the phone, a new password with it, then logged in with the new password. */
    @Test
    public void resetPasswordWithTheTextedCodeLogsIn() {
        host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue(host.waitFor(() -> host.current() instanceof AuthActivity, 5000));
        // The reset and new-password dialogs are support DialogFragments, found below by their
        // tags "reset" and "newPassword".
        host.click("fragment_login_textview_forgot_password");
        ((EditText) dialogView("reset", R.id.reset_phone)).setText("13800000001");
        dialogView("reset", R.id.submit).performClick();
        assertTrue(host.waitFor(() -> dialog("newPassword") != null, 5000));
        ((EditText) dialogView("newPassword", R.id.verificationCode)).setText(server.lastCode("8613800000001"));
        ((EditText) dialogView("newPassword", R.id.password)).setText("newpass9");
        ((EditText) dialogView("newPassword", R.id.retypePassword)).setText("newpass9");
        dialogView("newPassword", R.id.fragment_create_password_textview_submit).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof RestaurantsActivity, 8000));
        assertEquals("u1", AuthService.getInstance().getUser().getId());
    }

    /** Sign-up by phone: a code texted to the number, typed into the dialog, makes the account and logs it in. */
    @Test
    public void signUpWithTheTextedCodeLogsTheNewUserIn() {
        signUp(false, "13900000099");
        assertTrue(host.waitFor(() -> old.signUpCode("8613900000099") != null, 5000));
        // The code dialog is the latest AlertDialog the app has shown.
        AlertDialog codeDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) codeDialog.findViewById(R.id.verification_code_edit)).setText(old.signUpCode("8613900000099"));
        codeDialog.findViewById(R.id.code_submit).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        assertEquals("Zhou Min", AuthService.getInstance().getUser().getDispName());
    }

    /** Sign-up by email needs no code; the account has the email as typed, without the phone's country code. */
    @Test
    public void signUpByEmailKeepsTheEmailAsTyped() {
        // The email goes into the same field as a phone number would; only the switch to email
        // mode changes how it is read.
        signUp(true, "zhou@example.com");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        assertEquals("zhou@example.com", AuthService.getInstance().getUser().getEmail());
    }

    /**
     * Fills and submits the sign-up form; callers wait for the outcome. With byEmail set, the
     * email switch is clicked before typing, and the value still goes into fragment_signup_phone.
     */
    private void signUp(boolean byEmail, String phoneOrEmail) {
        host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue(host.waitFor(() -> host.current() instanceof AuthActivity, 5000));
        host.click("fragment_login_textview_sign_up");
        assertTrue(host.current() instanceof SignUpActivity);
        if (byEmail) {
            host.click("invite_use_email_instead");
        }
        host.type("fragment_signup_phone", phoneOrEmail);
        host.type("fragment_signup_name", "Zhou Min");
        host.type("fragment_signup_pass", "secret77");
        host.type("fragment_signup_pass_re", "secret77");
        host.click("fragment_signup_textview_submit");
    }

    /**
     * Returns null while no fragment with that tag is attached. Throws ClassCastException if the
     * current activity is not an AppCompatActivity.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) ((AppCompatActivity) host.current()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Only for a dialog that is already shown; otherwise dialog(tag) is null and this throws
     * NullPointerException.
     */
    private View dialogView(String tag, int id) {
        return dialog(tag).getDialog().findViewById(id);
    }

    /** A QR code shown full screen; a tap closes it. */
    @Test
    public void qrShowsTheCodeAndATapClosesIt() {
        host.open(new Intent(RuntimeEnvironment.getApplication(), QRActivity.class).putExtra(QRActivity.ARG_QRCODE, "FD-WANG-8K2M"));
        assertNotNull(((ImageView) host.view("image")).getDrawable());
        // An ACTION_UP at (0, 0), with zero down and event times, is sent straight to the
        // activity's onTouchEvent; settling lets the activity finish.
        host.current().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        host.settle(100);
        assertNull(host.current());
    }

    /** Choosing another server logs the user out and opens the login screen; the next login goes there. */
    @Test
    public void choosingAServerLogsOutToTheLoginScreen() {
        logInOld();
        host.open(new Intent(RuntimeEnvironment.getApplication(), ServerSettingsActivity.class));
        String key = RuntimeEnvironment.getApplication().getString(R.string.key_server_url);
        // The server setting lives in a framework PreferenceFragment, found through
        // getFragmentManager rather than the support manager.
        PreferenceFragment settings = (PreferenceFragment) host.current().getFragmentManager().findFragmentById(android.R.id.content);
        Preference server = settings.findPreference(key);
        // The change listener is called directly, as the preference would call it when a new value
        // is chosen.
        server.getOnPreferenceChangeListener().onPreferenceChange(server, "http://localhost:8080");
        host.settle(300);
        assertTrue(host.current() instanceof AuthActivity);
        assertFalse(AuthService.isUserLoggedIn());
        assertEquals("localhost:8080", ConstantsNetwork.getBaseUrl());
    }

    /**
     * Counts the app's serviceRequest rows of the given type through its content provider. The
     * cursor is closed on every call because waitFor calls this repeatedly.
     */
    private static int requests(String type) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(FDDataContracts.getContentUri("serviceRequest"),
                null, "type=?", new String[]{type}, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
