/*
 * Shows one line of an order: item name, unit price, quantity and line total. bind stores the
 * OrderItemInfo and calls update at once, which writes every value from it into the injected text
 * views.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;
import velbeto.fandine.model.IViewBinder;
import velbeto.fandine.model.OrderItemInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class OrderItemCellView extends RelativeLayout implements IViewBinder<OrderItemInfo> {


    @InjectView(R.id.text)
    TextView nameView;


    @InjectView(R.id.price)
    TextView priceView;

    @InjectView(R.id.quantity)
    TextView quantityView;

    @InjectView(R.id.subTotal)
    TextView subTotalView;

    OrderItemInfo orderItemInfo;

    public OrderItemCellView(Context context) {
        this(context, null);
    }

    public OrderItemCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderItemCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.cell_order_item, this);
        ButterKnife.inject(this);
    }

    @Override
    public void bind(OrderItemInfo model) {
        orderItemInfo = model;
        update();
    }

    @Override
    public void update() {
        nameView.setText(orderItemInfo.getItemName());
        // Concatenating with an empty string gives Java's default text form of the value, with no
        // currency sign and no fixed decimals.
        priceView.setText("" + orderItemInfo.getPrice());
        quantityView.setText("" + orderItemInfo.getQuantity());
        // The line total is computed here rather than read from the model: a price of 8 with
        // quantity 3 shows 24.
        subTotalView.setText("" + orderItemInfo.getPrice() * orderItemInfo.getQuantity());
    }

}
