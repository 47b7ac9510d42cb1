/*
 * Chooses the first screen after launch: the main screen, the restaurant picker or the auth
 * screen. onCreate asks the auth service to fetch user info and passes a success callback and a
 * failure callback. On success, a user who is already checked in goes to main. Otherwise, a stored
 * restaurant id triggers a check-in with the stored roles followed by main, and with no stored id
 * the restaurant list opens. On failure the auth screen opens. While the fetch is pending,
 * onResume does not route; afterwards it routes from local login and check-in state.
 */
package velbeto.fandine.activities;

import velbeto.fandine.activities.auth.AuthActivity;
import velbeto.fandine.model.RestaurantInfo;
import velbeto.fandine.network.ChatService;
import velbeto.fandine.services.AuthService;
import velbeto.fandine.ui.activities.MainActivity;
import velbeto.fandine.utils.Property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class SplashActivity extends Activity {

    private static int SPLASH_DELAY = 3000;
    /**
     * Set before the fetch starts and cleared by whichever callback runs. onResume follows
     * onCreate while this is still true, so it does not route ahead of the fetch.
     */
    boolean fetchingUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fetchingUser = true;
        AuthService.getInstance().fetchUserInfo(new Runnable() {
            @Override
            public void run() {
                //update user check progress
                fetchingUser = false;
                // The isFinishing check stops a late callback from opening another screen after
                // this activity has already routed and finished.
                if (!SplashActivity.this.isFinishing()) {
                    if (ChatService.getInstance().isCheckedIn()) {
                        // go to main
                        navigateToMain();
                    } else {
                        String restId = Property.RESTAURANT_ID.getString();
                        if (!TextUtils.isEmpty(restId)) {
                            RestaurantInfo finalRestaurant = RestaurantInfo.getById(restId);
                            String roles = Property.RESTAURANT_ROLES.getString();
                            // Check-in is started, and navigateToMain follows immediately without
                            // waiting for any result.
                            ChatService.getInstance().checkin(finalRestaurant, roles);
                            navigateToMain();
                        } else {
                            RestaurantsActivity.start(SplashActivity.this);
                        }
                    }
                    finish();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // update user check progress
                fetchingUser = false;
                // Same guard as the success path, so a callback arriving after finish does not
                // open the auth screen.
                if (!SplashActivity.this.isFinishing()) {
                    //go to auth
                    navigateToAuth();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!fetchingUser)
            navigateNext();
    }

    /**
     * Routes from local state. A logged-in, checked-in user goes to main, a logged-in user who is
     * not checked in goes to the restaurant list, and anyone else goes to auth. It always finishes
     * afterwards.
     */
    private void navigateNext() {
        if (AuthService.isUserLoggedIn()) {
            if (ChatService.getInstance().isCheckedIn()) {
                navigateToMain();
            } else {
                RestaurantsActivity.start(SplashActivity.this);
            }
        } else {
            navigateToAuth();
        }
        finish();
    }

    private void navigateToMain() {
        final Intent nextActivity = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(nextActivity);
    }

    private void navigateToAuth() {
        final Intent nextActivity = new Intent(SplashActivity.this, AuthActivity.class);
        startActivity(nextActivity);
    }
}
