/*
 * Prints commands one at a time. add enqueues a command, and checkNextCommand pushes the head into
 * a Subject only while no command is in flight. On an io thread, the pipeline checks that the
 * printer is alive, sends the bytes and waits for printing to finish, folding any exception into a
 * PrintResult. On the main thread, the result clears busy, which emits the next queued command,
 * and then notifies the command's DataSendListener. start must run before add, because a
 * PublishSubject drops items sent while it has no subscriber, and busy would then stay true.
 */
package velbeto.fandine.service.printer;

import velbeto.fandine.utils.L;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.Queue;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class PrintQueue {
    /**
     * Holds the commands waiting behind the one in flight. busy is true while a command is between
     * emission and its result.
     */
    private Queue<PrintCommand> printCommandQueue = new LinkedList<>();
    private boolean busy = false;
    /**
     * The serialized wrapper makes onNext calls from different threads reach the pipeline one at a
     * time.
     */
    private final Subject<PrintCommand, PrintCommand> printSubject = new SerializedSubject<>(PublishSubject.<PrintCommand>create());

    private Subscription mSubscription;

    public void start(){
        // Calling start again while already subscribed does nothing.
        if(mSubscription == null || mSubscription.isUnsubscribed()){
            mSubscription = printSubject
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map(new Func1<PrintCommand, PrintResult>() {
                        @Override
                        public PrintResult call(PrintCommand printCommand) {
                            PrinterDataWriter printerDataWriter = printCommand.getPrinterDataWriter();
                            try {
                                L.e("RUNNING ON " + Thread.currentThread().getName());


                                // The detector is chosen by the printer's type, the same way as
                                // the writer and connector factories.
                                PrinterDetector printerDetector = PrinterDetector.create(printerDataWriter);

                                L.i("-------" + printerDataWriter.getPrinter().getPrinter_alias() + " print start -----------");
                                // check whether printer is alive/connected or not
                                printerDetector.checkPrinterAlive();

                                L.i("-------" + printerDataWriter.getPrinter().getPrinter_alias() + " check printer alive success -----------");
                                // write
                                printerDataWriter.sendData(printCommand.getData());
                                L.i("-------" + printerDataWriter.getPrinter().getPrinter_alias() + " send data success -----------");
                                // wait for printing done
                                printerDetector.waitForPrintingDone();
                                L.i("-------" + printerDataWriter.getPrinter().getPrinter_alias() + " wait for printing done -----------");
                                return new PrintResult(printCommand);
                            } catch (Exception e) {
                                L.i("-------" + printerDataWriter.getPrinter().getPrinter_alias() + " send data failed -----------");
                                e.printStackTrace();
                                // Failures become a result instead of a stream error, so the
                                // subscription stays alive for later commands. The message falls
                                // back to toString, so a failed result always has a non-empty
                                // error.
                                return new PrintResult(printCommand, e.getMessage() == null ? e.toString() : e.getMessage());
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<PrintResult>() {
                        @Override
                        public void onCompleted() {
                            L.e("QUEUE COMPLETE");
                            setBusy(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            L.e(e.getMessage() == null ? "UNKNOWN EXCEPTION" : e.getMessage());
                            e.printStackTrace();
                            setBusy(false);
                        }

                        @Override
                        public void onNext(PrintResult printResult) {
                            // Clearing busy first may emit the next queued command before this
                            // command's listener is called.
                            setBusy(false);

                            DataSendListener dataSendListener = printResult.getPrintCommand().getDataSendListener();

                            // A missing or empty error is the success signal.
                            if(TextUtils.isEmpty(printResult.getError())){
                                dataSendListener.sendSuccess();
                            }else{
                                dataSendListener.sendFailed(printResult.getError());
                            }

                            L.d("PRINT ERROR: " + printResult.getError());
                        }
                    });
        }
    }

    /**
     * Unsubscribing means the result of a command still in flight is never delivered, so its
     * listener is not called. All pending commands are discarded.
     */
    public void stop(){
        if(!mSubscription.isUnsubscribed()){
            mSubscription.unsubscribe();
        }

        printCommandQueue.clear();
        busy = false;
    }

    public void add(PrintCommand printCommand){
        printCommandQueue.offer(printCommand);

        L.d("New print command added: " + printCommandQueue.size());
        checkNextCommand();
    }

    /**
     * Only one command is emitted at a time. The next one is sent when setBusy(false) runs after a
     * result arrives.
     */
    private void checkNextCommand(){
        if(!busy && !printCommandQueue.isEmpty()){
            setBusy(true);
            printSubject.onNext(printCommandQueue.poll());
        }
    }

    private void setBusy(boolean busy){
        this.busy = busy;
        L.d("is BUSY: " + this.busy);

        // Clearing busy is what drains the queue: each completion pulls the next command.
        if (!busy) checkNextCommand();
    }

    /**
     * Pairs a command with its outcome. A null error means the print succeeded.
     */
    private static class PrintResult {
        PrintCommand printCommand;
        String error;

        public PrintResult(PrintCommand printCommand) {
            this.printCommand = printCommand;
        }

        PrintResult(PrintCommand printCommand, String error){
            this.printCommand = printCommand;
            this.error = error;
        }

        public PrintCommand getPrintCommand() {
            return printCommand;
        }

        public void setPrintCommand(PrintCommand printCommand) {
            this.printCommand = printCommand;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }
    }
}
