/*
 * Shows a single text message; the string resource id is passed in the fragment arguments under
 * msgId, so it survives when the system recreates the fragment.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Empty message fragment. Shows the message given by its string resource id
 */
public class EmptyMessageFragment extends BaseFragment {

    public static EmptyMessageFragment newInstance(int msgId) {
        EmptyMessageFragment fragment = new EmptyMessageFragment();
        Bundle args = new Bundle();
        args.putInt("msgId", msgId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Expects creation through newInstance, which is what puts msgId into the arguments.
        int msgId = getArguments().getInt("msgId");
        TextView msg = (TextView) mRootView.findViewById(R.id.tv_msg);
        msg.setText(msgId);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_empty_msg;
    }


}
