/*
 * Shows the signed-in user's name, avatar and current restaurant name, and opens the past orders,
 * settings or invitation code screen when the matching view is tapped. The restaurant name is
 * looked up by id in the restaurant list saved in shared preferences. After that it is replaced
 * directly from each SwitchRestaurantEvent, which the fragment receives because it stays
 * registered on the event bus from onCreate to onDestroy.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.event.SwitchRestaurantEvent;
import velbeto.fandine.helpers.GlideCircleTransform;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.Restaurant;
import velbeto.fandine.model.User;
import velbeto.fandine.sharedpreferences.UserInfoSharedPreferences;
import velbeto.fandine.ui.activities.MyInvitationCodeActivity;
import velbeto.fandine.ui.activities.PastOrderActivity;
import velbeto.fandine.ui.activities.SettingsActivity;
import velbeto.fandine.utils.L;
import velbeto.fandine.utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fragment about User profile information
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Looked up in initView; setListener attaches this fragment as click listener to ll_settings,
     * ll_past_order and iv_qr_code.
     */
    private LinearLayout ll_past_order, ll_settings;
    private ImageView iv_avatar, iv_qr_code;
    private TextView tv_nickname, tv_restaurant;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        iv_qr_code = (ImageView) mRootView.findViewById(R.id.iv_qr_code);
        iv_avatar = (ImageView) mRootView.findViewById(R.id.iv_avatar);
        ll_past_order = (LinearLayout) mRootView.findViewById(R.id.ll_past_order);
        ll_settings = (LinearLayout) mRootView.findViewById(R.id.ll_settings);
        tv_restaurant = (TextView) mRootView.findViewById(R.id.tv_restaurant);
        tv_nickname = (TextView) mRootView.findViewById(R.id.tv_nickname);
        initUserInfo();
    }

    @Override
    protected void setListener() {
        ll_settings.setOnClickListener(this);
        ll_past_order.setOnClickListener(this);
        iv_qr_code.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    private void initUserInfo() {
        User user = AuthService.getInstance().getUser();
        // Without a user, the views keep their layout defaults and no restaurant lookup is made.
        if (user == null) return;

        tv_nickname.setText(user.getDispName());
        // Glide loads the avatar asynchronously and is tied to this fragment's lifecycle through
        // with(this); the placeholder is shown until the image arrives.
        Glide.with(this)
                .load(user.getAvatarPath())
                .transform(new BitmapTransformation[]{
                        new GlideCircleTransform(getActivity(), ContextCompat.getColor(getActivity(), R.color.bg_ltgray), FanDineApplication.getPxFromDp(1))
                })
                .placeholder(R.drawable.pl_profile_lg_round)
                .crossFade()
                .into(iv_avatar);
        initRestaurantName(user);
    }

    private void initRestaurantName(User user) {
        // Final so the filter function can read it.
        final String restaurantId = user.getCurrent_restaurant_id();
        //Find currentActiveRestaurant from alLRestaurants list
        List<Restaurant> allRestaurants = new UserInfoSharedPreferences().getRestaurantList();
        // With no saved list, the restaurant name keeps whatever text it already has.
        if (allRestaurants == null) return;
        // Filtering runs on the computation scheduler and the text is set on the main thread; if
        // several restaurants share the id, each match sets the text and the last one wins, and
        // with no match the text is unchanged.
        Observable.from(allRestaurants)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Restaurant, Boolean>() {
                    @Override
                    public Boolean call(Restaurant restaurant) {
                        return restaurant.get_id().equals(restaurantId);
                    }
                })
                .map(new Func1<Restaurant, String>() {
                    @Override
                    public String call(Restaurant restaurant) {
                        return Utils.getRealName(restaurant.getLongNames());
                    }
                })
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the shown name stays as it was.
                        L.e(e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String restaurantName) {
                        tv_restaurant.setText(restaurantName);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SwitchRestaurantEvent event) {
        // Takes the name from the event's restaurant rather than from the saved list.
        String realName = Utils.getRealName(event.getRestaurant().getLongNames());
        tv_restaurant.setText(realName);
    }

    @Override
    public void onClick(View v) {
        // Each tapped view id maps to one action.
        switch (v.getId()) {
            case R.id.btn_logout:
                AuthService.getInstance().logout();
                break;
            case R.id.iv_qr_code:
                goToActivity(MyInvitationCodeActivity.class);
                break;
            case R.id.ll_past_order:
                goToActivity(PastOrderActivity.class);
                break;
            case R.id.ll_settings:
                goToActivity(SettingsActivity.class);
                break;
        }
    }

    /**
     * Starts the given activity from the host activity with no extras.
     */
    private void goToActivity(Class clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivity(intent);
    }
}
