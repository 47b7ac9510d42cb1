/*
 * A print screen for a single order that lets the user pick kitchen slips and receipts and sends
 * them to the configured printer. The order comes in through the "PRINT_CONTENT" extra and is
 * saved under the same key when the activity is recreated. On every resume the current printer is
 * read from PrinterService, and the slip and receipt option groups are enabled or greyed out
 * according to the printer's usages. The options menu is rebuilt at the same time, so the print
 * action is enabled only when a printer exists. Tapping print turns each checked option into bytes
 * through PrintCommandFormatter and writes them, with separate success or failure feedback for
 * each write.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.model.Order;
import velbeto.fandine.model.Printer;
import velbeto.fandine.service.printer.DataSendListener;
import velbeto.fandine.service.printer.PrintCommandFormatter;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.utils.Utils;
import velbeto.fandine.utils.ViewUtils;
import velbeto.fandine.views.CheckableLinearLayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PrintActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_printer_status;

    private ImageView iv_print_setting;

    private TextView tv_slip_title;
    private TextView tv_slip_tip;
    private CheckableLinearLayout layout_one_slip_per_item;
    private CheckableLinearLayout layout_one_slip_per_order;

    private TextView tv_receipt_title;
    private TextView tv_receipt_tip;
    private CheckableLinearLayout layout_customer;
    private CheckableLinearLayout layout_merchant;

    /**
     * The printer is null when none is configured. It is re-read on every resume, and the print
     * methods dereference it without a check, relying on the print action being disabled while it
     * is null.
     */
    private Order order;
    private Printer printer;

    /**
     * Starts the screen with request code 2 and passes the order as a Serializable extra, because
     * onCreate reads it back with getSerializableExtra.
     */
    public static void launch(Activity activity, Order mOrder) {
        Intent intent = new Intent(activity, PrintActivity.class);
        intent.putExtra("PRINT_CONTENT", mOrder);
        activity.startActivityForResult(intent, 2);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh launch takes the order from the intent. After recreation it comes from the
        // bundle written by onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            order = (Order) getIntent().getSerializableExtra("PRINT_CONTENT");
        } else {
            order = (Order) savedInstanceState.getSerializable("PRINT_CONTENT");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_print);

        // Only the static views are set up here. Printer-dependent state is applied in onResume
        // instead, so it is refreshed after returning from the settings screen.
        initView();
    }

    @Override protected void onResume() {
        super.onResume();
        initViewAboutPrinter();
    }

    private void initView() {
        iv_print_setting = (ImageView) findViewById(R.id.iv_print_setting);
        iv_print_setting.setOnClickListener(this);

        tv_printer_status = (TextView) findViewById(R.id.tv_printer_status);

        tv_slip_title = (TextView) findViewById(R.id.tv_slip_title);
        tv_slip_tip = (TextView) findViewById(R.id.tv_slip_tip);
        layout_one_slip_per_item = (CheckableLinearLayout) findViewById(R.id.layout_slip_per_item);
        layout_one_slip_per_order = (CheckableLinearLayout) findViewById(R.id.layout_slip_per_order);

        tv_receipt_title = (TextView) findViewById(R.id.tv_receipt_title);
        tv_receipt_tip = (TextView) findViewById(R.id.tv_receipt_tip);
        layout_customer = (CheckableLinearLayout) findViewById(R.id.layout_customer);
        layout_merchant = (CheckableLinearLayout) findViewById(R.id.layout_merchant);

        // Each option row gets its title and a listener that restyles the row when it is checked
        // or unchecked.
        initReceiptView(layout_one_slip_per_item, getString(R.string.kitchen_slip_one_item));
        initReceiptView(layout_one_slip_per_order, getString(R.string.kitchen_slip_all_item));
        initReceiptView(layout_customer, getResources().getString(R.string.title_receipt_customer));
        initReceiptView(layout_merchant,
                getResources().getString(R.string.title_receipt_merchant));

        // A cancelled order hides the customer receipt. A preorder that has not been picked up
        // also hides the per-item slip. Hidden rows cannot be tapped, so they stay in whatever
        // checked state they start with.
        if ("CANCELLED".equals(order.getStatus())) {
            layout_customer.setVisibility(View.GONE);
        } else if ("PREORDER".equals(order.getOrder_type()) && !order.isPicked_up()) {
            layout_one_slip_per_item.setVisibility(View.GONE);
            layout_customer.setVisibility(View.GONE);
        }
    }

    /**
     * Decides which option groups are usable from the printer's usage list, then refreshes the
     * options menu.
     */
    private void initViewAboutPrinter() {
        printer = PrinterService.create().getCurrentPrinter();
        if (printer == null) {
            tv_printer_status.setText(R.string.no_printer);
            enableSlip(false);
            enableReceipt(false);
        } else {
            // The settings shortcut is hidden once a printer exists, and nothing in this activity
            // makes it visible again.
            iv_print_setting.setVisibility(View.GONE);

            // Exactly two usages are treated as a printer that serves both roles. For any other
            // count only the first usage decides. For example, a list holding only "CASHIER" greys
            // out slips and enables receipts. A usage matching no case leaves both groups and the
            // status text as they were.
            int printerSize = printer.getUsages().size();
            if (printerSize == 2) {
                tv_printer_status.setText(R.string.connected_synthesis_printer);
                enableSlip(true);
                enableReceipt(true);
            } else {
                switch (printer.getUsages().get(0).getUsage()) {
                case "PASS":
                    enableSlip(true);
                    enableReceipt(false);
                    tv_printer_status.setText(R.string.connected_pass_printer);
                    break;
                case "KITCHEN":
                    enableSlip(false);
                    enableReceipt(false);
                    tv_printer_status.setText(R.string.connected_kitchen_printer);
                    break;
                case "CASHIER":
                    enableSlip(false);
                    enableReceipt(true);
                    tv_printer_status.setText(R.string.connected_cashier_printer);
                    break;
                }
            }
        }
        // Invalidating the menu makes onCreateOptionsMenu run again, so the print action's enabled
        // state follows the printer that was just read.
        supportInvalidateOptionsMenu();
    }

    private void enableSlip(boolean clickable) {
        enableLayout(tv_slip_title, tv_slip_tip, layout_one_slip_per_order, layout_one_slip_per_item,
                clickable);
    }

    private void enableReceipt(boolean clickable) {
        enableLayout(tv_receipt_title, tv_receipt_tip, layout_customer, layout_merchant, clickable);
    }

    /**
     * A disabled group shows its tip, a gray title and a light gray background, and its rows stop
     * taking clicks. Checked state is never changed here, so rows keep whatever state they had.
     */
    private void enableLayout(TextView tv_title, TextView tv_tip, CheckableLinearLayout layout_1,
            CheckableLinearLayout layout_2, boolean clickable) {
        tv_title.setTextColor(getResources().getColor(
                clickable ? R.color.textColorPrimary : R.color.font_gray));
        tv_tip.setVisibility(clickable ? View.GONE : View.VISIBLE);
        layout_1.setClickable(clickable);
        layout_2.setClickable(clickable);
        int bgColorRes = clickable ? R.color.backgroundWhite : R.color.bg_cell_very_light_gray;
        layout_1.setBackgroundResource(bgColorRes);
        layout_2.setBackgroundResource(bgColorRes);
    }

    /**
     * The listener only changes the icon and title color. printManually reads the checked state
     * directly from the layout when printing.
     */
    private void initReceiptView(final CheckableLinearLayout layout, String title) {
        final ImageView iv_icon = (ImageView) layout.findViewById(R.id.iv_icon);
        final TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        tv_title.setText(title);
        layout.setOnCheckedChangeListener(
                new CheckableLinearLayout.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(View v, boolean isChecked) {
                        if (isChecked) {
                            iv_icon.setImageResource(R.drawable.ic_check_circle_red);
                            tv_title.setTextColor(
                                    getResources().getColor(R.color.textColorPrimary));
                        } else {
                            iv_icon.setImageResource(R.drawable.ic_check_circle_gray);
                            tv_title.setTextColor(getResources().getColor(R.color.font_gray));
                        }
                    }
                });
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the order under the key that onCreate reads on recreation.
        outState.putSerializable("PRINT_CONTENT", order);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_printorder, menu);
        // Print stays disabled when no printer was found. This method runs again whenever
        // initViewAboutPrinter invalidates the menu.
        menu.findItem(R.id.action_print).setEnabled(printer != null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_print) {
            printManually();

            // Block repeated printing for a short while
            item.setEnabled(false);
            // The same MenuItem instance is re-enabled 2500 ms later through the application's
            // delayed UI-thread runner.
            FanDineApplication.getAppContext().runOnUiThreadDelay(new Runnable() {
                @Override public void run() {
                    item.setEnabled(true);
                }
            }, 2500);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both kitchen slip choices go out as one combined write, while each receipt is a separate
     * write. Up to three writes can therefore happen, e.g. per-order slip plus merchant receipt
     * gives two.
     */
    private void printManually() {
        if (layout_one_slip_per_order.isChecked() || layout_one_slip_per_item.isChecked()) {
            printPassSlip();
        }
        if (layout_customer.isChecked()) {
            printConsumerSlip();
        }
        if (layout_merchant.isChecked()) {
            printMerchantSlip();
        }
    }

    private void printPassSlip() {
        PrintCommandFormatter printCommandFormatter =
                new PrintCommandFormatter(Integer.valueOf(printer.getSize()));
        // A slip type that is not checked stays null and adds nothing to the combined buffer.
        byte[] orderPerSlipBytes = null, itemPerSlipBytes = null;
        // Slip type 0: one slip per order, 1: one slip per item
        if (layout_one_slip_per_order.isChecked()) {
            orderPerSlipBytes = printCommandFormatter.getSlipData(order, PrintCommandFormatter.TYPE_KITCHEN_CHIT);
        }
        if (layout_one_slip_per_item.isChecked()) {
            itemPerSlipBytes = printCommandFormatter.getSlipData(order, PrintCommandFormatter.TYPE_KITCHEN_CHIT_ITEM);
        }
        // The buffer is sized as the sum of the two parts. For example, a 120-byte per-order slip
        // and an 80-byte per-item slip give 200 bytes, with the per-order bytes at 0 to 119 and
        // the per-item bytes starting at 120.
        byte[] dataByte = new byte[(orderPerSlipBytes == null ? 0 : orderPerSlipBytes.length)
                + (itemPerSlipBytes == null ? 0 : itemPerSlipBytes.length)];
        if (orderPerSlipBytes != null) {
            System.arraycopy(orderPerSlipBytes, 0, dataByte, 0, orderPerSlipBytes.length);
        }
        if (itemPerSlipBytes != null) {
            System.arraycopy(itemPerSlipBytes, 0, dataByte,
                    orderPerSlipBytes == null ? 0 : orderPerSlipBytes.length,
                    itemPerSlipBytes.length);
        }
        // On success a short toast names the pass slip. On failure an error dialog opens on this
        // activity.
        PrinterService.create().write(printer, dataByte, new DataSendListener() {
            @Override public void sendSuccess() {
                Toast.makeText(FanDineApplication.getAppContext(),
                        getString(R.string.print_success, getString(R.string.title_receipt_pass)),
                        Toast.LENGTH_SHORT).show();
            }

            @Override public void sendFailed(String errorMsg) {
                ViewUtils.showPrintErrorDialog(PrintActivity.this);
            }
        });
    }

    private void printConsumerSlip() {
        PrintCommandFormatter printCommandFormatter =
                new PrintCommandFormatter(Integer.valueOf(printer.getSize()));
        // Slip type 2: customer receipt
        byte[] dataByte =
                printCommandFormatter.getSlipData(order, PrintCommandFormatter.TYPE_CHIT);
        PrinterService.create().write(printer, dataByte, new DataSendListener() {
            @Override public void sendSuccess() {
                Utils.toast(getString(R.string.print_success,
                        getString(R.string.title_receipt_customer)));
                // Once the customer receipt has been sent, the order is flagged on the server as
                // having its customer copy printed. The call runs on the io scheduler, and its
                // result and any error are discarded.
                HttpClient.getInstance().orderApiService
                        .updateCustomerCopyTag(order.getOrder_id())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Object>() {
                            @Override public void onCompleted() {
                            }

                            @Override public void onError(Throwable e) {
                            }

                            @Override public void onNext(Object o) {
                            }
                        });
            }

            @Override public void sendFailed(String errorMsg) {
                ViewUtils.showPrintErrorDialog(PrintActivity.this);
            }
        });
    }

    /**
     * Unlike the customer receipt, the merchant receipt triggers no server update after it is
     * sent.
     */
    private void printMerchantSlip() {
        PrintCommandFormatter printCommandFormatter =
                new PrintCommandFormatter(Integer.valueOf(printer.getSize()));
        // Slip type 3: merchant receipt
        byte[] dataByte =
                printCommandFormatter.getSlipData(order, PrintCommandFormatter.TYPE_MERCHANT_CHIT);
        PrinterService.create().write(printer, dataByte, new DataSendListener() {
            @Override public void sendSuccess() {
                Toast.makeText(FanDineApplication.getAppContext(),
                        getString(R.string.print_success,
                                getString(R.string.title_receipt_merchant)),
                        Toast.LENGTH_SHORT).show();
            }

            @Override public void sendFailed(String errorMsg) {
                ViewUtils.showPrintErrorDialog(PrintActivity.this);
            }
        });
    }

    /**
     * Opens printer settings. When the user comes back, onResume picks up any newly chosen
     * printer.
     */
    @Override public void onClick(View v) {
        if (v.getId() == R.id.iv_print_setting) {
            startActivity(new Intent(this, PrinterSettingActivity.class));
        }
    }
}
