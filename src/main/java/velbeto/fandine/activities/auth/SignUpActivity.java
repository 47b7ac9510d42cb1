/*
 * Sign-up screen that inflates activity_sign_up and serves as the controller for the sign-up,
 * check-inbox and terms-of-use fragments. Only onGoToEmail does anything: it swaps the
 * terms-of-use fragment into the root layout and records the change on the back stack, so Back
 * returns to the previous fragment. Fragment interaction events, onSubmit and onAgreed are
 * accepted and ignored.
 */
package velbeto.fandine.activities.auth;

import velbeto.fandine.R;
import velbeto.fandine.activities.BaseActivity;
import velbeto.fandine.event.FragmentInteractionEvent;
import velbeto.fandine.fragments.auth.signup.CheckInboxInfoFragment;
import velbeto.fandine.fragments.auth.signup.SignUpFragment;
import velbeto.fandine.fragments.auth.signup.TermsOfUseInfoFragment;

import android.os.Bundle;

public class SignUpActivity extends BaseActivity
        implements SignUpFragment.SignupFragmentController,
        CheckInboxInfoFragment.CheckInboxInfoFragmentController,
        TermsOfUseInfoFragment.TermsOfUseInfoFragmentController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
    }

    @Override
    public void onEventMainThread(FragmentInteractionEvent event) {

    }

    @Override
    public void onSubmit() {
    }

    @Override
    public void onGoToEmail() {
        // The same slide-in-left animation is used for both the entering and the exiting fragment.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_in_left)
                .replace(R.id.activity_sign_up_layout_root, new TermsOfUseInfoFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onAgreed() {
    }
}
