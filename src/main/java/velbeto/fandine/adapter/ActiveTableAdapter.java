/*
 * Fills a RecyclerView with one row per active table, showing the consumer avatar, a table number
 * badge colored by the item's latest event code, the status message, how long ago the item was
 * updated, a print button and a dot marker. Tapping a row opens the dine-in order detail, but only
 * when the item has a code. Tapping the print frame first fetches the full order from the order
 * API, then opens the print screen with it. All rows share the showTableNo flag, and the printer
 * icon reflects the printer state at the moment the row was bound.
 */
package velbeto.fandine.adapter;

import velbeto.fandine.Constants;
import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.helpers.GlideCircleTransform;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.ActiveTable;
import velbeto.fandine.model.Order;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.ui.activities.DineInOrderDetailActivity;
import velbeto.fandine.ui.activities.PrintActivity;
import velbeto.fandine.utils.Utils;
import velbeto.fandine.views.ListBaseAdapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActiveTableAdapter extends ListBaseAdapter<ActiveTable> {

    /**
     * Read on every bind, so a change through setShowTableNo only appears after rows are bound
     * again, for example after a notifyDataSetChanged call.
     */
    private boolean showTableNo = true;

    public ActiveTableAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_all_tables_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final ActiveTable activeTable = getItem(position);

        // The avatar is circle-cropped using the white color and the 1 dp pixel value passed to
        // GlideCircleTransform, and the same round placeholder is shown while loading and on
        // error.
        Glide.with(mContext)
                .load(activeTable.getConsumer_avatar_path())
                .transform(new GlideCircleTransform(mContext, mContext.getResources().getColor(R.color.backgroundWhite), FanDineApplication.getPxFromDp(1)))
                .placeholder(R.drawable.pl_profile_lg_round)
                .error(R.drawable.pl_profile_lg_round)
                .crossFade()
                .into(itemViewHolder.iv_avatar0);

        // When the number is shown it first gets neutral gray colors, and the code switch below
        // replaces them only for a non-empty code, so a row without a code keeps the gray look.
        // When the number is hidden, the switch still colors the gone view, and nothing visible
        // changes.
        if (showTableNo) {
            itemViewHolder.tv_number.setVisibility(View.VISIBLE);
            itemViewHolder.tv_number.setBackgroundResource(R.color.bg_cell_ltgray);
            itemViewHolder.tv_number.setTextColor(mContext.getResources().getColor(R.color.textColorSecondary));
            itemViewHolder.tv_number.setText(activeTable.getTable_no());
        } else {
            itemViewHolder.tv_number.setVisibility(View.GONE);
        }

        // Both an empty and a null result from Utils.getRealName show "--".
        String message = Utils.getRealName(activeTable.getMessage());
        if (!TextUtils.isEmpty(message)) {
            itemViewHolder.tv_status.setText(message);
        } else {
            itemViewHolder.tv_status.setText("--");
        }

        // An empty or null display name hides the view, so the name line takes no space.
        if (!TextUtils.isEmpty(activeTable.getConsumer_disp_name())) {
            itemViewHolder.tv_name.setText(activeTable.getConsumer_disp_name());
            itemViewHolder.tv_name.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.tv_name.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the print frame's space, so the row layout does not
        // shift between codes.
        if (Constants.CODE_CREATE_ORDER.equals(activeTable.getCode())
                || Constants.CODE_CHECK_OUT.equals(activeTable.getCode())) {
            itemViewHolder.fl_print.setVisibility(View.INVISIBLE);
        } else {
            itemViewHolder.fl_print.setVisibility(View.VISIBLE);
        }

        // Minutes since the last update
        long time = Utils.turnServerTimeToLocal(activeTable.getUpdate_time());
        // Integer division truncates to whole minutes: 90,000 ms elapsed gives 90 s, which gives 1
        // minute. An update time later than the device clock gives a negative value.
        long diff = (System.currentTimeMillis() - time) / 1000 / 60;

        // For example, 45 minutes shows the short clock time, 0 or a negative value shows "just
        // now", and 5 shows the time_ago text with 5.
        if (diff > 30) {
            itemViewHolder.tv_time.setText(Utils.getShortShowTime(time));
        } else if (diff < 1) {
            itemViewHolder.tv_time.setText(mContext.getString(R.string.just_now));
        } else {
            itemViewHolder.tv_time.setText(mContext.getString(R.string.time_ago, diff));
        }

        // Only create, submit and update codes get their own colors with white text. Both paid
        // codes and every other non-empty code share the empty-table color with secondary text.
        if (!TextUtils.isEmpty(activeTable.getCode())) {
            switch (activeTable.getCode()) {
                // Create order
                case Constants.CODE_CREATE_ORDER:
                    itemViewHolder.tv_number.setBackgroundResource(R.color.table_status_checkin);
                    itemViewHolder.tv_number.setTextColor(ContextCompat.getColor(mContext, R.color.backgroundWhite));
                    break;
                case Constants.CODE_SUBMIT_ORDER:
                    itemViewHolder.tv_number.setBackgroundResource(R.color.table_status_place_order);
                    itemViewHolder.tv_number.setTextColor(ContextCompat.getColor(mContext, R.color.backgroundWhite));
                    break;
                case Constants.CODE_UPDATE_ORDER:
                    itemViewHolder.tv_number.setBackgroundResource(R.color.table_status_update);
                    itemViewHolder.tv_number.setTextColor(ContextCompat.getColor(mContext, R.color.backgroundWhite));
                    break;
                // Empty
                case Constants.CODE_ONLINE_PAID:
                    itemViewHolder.tv_number.setBackgroundResource(R.color.table_status_empty);
                    itemViewHolder.tv_number.setTextColor(ContextCompat.getColor(mContext, R.color.textColorSecondary));
                    break;
                case Constants.CODE_OFFLINE_PAID:
                    itemViewHolder.tv_number.setBackgroundResource(R.color.table_status_empty);
                    itemViewHolder.tv_number.setTextColor(ContextCompat.getColor(mContext, R.color.textColorSecondary));
                    break;
                default:
                    itemViewHolder.tv_number.setBackgroundResource(R.color.table_status_empty);
                    itemViewHolder.tv_number.setTextColor(mContext.getResources().getColor(R.color.textColorSecondary));
                    break;
            }
        }

        // PrinterService is asked again on every bind, so the icon changes after a printer
        // connects or disconnects only when the row is rebound.
        if (PrinterService.create().isCurrentPrinterConnected()) {
            itemViewHolder.iv_print.setImageResource(R.drawable.ic_printer_ready);
        } else {
            itemViewHolder.iv_print.setImageResource(R.drawable.ic_printer_error);
        }

        // CODE SHOW POINT
        switch (activeTable.getCode() == null ? "" : activeTable.getCode()) {
            // The dot is hidden for paid, cancelled and checked-out tables. Every other code,
            // including an empty one, shows it.
            case Constants.CODE_ONLINE_PAID:
            case Constants.CODE_OFFLINE_PAID:
            case Constants.CODE_CANCEL_ORDER:
            case Constants.CODE_CHECK_OUT:
                itemViewHolder.iv_point.setVisibility(View.GONE);
                break;
            default:
                itemViewHolder.iv_point.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Loads the order on an IO thread and delivers it on the main thread, where onNext opens
     * PrintActivity with it and onError shows an error hint. It needs a logged-in user, because
     * the user id comes from AuthService.getInstance().getUser().
     */
    private void turnToPrintActivity(String orderId) {
        HttpClient.getInstance().orderApiService
                .getOrderDetail(orderId, AuthService.getInstance().getUser().getId(), "TRUE", "FALSE", Utils.getRequestLocaleName())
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
                    public void onNext(Order response) {
                        PrintActivity.launch(mContext, response);
                    }
                });
    }

    public void setShowTableNo(boolean showTableNo) {
        this.showTableNo = showTableNo;
    }

    /**
     * Looks up the child views once per holder. The QR holder is always hidden, the print icon is
     * always visible, and the holder listens for clicks on the row and on the print frame.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View ll_table;
        TextView tv_number;
        TextView tv_status;
        TextView tv_time;
        TextView tv_name;
        ImageView iv_print;
        ImageView iv_qrcode;
        FrameLayout fl_qr_holder;
        FrameLayout fl_print;
        ImageView iv_avatar0;
        ImageView iv_point;

        public ItemViewHolder(View view) {
            super(view);
            ll_table = view.findViewById(R.id.ll_table);
            tv_number = (TextView) view.findViewById(R.id.tv_number);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            iv_print = (ImageView) view.findViewById(R.id.iv_print);
            iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
            fl_qr_holder = (FrameLayout) view.findViewById(R.id.fl_qr_holder);
            fl_print = (FrameLayout) view.findViewById(R.id.fl_print);
            iv_avatar0 = (ImageView) view.findViewById(R.id.iv_avatar0);
            iv_point = (ImageView) view.findViewById(R.id.iv_point);

            fl_qr_holder.setVisibility(View.GONE);

            ll_table.setOnClickListener(this);
            iv_print.setVisibility(View.VISIBLE);
            fl_print.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so the click acts on the item that is at that
            // place now, even after the list has changed.
            ActiveTable activeTable = getItem(getAdapterPosition());
            switch (view.getId()) {
                case R.id.ll_table:
                    ActiveTable active = getItem(getAdapterPosition());
                    // The title passed to the detail screen is the table_number string filled in
                    // with this table's number.
                    if (!TextUtils.isEmpty(active.getCode()))
                        DineInOrderDetailActivity.launch(mContext, active.getOrder_id(), mContext.getString(R.string.table_number, active.getTable_no()), active.getCode());
                    break;
                case R.id.fl_print:
                    // The print flow needs only the order id, because turnToPrintActivity fetches
                    // the rest from the server.
                    turnToPrintActivity(activeTable.getOrder_id());
                    break;
                default:
                    break;
            }
        }
    }
}
