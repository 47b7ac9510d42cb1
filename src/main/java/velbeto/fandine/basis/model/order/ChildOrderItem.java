/*
 * Holds one selected choice inside an order item: its id, name, count and price difference. It is
 * built either empty or by copying from a Choice. Equality and hashing look only at childItemId.
 */
package velbeto.fandine.basis.model.order;

import velbeto.fandine.basis.model.menu.Choice;
import velbeto.fandine.basis.model.menu.MoneySchema;

public class ChildOrderItem {

	private String childItemId;
	private String childItemName;
	private int quantity;
	private MoneySchema priceDiff;

	public ChildOrderItem() {

	}

	/**
	 * Copies the choice's menu item id, name and count, and wraps getExtraCost() in a new
	 * MoneySchema, so later changes to this price object do not go through the choice.
	 */
	public ChildOrderItem(Choice choice) {
		this.childItemId = choice.getMenuItemId();
		this.childItemName = choice.getName();
		this.quantity = choice.getCount();
		this.priceDiff = new MoneySchema(choice.getExtraCost());
	}

	public String getChildItemId() {
		return childItemId;
	}

	public void setChildItemId(String childItemId) {
		this.childItemId = childItemId;
	}

	public String getChildItemName() {
		return childItemName;
	}

	public void setChildItemName(String childItemName) {
		this.childItemName = childItemName;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public MoneySchema getPriceDiff() {
		return priceDiff;
	}

	public void setPriceDiff(MoneySchema priceDiff) {
		this.priceDiff = priceDiff;
	}
	
	@Override
	public boolean equals(Object o) {
		// Only the id counts, so items with id "x" and quantities 1 and 3 are equal. Adding both
		// to a HashSet keeps just the first. Two items with null ids are also equal.
		return this == o || o instanceof ChildOrderItem && (childItemId != null
				? childItemId.equals(((ChildOrderItem) o).childItemId)
				: ((ChildOrderItem) o).childItemId == null);
	}
	
	@Override
	public int hashCode() {
		// Null ids hash to 0, which matches equals treating every null-id item as equal.
		return childItemId != null ? childItemId.hashCode() : 0;
	}

}
