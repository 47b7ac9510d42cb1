/*
 * Sends express information for a delivery order to the server off the main thread and reports the
 * result to its view. On completion it first posts a RefreshOneDeliveryOrderEvent carrying the
 * order id, so subscribers can reload that order, and only then tells the view of success. An
 * error is handed to the view unchanged and no event is posted.
 */
package velbeto.fandine.ui.presenter;

import velbeto.fandine.api.HttpClient;
import velbeto.fandine.event.RefreshOneDeliveryOrderEvent;
import velbeto.fandine.model.Express;
import velbeto.fandine.model.Order;
import velbeto.fandine.ui.view.DeliveryOrderDetailView;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeliveryOrderDetailPresenter extends IPresenter<DeliveryOrderDetailView> {

    public DeliveryOrderDetailPresenter(DeliveryOrderDetailView iView) {
        super(iView);
    }

    public void updateOrderExpress(final Order order, Express express) {
        HttpClient.getInstance().orderApiService.updateOrderExpress(order.getOrder_id(), express)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                        EventBus.getDefault().post(new RefreshOneDeliveryOrderEvent(order.getOrder_id()));
                        iView.onAddedExpressInfoSucceed();
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.onAddedExpressInfoFailed(e);
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }
}
