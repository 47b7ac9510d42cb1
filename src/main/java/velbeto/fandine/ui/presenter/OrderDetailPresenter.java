/*
 * Backs the order detail screen: it turns the server pickup time into whole minutes remaining,
 * sends order-status and add-minutes updates, and builds the list shown in the add-time bottom
 * sheet. Sheet rows call iView.onAddTimeClicked with a minute count, the view passes that back
 * into updateOrderPickedUpTime, and the result returns through onAddTimeSuccess or
 * onAddTimeFailed. Each request keeps its Subscription, so a new call cancels the previous one of
 * the same kind, and onDestroy cancels both.
 */
package velbeto.fandine.ui.presenter;

import velbeto.fandine.R;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.event.RefreshOneDeliveryOrderEvent;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.Order;
import velbeto.fandine.ui.view.OrderDetailView;
import velbeto.fandine.utils.Utils;
import velbeto.fandine.utils.ViewUtils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderDetailPresenter extends IPresenter<OrderDetailView> {

    private Subscription updateOrderPickedUpTimeSubscription;
    private Subscription updateOrderStatusSubscription;

    public OrderDetailPresenter(OrderDetailView iView) {
        super(iView);
    }

    @Override
    public void onDestroy() {
        unsubscribe(updateOrderPickedUpTimeSubscription);
        unsubscribe(updateOrderStatusSubscription);
    }

    /**
     * Converts the server time to local millis, subtracts now and divides down to minutes. Long
     * division truncates toward zero: 90 seconds ahead gives 1, 90 seconds late gives -1, and
     * anything under a minute either way gives 0.
     */
    public long getTimeRemain(String pickTime) {
        return (Utils.turnServerTimeToLocal(pickTime) - System.currentTimeMillis()) / 1000 / 60;
    }

    /**
     * onNext posts a refresh event for the order once per emitted item, and the view hears of
     * success only after completion.
     */
    public void updateOrderStatus(final String order_id, String status) {
        unsubscribe(updateOrderStatusSubscription);
        updateOrderStatusSubscription = HttpClient.getInstance().orderApiService.updateOrderStatus(AuthService.getInstance().getUser().getId(),
                order_id, status, "TRUE")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                        iView.onUpdateOrderStatusSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.onUpdateOrderStatusFailed(e);
                    }

                    @Override
                    public void onNext(Object o) {
                        EventBus.getDefault().post(new RefreshOneDeliveryOrderEvent(order_id));
                    }
                });
    }

    public void updateOrderPickedUpTime(final Order order, final int time) {
        unsubscribe(updateOrderPickedUpTimeSubscription);
        final long pickupTime = Utils.turnServerTimeToLocal(order.getPicked_up_time());
        final long currTime = getTimeRemain(order.getPicked_up_time());
        // Builds the new local pickup time. If pickup is still ahead, only the added minutes
        // count: 7 minutes left plus 10 gives pickup + 10. If it has passed, the overdue minutes
        // are added as well: 5 minutes late plus 10 gives pickup + 15, about now + 10.
        final long now_pickup_time = pickupTime + (time + (currTime <= 0 ? Math.abs(currTime) : 0)) * 60 * 1000;
        Map<String, Object> map = new HashMap<>();
        // The server gets only the added minutes; the time computed above is kept on the client
        // side.
        map.put("add_minutes", time);
        updateOrderPickedUpTimeSubscription = HttpClient.getInstance().orderApiService.updateOrderPickedUpTime(
                order.getOrder_id(),
                map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {

                    @Override
                    public void onCompleted() {
                        // The local order changes only on success, so a failed request leaves its
                        // pickup time as it was.
                        order.setPicked_up_time(Utils.turnLocalToServerTime(now_pickup_time));
                        iView.onAddTimeSuccess(time);
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.onAddTimeFailed(e);
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    /**
     * Builds five rows. Row 0 shows the current remaining minutes (e.g. 12) or the at-the-time
     * text and cannot be clicked. Rows 1 to 4 offer 10, 20, 30 and 40 extra minutes.
     */
    public ListView showChooserSheet(Context mContext, Order order) {
        final long time = getTimeRemain(order.getPicked_up_time());
        List<String> list = new ArrayList<>();
        list.add(time > 0 ? mContext.getString(R.string.time_remain_2, Math.abs(time)) : mContext.getString(R.string.at_the_time));
        list.add(mContext.getString(R.string.add_time_remain, 10));
        list.add(mContext.getString(R.string.add_time_remain, 20));
        list.add(mContext.getString(R.string.add_time_remain, 30));
        list.add(mContext.getString(R.string.add_time_remain, 40));

        MyListAdapter adapter = new MyListAdapter(mContext);
        adapter.setData(list);
        ListView listView = new ListView(mContext);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        return listView;
    }

    /**
     * Adapter for the chooser rows; the click handler for each row is set in getView and reports
     * to the presenter's view.
     */
    class MyListAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> list = new ArrayList<>();

        MyListAdapter(Context context) {
            mContext = context;
        }

        /**
         * Copies the given strings into its own list, so later changes to the caller's list do not
         * show up in the sheet.
         */
        public synchronized void setData(List<String> _list) {
            list.clear();
            list.addAll(_list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return list.hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String item = list.get(position);
            View view = convertView;
            // A recycled row is reused only when it carries a tag; otherwise a new row is inflated
            // with a white background.
            if (view == null || view.getTag() == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.view_text_item, parent, false);
                view.setBackgroundResource(R.color.backgroundWhite);
            }
            TextView textview = ViewUtils.get(view, R.id.text1);
            textview.setGravity(Gravity.CENTER);
            textview.setText(item);
            // Both branches set color, enabled state and listener explicitly, because a recycled
            // view may still hold another row's state. For example, a former row 0 would stay
            // disabled.
            if (position == 0) {
                textview.setTextColor(ContextCompat.getColor(mContext, R.color.font_red));
                textview.setEnabled(false);
                textview.setClickable(false);
                textview.setFocusable(false);
                textview.setOnClickListener(null);
            } else {
                textview.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimary));
                textview.setEnabled(true);
                textview.setClickable(true);
                textview.setFocusable(true);
                // The minute count comes from the row index: row 2 sends 20, matching its
                // 20-minute label.
                textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // each row adds another 10 minutes
                        iView.onAddTimeClicked(position * 10);
                    }
                });
            }

            return view;
        }
    }

}
