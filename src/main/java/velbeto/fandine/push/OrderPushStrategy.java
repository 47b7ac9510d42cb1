/*
 * Handles order-related pushes by first running the text handling, which covers optional voice and
 * the notification. It then posts a refresh event for the matching order list, carrying the order
 * id, and triggers automatic printing. For reliably delivered messages it also reports to the
 * server that the push arrived.
 */
package velbeto.fandine.push;

import velbeto.fandine.api.HttpClient;
import velbeto.fandine.event.RefreshDeliveryOrdersEvent;
import velbeto.fandine.event.RefreshPreOrdersEvent;
import velbeto.fandine.event.RefreshTablesEvent;
import velbeto.fandine.event.RefreshTakeoutsEvent;
import velbeto.fandine.model.Push;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.utils.Utils;

import android.text.TextUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observer;
import rx.schedulers.Schedulers;

public class OrderPushStrategy extends TextPushStrategy {
    @Override
    public void execute(Push push) {
        super.execute(push);
        // Requires non-null custom content and message_type; the type-to-event mapping mirrors
        // NotificationHelper's tab choice, and unlisted types post no event.
        switch (push.getCustom_content().getMessage_type()) {
            case "ORDER":
                EventBus.getDefault().post(new RefreshTablesEvent(push.getCustom_content().getOrder_id()));
                break;
            case "TAKEOUT":
                EventBus.getDefault().post(new RefreshTakeoutsEvent(push.getCustom_content().getOrder_id()));
                break;
            case "PREORDER":
                EventBus.getDefault().post(new RefreshPreOrdersEvent(push.getCustom_content().getOrder_id()));
                break;
            case "DELIVERY":
            case "EXPRESS_DELIVERY":
                EventBus.getDefault().post(new RefreshDeliveryOrdersEvent(push.getCustom_content().getOrder_id()));
                break;
        }
        // Runs for every push handled here, whatever the message type.
        PrinterService.create().autoPrint();
        String deliver_type = push.getCustom_content().getDeliver_type();
        //to confirm receiving
        if (!TextUtils.isEmpty(deliver_type) && deliver_type.equals("RELIABLE")) {
            // The request body is {"delivered": true}, sent with the push's notification_id.
            HashMap<String, Object> body = new HashMap<>();
            body.put("delivered",true);
            // Runs on the io scheduler and ignores the response; only a failure is surfaced,
            // through Utils.showErrorHint.
            HttpClient.getInstance().messageApiService.confirmNotificationDelivery(push.getCustom_content().getNotification_id(), body)
            .subscribeOn(Schedulers.io()).subscribe(new Observer<JSONObject>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    Utils.showErrorHint(e);
                }

                @Override
                public void onNext(JSONObject o) {
                }
            });

        }
    }
}
