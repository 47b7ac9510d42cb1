/*
 * View callbacks for adding minutes to an order (click, success, failure) and for the result of an
 * order status update.
 */
package velbeto.fandine.ui.view;

public interface OrderDetailView extends IView {
	void onAddTimeClicked(int minutes);
	void onAddTimeSuccess(int minutes);
	void onAddTimeFailed(Throwable tr);

	void onUpdateOrderStatusSuccess();
	void onUpdateOrderStatusFailed(Throwable tr);
}
