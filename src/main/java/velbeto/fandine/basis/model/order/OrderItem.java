package velbeto.fandine.basis.model.order;

import velbeto.fandine.basis.model.MealInterface;
import velbeto.fandine.basis.model.menu.Choice;
import velbeto.fandine.basis.model.menu.MoneySchema;
import velbeto.fandine.basis.utils.ComponentUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A single line in an order. The type is stored as a string that holds a TYPE name and defaults to
 * MENU_ITEM.
 */
public class OrderItem {

	public enum TYPE {LIQUOR, COMPONENT, MENU_ITEM, MENU_BOOK}
	public enum STATUS {SUBMITED, INCART}
	/**
	 * Transient, so Gson skips this local database id.
	 */
	transient long _id;
	private String type = TYPE.MENU_ITEM.name();
	@SerializedName("itemId")
	private String mealId;
	private String itemName;
	private MoneySchema price;
	private int seat;
	private int quantity;
	private List<ChildOrderItem> childrenItems;
	@SerializedName("order_item_id")
	private String id;
	/**
	 * Transient, so it is never sent; every new instance starts as SUBMITED.
	 */
	private transient STATUS status = STATUS.SUBMITED;
	public OrderItem() {

	}
	/**
	 * Builds an item with quantity 1 and seat 1. Children are made only when getCurrentChoices
	 * returns a non-null list.
	 */
	public OrderItem(MealInterface meal) {
		setMealId(meal.getMealId());
		setItemName(meal.getTitle());
		setQuantity(1);
		// This price is replaced below by a new MoneySchema built from getMealPrice.
		setPrice(meal.getPrice());
		setType(meal.getType());
		setSeat(1);
		ArrayList<Choice> choices = ComponentUtils.getCurrentChoices(meal.getComponents());
		if (choices!=null) {
			childrenItems = new ArrayList<>();
			for (Choice choice : choices) {
				childrenItems.add(new ChildOrderItem(choice));
			}
		}
		// A MoneySchema with the exponent fixed at 0 and the currency fixed at "CAD".
		MoneySchema mealPrice = new MoneySchema();
		mealPrice.setAmount(meal.getMealPrice());
		mealPrice.setExponent(0);
		mealPrice.setCurrencyCode("CAD");
		setPrice(mealPrice);
	}

	/**
	 * Leaves seat at 0 and id null; childrenItems is stored as the list passed in.
	 */
	public OrderItem(String mealId, String itemName,
					 String type, int quantity, MoneySchema price, ArrayList<ChildOrderItem> childrenItems) {
		this.mealId = mealId;
		this.itemName = itemName;
		this.type = type;
		this.quantity = quantity;
		this.price = price;
		this.childrenItems = childrenItems;
	}
	public STATUS getStatus() {
		return status;
	}
	public void setStatus(STATUS status) {
		this.status = status;
	}
	public String getMealId() {
		return mealId;
	}

	public void setMealId(String mealId) {
		this.mealId = mealId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public MoneySchema getPrice() {
		return price;
	}

	public void setPrice(MoneySchema price) {
		this.price = price;
	}

	public int getSeat() {
		return seat;
	}

	public void setSeat(int seat) {
		this.seat = seat;
	}

	public List<ChildOrderItem> getChildrenItems() {
		return childrenItems;
	}

	public void setChildrenItems(List<ChildOrderItem> childrenItems) {
		this.childrenItems = childrenItems;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	public long getDbId() {
		return _id;
	}
	public void setDbId(long _id) {
		this._id = _id;
	}
	/**
	 * An inner class, not static, so each instance needs an enclosing OrderItem.
	 */
	public class OrderItemSerializer implements JsonSerializer<OrderItem> {

		/**
		 * Gson invokes this call-back method during serialization when it encounters a field of the
		 * specified type.
		 * <p>
		 * <p>In the implementation of this call-back method, you should consider invoking
		 * {@link JsonSerializationContext#serialize(Object, Type)} method to create JsonElements for any
		 * non-trivial field of the {@code src} object. However, you should never invoke it on the
		 * {@code src} object itself since that will cause an infinite loop (Gson will call your
		 * call-back method again).</p>
		 *
		 * @param src       the object that needs to be converted to Json.
		 * @param typeOfSrc the actual type (fully genericized version) of the source object.
		 * @param context
		 * @return a JsonElement corresponding to the specified object.
		 */
		@Override
		public JsonElement serialize(OrderItem src, Type typeOfSrc, JsonSerializationContext context) {
			// Returns an empty JSON object with no fields of src, so any item written through this
			// serializer loses all its data.
			JsonObject object = new JsonObject();

			return object;
		}
	}

}
