/*
 * Tracks the diner's cart, current order, table and check-in state in a process-wide singleton and
 * fans changes out to listeners. Cart edits change a local list and notify MyOrderEvent listeners;
 * addItems sends the cart to the web service and, on success, moves it onto the current order.
 * checkIn drives a two-step exchange with CheckInService through a ResultReceiver: step 1 checks
 * in with the barcode and, on success, step 2 fetches the restaurant, each outcome reported to
 * CheckInEvent listeners. A Handler posts an order fetch that reschedules itself after errors.
 */
package velbeto.fandine.services;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.basis.model.MealInterface;
import velbeto.fandine.basis.model.order.Order;
import velbeto.fandine.basis.model.restaurant.Restaurant;
import velbeto.fandine.basis.model.restaurant.Table;
import velbeto.fandine.network.WebService;
import velbeto.fandine.network.response.ResponseReceiver;
import velbeto.fandine.services.checkin.CheckInService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyOrderHelper {

  /**
   * Delay before a scheduled order fetch: 30,000 ms, that is 30 seconds.
   */
  private static final int ORDER_SYNC_TIME_INTERVAL = 30000;

  private static MyOrderHelper ourInstance;
  /**
   * Starts as NO_ORDER; submitOrderPaid sets PAID, and otherwise only setCurrentOrderStatus
   * changes it.
   */
  private OrderStatus currentOrderStatus = OrderStatus.NO_ORDER;
  /**
   * Must be set through setCurrentOrder or refreshOrder before addItems or order sync run, since
   * both call getOrderId on it.
   */
  private Order currentOrder;
  private Restaurant orderRestaurant;
  private Table table;
  private boolean checkedIn;

  /**
   * The Handler binds to the Looper of the thread that first calls getInstance, so that must be a
   * thread with a Looper, such as the main thread.
   */
  private Handler refreshHandler = new Handler();
  /**
   * A single Runnable instance, so removeCallbacks in stopOrderSync can find and cancel any
   * pending post of it.
   */
  private Runnable refreshOrderRunnable = new Runnable() {
    @Override
    public void run() {
      WebService.getInstance()
          .getOrder(currentOrder.getOrderId(), new ResponseReceiver<Order>() {
            @Override
            public void onReceive(Order order) {
            }

            // On error the fetch is posted again 30 seconds later, repeating until a request
            // succeeds or sync is stopped.
            @Override public void onErrorResponse(VolleyError error) {
              super.onErrorResponse(error);
              // Keep trying if error
              startOrderSync();
            }
          });
    }
  };

  /**
   * Cart of meals not yet sent to the server.
   */
  private List<MealInterface> myOrderList = new ArrayList<>();
  /**
   * The notify methods copy this list before looping, so a MyOrderEvent listener may add or remove
   * itself during a callback.
   */
  private List<MyOrderHelper.MyOrderEvent> eventsList = Collections.synchronizedList(new ArrayList<MyOrderEvent>());
  /**
   * A set holds each listener once, in no defined order; the notify loops walk it directly, so it
   * must not change during a callback.
   */
  private Set<MyOrderHelper.CheckInEvent> checkInEventList = new HashSet<>();
  /**
   * The application context, so the singleton holds no Activity.
   */
  private Context mContext;

  private MyOrderHelper() {
    mContext = FanDineApplication.getAppContext();
  }

  public static MyOrderHelper getInstance() {
    if (ourInstance == null) {
      ourInstance = new MyOrderHelper();
    }
    return ourInstance;
  }

  public void addMeal(MealInterface meal) {

    if (meal != null) {
      requestAddMeal(meal);
    }
  }


  public void placeOrder() {
  }

  /**
   * Notifies onMealAdded with null whatever meal is passed, so listeners must accept a null meal.
   */
  public void refreshMeal(MealInterface meal) {
    notifyMealAdded(null);
  }

  public void removeMeal(MealInterface meal) {
    if (meal != null) {
      requestRemoveMeal(meal);
    }
  }

  public void clearCart() {
    myOrderList.clear();
    notifyCartCleared();
  }

  /**
   * A null myOrder keeps the order's existing items; order must be non-null whenever myOrder is
   * not.
   */
  public void refreshOrder(Order order, List<MealInterface> myOrder) {
    currentOrder = order;
    if (myOrder != null) {
      currentOrder.setOrderItemsMeal(myOrder);
    }

    this.notifyOrderUpdated();
  }

  private void requestAddMeal(MealInterface meal) {
    myOrderList.add(meal);
    notifyMealAdded(meal);
  }

  private void requestRemoveMeal(MealInterface meal) {
    // List.remove drops only the first equal meal.
    myOrderList.remove(meal);
    notifyMealRemoved(meal);
  }

  public void addItems(final Runnable result) {
    // If the request fails, the default error handler does nothing, so the cart is kept and result
    // is not run.
    WebService.getInstance().addOrderItems(myOrderList, currentOrder.getOrderId(), new ResponseReceiver<String>() {
      @Override
      public void onReceive(String response) {
        // A copy is handed over so the clear on the next line does not empty the list the order
        // now holds.
        currentOrder.setOrderItemsMeal(new ArrayList<>(myOrderList));
        myOrderList.clear();
        if (result != null) {
          result.run();
        }
      }
    });
  }

  /**
   * Status is set first, then clearCart sends onCartCleared, then onOrderPaid goes out with the
   * current order.
   */
  public void submitOrderPaid() {
    currentOrderStatus = OrderStatus.PAID;
    clearCart();
    notifyOrderPaid();
  }

  public void startOrderSync() {
    // Cancels any pending fetch first, so at most one is queued.
    stopOrderSync();
    refreshHandler.postDelayed(refreshOrderRunnable, ORDER_SYNC_TIME_INTERVAL);
  }

  public void startOrderSyncImmediately() {
    stopOrderSync();
    refreshHandler.post(refreshOrderRunnable);
  }

  public void stopOrderSync() {
    refreshHandler.removeCallbacks(refreshOrderRunnable);
  }

  private void notifyMealAdded(MealInterface meal) {
    // A snapshot is iterated so listeners can unregister while being notified.
    ArrayList<MyOrderEvent> list = new ArrayList<>(eventsList);
    for (MyOrderEvent event : list) {
      event.onMealAdded(meal);
    }
  }

  private void notifyMealRemoved(MealInterface meal) {
    ArrayList<MyOrderEvent> list = new ArrayList<>(eventsList);
    for (MyOrderEvent event : list) {
      event.onMealRemoved(meal);
    }
  }

  /**
   * Notify all listeners that order is updated
   */
  public void notifyOrderUpdated() {
    ArrayList<MyOrderEvent> list = new ArrayList<>(eventsList);
    for (MyOrderEvent event : list) {
      event.onOrderUpdated();
    }
  }

  public void notifyOrderSubmitted() {
    ArrayList<MyOrderEvent> list = new ArrayList<>(eventsList);
    for (MyOrderEvent event : list) {
      event.onOrderSubmitted(currentOrder);
    }
  }

  private void notifyOrderPaid() {
    ArrayList<MyOrderEvent> list = new ArrayList<>(eventsList);
    for (MyOrderEvent event : list) {
      event.onOrderPaid(currentOrder);
    }
  }

  private void notifyCartCleared() {
    ArrayList<MyOrderEvent> list = new ArrayList<>(eventsList);
    for (MyOrderEvent event : list) {
      event.onCartCleared();
    }
  }

  public void checkIn(String barcode, final String action) {

    // getTable creates a Table if none exists, so the barcode always has somewhere to go.
    getTable().setQrCode(barcode);

    // With a null Handler, onReceiveResult runs on whatever thread sends the result, not
    // necessarily the main thread.
    ResultReceiver serviceCallback = new ResultReceiver(null) {
      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {

        // 1 marks the check-in step and 2 the restaurant fetch; any other value is ignored.
        int requestType = resultData.getInt("velbeto.fandine.service.RESOURCE_TYPE_EXTRA");
        switch (requestType) {
          case 1:
            // preprocess checkIn
            if (resultCode == 0) {
              // A resultCode of 0 means failure; any other code counts as a successful check-in.
              notifyCheckInFailed();
            } else {
              setCheckedIn(true);
              notifyCheckInSuccess(action);
              // fetch restaurant
              Intent intent = new Intent(mContext, CheckInService.class);
              intent.putExtra("velbeto.fandine.service.RESOURCE_TYPE_EXTRA", 2);
              // The same receiver is passed on, so step 2's result returns here with type 2.
              intent.putExtra("velbeto.fandine.service.SERVICE_CALLBACK", this);
              mContext.startService(intent);
            }
            break;
          case 2:
            notifyRestaurantInfoReceived();
            break;
        }
      }
    };

    // check in
    Intent intent = new Intent(mContext, CheckInService.class);
    intent.putExtra("velbeto.fandine.service.RESOURCE_TYPE_EXTRA", 1);
    intent.putExtra("velbeto.fandine.service.SERVICE_CALLBACK", serviceCallback);
    intent.putExtra("tag_bar_coded", barcode);
    mContext.startService(intent);
  }

  public void notifyRestaurantInfoReceived() {
    for (MyOrderHelper.CheckInEvent event : checkInEventList) {
      event.onRestaurantInfoReceived();
    }
  }

  public void notifyCheckInSuccess(String action) {
    for (MyOrderHelper.CheckInEvent event : checkInEventList) {
      event.onCheckInSuccess(action);
    }
  }

  private void notifyCheckInFailed() {
    for (MyOrderHelper.CheckInEvent event : checkInEventList) {
      event.onCheckInFailed();
    }
  }

  private void notifyCheckOut() {
    for (MyOrderHelper.CheckInEvent event : checkInEventList) {
      event.onCheckOut();
    }
  }


  public OrderStatus getCurrentOrderStatus() {
    return currentOrderStatus;
  }

  public List<MealInterface> getMyOrderList() {
    // A read-only view that still reflects later cart changes.
    return Collections.unmodifiableList(myOrderList);
  }

  public void addMyOrderEventListener(MyOrderHelper.MyOrderEvent event) {
    if (event != null) {
      eventsList.add(event);
    }
  }

  public void removeOrderEventListener(MyOrderHelper.MyOrderEvent event) {
    if (event != null) {
      eventsList.remove(event);
    }
  }

  public void addCheckInEventListener(MyOrderHelper.CheckInEvent event) {
    if (event != null) {
      checkInEventList.add(event);
    }
  }

  public void removeCheckInEventListener(MyOrderHelper.CheckInEvent event) {
    if (event != null) {
      checkInEventList.remove(event);
    }
  }

  public boolean isOrderEmpty() {
    return myOrderList.size() == 0;
  }

  /**
   * Clears only the MyOrderEvent listeners; CheckInEvent listeners stay registered.
   */
  public void removeCallbacks() {
    eventsList.clear();
  }

  public Order getCurrentOrder() {
    return currentOrder;
  }

  public void setCurrentOrder(Order currentOrder) {
    this.currentOrder = currentOrder;
  }

  public Restaurant getOrderRestaurant() {
    return orderRestaurant;
  }

  public void setOrderRestaurant(Restaurant orderRestaurant) {
    this.orderRestaurant = orderRestaurant;
  }

  public boolean isOrderSubmitted() {
    return currentOrderStatus == OrderStatus.SUBMITTED;
  }

  public boolean isCheckedIn() {
    return checkedIn;
  }

  public void setCheckedIn(boolean checkedIn) {
    this.checkedIn = checkedIn;
  }

  public void setCurrentOrderStatus(OrderStatus currentOrderStatus) {
    this.currentOrderStatus = currentOrderStatus;
  }

  public Table getTable() {
    if (this.table == null) {
      this.table = new Table();
    }
    return table;
  }

  public void setTable(Table table) {
    this.table = table;
  }

  /**
   * IDLE and SUBMITTED are reached only through setCurrentOrderStatus; isOrderSubmitted tests for
   * SUBMITTED.
   */
  public enum OrderStatus {
    NO_ORDER,
    IDLE,
    SUBMITTED,
    PAID
  }

  /**
   * Callbacks run on the thread that made the change.
   */
  public interface MyOrderEvent {

    void onMealAdded(MealInterface meal);

    void onMealRemoved(MealInterface meal);

    void onCartCleared();

    void onOrderSubmitted(Order order);
    void onOrderUpdated();

    void onOrderPaid(Order order);

  }

  /**
   * onCheckOut is sent only by notifyCheckOut; the check-in flow sends the other three.
   */
  public interface CheckInEvent {

    void onCheckInFailed();

    void onCheckInSuccess(String action);

    void onCheckOut();

    void onRestaurantInfoReceived();

  }
}
