/*
 * Tests the More tab of MainActivity and the settings screens it leads to. It covers the user's
 * name, restaurant and round avatar, switching restaurants, the invitation QR code, the version
 * label, the links to other settings, and the sound switches. Each test starts with openMore,
 * which logs in and selects the fifth tab, and reads views by resource name through find and text.
 * NATIVE graphics mode makes bitmaps really drawn. That lets the test read the avatar's pixels and
 * decode the QR image with ZXing.
 */
package velbeto.fandine.ui;

import velbeto.fandine.Backend;
import velbeto.fandine.fragments.MoreFragment;
import velbeto.fandine.sharedpreferences.ConfigureSharedPreference;
import velbeto.fandine.ui.activities.ChangeRestaurantsActivity;
import velbeto.fandine.ui.activities.MainActivity;
import velbeto.fandine.ui.activities.PrinterSettingActivity;
import velbeto.fandine.ui.activities.SettingsActivity;
import velbeto.fandine.ui.activities.SoundSettingActivity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreJobsTest extends Backend {

    /** Logs in and taps the 5th tab of the bottom bar; returns the More tab's view. */
    private View openMore() {
        logIn();
        ((AHBottomNavigation) host.view("bottom_navigation")).getViewAtPosition(4).performClick();
        host.settle(200);
        assertEquals(4, ((ViewPager) host.view("viewpager")).getCurrentItem());
        // Searches only the activity's top-level fragments for MoreFragment, and fails the test if
        // none is found.
        for (Fragment f : ((MainActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreFragment) return f.getView();
        }
        throw new AssertionError("no More tab");
    }

    /**
     * Looks the id up by name in the app's package; the cast to T is unchecked, so a wrong view
     * type surfaces as a ClassCastException at the caller.
     */
    private static <T extends View> T find(View root, String id) {
        return (T) root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    private static String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    @Test
    public void moreTabShowsTheUserAndFollowsARestaurantSwitch() {
        View more = openMore();
        assertEquals("Wang Fang", text(more, "tv_nickname"));
        assertEquals("Golden Dragon", text(more, "tv_restaurant"));
        final ImageView avatar = find(more, "iv_avatar");
        // The avatar loads asynchronously and ends as a TransitionDrawable; its layer 1 is the
        // image checked here.
        assertTrue(host.waitFor(() -> avatar.getDrawable() instanceof TransitionDrawable, 5000));
        Drawable layer = ((TransitionDrawable) avatar.getDrawable()).getDrawable(1);
        Bitmap round = Bitmap.createBitmap(layer.getIntrinsicWidth(), layer.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        layer.setBounds(0, 0, round.getWidth(), round.getHeight());
        layer.draw(new Canvas(round));
        // The layer is drawn into an ARGB bitmap of its own size, and >>> 24 takes the alpha byte.
        // A corner alpha of 0 and a centre alpha of 255 show that the image is cut round.
        assertEquals(0, round.getPixel(0, 0) >>> 24);
        assertEquals(0xFF, round.getPixel(round.getWidth() / 2, round.getHeight() / 2) >>> 24);

        find(more, "ll_settings").performClick();
        host.settle(100);
        host.click("ll_switch_restaurant");
        // Picks the second restaurant by its name in the list, and the positive button confirms
        // the switch.
        clickRow((ViewGroup) host.view("recyclerView"), "Green Market");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof SettingsActivity, 5000));
        // The More view held from before must already show the new restaurant, so the tab updates
        // in place.
        assertEquals("Green Market", text(more, "tv_restaurant"));
        host.back();
        // Switching restaurants moves the pager from item 4 to item 1.
        assertEquals(1, ((ViewPager) host.view("viewpager")).getCurrentItem()); // its first mode, Take-out
        assertTrue(host.waitFor(() -> !host.screen().contains("13900000014"), 5000)); // Golden Dragon's take-outs are gone
    }

    /**
     * Compares tv_name of each laid-out child, so only rows attached to the list can be found; it
     * clicks the first match and fails if none matches.
     */
    private void clickRow(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), "tv_name"))) {
                list.getChildAt(i).performClick();
                host.settle(100);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void invitationCodeIsShownAndDrawnAsItsQrCode() throws Exception {
        // Tapping the QR icon opens the invitation screen.
        find(openMore(), "iv_qr_code").performClick();
        host.settle(200);
        assertEquals("FD-WANG-8K2M", ((TextView) host.view("tv_invitecode")).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) host.view("iv_qrcode")).getDrawable()).getBitmap();
        // The pixels are copied row by row for RGBLuminanceSource; decode throws if no code is
        // found, and the decoded text must equal the code shown in the text view.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("FD-WANG-8K2M", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }

    @Test
    public void settingsOpenTheirScreensAndShowTheVersion() {
        find(openMore(), "ll_settings").performClick();
        host.settle(100);
        // The expected label is a fixed string, so it must change with the app's version name.
        assertEquals("V1.19.6", ((TextView) host.view("tv_version_name")).getText().toString());
        host.click("ll_switch_restaurant");
        assertTrue(host.current() instanceof ChangeRestaurantsActivity);
        // Each setting opens its own activity; back returns to SettingsActivity before the next
        // click.
        host.back();
        host.click("ll_printer_setting");
        assertTrue(host.current() instanceof PrinterSettingActivity);
        host.back();
        host.click("ll_sound_setting");
        assertTrue(host.current() instanceof SoundSettingActivity);
    }

    @Test
    public void soundSwitchesAreStoredAndThePromotionReminderStarts() {
        find(openMore(), "ll_settings").performClick();
        host.settle(100);
        host.click("ll_sound_setting");
        // Preferences are read right after each click, so each switch must write its value at
        // once.
        ConfigureSharedPreference prefs = new ConfigureSharedPreference();
        host.click("switch_sound");
        host.click("switch_speech");
        // One click each turns sound and speech off, so both start on; a second click on sound
        // turns it on again.
        assertFalse(prefs.isNotificationHasSound());
        assertFalse(prefs.isNotificationVoiceRemind());
        host.click("switch_sound");
        assertTrue(prefs.isNotificationHasSound());
        // The screen hides the promotion row (SoundSettingActivity:61): its switch is worked directly.
        host.click("switch_promotion_remind");
        assertFalse(prefs.isPromotionRemind());
        final List<MediaPlayer> players = new ArrayList<>();
        // The create listener records each MediaPlayer made; switching the promotion reminder back
        // on must create one within 2 seconds.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        host.click("switch_promotion_remind");
        assertTrue(prefs.isPromotionRemind());
        assertTrue(host.waitFor(() -> !players.isEmpty(), 2000));
    }
}
