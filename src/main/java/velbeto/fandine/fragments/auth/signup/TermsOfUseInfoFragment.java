package velbeto.fandine.fragments.auth.signup;

import velbeto.fandine.R;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public class TermsOfUseInfoFragment extends BaseInfoFragment implements View.OnClickListener {

    private TermsOfUseInfoFragmentController mFragmentController;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host lacks the callback interface, so the cast below cannot
        // fail and clicks always have a target.
        if (!(activity instanceof TermsOfUseInfoFragmentController)) {
            throw new IllegalArgumentException("Activity " +
                    activity.getClass().toString() + " should implement " +
                    TermsOfUseInfoFragmentController.class.toString());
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
    public void onClick(View view) {
        // Reacts only to the submit id; any other id falls through with no action.
        switch (view.getId()) {
            case R.id.fragment_signup_info_textview_submit:
                mFragmentController.onAgreed();
                break;
        }
    }

    public interface TermsOfUseInfoFragmentController {
        void onAgreed();
    }
}
