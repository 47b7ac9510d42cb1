/*
 * Base adapter for pre-order lists. Each row shows the table number, a processed message, the
 * customer name and avatar, a printer status icon, and a time text that the subclass supplies
 * through getTime. Tapping the row opens the pre-order detail screen. Tapping the printer icon
 * first loads the full order from the server, then opens the print screen with it. The number
 * view's colours show whether the pre-order's code is ONLINE_PAID_PREORDER.
 */
package velbeto.fandine.adapter;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.helpers.GlideCircleTransform;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.Order;
import velbeto.fandine.model.PreOrder;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.ui.activities.PreOrderDetailActivity;
import velbeto.fandine.ui.activities.PrintActivity;
import velbeto.fandine.utils.Utils;
import velbeto.fandine.views.ListBaseAdapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class PreOderListAdapter extends ListBaseAdapter<PreOrder> {


    public PreOderListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_preorder_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        PreOrder preOrder = getItem(position);
        itemHolder.tv_number.setText(preOrder.getTable_no());
        String real_message = Utils.getRealName(preOrder.getMessage());
        itemHolder.tv_status.setText(real_message);
        itemHolder.tv_name.setText(preOrder.getUser_name());
        itemHolder.tv_time.setText(getTime(preOrder));
        // The avatar loads asynchronously, and the placeholder drawable is shown both while
        // loading and on error; GlideCircleTransform gets the white background colour and 1dp
        // converted to pixels.
        Glide.with(mContext)
                .load(preOrder.getConsumer_avatar_path())
                .transform(new GlideCircleTransform(mContext, mContext.getResources().getColor(R.color.backgroundWhite), FanDineApplication.getPxFromDp(1.0f)))
                .placeholder(R.drawable.pl_profile_lg_round).error(R.drawable.pl_profile_lg_round)
                .crossFade()
                .into(itemHolder.iv_avatar);

        // The printer state is read once per bind, so the icon changes only when the row is bound
        // again.
        itemHolder.iv_print.setImageResource(PrinterService.create().isCurrentPrinterConnected() ? R.drawable.ic_printer_ready : R.drawable.ic_printer_error);

        // With an empty code the number view shows the unpaid colours.
        if (!TextUtils.isEmpty(preOrder.getCode())) {
            // Only the exact code ONLINE_PAID_PREORDER gets the placed-order background and white
            // text; any other non-empty code gets the unpaid colours.
            if (preOrder.getCode().equals("ONLINE_PAID_PREORDER")) {
                itemHolder.tv_number.setBackgroundResource(R.color.table_status_place_order);
                itemHolder.tv_number.setTextColor(mContext.getResources().getColor(R.color.backgroundWhite));
            } else {
                itemHolder.tv_number.setBackgroundResource(R.color.table_status_empty);
                itemHolder.tv_number.setTextColor(mContext.getResources().getColor(R.color.textColorSecondary));
            }
        } else {
            itemHolder.tv_number.setBackgroundResource(R.color.table_status_empty);
            itemHolder.tv_number.setTextColor(mContext.getResources().getColor(R.color.textColorSecondary));
        }


    }

    /**
     * Subclasses decide which time the row shows and how it is worded; it is called on every bind.
     */
    protected abstract String getTime(PreOrder preOrder);

    /**
     * Runs the detail request on the io scheduler and handles the result on the main thread;
     * onNext opens PrintActivity with the fetched Order, and a failure goes to showErrorHint and
     * no print screen opens.
     */
    private void turnToPrintActivity(String preOrderId) {

        // The current user's id comes from AuthService, so a user must be signed in before the
        // print icon is used.
        HttpClient.getInstance().orderApiService
                .getOrderDetail(preOrderId, AuthService.getInstance().getUser().getId(), "TRUE", "FALSE",Utils.getRequestLocaleName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Order>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.showErrorHint(e);
                    }

                    @Override
                    public void onNext(Order order) {
                        PrintActivity.launch(mContext, order);
                    }
                });
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout ll_preorder;
        private TextView tv_number;
        private TextView tv_status;
        private TextView tv_time;
        private TextView tv_name;
        private ImageView iv_avatar;
        private ImageView iv_print;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ll_preorder = (LinearLayout) itemView.findViewById(R.id.ll_preorder);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            iv_print = (ImageView) itemView.findViewById(R.id.iv_print);
            ll_preorder.setOnClickListener(this);
            iv_print.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            PreOrder preOrder = getItem(getAdapterPosition());
            switch (v.getId()) {
                case R.id.iv_print:
                    // Only the order id is taken from the row; the full order is loaded before
                    // PrintActivity opens.
                    turnToPrintActivity(preOrder.getOrder_id());

                    break;
                case R.id.ll_preorder:
                    // The pre-order's code, not an order status, is passed as the last argument
                    // here.
                    PreOrderDetailActivity.launch(mContext, preOrder.getOrder_id(), mContext.getString(R.string.table_number, preOrder.getTable_no()), preOrder.getCode());
                    break;
            }
        }
    }

}
