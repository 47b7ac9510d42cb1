/*
 * Shows one menu dish as a gallery cell, filled from a database cursor row, and lets the user
 * order it from the plus button. bind copies the row's columns into fields through parseCursor,
 * then update pushes those fields into the injected views. The click handler reads the same
 * fields, so it acts on whichever row was bound most recently. A dish with components opens the
 * detail screen; one without is saved straight to the current order.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;
import velbeto.fandine.activities.MenuDetailActivity;
import velbeto.fandine.basis.model.menu.MoneySchema;
import velbeto.fandine.basis.model.order.OrderItem;
import velbeto.fandine.datastore.DatastoreHelper;
import velbeto.fandine.model.IViewBinder;
import velbeto.fandine.model.OrderManager;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MenuItemCellView extends RelativeLayout implements IViewBinder<Cursor> {

    @InjectView(R.id.cell_dine_gallery_image)
    ImageView imageView;

    @InjectView(R.id.cell_dine_gallery_cost)
    TextView textViewCost;

    @InjectView(R.id.cell_dine_gallery_left_top_text)
    TextView textViewLeftTop;

    @InjectView(R.id.cell_dine_galley_image_title)
    TextView textViewImageTitle;

    @InjectView(R.id.cell_dine_galley_image_title2)
    TextView textViewImageTitle2;

    @InjectView(R.id.cell_dine_gallery_bottom_plus)
    ImageView imageViewBottomPlus;

    /**
     * Values copied out of the cursor by parseCursor. update and onPlusClick read these instead of
     * the cursor, so they keep the bound row's data after the cursor moves on.
     */
    String title;
    String subTitle;
    String imageUrl;

    double basePrice;
    /**
     * True when the row's componentCount is above zero. It decides both whether the corner label
     * shows and what the plus button does.
     */
    boolean hasComponents;

    Cursor data;
    String menuItemId;

    /**
     * Reads the row at the cursor's current position, so the caller must move the cursor to the
     * wanted row first.
     */
    public void parseCursor(Cursor data){
        menuItemId = data.getString(data.getColumnIndex("id"));
        title = data.getString(data.getColumnIndex("longName"));
        // A title holding a line break is split so the first line is the title and the second the
        // subtitle; lines past the second are dropped. Without a break, subTitle is empty.
        subTitle = null;
        if(title.contains("\n")){
            // The -1 limit keeps trailing empty pieces. "Noodles\n" gives ["Noodles", ""], so
            // titles[1] exists and the subtitle is an empty string.
            String[] titles = title.split("\n", -1);
            title = titles[0];
            subTitle = titles[1];
        }
        imageUrl = data.getString(data.getColumnIndex("photo"));
        basePrice = data.getDouble(data.getColumnIndex("basePrice"));
        hasComponents = data.getInt(data.getColumnIndex("componentCount")) > 0;
    }

    public MenuItemCellView(Context context) {
        this(context, null);
    }

    public MenuItemCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.cell_dine_gallery, this);
        // Injection has to follow inflate, because the injector looks up child ids that exist only
        // once the layout has been added to this view.
        ButterKnife.inject(this);
    }


    @Override
    public void bind(Cursor data) {
        this.data = data;
        parseCursor(data);
        update();
    }

    @Override
    public void update() {
        // An empty or null URL skips the load and clears the image left by the previous row.
        if(!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(getContext()).load(imageUrl).into(imageView);
        } else {
            // Cancelling the pending load keeps an image requested for an earlier row from
            // arriving late and filling the cleared view.
            Picasso.with(getContext()).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }
        textViewImageTitle.setText(title);
        textViewImageTitle2.setText(subTitle);
        // Two decimals in the default locale, so a basePrice of 12.5 shows as ¥12.50.
        textViewCost.setText("¥" + String.format("%.2f",basePrice));
        if(hasComponents){
            textViewLeftTop.setVisibility(VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the label's space, so the other children do not
            // shift between rows with and without components.
            textViewLeftTop.setVisibility(INVISIBLE);
        }
    }

    @OnClick(R.id.cell_dine_gallery_bottom_plus)
    public void onPlusClick(View v){
        // A dish without components is saved directly: one unit at basePrice in CNY, with a fresh
        // random id and INCART status, under the order id held by OrderManager.
        if(!hasComponents){
            MoneySchema money = new MoneySchema(basePrice,"CNY");
            OrderItem orderItem = new OrderItem(
                    menuItemId,
                    title,
                    null,
                    1,
                    money,
                    null
            );
            orderItem.setId(UUID.randomUUID().toString());
            orderItem.setStatus(OrderItem.STATUS.INCART);
            List<OrderItem> orderItems = new ArrayList<OrderItem>();
            orderItems.add(orderItem);
            DatastoreHelper.getInstance().saveOrderItem(OrderManager.getInstance().getOrderId(),orderItem);
        }else{
            // A dish with components is not saved here; its id, title and base price go to the
            // detail screen instead.
            MenuDetailActivity.launch(getContext(), menuItemId, title, basePrice);
        }
    }
}
