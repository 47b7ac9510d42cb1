/*
 * Keeps the device's printer list, one data writer per printer keyed by MAC address, and one
 * connector per transport, all loaded from the server for the current restaurant. start() clears
 * everything through shutdown() and then init() creates the finder and requests the printers. A
 * successful load replaces the list, rebuilds the writers, makes a new auto-print helper and posts
 * PrinterListLoadedEvent. createPrinter, updatePrinter and deletePrinter then keep the list and
 * the writer map in step without a refetch. The first printer in the list is the current printer.
 */
package velbeto.fandine.service.printer;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.api.model.FetchPrinterResponse;
import velbeto.fandine.event.PrinterListLoadedEvent;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.Printer;
import velbeto.fandine.service.printer.aidl.AidlPrinterDataWriter;
import velbeto.fandine.service.printer.event.PrinterConnectEvent;
import velbeto.fandine.utils.Utils;

import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Process-wide holder of the printer list, one data writer per printer keyed by MAC address, and
 * the connectors, finder and auto-print helper.
 */
public class PrinterService {

    private static PrinterService instance;
    private Map<String, PrinterDataWriter> printerDataWriterMap = new ConcurrentHashMap<>();
    /**
     * Printers of this device for the current restaurant; index 0 is the printer that
     * getCurrentPrinter returns.
     */
    private List<Printer> printerList = new CopyOnWriteArrayList<>();
    /**
     * Filled only by fetchAllPrinter, and not cleared by shutdown, unlike printerList.
     */
    private List<Printer> allPrinterList = new CopyOnWriteArrayList<>();
    /**
     * Set by init and nulled by shutdown; of the Bluetooth methods below, only
     * cancelSearchBluetoothDevices checks it for null, so the others need start() to have run.
     */
    private PrinterFinder printerFinder;
    /**
     * Null until the first successful load and again after shutdown, which is why every caller
     * checks it.
     */
    private AutoPrintHelper autoPrintHelper;
    /**
     * Keyed by whether the connector is the AIDL one, as PrinterConnector.create picks it.
     */
    private Map<Boolean, PrinterConnector> printerConnectors = new ConcurrentHashMap<>();

    /**
     * Double-checked locking; the constructor sets up no state, so start() must be called before
     * any printers exist.
     */
    public static PrinterService create() {
        if (instance == null) {
            synchronized (PrinterService.class) {
                if (instance == null) instance = new PrinterService();
            }
        }
        return instance;
    }

    private PrinterService() {

    }

    /**
     * The finder is created before fetching, so it exists even when fetchPrinter returns early
     * without a restaurant.
     */
    private void init() {
        printerFinder = new PrinterFinder();
        fetchPrinter();
    }

    private void fetchPrinter() {
        // With no current restaurant nothing is fetched and the list stays as shutdown left it,
        // which is empty when reached through start().
        if (TextUtils.isEmpty(AuthService.getInstance().getUser().getCurrent_restaurant_id())) {
            return;
        }

        // The request names both the restaurant and this device, runs on the io scheduler and
        // delivers its result on the main thread.
        HttpClient.getInstance().restaurantApiService.fetchPrinter(
                AuthService.getInstance().getUser().getCurrent_restaurant_id(),
                Utils.getDeviceID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<FetchPrinterResponse, Boolean>() {
                    @Override
                    public Boolean call(FetchPrinterResponse fetchPrinterResponse) {
                        // A response with a null printer list is dropped here, so onNext never
                        // sees null and nothing changes.
                        return fetchPrinterResponse.getPrinters() != null;
                    }
                })
                .subscribe(new Observer<FetchPrinterResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.showErrorHint(e);
                    }

                    @Override
                    public void onNext(FetchPrinterResponse fetchPrinterResponse) {
                        // The contents are replaced rather than the list object, so any caller
                        // holding the reference from getPrinterList sees the new printers.
                        printerList.clear();
                        printerList.addAll(fetchPrinterResponse.getPrinters());
                        // Must follow the list update, because createPrintDataWriters reads
                        // printerList.
                        createPrintDataWriters();
                        // A new helper is made on every successful load; createPrinter and
                        // updatePrinter restart it only once this load has completed.
                        autoPrintHelper = new AutoPrintHelper();
                        EventBus.getDefault().post(new PrinterListLoadedEvent(printerList));
                    }
                });
    }

    /**
     * Unlike fetchPrinter, no device ID is sent and the guard checks the current restaurant object
     * instead of the user's restaurant id.
     */
    public void fetchAllPrinter() {
        if (AuthService.getInstance().getCurrentRestaurant() == null ||
                TextUtils.isEmpty(AuthService.getInstance().getCurrentRestaurant().get_id())) {
            return;
        }

        HttpClient.getInstance().restaurantApiService.fetchAllPrinter(
                AuthService.getInstance().getCurrentRestaurant().get_id())

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<FetchPrinterResponse, Boolean>() {
                    @Override
                    public Boolean call(FetchPrinterResponse fetchPrinterResponse) {
                        return fetchPrinterResponse.getPrinters() != null;
                    }
                })
                .subscribe(new Observer<FetchPrinterResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.showErrorHint(e);
                    }

                    @Override
                    public void onNext(FetchPrinterResponse fetchPrinterResponse) {
                        allPrinterList.clear();
                        allPrinterList.addAll(fetchPrinterResponse.getPrinters());
                    }
                });
    }

    private void createPrintDataWriters() {
        printerDataWriterMap.clear();
        // Two printers with the same MAC address share one map entry, and the later printer's
        // writer wins.
        for (Printer printer : printerList) {
            printerDataWriterMap.put(
                    printer.getMac_address(),
                    PrinterDataWriter.create(printer));
        }
    }

    /**
     * One connector per transport (AIDL or Bluetooth), created for the first printer of that
     * transport and then reused until deletePrinter or shutdown clears them.
     */
    public boolean connect(Printer printer) {
        // The key is true only when the type is exactly "AIDL"; any other type, null included,
        // maps to false and shares one connector.
        PrinterConnector printerConnector = printerConnectors.get("AIDL".equals(printer.getType()));
        if (printerConnector == null) {
            printerConnector = PrinterConnector.create(printer);
            printerConnectors.put("AIDL".equals(printer.getType()), printerConnector);
        }
        // The result is the connector's own; the AIDL connector returns true as soon as binding is
        // requested, before any connection exists.
        return printerConnector.connect(printer);
    }

    /**
     * Assumes connect() has already created the connector of the writer's transport.
     */
    public void disConnectAsync(PrinterDataWriter writer) {
        // The writer's class picks the key: an AidlPrinterDataWriter maps to true, any other
        // writer to false.
        printerConnectors.get(writer instanceof AidlPrinterDataWriter).disConnectAsync(writer);
    }

    public boolean hasBluetoothHardware() {
        return printerFinder.hasBluetoothHardware();
    }

    public boolean isBluetoothOpen() {
        return printerFinder.isBluetoothOpen();
    }

    public void openBluetooth() {
        printerFinder.openBluetooth();
    }

    public void searchBluetoothDevices() {
        printerFinder.searchBluetoothDevices();
    }

    public void cancelSearchBluetoothDevices() {
        // The null check lets shutdown() call this before init has ever run.
        if (printerFinder != null) printerFinder.cancelSearchBluetoothDevices();
    }

    public void write(Printer printer, byte[] data, DataSendListener dataSendListener) {
        // A null printer or null data is ignored without calling the listener.
        if (printer == null || data == null) return;
        // The writer is found by MAC address and queues the command; the AIDL writer adds it to
        // its PrintQueue.
        PrinterDataWriter writer = printerDataWriterMap.get(printer.getMac_address());
        writer.write(
                new PrintCommand.Builder()
                        .data(data)
                        .dataSendListener(dataSendListener)
                        .printerDataWriter(writer)
                        .build());
    }

    public List<Printer> getPrinterList() {
        return printerList;
    }

    public List<Printer> getAllPrinterList() {
        return allPrinterList;
    }

    /**
     * Adds the printer and its writer without a refetch; a helper made by a loaded printer list is
     * restarted so auto print sees the new list.
     */
    public void createPrinter(Printer printer) {
        // Appended at the end, so the new printer becomes current only when the list was empty.
        printerList.add(printer);
        printerDataWriterMap.put(
                printer.getMac_address(),
                PrinterDataWriter.create(printer));
        if (autoPrintHelper != null) autoPrintHelper.reStart();
    }

    public void updatePrinter(Printer printer) {

        // Matching is by MAC address; the replacement keeps its place, so the current printer stays.
        for (Printer listed : printerList) {
            if (listed.getMac_address().equals(printer.getMac_address())) {
                // Setting an element while iterating is allowed because the CopyOnWriteArrayList
                // iterator walks a snapshot; only the first match is replaced.
                printerList.set(printerList.indexOf(listed), printer);
                break;
            }
        }
        // A writer must already exist for this MAC address; the AIDL writer's update requests a
        // reconnect.
        printerDataWriterMap.get(printer.getMac_address()).update(printer);
        if (autoPrintHelper != null) autoPrintHelper.reStart();
    }

    /**
     * Removing any printer also stops auto print and drops the connector of its transport; the next
     * connect() builds a new one.
     */
    public void deletePrinter(Printer printer) {
        // Only the first printer with the matching MAC is removed; removal during iteration works
        // on the snapshot.
        for (Printer listed : printerList) {
            if (listed.getMac_address().equals(printer.getMac_address())) {
                printerList.remove(listed);
                break;
            }
        }
        PrinterDataWriter dataWriter = printerDataWriterMap.remove(printer.getMac_address());
        // Shutting the writer down stops its queue, disconnects it and unregisters it from the
        // EventBus.
        if (dataWriter != null) dataWriter.shutdown();
        // The helper is shut down but kept, so later createPrinter or updatePrinter calls still
        // call reStart on it.
        if (autoPrintHelper != null) autoPrintHelper.shutdown();
        PrinterConnector printerConnector = printerConnectors.remove("AIDL".equals(printer.getType()));
        if (printerConnector != null) printerConnector.shutdown();
    }

    public Printer getCurrentPrinter() {
        return printerList.isEmpty() ? null : printerList.get(0);
    }

    public void autoPrint() {
        // Goes through create(), which returns this same singleton once it exists.
        if (PrinterService.create().getCurrentPrinter() == null) {
            // The toast is posted through runOnUiThread so this method can be called from any
            // thread.
            FanDineApplication.getAppContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            FanDineApplication.getAppContext(),
                            R.string.unable_auto_print,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Before the first load the helper is null and nothing happens, with no toast;
            // otherwise success and failure both post the same REFRESH event.
            if (autoPrintHelper != null) autoPrintHelper.autoPrint(new DataSendListener() {
                @Override
                public void sendSuccess() {
                    EventBus.getDefault().post(new PrinterConnectEvent(PrinterConnectEvent.REFRESH));
                }

                @Override
                public void sendFailed(String reason) {
                    EventBus.getDefault().post(new PrinterConnectEvent(PrinterConnectEvent.REFRESH));
                }
            });
        }
    }

    public void start() {
        // Full reset and reload, so start() can be called again, for example after the restaurant
        // changes.
        shutdown();
        init();
    }

    public void shutdown() {
        // Device search is cancelled before the finder is shut down and nulled.
        cancelSearchBluetoothDevices();
        if (printerFinder != null) {
            printerFinder.shutdown();
            printerFinder = null;
        }
        for (Map.Entry<String, PrinterDataWriter> entry : printerDataWriterMap.entrySet()) {
            entry.getValue().shutdown();
        }
        if (autoPrintHelper != null) {
            autoPrintHelper.shutdown();
            autoPrintHelper = null;
        }
        // Connectors are shut down and then removed, so the next connect() builds new ones.
        for (PrinterConnector printerConnector : printerConnectors.values()) printerConnector.shutdown();
        printerConnectors.clear();
        printerList.clear();
        printerDataWriterMap.clear();
    }

    public boolean isCurrentPrinterConnected() {
        Printer currentPrinter = getCurrentPrinter();
        if (currentPrinter == null) return false;
        // The entries are scanned and each writer's own printer MAC is compared, rather than
        // looked up by key; with no matching writer the result is false.
        for (Map.Entry<String, PrinterDataWriter> entry : printerDataWriterMap.entrySet()) {
            if (entry.getValue().getPrinter().getMac_address().equals(currentPrinter.getMac_address())) {
                return entry.getValue().isConnected();
            }
        }
        return false;
    }

}
