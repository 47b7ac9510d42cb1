/*
 * Shows the sign-up step that tells the user to check their inbox, filling the inherited title,
 * message and next views with fixed strings. The host activity must implement
 * CheckInboxInfoFragmentController, which onAttach enforces, and a tap on the next view is passed
 * on to its onGoToEmail.
 */
package velbeto.fandine.fragments.auth.signup;

import velbeto.fandine.R;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public class CheckInboxInfoFragment extends BaseInfoFragment implements View.OnClickListener {

    private CheckInboxInfoFragmentController mFragmentController;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host lacks the callback interface, so the cast below cannot
        // fail and clicks always have a target.
        if (!(activity instanceof CheckInboxInfoFragmentController)) {
            throw new IllegalArgumentException("Activity " +
                    activity.getClass().toString() + " should implement " +
                    CheckInboxInfoFragmentController.class.toString());
        }
        mFragmentController = (CheckInboxInfoFragmentController) activity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTextViewTitle.setText(R.string.check_inbox_title);
        mTextViewMessage.setText(R.string.check_inbox_message);

        mTextViewNext.setText(R.string.check_inbox_go_to_email);
        mTextViewNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Reacts only to the submit id; any other id falls through with no action.
        switch (view.getId()) {
            case R.id.fragment_signup_info_textview_submit:
                mFragmentController.onGoToEmail();
                break;
        }
    }

    public interface CheckInboxInfoFragmentController {
        void onGoToEmail();
    }
}
