/*
 * Shows the terms-of-use text in the shared info layout and turns its button into an agreement
 * callback to the hosting activity. The host must implement TermsOfUseInfoFragmentController.
 * onAttach checks this and keeps the cast reference, which onClick uses when the submit view is
 * pressed.
 */
package velbeto.fandine.fragments.auth;

import velbeto.fandine.R;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public class TermsOfUseInfoFragment extends BaseInfoFragment implements View.OnClickListener {

    private TermsOfUseInfoFragmentController mFragmentController;

    public TermsOfUseInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        // Failing at attach time exposes a host without the callback at once, not on the first
        // click.
        if (!(activity instanceof TermsOfUseInfoFragmentController)) {
            throw new IllegalArgumentException("Activity "+activity.getClass().toString()+" should implement "+TermsOfUseInfoFragmentController.class.toString());
        }

        mFragmentController = (TermsOfUseInfoFragmentController) activity;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTextViewTitle.setText(R.string.terms_of_use_title);
        mTextViewMessage.setText(R.string.terms_of_use_message);
        mTextViewNext.setText(R.string.terms_of_use_i_agree);
        mTextViewNext.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the submit id is handled, and any other id passes through with no action.
            case R.id.fragment_signup_info_textview_submit:
                mFragmentController.onAgreed();
                break;
        }
    }

    public interface TermsOfUseInfoFragmentController {
        void onAgreed();
    }

}
