/*
 * Shows dishes in a RecyclerView grouped under sticky letter headers, and turns a tap on a row's
 * add button into a one-unit OrderItem for the order manager. Rows and headers read the same
 * DishModel list from the base adapter. The header id and the header title both come from the
 * first character of the Chinese menu-name shortcut, so the two must stay in step. The order
 * manager must be set before any add button is pressed.
 */
package velbeto.fandine.adapter;

import velbeto.fandine.R;
import velbeto.fandine.db.model.DishModel;
import velbeto.fandine.fragments.OrderEditFragment;
import velbeto.fandine.model.OrderItem;
import velbeto.fandine.model.Price;
import velbeto.fandine.utils.Utils;
import velbeto.fandine.views.ListBaseAdapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public class DishAdapter extends ListBaseAdapter<DishModel> implements StickyRecyclerHeadersAdapter<DishAdapter.HeaderHolder> {

    /**
     * Receives each OrderItem built in ItemHolder.onClick; it is null until
     * setOrderManagerInterface is called.
     */
    private OrderEditFragment.OrderManagerInterface orderManagerInterface;

    public DishAdapter(RecyclerView recyclerView) {
        super(recyclerView);
        setHasStableIds(true);
    }

    public void setOrderManagerInterface(OrderEditFragment.OrderManagerInterface orderManagerInterface) {
        this.orderManagerInterface = orderManagerInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_dish_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        DishModel dish = getItem(position);
        // The name follows the UI language; if that name is empty it falls back to the English
        // name, and to the Chinese one when English is empty too.
        itemHolder.tv_name.setText(Utils.isEnglishEnv() ? dish.getName_en() : dish.getName_cn());
        if (TextUtils.isEmpty(itemHolder.tv_name.getText())) {
            itemHolder.tv_name.setText(TextUtils.isEmpty(dish.getName_en()) ? dish.getName_cn() : dish.getName_en());
        }
        //catalogue
        String dish_catalogue = Utils.isEnglishEnv() ? dish.getCatalogue_en() : dish.getCatalogue_cn();

        // Only the price pattern is used as the format string; the catalogue is prepended as plain
        // text.
        String price = dish_catalogue + "   " +  "¥" +" " + String.format(mContext.getString(R.string.price_format), dish.getBasePrice());
        // For a catalogue "Soup" the row reads "Soup", three spaces, the yuan sign, a space, then
        // the base price as price_format lays it out.
        itemHolder.tv_price.setText(price);

    }

    @Override
    public long getItemId(int position) {
        // Ids come from the dish's hashCode, which pairs with setHasStableIds(true) in the
        // constructor.
        return getItem(position).hashCode();
    }

    @Override
    public long getHeaderId(int position) {
        // An empty shortcut gives 35, the char code of '#', which matches the "#" title set in
        // onBindHeaderViewHolder.
        if(TextUtils.isEmpty(getItem(position).getMenu_name_cn_shortcut())){
            return 35;
        }
        char headerChar = getItem(position).getMenu_name_cn_shortcut().charAt(0);
        // Only lowercase a to z get their own group; uppercase letters, digits and anything else
        // share the '#' id, so "noodle" gives 110 while "Noodle" gives 35.
        if (headerChar < 'a' || headerChar > 'z') {
            headerChar = '#';
        }
        return headerChar;
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.view_sticky_header, parent, false);
        return new HeaderHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(DishAdapter.HeaderHolder holder, int position) {
        if(TextUtils.isEmpty(getItem(position).getMenu_name_cn_shortcut())){
            holder.tv_title.setText("#");
            return;
        }
        char headerChar = data.get(position).getMenu_name_cn_shortcut().charAt(0);
        if (headerChar < 'a' || headerChar > 'z') {
            headerChar = '#';
        }
        // Uses the same mapping as getHeaderId, upper-cased for display: 'n' shows "N".
        holder.tv_title.setText(String.valueOf(headerChar).toUpperCase());
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        TextView tv_title;

        public HeaderHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleButton btn_add;
        private TextView tv_price;
        private TextView tv_name;

        public ItemHolder(View view) {
            super(view);
            btn_add = (CircleButton) view.findViewById(R.id.btn_add);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            btn_add.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            DishModel dish = getItem(getAdapterPosition());
            switch (v.getId()) {
                case R.id.btn_add:
                    // Each tap adds exactly one unit, so repeated taps each send a new OrderItem.
                    OrderItem orderItem = new OrderItem();
                    orderItem.setQuantity(1);
                    orderItem.setCatalogue(Utils.isEnglishEnv() ? dish.getCatalogue_en() : dish.getCatalogue_cn());
                    orderItem.setItem_id(dish.getDish_id());
                    // The name is read back from the row's text, so it carries the same language
                    // fallback as onBindViewHolder.
                    orderItem.setItem_name(tv_name.getText().toString());
                    Price price = new Price();
                    price.setAmount(dish.getBasePrice());
                    orderItem.setPrice(price);
                    orderManagerInterface.onAddDish(orderItem);
                    break;
            }
        }
    }

}
