/*
 * Lists the user's restaurants with their name and first address line, and lets a tap switch the
 * user's current restaurant. A tap first checks whether the restaurant is already the current one,
 * then asks for confirmation, then sends a background request. Only after the request completes
 * are the shared AuthService user and current restaurant updated, a SwitchRestaurantEvent posted
 * and the hosting activity closed. Rows read the same current restaurant id, so the check-in mark
 * follows the switch once the list is redrawn.
 */
package velbeto.fandine.adapter;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.event.SwitchRestaurantEvent;
import velbeto.fandine.helpers.UIHelper;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.Restaurant;
import velbeto.fandine.utils.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RestaurantAdapter extends BaseQuickAdapter<Restaurant, BaseViewHolder> {

    /**
     * Shows and hides the blocking progress indicator around the switch request; it is supplied by
     * the caller.
     */
    private UIHelper uiHelper;

    public RestaurantAdapter(UIHelper uiHelper) {
        super(R.layout.view_restaurants_item);
        this.uiHelper = uiHelper;
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Item clicks go to the confirmation step, not straight to the request.
                switchRestaurant(getItem(position));
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, Restaurant item) {
        // setGone shows the check-in mark only on the row whose id equals the signed-in user's
        // current restaurant id, and removes it from every other row.
        helper.setGone(R.id.iv_checkin, item.get_id().equals(AuthService.getInstance().getUser().getCurrent_restaurant_id()));
        helper.setText(R.id.tv_name, Utils.getRealName(item.getLongNames()));
        // A restaurant with no address object gets an empty line instead of a call on null.
        helper.setText(R.id.tv_address, item.getAddresses() != null ? item.getAddresses().getAddress1() : "");
    }

    private void switchRestaurant(final Restaurant restaurant) {
        final String restaurant_id = restaurant.get_id();
        // Choosing the restaurant already in use only shows a toast; no dialog opens and no
        // request is sent.
        if (restaurant_id.equals(AuthService.getInstance().getUser().getCurrent_restaurant_id())) {
            Toast.makeText(FanDineApplication.getAppContext(),
                    R.string.can_not_switch_restaurant, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_title);
        builder.setMessage(mContext.getString(R.string.switch_restaurant_alert,
                Utils.getRealName(restaurant.getLongNames())));
        builder.setPositiveButton(R.string.dialog_positive_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        uiHelper.showDarkProgress();
                        // The progress shown here is hidden again in both onCompleted and onError
                        // of the request.
                        switchRestaurant(restaurant, restaurant_id);
                    }
                });
        // A null listener lets the negative button simply dismiss the dialog.
        builder.setNegativeButton(R.string.dialog_negative_button, null);
        builder.show();
    }

    private void switchRestaurant(final Restaurant restaurant, final String restaurant_id) {
        HttpClient.getInstance().oauthApiService
                .switchRestaurant(AuthService.getInstance().getUser().getId(), restaurant_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                        uiHelper.hideDarkProgress();
                        Toast.makeText(FanDineApplication.getAppContext(),
                                R.string.switch_restaurant_success, Toast.LENGTH_SHORT).show();
                        // The user and the current restaurant are updated before
                        // notifyDataSetChanged, so the rebind moves the check-in mark to the new
                        // restaurant; the finish call that follows casts mContext, so the adapter
                        // must sit in an Activity.
                        AuthService.getInstance().getUser().setCurrent_restaurant_id(restaurant_id);
                        AuthService.getInstance().setCurrentRestaurant(restaurant);
                        EventBus.getDefault().post(new SwitchRestaurantEvent(restaurant));
                        notifyDataSetChanged();
                        ((Activity) mContext).finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the stored current restaurant is left as it was; only the
                        // progress and a failure toast change.
                        uiHelper.hideDarkProgress();
                        Toast.makeText(FanDineApplication.getAppContext(),
                                R.string.switch_restaurant_failed, Toast.LENGTH_SHORT).show();
                    }

                    // Only completion or error matter here; emitted values are ignored.
                    @Override
                    public void onNext(Object object) {

                    }
                });
    }
}
