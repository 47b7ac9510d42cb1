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
public class OldScreensTest {

    @Test
    public void theOldLoginScreenStarts() {
        AppHost host = new AppHost();
        host.open(new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class));
        assertTrue(host.current() instanceof AuthActivity);
        assertTrue(host.screen().contains("#"));
    }
}
