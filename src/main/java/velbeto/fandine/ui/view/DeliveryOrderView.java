/*
 * View callbacks for loading delivery orders: start and finish signals, plus success with the
 * built view models or failure with its error.
 */
package velbeto.fandine.ui.view;

import velbeto.fandine.ui.viewmodels.DeliveryOrderViewModel;

import java.util.List;

public interface DeliveryOrderView extends IView {
	void getDeliveryOrderStarted();
	void getDeliveryOrderFinished();
	void getDeliveryOrderSuccess(List<DeliveryOrderViewModel> list);
	void getDeliveryOrderFailed(Throwable e);
}
