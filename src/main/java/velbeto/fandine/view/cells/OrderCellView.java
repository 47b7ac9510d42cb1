/*
 * Shows one placed order as a list row: the user who placed it, the table, and how long ago it was
 * placed. bind stores the OrderInfo and calls update at once. update reads the order back through
 * mData, and getData returns the same object.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;
import velbeto.fandine.model.IViewBinder;
import velbeto.fandine.model.OrderInfo;
import velbeto.fandine.model.RestaurantInfo;
import velbeto.fandine.utils.TimeUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class OrderCellView extends RelativeLayout implements IViewBinder<OrderInfo> {

    @InjectView(R.id.avatar)
    ImageView avatar;

    @InjectView(R.id.text)
    TextView userNameView;

    @InjectView(R.id.time)
    TextView timeView;

    @InjectView(R.id.subText)
    TextView subText;

    /**
     * Set only by bind; update dereferences it, so update must not run before the first bind.
     */
    OrderInfo mData;

    RestaurantInfo model;

    public OrderCellView(Context context) {
        this(context, null);
    }

    public OrderCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.cell_order, this);
        ButterKnife.inject(this);
    }

    @Override
    public void bind(OrderInfo model) {
        mData = model;
        update();
    }

    @Override
    public void update() {
        userNameView.setText(mData.getUserId());
        // The string resource is a format whose argument is the table id, so the resource text
        // decides the wording and where the number appears.
        subText.setText(getContext().getString(R.string.message_order_paced, mData.getTableId()));
        // The order's time is shown as a duration text from TimeUtils rather than as a clock time.
        timeView.setText(TimeUtils.getDuration(mData.getTime()));
    }

    public OrderInfo getData() {
        return mData;
    }

}
