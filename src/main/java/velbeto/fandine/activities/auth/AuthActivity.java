/*
 * Hosts the login flow. On first creation it fills the whole content area with a LogInFragment.
 * After that it handles events: it opens the reset-password dialog, starts sign-up, or closes
 * itself once login is done. A successful ResetPasswordVerificationCode event opens the
 * new-password dialog, passing on the user id and phone number that the event carries.
 */
package velbeto.fandine.activities.auth;

import velbeto.fandine.activities.BaseActivity;
import velbeto.fandine.event.FragmentInteractionEvent;
import velbeto.fandine.event.ResetPasswordVerificationCode;
import velbeto.fandine.fragments.auth.LogInFragment;
import velbeto.fandine.fragments.auth.signin.CreateNewPasswordFragment;
import velbeto.fandine.fragments.auth.signin.ResetPasswordFragment;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity showing log in form.
 */
public class AuthActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, so adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new LogInFragment())
                    .commit();
        }
    }

    public void onEventMainThread(ResetPasswordVerificationCode event) {
        // An event that carries a non-null error opens nothing.
        if (event.getError() == null) {
            CreateNewPasswordFragment.newInstance(event.getUserId(), event.getPhoneNumber()).show(getSupportFragmentManager(), "newPassword");
        }
    }

    @Override
    public void onEventMainThread(FragmentInteractionEvent event) {
        // Actions other than these three are ignored.
        switch (event.getAction()) {
            case "forgotPassword":
                new ResetPasswordFragment().show(getSupportFragmentManager(), "reset");
                break;
            case "signup":
                Intent intent = new Intent(this, SignUpActivity.class);
                startActivity(intent);
                break;
            case "loginDone":
                // Guard so that a repeated loginDone event does not call finish on an activity
                // that is already closing.
                if (!isFinishing()) {
                    finish();
                }
                break;
        }
    }
}
