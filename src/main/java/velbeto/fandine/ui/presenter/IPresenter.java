package velbeto.fandine.ui.presenter;

import velbeto.fandine.ui.view.IView;

import android.app.Activity;
import android.support.v4.app.Fragment;

import rx.Subscription;

/**
 * Base of the presenters: holds the view and the activity it belongs to (the view itself, or the
 * fragment's activity).
 */
public abstract class IPresenter<T extends IView> {

    protected T iView;
    protected Activity mContext;

    public IPresenter(T iView) {
        this.iView = iView;
        mContext = iView instanceof Fragment ? ((Fragment) iView).getActivity() : (Activity) iView;
    }

    protected void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void onDestroy() {
    }
}
