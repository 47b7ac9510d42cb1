/*
 * Shows the check-your-inbox message in the shared info layout and passes the press of its single
 * button to the hosting activity. The host activity must implement
 * CheckInboxInfoFragmentController. onAttach checks this and stores the cast reference, and
 * onClick later calls it.
 */
package velbeto.fandine.fragments.auth;

import velbeto.fandine.R;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public class CheckInboxInfoFragment extends BaseInfoFragment implements View.OnClickListener {

    private CheckInboxInfoFragmentController mFragmentController;

    public CheckInboxInfoFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Rejecting the host here makes a missing callback fail at attach time, not with a null
        // controller on the first click.
        if (!(activity instanceof CheckInboxInfoFragmentController)) {
            throw new IllegalArgumentException("Activity "+activity.getClass().toString()+" should implement "+CheckInboxInfoFragmentController.class.toString());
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
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the submit id is handled, so clicks from any other view do nothing.
            case R.id.fragment_signup_info_textview_submit:
                mFragmentController.onGoToEmail();
                break;
        }
    }

    public interface CheckInboxInfoFragmentController {
        void onGoToEmail();
    }


}
