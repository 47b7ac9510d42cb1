/*
 * Callbacks reporting whether adding express info succeeded or failed.
 */
package velbeto.fandine.ui.view;

public interface DeliveryOrderDetailView extends IView {
	void onAddedExpressInfoSucceed();
	void onAddedExpressInfoFailed(Throwable tr);
}
