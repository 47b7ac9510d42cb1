/*
 * Shows one restaurant as a list row with its name and, in the message line, its restaurant id.
 * bind only stores the RestaurantInfo, and a separate call to update copies the name and id into
 * the views. getData returns the stored model.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;
import velbeto.fandine.model.IViewBinder;
import velbeto.fandine.model.RestaurantInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class RestaurantCellView extends RelativeLayout implements IViewBinder<RestaurantInfo> {
    @InjectView(R.id.avatar)
    ImageView restaurantAvatar;

    @InjectView(R.id.checkin)
    ImageView actionCheckin;

    @InjectView(R.id.name)
    TextView restaurantName;

    @InjectView(R.id.message)
    TextView restaurantMessage;

    /**
     * Null until bind runs; update dereferences it, so update must follow bind.
     */
    RestaurantInfo model;

    public RestaurantCellView(Context context) {
        this(context, null, 0);
    }

    public RestaurantCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RestaurantCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.cell_restaurant, this);
        ButterKnife.inject(this);
    }

    @Override
    public void bind(RestaurantInfo model) {
        this.model = model;
    }

    @Override
    public void update() {
        restaurantName.setText(model.getName());
        restaurantMessage.setText(model.getRestaurantId());
    }

    public RestaurantInfo getData() {
        return model;
    }

    public void onClick() {

    }

    void doCheckin() {

    }
}
