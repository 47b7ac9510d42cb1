/*
 * Models an order as Gson maps it to JSON. It holds ids, a free-form status string, blue-dollar,
 * discount and tip amounts, money totals, the ordered items, the customers, an optional bill lock
 * and the ordering user. Field names or @SerializedName keys decide the JSON keys. Apart from the
 * id-only factory, each member is a getter or setter that stores or returns the value unchanged.
 */
package velbeto.fandine.basis.model.order;

import velbeto.fandine.basis.model.MealInterface;
import velbeto.fandine.basis.model.menu.MoneySchema;
import velbeto.fandine.basis.model.menu.TotalTaxes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Order {
	/**
	 * Values expected in the status field. setStatus accepts any string, so nothing enforces
	 * these.
	 */
	public static final String STATUS_SUBMITTED = "SUBMITTED";
	public static final String STATUS_INPROCESS = "INPROCESS";
	public static final String STATUS_CLOSED = "CLOSED";
	public static final String STATUS_CANCELED = "CANCELED";
	public static final String STATUS_PAID = "PAID";

	/**
	 * Lowercase action verbs kept apart from the uppercase status values. Nothing in this class
	 * reads them.
	 */
	public static final String STATUS_ACTION_SUBMIT = "submit";
	public static final String STATUS_ACTION_CLOSE = "close";
	public static final String STATUS_ACTION_PAY = "pay";
	
	/**
	 * The order id travels under the JSON key "_id".
	 */
	@SerializedName(value = "_id")
	private String orderId;

	private String tableId;
	private String restaurantId;
	private String ownerId;
	private String status;

	@SerializedName("blue_dollar_self")
	private double myBlueDollars;
	
	/**
	 * Blue dollars for the user are a double, but these two amounts are floats, so they carry less
	 * precision.
	 */
	@SerializedName("blue_dollar_others")
	private float blueDollarOther;
	
	@SerializedName("blue_dollar_due")
	private float blueDollarDue;
	
	private double firstTimeDiscount;
	private double firstTimeDiscountValue;
	private double tip;
	
   private BillStatus billStatus;


	private MoneySchema total;
	private MoneySchema totalTax;
	private MoneySchema subTotal;
	private TotalTaxes totalTaxes;

	/**
	 * Has no annotation, so its JSON key is "myGoldDollars", unlike the snake_case blue-dollar
	 * keys.
	 */
	private double myGoldDollars;

	public float getBlueDollarOther() {
		return blueDollarOther;
	}

	public void setBlueDollarOther(float blueDollarOther) {
		this.blueDollarOther = blueDollarOther;
	}
	
	public float getBlueDollarDue(){
		return blueDollarDue;
	}
	
	public void setBlueDollarDue(float blueDollarDue){
		this.blueDollarDue = blueDollarDue;
	}

   /**
    * Sets the user field declared further down. It has no annotation, so it maps to the JSON key
    * "user".
    */
   public void setUser(User user) {
      this.user = user;
   }

	/**
	 * Builds an order that has only an id. Every other field keeps its default: null strings and
	 * objects, 0 amounts and empty item lists.
	 */
	public static Order getOrderWithId(String id) {

		Order order = new Order();
		order.orderId = id;

		return order;

	}

	public Order() {}

	/**
	 * Both item lists start empty because Gson runs the no-argument constructor. If the JSON
	 * leaves out their keys they stay empty, while customers stays null.
	 */
	private ArrayList<OrderItem> orderItems = new ArrayList<>();
   private List<MealInterface> orderItemsMeal = new ArrayList<>();
	private ArrayList<Customer> customers;

   public User getUser() {
      return user;
   }

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Returns the stored list itself, so the caller's changes show up in this order.
	 */
	public ArrayList<OrderItem> getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(ArrayList<OrderItem> orderItems) {
		this.orderItems = orderItems;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(String restaurantId) {
		this.restaurantId = restaurantId;
	}

	/**
	 * May return null when no customers were set or read.
	 */
	public ArrayList<Customer> getCustomers() {
		return customers;
	}

	public void setCustomers(ArrayList<Customer> customers) {
		this.customers = customers;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

   public List<MealInterface> getOrderItemsMeal() {
      return orderItemsMeal;
   }

   public void setOrderItemsMeal(List<MealInterface> orderItemsMeal) {
      this.orderItemsMeal = orderItemsMeal;
   }

   public MoneySchema getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(MoneySchema subTotal) {
		this.subTotal = subTotal;
	}

	public MoneySchema getTotal() {
		return total;
	}

	public void setTotal(MoneySchema total) {
		this.total = total;
	}

	public MoneySchema getTotalTax() {
		return totalTax;
	}

	public void setTotalTax(MoneySchema totalTax) {
		this.totalTax = totalTax;
	}

	public TotalTaxes getTotalTaxes() {
		return totalTaxes;
	}

	public void setTotalTaxes(TotalTaxes totalTaxes) {
		this.totalTaxes = totalTaxes;
	}

	public double getFirstTimeDiscount() {
		return firstTimeDiscount;
	}

	public void setFirstTimeDiscount(double firstTimeDiscount) {
		this.firstTimeDiscount = firstTimeDiscount;
	}

	public double getFirstTimeDiscountValue() {
		return firstTimeDiscountValue;
	}

	public void setFirstTimeDiscountValue(double firstTimeDiscountValue) {
		this.firstTimeDiscountValue = firstTimeDiscountValue;
	}

	public double getMyBlueDollars() {
		return myBlueDollars;
	}

	public void setMyBlueDollars(double myBlueDollars) {
		this.myBlueDollars = myBlueDollars;
	}

	public double getMyGoldDollars() {
		return myGoldDollars;
	}

	public void setMyGoldDollars(double myGoldDollars) {
		this.myGoldDollars = myGoldDollars;
	}

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }
    
    public BillStatus getBillStatus() {
   	return billStatus;
   }
    
    public void setBillStatus(BillStatus billStatus) {
   	this.billStatus = billStatus;
   }

	User user;

	/**
	 * Its fields are already snake_case, so Gson maps them to user_id, user_name and avatar_path
	 * without annotations. They are set only through the three-argument constructor or by Gson,
	 * since the class has getters and no setters.
	 */
	public static class User {
		String user_id;
		String user_name;
		String avatar_path;

		public User() {
		}

		public User(String id, String name, String path) {
			this.user_id = id;
			this.user_name = name;
			this.avatar_path = path;
		}

		public String getUserId() {
			return user_id;
		}

		public String getUserName() {
			return this.user_name;
		}

		public String getAvatarPath() {
			return this.avatar_path;
		}
	}
}
