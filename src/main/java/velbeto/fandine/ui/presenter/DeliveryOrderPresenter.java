/*
 * Loads delivery orders for an owner and opens the print screen for one of them, reporting to a
 * DeliveryFragment. The list request tells the fragment it started, converts the received orders
 * into view models and passes them on, then reports finished on completion; errors are logged and
 * passed to the fragment. Each request kind keeps its Subscription, so a repeated call cancels the
 * one still running, and onDestroy cancels both.
 */
package velbeto.fandine.ui.presenter;

import velbeto.fandine.api.HttpClient;
import velbeto.fandine.fragments.DeliveryFragment;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.DeliveryOrder;
import velbeto.fandine.model.Order;
import velbeto.fandine.ui.activities.PrintActivity;
import velbeto.fandine.ui.viewmodels.DeliveryOrderViewModel;
import velbeto.fandine.utils.L;
import velbeto.fandine.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeliveryOrderPresenter extends IPresenter<DeliveryFragment> {
    private Subscription deliveryOrderListSubscription;
    private Subscription turnToPrintActivitySubscription;

    public DeliveryOrderPresenter(DeliveryFragment iView) {
        super(iView);
    }

    public void getDeliveryOrderList(String ownerId) {
        // Cancelling the previous list request first keeps an older response from arriving after a
        // newer one and overwriting it.
        unsubscribe(deliveryOrderListSubscription);
        iView.getDeliveryOrderStarted();
        // orders from the last 24 hours
        Long time = Calendar.getInstance().getTimeInMillis() - 86400000L;
        deliveryOrderListSubscription = HttpClient.getInstance().messageApiService.getDeliveryOrder(ownerId, time)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DeliveryOrder>>() {
                    @Override
                    public void onCompleted() {
                        iView.getDeliveryOrderFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                        iView.getDeliveryOrderFailed(e);
                    }

                    @Override
                    public void onNext(List<DeliveryOrder> deliveryOrders) {
                        List<DeliveryOrderViewModel> models = new ArrayList<>();
                        DeliveryOrderViewModel deliveryOrderViewModel;
                        for (int i = 0, n = deliveryOrders.size(); i < n; i++) {
                            deliveryOrderViewModel = new DeliveryOrderViewModel(deliveryOrders.get(i));
                            models.add(deliveryOrderViewModel);
                        }
                        iView.getDeliveryOrderSuccess(models);
                    }
                });
    }

    public void turnToPrintActivity(String orderId) {
        unsubscribe(turnToPrintActivitySubscription);
        // Fetches the full order for the current user's id with the request locale name.
        turnToPrintActivitySubscription = HttpClient.getInstance().orderApiService.getOrderDetail(orderId,
                AuthService.getInstance().getUser().getId(), "TRUE", "FALSE", Utils.getRequestLocaleName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Order>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.showErrorHint(e);
                    }

                    @Override
                    public void onNext(Order order) {
                        // The type is set to DELIVERY before printing, whatever value the server
                        // returned.
                        order.setOrder_type("DELIVERY");
                        PrintActivity.launch(mContext, order);
                    }
                });
    }

    @Override
    public void onDestroy() {
        unsubscribe(deliveryOrderListSubscription);
        unsubscribe(turnToPrintActivitySubscription);
    }
}
