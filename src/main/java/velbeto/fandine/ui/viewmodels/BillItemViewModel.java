/*
 * Flattens one bill line into display fields: name, quantity, unit price and subtotal, each also
 * formatted with a currency prefix and two decimals.
 */
package velbeto.fandine.ui.viewmodels;

import velbeto.fandine.model.CombinationEntity;
import velbeto.fandine.model.OrderItem;

import java.util.Locale;

public class BillItemViewModel {
	public String itemName;
	public int quantity;
	public String itemId;
	public double unitPrice;
	public double subtotal;//unit price * quantity
	public String unitPriceString = "";
	public String quantityString = "";
	public String subtotalString;
	public int indentLevel;

	/**
	 * The caller sets the nesting depth here, while the order-item constructor always uses 0.
	 */
	public BillItemViewModel(CombinationEntity item, int indentLevel) {
		this.indentLevel = indentLevel;
		itemName = item.getLocalizedName();
		quantity = item.getQuantity();
		unitPrice = item.getPrice();
		subtotal = quantity * unitPrice;
		unitPriceString = "";
		quantityString = "";
		// The default locale decides the decimal separator, so the text may show a comma instead
		// of a point.
		unitPriceString = String.format(Locale.getDefault(), "%s%.2f", "\u00a5", item.getPrice());
		quantityString = String.format(Locale.getDefault(), "x%d", item.getQuantity());
		subtotalString = String.format(Locale.getDefault(), "%s%.2f", "\u00a5", subtotal);
	}

	public BillItemViewModel(OrderItem item) {
		this.itemName = item.getItem_name_locale();
		this.itemId = item.getItem_id();
		// With no price, unitPrice stays 0.0 and unitPriceString stays empty.
		if (item.getPrice() != null) {
			this.unitPrice = item.getPrice().getAmount();
		}
		this.quantity = item.getQuantity();
		unitPriceString = "";
		quantityString = "";
		if (item.getPrice() != null) {
			unitPriceString = String.format(Locale.getDefault(), "%s%.2f", "\u00a5", item.getPrice().getAmount());
		}
		if (quantity > 0) {
			quantityString = String.format(Locale.getDefault(), "x%d", item.getQuantity());
		}
		// A quantity of zero or less is billed as one unit, e.g. price 12.5 and quantity 0 give
		// subtotal 12.50 but an empty quantity string.
		this.subtotal = unitPrice * (quantity > 0? quantity : 1);
		subtotalString = String.format(Locale.getDefault(), "%s%.2f", "\u00a5", subtotal);
		indentLevel = 0;
	}
}
