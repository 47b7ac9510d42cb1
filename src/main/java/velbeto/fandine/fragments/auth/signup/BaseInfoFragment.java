package velbeto.fandine.fragments.auth.signup;

import velbeto.fandine.R;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Info step with a title, a message and one "next" text; subclasses fill the texts and handle the
 * tap after calling super.onViewCreated, which binds the three views.
 */
public class BaseInfoFragment extends Fragment {

    protected TextView mTextViewTitle;
    protected TextView mTextViewMessage;
    protected TextView mTextViewNext;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTextViewTitle = (TextView) view.findViewById(R.id.fragment_signup_info_textview_title);
        mTextViewMessage = (TextView) view.findViewById(R.id.fragment_signup_info_textview_message);
        mTextViewNext = (TextView) view.findViewById(R.id.fragment_signup_info_textview_submit);
    }
}
