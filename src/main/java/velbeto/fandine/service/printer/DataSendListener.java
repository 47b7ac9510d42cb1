/*
 * Callback for a single printer write, which reports either success or failure with a message.
 */
package velbeto.fandine.service.printer;

public interface DataSendListener {
    void sendSuccess();

    void sendFailed(String errorMsg);
}
