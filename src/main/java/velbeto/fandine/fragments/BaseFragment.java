package velbeto.fandine.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Template for the list fragments: onCreateView inflates getLayoutId() into mRootView, then runs
 * initView and setListener. Older fragments override onCreateView and use none of the three.
 */
public class BaseFragment extends Fragment {

    protected View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initView(savedInstanceState);
        setListener();
        return mRootView;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initView(Bundle savedInstanceState) {
    }

    protected void setListener() {
    }
}
