/*
 * Shows one menu item from a database cursor row as a gallery cell and lets its plus icon put the
 * item in the cart. Each constructor ends in the three-argument one, which inflates the layout and
 * then injects the child views. bind keeps the cursor, parseCursor copies its columns into fields,
 * and update pushes those fields into the views. A plus click on an item without components saves
 * one in-cart order item under the current order id; an item with components only gets a toast.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;
import velbeto.fandine.basis.model.menu.MoneySchema;
import velbeto.fandine.basis.model.order.OrderItem;
import velbeto.fandine.datastore.DatastoreHelper;
import velbeto.fandine.model.IViewBinder;
import velbeto.fandine.model.OrderManager;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ComponentCellView extends RelativeLayout implements IViewBinder<Cursor> {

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
	@InjectView(R.id.choices)
	RecyclerView choicesStub;

	Cursor data;

	String title;
	String subTitle;
	String imageUrl;
	double basePrice;
	boolean hasComponents;
	String menuItemId;

	/**
	 * Reads the row at the cursor's current position, so the cursor must already sit on a row that
	 * has these columns.
	 */
	public void parseCursor(Cursor cursor) {
		menuItemId = cursor.getString(cursor.getColumnIndex("id"));
		title = cursor.getString(cursor.getColumnIndex("longName"));
		subTitle = null;
		// Only the first two lines are kept; any text after a second newline is dropped. A title
		// ending in "\n" keeps an empty second line.
		if (title.contains("\n")) {
			String[] titles = title.split("\n", -1);
			// For example "Noodles\nSpicy\nLarge" gives title "Noodles" and subTitle "Spicy".
			title = titles[0];
			subTitle = titles[1];
		}
		imageUrl = cursor.getString(cursor.getColumnIndex("photo"));
		basePrice = cursor.getDouble(cursor.getColumnIndex("basePrice"));
		// A componentCount above zero decides both whether the top-left label shows and what the
		// plus icon does.
		hasComponents = cursor.getInt(cursor.getColumnIndex("componentCount")) > 0;
	}

	public ComponentCellView(final Context context) {
		this(context, null);
	}

	public ComponentCellView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The layout must be inflated before injection, because the injector looks the views up among
	 * this cell's children.
	 */
	public ComponentCellView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.cell_dine_gallery, this);
		ButterKnife.inject(this);
	}

	/**
	 * bind has to run for each row before update; calling update alone repaints the values parsed
	 * last.
	 */
	@Override
	public void bind(final Cursor data) {
		this.data = data;
		parseCursor(data);
		update();
	}

	@Override
	public void update() {
		// With an empty URL any pending load is cancelled and the image is cleared.
		if (!TextUtils.isEmpty(imageUrl)) {
			Picasso.with(getContext()).load(imageUrl).into(imageView);
		} else {
			Picasso.with(getContext()).cancelRequest(imageView);
			imageView.setImageDrawable(null);
		}

		textViewImageTitle.setText(title);
		textViewImageTitle2.setText(subTitle);
		// The price shows with a yen sign and two decimals, so 12.5 becomes "¥12.50".
		// String.format uses the default locale, so the decimal separator can differ.
		textViewCost.setText("\u00a5" + String.format("%.2f", basePrice));
		
		if (hasComponents) {
			textViewLeftTop.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE rather than GONE keeps the label's space, so the cell layout does not
			// shift between rows with and without components.
			textViewLeftTop.setVisibility(View.INVISIBLE);
		}
	}

	@OnClick(R.id.cell_dine_gallery_bottom_plus)
	public void onPlusClick(final View view) {
		if (!hasComponents) {
			// The price is recorded in CNY, matching the yen sign in update, with a quantity of 1
			// and no components.
			MoneySchema priceSchema = new MoneySchema(basePrice, "CNY");
			OrderItem orderItem = new OrderItem(menuItemId, title, null, 1, priceSchema, null);
			orderItem.setStatus(OrderItem.STATUS.INCART);
			List<OrderItem> orderItems = new ArrayList<OrderItem>();
			orderItems.add(orderItem);
			// The item is stored under the order id held by the OrderManager singleton.
			DatastoreHelper.getInstance().saveOrderItem(OrderManager.getInstance().getOrderId(), orderItem);
		} else {
			Toast.makeText(getContext(), "clicked plus", Toast.LENGTH_LONG).show();
		}

	}
}
