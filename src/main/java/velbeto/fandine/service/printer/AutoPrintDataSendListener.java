/*
 * Callback for one printed copy of an automatically printed task. Only the listener for the last
 * copy, where index equals needPrintCount, reports success upstream, marks the shared status done
 * with 2 and posts the printed count to the server. A failure on any copy reports upstream, shows
 * an error dialog, resets the status to 0 and posts a FAILED record. Both paths end by calling
 * AutoPrintHelper.poll to trim the status list.
 */
package velbeto.fandine.service.printer;

import velbeto.fandine.api.HttpClient;
import velbeto.fandine.managers.ActivityManager;
import velbeto.fandine.model.PrintTask;
import velbeto.fandine.model.PrintTaskStatus;
import velbeto.fandine.utils.L;
import velbeto.fandine.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.schedulers.Schedulers;

public class AutoPrintDataSendListener implements DataSendListener {

    private AutoPrintHelper autoPrintHelper;
    /**
     * index is this copy's 1-based number, and needPrintCount is how many copies were queued for
     * the task.
     */
    private int index;
    private int needPrintCount;
    private PrintTask printTask;
    private PrintTaskStatus printTaskStatus;
    private DataSendListener dataSendListener;

    public AutoPrintDataSendListener(AutoPrintHelper autoPrintHelper, int index, int needPrintCount, PrintTask printTask, PrintTaskStatus printTaskStatus, DataSendListener dataSendListener) {
        this.autoPrintHelper = autoPrintHelper;
        this.index = index;
        this.needPrintCount = needPrintCount;
        this.printTask = printTask;
        this.printTaskStatus = printTaskStatus;
        this.dataSendListener = dataSendListener;
    }

    @Override
    public void sendSuccess() {
        // With 3 copies, the listeners for copies 1 and 2 only call poll, and copy 3 does the
        // completion work.
        if (index == needPrintCount) {
            if (dataSendListener != null) {
                dataSendListener.sendSuccess();
            }

            // Status 2 stops enqueue from printing this task id again, because enqueue only
            // processes entries at 0.
            printTaskStatus.setStatus(2);
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("printed_number", index);
            // Sent on the io scheduler without waiting for the reply; a failure is only logged.
            HttpClient.getInstance().orderApiService.updatePrintedNumber(printTask.get_id(), param)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<Map<String, Object>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            L.e(e);
                        }

                        @Override
                        public void onNext(Map<String, Object> stringObjectMap) {

                        }
                    });
        }

        autoPrintHelper.poll();
    }

    @Override
    public void sendFailed(String errorMsg) {
        if (dataSendListener != null) {
            dataSendListener.sendFailed(errorMsg);
        }
        ViewUtils.showPrintErrorDialog(ActivityManager.getInstance().currentActivity());

        // Resetting to 0 lets the next fetch of the same task id print it again. Each failed copy
        // repeats this whole method, including the dialog.
        printTaskStatus.setStatus(0);

        Map<String, Object> param = new HashMap<>();
        param.put("printed_number", 0);
        param.put("code", "FAILED");
        param.put("message", errorMsg);
        HttpClient.getInstance().orderApiService.updatePrintedNumber(printTask.get_id(), param)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Map<String, Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                    }

                    @Override
                    public void onNext(Map<String, Object> stringObjectMap) {

                    }
                });
        autoPrintHelper.poll();
    }
}
