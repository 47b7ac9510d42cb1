/*
 * Turns a delivery order into display strings for a list row: order id and code, phone without its
 * country code, comma-joined item names and a relative creation time. All the work happens in the
 * constructor, and the getters only return the stored values.
 */
package velbeto.fandine.ui.viewmodels;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.model.DeliveryOrder;
import velbeto.fandine.model.OrderItem;
import velbeto.fandine.utils.Utils;

import android.text.TextUtils;

public class DeliveryOrderViewModel {
	private String order_id;
	private String order_code;
	private String mobile;
	private String meal;
	private String time;

	public DeliveryOrderViewModel(DeliveryOrder deliveryOrder) {
		order_id = deliveryOrder.getOrder_id();
		// An empty or null phone leaves mobile null.
		if (!TextUtils.isEmpty(deliveryOrder.getConsumer_phone())) {
			mobile = Utils.removeCountryCode(deliveryOrder.getConsumer_phone());
		}
		order_code = deliveryOrder.getCode();
		StringBuilder temp = new StringBuilder();
		// With no items, meal stays null.
		if (deliveryOrder.getOrder_items() != null && !deliveryOrder.getOrder_items().isEmpty()) {
			for (OrderItem item : deliveryOrder.getOrder_items()) {
				temp.append(item.getItem_name()).append(",");
			}
			// Drops the trailing comma, e.g. "A,B," becomes "A,B".
			meal = temp.substring(0, temp.length() - 1);
		}
		long createTime = Utils.turnServerTimeToLocal(deliveryOrder.getCreate_time());
		// Whole minutes elapsed, rounded down, e.g. 5.9 minutes gives 5.
		long timeGap = (System.currentTimeMillis() - createTime) / 1000 / 60;
		// Over 30 minutes shows the short creation time. A gap under 1, including a negative one,
		// shows "just now". Anything else shows the minute count.
		if (timeGap > 30) {
			time = FanDineApplication.getAppContext().getString(R.string.create_order_time, Utils.getShortShowTime(createTime));
		} else if (timeGap < 1) {
			time = FanDineApplication.getAppContext().getString(R.string.create_order_justnow);
		} else {
			time = FanDineApplication.getAppContext().getString(R.string.create_order_ago, timeGap);
		}
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getMobile() {
		return mobile;
	}

	public String getOrder_code() {
		return order_code;
	}

	public String getMeal() {
		return meal;
	}

	public String getTime() {
		return time;
	}
}
