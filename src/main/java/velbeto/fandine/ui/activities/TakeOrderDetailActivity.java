/*
 * Shows the detail of a takeout order and lets staff either add pickup time or mark the order as
 * picked up. Two flags drive it. isPaid is first taken from the launch status and then replaced by
 * the loaded order's bill status. isPastOrder hides the bottom action bar. getOrder fills the
 * views once an order is known; the left button opens a presenter-built sheet whose rows call back
 * into onAddTimeClicked, and the right button confirms and then runs either the pickup request
 * alone or a close request followed by the pickup request.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.event.RefreshTakeoutsEvent;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.Order;
import velbeto.fandine.utils.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flipboard.bottomsheet.BottomSheetLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TakeOrderDetailActivity extends OrderDetailActivity implements View.OnClickListener {

    /**
     * Bundle keys for the two flags; ISPASTORDER is also the intent extra key written by the
     * second launch overload.
     */
    private static final String ISPAID = "isPaid";
    private boolean isPaid;
    private boolean isPastOrder;
    private static final String ISPASTORDER = "ISPASTORDER";
    private BottomSheetLayout bottomSheet;
    private LinearLayout ll_operation_bottom;
    private TextView tv_addtime;
    private TextView tv_mobile;
    private TextView tv_note;
    private TextView tv_pickup_place;
    private TextView tv_take;
    private View view_divider;
    private CardView view_note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.order_detail);

        if (savedInstanceState == null) {
            // On first creation the order counts as paid only when the inherited launch status is
            // one of the two paid takeout values; getOrder later replaces this with the bill
            // status.
            isPaid = "ONLINE_PAID_TAKEOUT".equals(status) || "OFFLINE_PAID_TAKEOUT".equals(status);
            isPastOrder = getIntent().getBooleanExtra(ISPASTORDER, false);
        } else {
            // After recreation both flags come from the bundle instead of the launch status, so a
            // value set by getOrder survives a configuration change.
            isPaid = savedInstanceState.getBoolean(ISPAID);
            isPastOrder = savedInstanceState.getBoolean(ISPASTORDER);
        }
        getSupportActionBar().setTitle(R.string.order_detail);
        view_divider = findViewById(R.id.view_divider);
        ll_operation_bottom = (LinearLayout) findViewById(R.id.ll_operation_bottom);
        view_note = (CardView) findViewById(R.id.view_note);
        tv_addtime = (TextView) findViewById(R.id.tv_operation_left);
        tv_take = (TextView) findViewById(R.id.tv_operation_right);
        tv_mobile = (TextView) findViewById(R.id.tv_takeout_mobile);
        tv_note = (TextView) findViewById(R.id.tv_takeout_note);
        tv_pickup_place = (TextView) findViewById(R.id.tv_pickup_place);

        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        // Past orders get no action bar, so neither add-time nor pickup can be started from them.
        ll_operation_bottom.setVisibility(isPastOrder ? View.GONE : View.VISIBLE);
        view_note.setVisibility(View.VISIBLE);
        tv_take.setText(R.string.already_take);
        tv_addtime.setOnClickListener(this);
        tv_take.setOnClickListener(this);
        findViewById(R.id.line5).setVisibility(View.GONE);
        findViewById(R.id.ll_time).setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ISPAID, isPaid);
        outState.putBoolean(ISPASTORDER, isPastOrder);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(ISPAID, isPaid);
    }

    /**
     * Stores the loaded order and maps its state onto the views. A picked-up order disables the
     * take button and hides the add-time button and its divider. The add-time button stays enabled
     * only while add_minutes is zero or less, so once minutes were added it is greyed out.
     */
    @Override
    public void getOrder(Order order) {
        this.currentOrder = order;

        // Overrides the launch-time value; only a bill status of PAID lets the confirm dialog skip
        // the close step.
        isPaid = "PAID".equals(order.getBill_status().getStatus());
        if (order.getNote().getMobile() != null) {
            tv_mobile.setText(Utils.removeCountryCode(order.getNote().getMobile()));
        }

        tv_note.setText(order.getNote().getRemark());

        if (order.getPickup_place() != null) {
            tv_pickup_place.setText(order.getPickup_place().getAddress());
        } else {
            findViewById(R.id.ll_pickup_place).setVisibility(View.GONE);
            findViewById(R.id.line7).setVisibility(View.GONE);
        }

        tv_take.setEnabled(!order.isPicked_up());
        tv_take.setTextColor(getResources().getColor(order.isPicked_up() ? R.color.textColorSecondary : R.color.font_red));
        long time = orderDetailPresenter.getTimeRemain(currentOrder.getPicked_up_time());
        // getTimeRemain gives whole minutes: 12 shows the remaining-time text with 12, while 0 or
        // a negative value shows the at-the-time text.
        tv_addtime.setText(time > 0 ? getString(R.string.time_remain, Math.abs(time)) : getString(R.string.at_the_time));
        tv_addtime.setEnabled(order.getAdd_minutes() <= 0);
        tv_addtime.setTextColor(getResources().getColor(order.getAdd_minutes() > 0 ? R.color.textColorSecondary : R.color.font_red));
        tv_addtime.setVisibility(order.isPicked_up() ? View.GONE : View.VISIBLE);
        view_divider.setVisibility(order.isPicked_up() ? View.GONE : View.VISIBLE);
        order.isLiked();

        findViewById(R.id.ll_time).setVisibility(View.GONE);
        findViewById(R.id.line5).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_operation_left:
                // The sheet needs the loaded order, so taps that come before getOrder has run do
                // nothing.
                if (currentOrder == null) {
                    break;
                }
                long time = orderDetailPresenter.getTimeRemain(currentOrder.getPicked_up_time());
                // Refreshes the label so it agrees with the minute count the sheet shows in its
                // first row.
                tv_addtime.setText(time > 0 ? getString(R.string.time_remain, Math.abs(time)) : getString(R.string.at_the_time));
                bottomSheet.showWithSheetView(orderDetailPresenter.showChooserSheet(this, currentOrder));
                break;
            case R.id.tv_operation_right:
                AlertDialog.Builder builder = new AlertDialog.Builder(TakeOrderDetailActivity.this);
                builder.setMessage(R.string.confirm_already_take);
                builder.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The progress dialog stays up until the close or pickup request dismisses
                        // it, on success or error.
                        progressDialogFragment.show(getSupportFragmentManager(), "progress");
                        String userId = AuthService.getInstance().getUser().getId();
                        // Paid orders go straight to pickup; unpaid ones are closed first, and the
                        // pickup request is sent only after the close completes.
                        if (isPaid) {
                            pickUpRequest();
                        } else {
                            closeOrder(userId);
                        }
                    }
                });
                builder.setNegativeButton(R.string.dialog_negative_button, null);
                builder.show();
                break;
        }
    }

    /**
     * Closes the order on the server for the given user. On completion it reloads the bill detail
     * and chains into pickUpRequest; on error the chain stops and pickup is not sent.
     */
    private void closeOrder(String userId) {
        HttpClient.getInstance().orderApiService.closeOrder(userId, order_id, "TRUE", "FALSE")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                        getBillDetail(order_id);
                        pickUpRequest();

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The progress dialog is closed on this path as well.
                        progressDialogFragment.dismiss();
                        Utils.showErrorHint(e);
                    }

                    @Override
                    public void onNext(Object o) {
                        // This dismissal runs for every item the close call emits, before
                        // onCompleted starts the pickup request.
                        progressDialogFragment.dismiss();
                    }
                });
    }

    /**
     * Sets the order status to picked_up for the current user. On success it puts the views into
     * the same state getOrder gives a picked-up order, so the screen shows the change without
     * reloading the order.
     */
    private void pickUpRequest() {
        HttpClient.getInstance().orderApiService.updateOrderStatus(AuthService.getInstance().getUser().getId(), order_id, "picked_up", "TRUE")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                        progressDialogFragment.dismiss();
                        tv_take.setEnabled(false);
                        tv_take.setTextColor(getResources().getColor(R.color.textColorSecondary));
                        tv_addtime.setVisibility(View.GONE);
                        view_divider.setVisibility(View.GONE);
                        Toast.makeText(FanDineApplication.getAppContext(), R.string.pickup_success, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The same failure text appears whether this call came straight from the
                        // dialog or after a successful close.
                        Toast.makeText(getApplicationContext(), R.string.close_order_failure, Toast.LENGTH_SHORT).show();
                        progressDialogFragment.dismiss();
                    }

                    @Override
                    public void onNext(Object aBoolean) {

                    }
                });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_orderdetail, menu);
        // The print entry is shown only when an order has already been loaded at the time the menu
        // is built.
        menu.findItem(R.id.action_print).setVisible(currentOrder != null);
        return true;
    }

    @Override
    protected void refreshActionViews() {
        // The inherited order action views are always hidden on this screen, which uses its own
        // bottom bar.
        view_order_actions.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshTakeoutsEvent event) {
        // Only events for this screen's order trigger a reload; order_id must be non-null here or
        // the comparison throws.
        if (order_id.equals(event.getOrder_id())) {
            getBillDetail(order_id);
        }
    }

    @Override
    public void onAddTimeClicked(int time) {
        // Closes the sheet if it is open, then asks the presenter to add the chosen minutes to
        // currentOrder's pickup time.
        if (bottomSheet.isSheetShowing()) {
            bottomSheet.dismissSheet();
        }
        orderDetailPresenter.updateOrderPickedUpTime(currentOrder, time);
    }

    @Override
    public void onAddTimeFailed(Throwable e) {
        Toast.makeText(FanDineApplication.getAppContext(), R.string.cannot_add_pickup_time, Toast.LENGTH_SHORT).show();
        // After a failed add the button is disabled and greyed, the same state getOrder gives an
        // order that already has added minutes.
        tv_addtime.setEnabled(false);
        tv_addtime.setTextColor(ContextCompat.getColor(this, R.color.textColorSecondary));
    }

    /**
     * Starts this screen without the past-order extra, so onCreate falls back to false and the
     * action bar is shown.
     */
    public static void launch(Context from, String orderId, String tableNo, String orderStatus) {
        Intent intent = new Intent(from, TakeOrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("table_no", tableNo);
        intent.putExtra("order_status", orderStatus);
        from.startActivity(intent);
    }

    /**
     * Same as the overload above, but also passes the past-order flag that onCreate reads.
     */
    public static void launch(Context from, String orderId, String tableNo, String orderStatus, boolean isPastOrder) {
        Intent intent = new Intent(from, TakeOrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("table_no", tableNo);
        intent.putExtra("order_status", orderStatus);
        intent.putExtra(ISPASTORDER, isPastOrder);
        from.startActivity(intent);
    }


}
