/*
 * Shows a dine-in order on the shared order detail screen, adding only a note card that appears
 * when the order's note has a non-empty remark. getOrder stores the order as currentOrder itself
 * and does not call the base getOrder. A table refresh event for the same order id reloads the
 * order.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.R;
import velbeto.fandine.event.RefreshTablesEvent;
import velbeto.fandine.model.Note;
import velbeto.fandine.model.Order;
import velbeto.fandine.ui.view.OrderDetailView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DineInOrderDetailActivity extends OrderDetailActivity implements View.OnClickListener, OrderDetailView {

    private TextView tv_dinein_note;
    private CardView view_dinein_note;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.order_detail);
        view_dinein_note = (CardView) findViewById(R.id.view_dinein_note);
        tv_dinein_note = (TextView) findViewById(R.id.tv_dinein_note);
    }

    @Override
    public void getOrder(Order o) {
        // Stored here because this override does not call the base getOrder.
        currentOrder = o;
        Note note = o.getNote();
        if (note != null && !TextUtils.isEmpty(note.getRemark())) {
            view_dinein_note.setVisibility(View.VISIBLE);
            tv_dinein_note.setText(note.getRemark());
        } else {
            view_dinein_note.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshTablesEvent event) {
        // Reloads only when the event names this screen's order.
        if (order_id.equals(event.getOrder_id())) {
            getBillDetail(order_id);
        }
    }

    /**
     * Passes order id, table number and status as string extras under the same keys the delivery
     * screen uses.
     */
    public static void launch(Context context, String order_id, String table_no, String order_status) {
        Intent intent = new Intent(context, DineInOrderDetailActivity.class);
        intent.putExtra("order_id", order_id);
        intent.putExtra("table_no", table_no);
        intent.putExtra("order_status", order_status);
        context.startActivity(intent);
    }

}
