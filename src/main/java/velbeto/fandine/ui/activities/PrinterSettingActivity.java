/*
 * Shows the restaurant's saved printers and lets staff add a printer or switch the current printer
 * between the AIDL and bluetooth connection types. Bluetooth discovery feeds results back through
 * EventBus as PrinterFoundEvent, which fills a bottom sheet of devices; tapping one either opens
 * EditPrinterActivity or rewrites the current printer on the server. All printer state lives in
 * PrinterService, which this activity reads afresh on every action instead of caching. The
 * activity must stay registered on EventBus from onCreate to onDestroy for both the list refresh
 * and the discovery events to reach it.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.adapter.PrinterAdapter;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.event.PrinterListLoadedEvent;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.Printer;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.service.printer.event.PrinterFoundEvent;
import velbeto.fandine.utils.Utils;
import velbeto.fandine.utils.ViewUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The connection-type card and the AIDL option are offered only on devices whose Build.BRAND is
 * "SUNMI"; on other brands everything goes through bluetooth.
 */
public class PrinterSettingActivity extends BaseActivity implements View.OnClickListener {
    private BottomSheetLayout bottomsheet;
    private View view_no_printer;
    private View ll_printer_list;
    private ViewGroup bluetoothDevice_viewGroup;
    private RecyclerView recyclerView;
    /**
     * MAC addresses already listed in the open bluetooth sheet, used to drop repeat discovery
     * events; it is cleared when the sheet is dismissed or a device is picked.
     */
    private List<String> printerAddressList = new ArrayList<>();
    private View card_connection;
    private RadioGroup rg_connection;
    private RadioButton rb_aidl;
    private RadioButton rb_bluetooth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view is set up so PrinterFoundEvent and PrinterListLoadedEvent can
        // reach this activity; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_printer_setting);
        bottomsheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        view_no_printer = findViewById(R.id.view_no_printer);
        card_connection = findViewById(R.id.card_connection);
        rg_connection = (RadioGroup) findViewById(R.id.rg_connection);
        rb_bluetooth = (RadioButton) findViewById(R.id.rb_bluetooth);
        rb_aidl = (RadioButton) findViewById(R.id.rb_aidl);
        ll_printer_list = findViewById(R.id.ll_printer_list);
        View rl_no_printer = findViewById(R.id.rl_no_printer);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        rl_no_printer.setOnClickListener(this);
        // Runs when the bluetooth radio button is tapped. It asks for confirmation and, on
        // confirm, switches the current printer's connection type.
        rb_bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Printer currentPrinter = PrinterService.create().getCurrentPrinter();
                // The current printer already uses bluetooth, so no dialog is shown; AIDL is
                // re-checked only if the bluetooth button did not end up checked.
                if ("BLUETOOTH".equals(currentPrinter.getType())) {
                    if (!rb_bluetooth.isChecked()) {
                        rb_aidl.setChecked(true);
                    }
                    return;
                }
                Dialog dialog = ViewUtils.buildDialogConfirm(PrinterSettingActivity.this, getString(R.string.choose_print_connect_method, getString(R.string.bluetooth)), getString(R.string.confirm), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changePrinterConnectWay();
                    }
                });
                // Cancelling, for example with the back key, puts the radio group back on AIDL so
                // it keeps matching the saved printer type.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        rb_aidl.setChecked(true);
                    }
                });
                // Touching outside does not dismiss the dialog, so the only ways out are confirm,
                // the cancel button or a cancel that restores the radio state.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
        // Mirror of the bluetooth handler: an AIDL printer needs no dialog, and cancelling puts
        // the selection back on bluetooth.
        rb_aidl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Printer currentPrinter = PrinterService.create().getCurrentPrinter();
                if ("AIDL".equals(currentPrinter.getType())) {
                    if (!rb_aidl.isChecked()) {
                        rb_bluetooth.setChecked(true);
                    }
                    return;
                }
                Dialog dialog = ViewUtils.buildDialogConfirm(PrinterSettingActivity.this, getString(R.string.choose_print_connect_method, getString(R.string.aidl)), getString(R.string.confirm), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changePrinterConnectWay();
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        rb_bluetooth.setChecked(true);
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    // An AIDL printer switches to bluetooth; any other type switches to AIDL.
    private void changePrinterConnectWay() {
        // Reads the printer type at confirm time rather than from the radio state. Switching to
        // bluetooth first opens the device sheet, and the server update happens only after a
        // device is tapped. Switching to AIDL updates the server straight away.
        Printer currentPrinter = PrinterService.create().getCurrentPrinter();
        switch (currentPrinter.getType()) {
            case "AIDL":
                showBluetoothSheet();
                break;
            case "BLUETOOTH":
            default:
                createAIDLPrinter(currentPrinter);
                break;
        }
    }

    private void createBlueToothPrinter(Printer printer) {
        // The object returned by getCurrentPrinter is changed in place and keeps its _id, so
        // updatePrinter rewrites the same server record. Only the type, MAC and name are taken
        // from the device that was tapped.
        final Printer currentPrinter = PrinterService.create().getCurrentPrinter();
        final String oldType = currentPrinter.getType();
        final String oldMac = currentPrinter.getMac_address();
        final String oldName = currentPrinter.getPrinter_name();
        currentPrinter.setType("BLUETOOTH");
        currentPrinter.setMac_address(printer.getMac_address());
        currentPrinter.setPrinter_name(printer.getPrinter_name());
        // The progress overlay is hidden in both onNext and onError; onCompleted does nothing.
        uiHelper.showDarkProgress();
        HttpClient.getInstance().restaurantApiService
                .updatePrinter(AuthService.getInstance().getCurrentRestaurant().get_id(), currentPrinter.get_id(), currentPrinter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        currentPrinter.setType(oldType);
                        currentPrinter.setMac_address(oldMac);
                        currentPrinter.setPrinter_name(oldName);
                        Utils.showErrorHint(e);
                        uiHelper.hideDarkProgress();
                    }

                    @Override
                    public void onNext(Map<String, Object> map) {
                        uiHelper.hideDarkProgress();
                        // After the server accepts the change, PrinterService is restarted so it
                        // uses the new connection, and the list is redrawn from PrinterService's
                        // printer list.
                        PrinterService.create().start();
                        Utils.toast(R.string.switch_print_connect_method_success);
                        initView(PrinterService.create().getPrinterList());
                    }
                });
    }

    /**
     * Changes the passed printer itself, not a copy. AIDL has no hardware address, so a fresh
     * random UUID fills mac_address, and the name is fixed to "AIDL Printer".
     */
    private void createAIDLPrinter(final Printer printer) {
        final String oldType = printer.getType();
        final String oldMac = printer.getMac_address();
        final String oldName = printer.getPrinter_name();
        printer.setType("AIDL");
        printer.setPrinter_name("AIDL Printer");
        printer.setMac_address(UUID.randomUUID().toString());
        uiHelper.showDarkProgress();
        HttpClient.getInstance().restaurantApiService
                .updatePrinter(AuthService.getInstance().getCurrentRestaurant().get_id(), printer.get_id(), printer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        printer.setType(oldType);
                        printer.setMac_address(oldMac);
                        printer.setPrinter_name(oldName);
                        Utils.showErrorHint(e);
                        uiHelper.hideDarkProgress();
                    }

                    @Override
                    public void onNext(Map<String, Object> map) {
                        uiHelper.hideDarkProgress();
                        PrinterService.create().start();
                        Utils.toast(R.string.switch_print_connect_method_success);
                        initView(PrinterService.create().getPrinterList());
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list drawn here is whatever PrinterService already holds. When a
        // PrinterListLoadedEvent arrives, refreshPreOrders redraws it with the loaded list.
        PrinterService.create().fetchAllPrinter();
        initView(PrinterService.create().getPrinterList());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPreOrders(PrinterListLoadedEvent event) {
        // Runs on the main thread because of ThreadMode.MAIN, so it can touch views directly.
        initView(event.getAllPrinterList());
    }

    private void initView(List<Printer> printerList) {
        // An empty list hides the list and shows the "no printer" view, whose rl_no_printer row
        // starts adding a printer.
        if (printerList.isEmpty()) {
            ll_printer_list.setVisibility(View.GONE);
            view_no_printer.setVisibility(View.VISIBLE);
        } else {
            if (Build.BRAND.equals("SUNMI")) {
                Printer currentPrinter = PrinterService.create().getCurrentPrinter();
                // Keeps the radio group in step with the saved type: AIDL checks rb_aidl, and any
                // other type, including null, checks rb_bluetooth.
                rg_connection.check(("AIDL".equals(currentPrinter.getType()) ? rb_aidl : rb_bluetooth).getId());
            } else {
                // The card is only ever hidden here, never shown again; on SUNMI it keeps the
                // visibility set by the layout.
                card_connection.setVisibility(View.GONE);
            }
            ll_printer_list.setVisibility(View.VISIBLE);
            view_no_printer.setVisibility(View.GONE);
            // A new adapter is built on every call, so each refresh replaces the whole list
            // instead of updating it.
            PrinterAdapter adapter = new PrinterAdapter(recyclerView);
            adapter.setData(printerList);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_no_printer:
                // Non-SUNMI devices skip the type choice and go straight to bluetooth discovery.
                if (!Build.BRAND.equals("SUNMI")) {
                    showBluetoothSheet();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.choose_printer_type);
                    View view = LayoutInflater.from(this).inflate(R.layout.view_choose_printer_type, null);
                    TextView tvBluetooth = (TextView) view.findViewById(R.id.tv_bluetooth);
                    TextView tvAIDL = (TextView) view.findViewById(R.id.tv_aidl);
                    builder.setView(view);
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    final Dialog dialog = builder.create();
                    dialog.show();
                    // The AIDL choice builds a printer that has not been saved and hands it to
                    // EditPrinterActivity; nothing is sent to the server from here.
                    tvAIDL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Printer printer = new Printer();
                            printer.setType("AIDL");
                            printer.setPrinter_name("AIDL Printer");
                            printer.setMac_address(UUID.randomUUID().toString());
                            EditPrinterActivity.launch(PrinterSettingActivity.this, printer, false);
                        }
                    });
                    tvBluetooth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            showBluetoothSheet();
                        }
                    });
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PrinterFoundEvent event) {
        // Status 0 carries a discovered device. Statuses 3 and 4 close the sheet, and every other
        // status is ignored.
        switch (event.getStatus()) {
            case 0:
                // Drops a device whose address is already listed, so repeated discovery broadcasts
                // do not duplicate rows.
                if (printerAddressList.contains(event.getDevice().getAddress()))
                    return;
                final Printer printer = new Printer();
                printer.setPrinter_name(event.getDevice().getName());
                printer.setMac_address(event.getDevice().getAddress());
                printer.setType("BLUETOOTH");
                // The address is recorded only when the row is actually added. A device found
                // while the sheet is closed can therefore still appear the next time the sheet
                // opens.
                if (bottomsheet.isSheetShowing()) {
                    addDeviceList(printer);
                    printerAddressList.add(event.getDevice().getAddress());
                }
                break;
            case 3:
            case 4:
                bottomsheet.dismissSheet();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops any discovery still running, because search can outlive the sheet if the activity
        // is closed while it is open.
        PrinterService.create().cancelSearchBluetoothDevices();
    }

    private void showBluetoothSheet() {
        // Without bluetooth hardware a toast is shown and neither the sheet nor discovery starts.
        if (!PrinterService.create().hasBluetoothHardware()) {
            Toast.makeText(this, getString(R.string.bluetooth_not_supported), Toast.LENGTH_SHORT).show();
            return;
        }
        // If the sheet is already open, it and its rows are left as they are and only the search
        // step below runs again.
        if (!bottomsheet.isSheetShowing()) {
            bluetoothDevice_viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_bluetooth_list, bottomsheet, false);
            ((TextView) bluetoothDevice_viewGroup.findViewById(R.id.textView)).setText(R.string.add_printer);
            bottomsheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                @Override
                public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                    bottomSheetLayout.removeOnSheetDismissedListener(this);
                    // Closing the sheet by any route resets the seen-address list and stops the
                    // device search, so the next opening starts from an empty list.
                    printerAddressList.clear();
                    PrinterService.create().cancelSearchBluetoothDevices();
                }
            });
            bottomsheet.showWithSheetView(bluetoothDevice_viewGroup);
        }
        // With bluetooth off, openBluetooth is called instead of starting a search.
        if (PrinterService.create().isBluetoothOpen()) {
            PrinterService.create().searchBluetoothDevices();
        } else {
            PrinterService.create().openBluetooth();
        }
    }

    /**
     * Adds one tappable row per discovered device to the sheet's ll_printList and peeks the sheet
     * so the new row is visible.
     */
    private void addDeviceList(final Printer printer) {
        LinearLayout ll_printList = (LinearLayout) bluetoothDevice_viewGroup.findViewById(R.id.ll_printList);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final TextView tv_printer = (TextView) LayoutInflater.from(this).inflate(R.layout.view_printer_item, ll_printList, false);
        tv_printer.setText(printer.getPrinter_name());
        ll_printList.addView(tv_printer, lp);
        bottomsheet.peekSheet();
        tv_printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no current printer the device is set up as a new printer in
                // EditPrinterActivity; otherwise the existing current printer is switched to this
                // device on the server.
                if (PrinterService.create().getCurrentPrinter() == null) {
                    EditPrinterActivity.launch(PrinterSettingActivity.this, printer, false);
                } else {
                    createBlueToothPrinter(printer);
                }
                printerAddressList.clear();
                // The sheet is dismissed after a 100 ms delay through the application's UI-thread
                // helper instead of straight away inside the row's click handler.
                FanDineApplication.getAppContext().runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        bottomsheet.dismissSheet();
                    }
                }, 100L);
            }
        });
    }

    private boolean isPrinterAlreadyConnected(Printer printer) {
        // Linear search using Printer.equals, so a match depends on how Printer defines equality;
        // an empty list returns false.
        for (Printer savedPrinter : PrinterService.create().getAllPrinterList()) {
            if (savedPrinter.equals(printer)) {
                return true;
            }
        }
        return false;
    }
}
