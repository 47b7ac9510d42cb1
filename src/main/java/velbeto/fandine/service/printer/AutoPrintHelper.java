/*
 * Runs automatic printing of server print tasks on the current printer. Init decides from the
 * printer's usages whether auto printing applies, and if polling is enabled it starts the alarm
 * that AutoPrintPoller keeps rescheduling, while holding the screen awake. autoPrint fetches the
 * tasks for this device, keeps the ones that match the printer's usages and enqueues each one.
 * enqueue and processTask record per-task status in a shared list so a task is not printed twice,
 * and AutoPrintDataSendListener updates that status and calls poll to cap the list.
 */
package velbeto.fandine.service.printer;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.api.model.GetPrintTaskResponse;
import velbeto.fandine.model.PrintTask;
import velbeto.fandine.model.PrintTaskStatus;
import velbeto.fandine.model.Printer;
import velbeto.fandine.sharedpreferences.ConfigureSharedPreference;
import velbeto.fandine.utils.L;
import velbeto.fandine.utils.Utils;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AutoPrintHelper {
    /**
     * Instance kept for the beep setting read in processTask; init uses its own local instance.
     */
    ConfigureSharedPreference configureSharedPreference = new ConfigureSharedPreference();

    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;
    /**
     * One status entry per task id: 0 means pending or failed, 1 means printing and 2 means done.
     * The contains check in enqueue relies on PrintTaskStatus equality.
     */
    private final CopyOnWriteArrayList<PrintTaskStatus> printTaskStatusList = new CopyOnWriteArrayList<PrintTaskStatus>();

    /**
     * Cached by init, so a change to the printer's usages takes effect only after reStart.
     */
    private boolean needAutoPrint;

    /**
     * Written once after each printed copy when beep-after-print is enabled.
     */
    private static final byte[] beep = new byte[]{0x1b, 0x43, 0x01, 0x0a, 0x03};

    private void init() {
        needAutoPrint = needAutoPrint();

        ConfigureSharedPreference configureSharedPreference = new ConfigureSharedPreference();
        // Polling starts only when the printer has a PASS or KITCHEN usage and polling is enabled
        // in the configuration.
        if (needAutoPrint && configureSharedPreference.isAutoPrintPollingEnable()) {
            startPoller();
        }
    }
    /**
     * Returns false when there is no current printer or its usages are null; otherwise returns
     * true if at least one usage is exactly "PASS" or "KITCHEN".
     */
    private boolean needAutoPrint() {
        Printer printer = PrinterService.create().getCurrentPrinter();
        boolean printerAvailable = printer != null;
        L.d("Printer available: " + String.valueOf(printerAvailable));
        boolean autoPrintServiceEnabled = false;
        if (printerAvailable && printer.getUsages() != null) {
            for (Printer.UsagesEntity usage : printer.getUsages()) {
                String s = usage.getUsage();
                L.d("Printer usage: " + s);
                if (s.equals("PASS") || s.equals("KITCHEN")) {
                    autoPrintServiceEnabled = true;
                }
            }
        }
        return autoPrintServiceEnabled;
    }

    protected void autoPrint(final DataSendListener dataSendListener) {
        final Printer printer = PrinterService.create().getCurrentPrinter();
        // The printer's usage strings are collected before the needAutoPrint check and are used
        // later by the filter.
        List<Printer.UsagesEntity> printer_usages = printer.getUsages();
        final List<String> usages = new ArrayList<>();
        for (Printer.UsagesEntity usage : printer_usages) {
            String u = usage.getUsage();
            usages.add(u);
        }

        if (needAutoPrint) {
            HttpClient.getInstance().orderApiService.getDevicePrintTask(Utils.getDeviceID(), PrinterService.create().getCurrentPrinter().get_id(), Utils.getRequestLocaleName())
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<GetPrintTaskResponse, Observable<PrintTask>>() {
                        @Override
                        public Observable<PrintTask> call(GetPrintTaskResponse response) {
                            return Observable.from(response.getPrint_tasks());
                        }
                    }).filter(new Func1<PrintTask, Boolean>() {
                @Override
                public Boolean call(PrintTask task) {
                    // Tasks whose print_usage is not one of the printer's usages are dropped
                    // without ever reaching enqueue.
                    return usages.contains(task.getPrint_usage());
                }
            }).subscribe(new Observer<PrintTask>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // A failed fetch ends the stream and shows an error hint; the next alarm
                    // fetches again.
                    Utils.showErrorHint(e);
                }

                @Override
                public void onNext(PrintTask printTask) {
                    enqueue(printer, printTask, dataSendListener);
                }
            });
        }
    }

    /**
     * Add print task
     */
    private synchronized void enqueue(Printer printer, PrintTask printTask, DataSendListener dataSendListener) {
        // Synchronized, so tasks arriving on the io thread are handled one at a time. A task id
        // that is fetched again while it is still at 1, or already at 2, is skipped.
        String id = printTask.get_id();
        PrintTaskStatus printTaskStatus = new PrintTaskStatus(id);
        if (!printTaskStatusList.contains(printTaskStatus)) {
            printTaskStatusList.add(printTaskStatus);
        }

        for (PrintTaskStatus status : printTaskStatusList) {
            if (status.getStatus() == 0 && status.getId().equals(id)) {
                processTask(printer, printTask, status, dataSendListener);
            }
        }
    }

    /**
     * Marks the task as printing, then builds the slip for the printer's width: ITEM gives
     * per-item kitchen chits and ORDER gives a whole kitchen chit. Any other type leaves data
     * null.
     */
    private void processTask(Printer printer, PrintTask printTask, PrintTaskStatus printTaskStatus, DataSendListener dataSendListener) {
        L.d("Printing print task: " + printTask.get_id());
        printTaskStatus.setStatus(1);
        // The size string is parsed with Integer.valueOf, and a value that is not numeric throws
        // NumberFormatException.
        PrintCommandFormatter printCommandFormatter = new PrintCommandFormatter(Integer.valueOf(printer.getSize()));
        byte[] data = null;
        if (printTask.getPrint_type().equals("ITEM")) {
            data = printCommandFormatter.getAutoPrintSlipData(printTask, PrintCommandFormatter.TYPE_KITCHEN_CHIT_ITEM);
        } else if (printTask.getPrint_type().equals("ORDER")) {
            data = printCommandFormatter.getAutoPrintSlipData(printTask, PrintCommandFormatter.TYPE_KITCHEN_CHIT);
        }

        // Copies still owed: print_number 3 with printed_number 1 gives 2 writes, with listener
        // indexes 1 and 2. A result of zero or less writes nothing and leaves the status at 1.
        int needPrintCount = printTask.getPrint_number() - printTask.getPrinted_number();
        for (int i = 1; i <= needPrintCount; i++) {
            DataSendListener listener = new AutoPrintDataSendListener(this, i, needPrintCount, printTask, printTaskStatus, dataSendListener);
            PrinterService.create().write(printer, data, listener);
            // The beep is written after every copy, and its result is ignored.
            if (configureSharedPreference.isBeepAfterPrint()) {
                PrinterService.create().write(printer, beep, new DataSendListener() {
                    @Override
                    public void sendSuccess() {

                    }

                    @Override
                    public void sendFailed(String errorMsg) {

                    }
                });
            }
        }
    }

    /**
     * Drops the oldest status entry, one per call, once the list holds more than 200, which keeps
     * memory bounded while recent ids stay deduplicated.
     */
    public synchronized void poll() {
        if (printTaskStatusList.size() > 200) {
            printTaskStatusList.remove(0);
        }
    }

    /**
     * Construct
     */
    protected AutoPrintHelper() {
        init();
    }

    /**
     * Stops the alarm and clears the statuses, then reruns init so that printer or setting changes
     * take effect.
     */
    protected void reStart() {
        shutdown();
        init();
    }

    protected void shutdown() {
        stopPoller();
        // Clearing the list forgets which ids were printed, so a task the server still returns
        // would be printed again.
        printTaskStatusList.clear();
    }

    private void startPoller() {
        AlarmManager am = (AlarmManager) FanDineApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(FanDineApplication.getAppContext(), AutoPrintPoller.class);
        PendingIntent pi = PendingIntent.getBroadcast(FanDineApplication.getAppContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first poll fires about one second from now; after that AutoPrintPoller schedules
        // each following alarm itself.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1 * 1000, pi);

        keepScreenOn();
    }

    private void stopPoller() {
        stopScreenOn();
        AlarmManager am = (AlarmManager) FanDineApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(FanDineApplication.getAppContext(), AutoPrintPoller.class);
        // The intent and request code 0 are the same ones used to schedule, so this finds and
        // cancels the pending alarm.
        PendingIntent pi = PendingIntent.getBroadcast(FanDineApplication.getAppContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
    }

    /**
     * Disables the keyguard and acquires a dim-screen wake lock that also turns the screen on, so
     * polling continues while the device is idle.
     */
    private void keepScreenOn() {
        KeyguardManager km = (KeyguardManager) FanDineApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardLock == null) {
            keyguardLock = km.newKeyguardLock("unLock");
        }
        keyguardLock.disableKeyguard(); //解锁

        PowerManager pm = (PowerManager) FanDineApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        wakeLock.acquire();
    }

    /**
     * The null and isHeld checks let this run safely when the screen was never kept on.
     */
    private void stopScreenOn() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
