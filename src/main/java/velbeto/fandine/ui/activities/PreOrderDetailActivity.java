/*
 * Extends the generic order detail screen for pre-orders. onCreate reveals the pre-order note card
 * and binds its views. getOrder stores the received Order and fills the card from its Note,
 * including tap-to-dial on the mobile row. A RefreshPreOrdersEvent for the same order_id triggers
 * a fresh getBillDetail load.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.R;
import velbeto.fandine.event.RefreshPreOrdersEvent;
import velbeto.fandine.model.Note;
import velbeto.fandine.model.Order;
import velbeto.fandine.utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreOrderDetailActivity extends OrderDetailActivity {
    private CardView view_note_pre_order;
    private TextView tv_pre_order_mobile;
    private TextView tv_pre_order_time;
    private TextView tv_pre_order_guest_count;
    private LinearLayout ll_mobile;
    private TextView tv_pre_order_note;
    private LinearLayout ll_preorder_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.order_detail);
        view_note_pre_order = (CardView) findViewById(R.id.view_note_pre_order);
        view_note_pre_order.setVisibility(View.VISIBLE);
        tv_pre_order_mobile = (TextView) findViewById(R.id.tv_pre_order_mobile);
        tv_pre_order_time = (TextView) findViewById(R.id.tv_pre_order_time);
        tv_pre_order_guest_count = (TextView) findViewById(R.id.tv_pre_order_guest_count);
        tv_pre_order_note = (TextView) findViewById(R.id.tv_pre_order_note);
        ll_mobile = (LinearLayout) findViewById(R.id.ll_mobile);
        ll_preorder_status = (LinearLayout) findViewById(R.id.ll_preorder_status);
    }

    /**
     * Starts this screen with extras keyed "order_id", "table_no" (holding table_name) and
     * "order_status" (holding type).
     */
    public static void launch(Context context, String order_id, String table_name, String type) {
        Intent it = new Intent(context, PreOrderDetailActivity.class);
        it.putExtra("order_id", order_id);
        it.putExtra("table_no", table_name);
        it.putExtra("order_status", type);
        context.startActivity(it);
    }

    /**
     * The picked-up status row is shown only when isPicked_up is true. If the order has no note,
     * the note fields and the click listener are left unchanged.
     */
    @Override
    public void getOrder(Order order) {
        currentOrder = order;
        ll_preorder_status.setVisibility(order.isPicked_up() ? View.VISIBLE : View.GONE);
        final Note note = order.getNote();
        if (note != null) {
            // The country code is stripped only for display; the dial action below uses the full
            // number from the note.
            tv_pre_order_mobile.setText(Utils.removeCountryCode(note.getMobile()));
            // The note's effective date is converted from server time to local milliseconds and
            // then formatted for display.
            long time_date = Utils.turnServerTimeToLocal(note.getEffective_date());
            String format_time = Utils.getFormatTime(time_date);
            tv_pre_order_time.setText(format_time);
            tv_pre_order_guest_count.setText(String.valueOf(note.getCustomer_number()));
            tv_pre_order_note.setText(note.getRemark());
            ll_mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only opens the dialer when telephony is available; ACTION_DIAL fills in the
                    // number but does not place the call.
                    if (Utils.isTelephonyEnabled()) {
                        Uri phoneNumber = Uri.parse("tel:" + note.getMobile());

                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(phoneNumber);
                        PreOrderDetailActivity.this.startActivity(intent);
                    }
                }
            });

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshPreOrdersEvent event) {
        // order_id is inherited; the bill is reloaded only when the event names the order this
        // screen shows.
        if (order_id.equals(event.getOrder_id())) {
            getBillDetail(order_id);
        }

    }
}
