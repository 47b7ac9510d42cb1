/*
 * Binds each Table to a row showing its number, status text, consumer name, time since its last
 * update, avatar slots, and a number badge coloured by the table's order code. Tapping a row opens
 * the dine-in order detail, or for shared tables the shared-table list. Tapping the QR area opens
 * the table's invitation code screen. Both the bind and the holder's click handler read items
 * through the base adapter's getItem, so a click uses whatever table sits at the holder's current
 * adapter position.
 */
package velbeto.fandine.adapter;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.helpers.GlideCircleTransform;
import velbeto.fandine.model.Table;
import velbeto.fandine.ui.activities.DineInOrderDetailActivity;
import velbeto.fandine.ui.activities.ShareTableListActivity;
import velbeto.fandine.ui.activities.TableInvitationCodeActivity;
import velbeto.fandine.utils.Utils;
import velbeto.fandine.views.ListBaseAdapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class TableAdapter extends ListBaseAdapter<Table> {

    public TableAdapter(RecyclerView mRecyclerView) {
        super(mRecyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_all_tables_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        Table data = getItem(position);

        loadAvatars(holder, data);

        // Every bind first resets the number to grey, because holders are recycled and a previous
        // status colour would otherwise stay.
        holder.tv_number.setBackgroundResource(R.color.bg_cell_ltgray);
        holder.tv_number.setTextColor(mContext.getResources().getColor(R.color.textColorSecondary));
        holder.tv_number.setText(data.getTableNo());

        // The message goes through Utils.getRealName, and an empty result shows "--" as a
        // placeholder.
        String statusText = Utils.getRealName(data.getMessage());
        if (!TextUtils.isEmpty(statusText)) {
            holder.tv_status.setText(statusText);
        } else {
            holder.tv_status.setText("--");
        }

        if (!TextUtils.isEmpty(data.getConsumer_disp_name())) {
            holder.tv_name.setText(data.getConsumer_disp_name());
            holder.tv_name.setVisibility(View.VISIBLE);
        } else {
            holder.tv_name.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(data.getUpdate_time())) {
            holder.tv_time.setVisibility(View.GONE);
        }
        else {
            holder.tv_time.setVisibility(View.VISIBLE);
            // The server time is converted to local epoch milliseconds, and the age is truncated
            // to whole minutes; for example, 90,000 ms becomes 90 s and then 1 minute.
            long updateTime = Utils.turnServerTimeToLocal(data.getUpdate_time());
            long duration = System.currentTimeMillis() - updateTime;
            long durationMin = duration / 1000 / 60;
            // Over 30 minutes shows a short clock time, under 1 minute shows the just-now text,
            // and 1 to 30 minutes shows the count; for example, 12 minutes fills time_ago with 12.
            if(durationMin > 30) {
                holder.tv_time.setText(Utils.getShortShowTime(updateTime));
            }
            else if (durationMin < 1) {
                holder.tv_time.setText(mContext.getString(R.string.just_now));
            }
            else {
                holder.tv_time.setText(mContext.getString(R.string.time_ago, durationMin));
            }
        }

        // With an empty code, the number keeps the grey defaults, iv_qrcode keeps the layout's
        // visible icon and iv_point is hidden.
        if (!TextUtils.isEmpty(data.getCode())) {
            // Each known code picks the badge colour. CREATE_ORDER, SUBMIT_ORDER and UPDATE_ORDER
            // use white text on a status colour, while both paid codes and any unknown code use
            // the empty-table colour with secondary text.
            if (data.getCode().equals("CREATE_ORDER")) {
                holder.tv_number.setBackgroundResource(R.color.table_status_checkin);
                holder.tv_number.setTextColor(mContext.getResources().getColor(R.color.backgroundWhite));
                holder.iv_qrcode.setVisibility(View.VISIBLE);
            } else if (data.getCode().equals("SUBMIT_ORDER")) {
                holder.tv_number.setBackgroundResource(R.color.table_status_place_order);
                holder.tv_number.setTextColor(mContext.getResources().getColor(R.color.backgroundWhite));
                holder.iv_qrcode.setVisibility(View.VISIBLE);
            } else if (data.getCode().equals("UPDATE_ORDER")) {
                holder.tv_number.setBackgroundResource(R.color.table_status_update);
                holder.tv_number.setTextColor(mContext.getResources().getColor(R.color.backgroundWhite));
            } else if (data.getCode().equals("ONLINE_PAID")) {
                holder.tv_number.setBackgroundResource(R.color.table_status_empty);
                holder.tv_number.setTextColor(mContext.getResources().getColor(R.color.textColorSecondary));
                holder.iv_qrcode.setVisibility(View.VISIBLE);
            } else if (data.getCode().equals("OFFLINE_PAID")) {
                holder.tv_number.setBackgroundResource(R.color.table_status_empty);
                holder.tv_number.setTextColor(mContext.getResources().getColor(R.color.textColorSecondary));
                holder.iv_qrcode.setVisibility(View.VISIBLE);
            } else {
                holder.tv_number.setBackgroundResource(R.color.table_status_empty);
                holder.tv_number.setTextColor(mContext.getResources().getColor(R.color.textColorSecondary));
                holder.iv_qrcode.setVisibility(View.VISIBLE);
            }

            // The unpaid dot is shown only when the table has a code and at least one unpaid
            // order.
            holder.iv_point.setVisibility(data.getUnpaidOrderCount() > 0 ? View.VISIBLE : View.GONE);
        } else {
            holder.iv_point.setVisibility(View.GONE);
        }
    }

    private void loadAvatars(ItemViewHolder holder, Table data) {
        // A null avatar list counts as zero, which hides the whole avatar frame and skips the
        // image load.
        int count = data.getConsumer_avatar_path() == null ? 0 : data.getConsumer_avatar_path().size();
        if (count == 0) {
            holder.fl_avatar.setVisibility(View.GONE);
            return;
        } else {
            holder.fl_avatar.setVisibility(View.VISIBLE);
        }
        // Slots iv_avatar0 to iv_avatar2 are found by resource name, and a slot is visible only
        // when its index is below the avatar count; with 2 avatars, slots 0 and 1 show and slot 2
        // is hidden.
        for (int index = 0; index <= 2; index++) {
            int id = mContext.getResources().getIdentifier("iv_avatar" + index, "id", mContext.getPackageName());
            ImageView imageView = (ImageView) holder.itemView.findViewById(id);
            imageView.setVisibility(index < count ? View.VISIBLE : View.GONE);
        }

        // Only the first avatar path is loaded, into iv_avatar0, through GlideCircleTransform
        // given white and 1 dp in pixels; the profile placeholder is shown while loading and on
        // failure.
        Glide.with(mContext)
                .load(data.getConsumer_avatar_path().get(0))
                .transform(new GlideCircleTransform(mContext, mContext.getResources().getColor(R.color.backgroundWhite), FanDineApplication.getPxFromDp(1f)))
                .placeholder(R.drawable.pl_profile_lg_round)
                .error(R.drawable.pl_profile_lg_round)
                .crossFade()
                .into(holder.iv_avatar0);
    }

    /**
     * Holds the row's views and handles its two clickable areas, the row body and the QR holder.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_number;
        TextView tv_status;
        TextView tv_name;
        TextView tv_time;
        ImageView iv_point;
        ImageView iv_qrcode;
        FrameLayout fl_qr_holder;
        View ll_table;

        ImageView iv_avatar1;
        ImageView iv_avatar2;
        ImageView iv_avatar0;
        FrameLayout fl_avatar;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ll_table = itemView.findViewById(R.id.ll_table);
            tv_number = itemView.findViewById(R.id.tv_number);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_qrcode = itemView.findViewById(R.id.iv_qrcode);
            iv_point = itemView.findViewById(R.id.iv_point);
            iv_avatar1 = itemView.findViewById(R.id.iv_avatar1);
            iv_avatar2 = itemView.findViewById(R.id.iv_avatar2);
            iv_avatar0 = itemView.findViewById(R.id.iv_avatar0);
            fl_avatar = itemView.findViewById(R.id.fl_avatar);
            fl_qr_holder = itemView.findViewById(R.id.fl_qr_holder);

            fl_qr_holder.setOnClickListener(this);
            ll_table.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's position at click time, so the lookup follows any
            // moves since the last bind.
            Table data = getItem(getAdapterPosition());
            switch (v.getId()) {
                case R.id.ll_table:
                    // A table without a code opens nothing.
                    if (TextUtils.isEmpty(data.getCode())) {
                        return;
                    } else {
                        // A non-shared table opens its single order by order id, with a
                        // table_number title and the code. A shared table opens a list keyed by
                        // table id and number.
                        if(!data.isTableSharing()) {
                            DineInOrderDetailActivity.launch(mContext, data.getOrder_id(),
                                    mContext.getString(R.string.table_number, data.getTableNo()), data.getCode());
                        } else {
                            ShareTableListActivity.launch(mContext, data.getTableId(), data.getTableNo());
                        }
                    }
                    break;
                case R.id.fl_qr_holder:
                    // The invitation screen receives the table-number title and the table's bar
                    // code.
                    TableInvitationCodeActivity.launch(mContext, mContext.getString(R.string.table_number, data.getTableNo()),
                            data.getTableBarCode());
                    break;
            }
        }
    }
}
