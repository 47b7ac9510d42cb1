/*
 * Shows a form for adding or editing one restaurant printer and saves it both on the server and on
 * the device. The screen is started with a serialized Printer and an edit flag, and onCreate
 * restores both across recreation. initView copies the printer into the views, then setListener
 * attaches the listeners that write each later change back into the same printer object. Confirm
 * checks the form, stores two device preferences, then calls create or update. Each request runs
 * on an io thread and its result comes back on the main thread, where it updates PrinterService,
 * closes the progress dialog and finishes the screen.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.fragments.ProgressDialogFragment;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.Printer;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.sharedpreferences.ConfigureSharedPreference;
import velbeto.fandine.utils.Utils;
import velbeto.fandine.utils.Validators;
import velbeto.fandine.utils.ViewUtils;
import velbeto.fandine.views.ListPopupWindow;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click handler for the role field, the role arrow, the minus and plus buttons and
 * the delete button, all sent to onClick.
 */
public class EditPrinterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key used both for the intent extra and for the saved-state bundle entry that hold the
     * Printer being edited.
     */
    private static final String PRINTER = "PRINTER";
    /**
     * Key for the edit flag; it shares the intent and saved-state bundle with PRINTER.
     */
    private static final String ISEDIT = "ISEDIT";
    private EditText et_name, et_address, et_alias, et_description, et_role;
    private TextView tv_print_one_slip_count;
    private LinearLayout ll_auto_print, ll_print_number;
    private View layout_one_slip_count;

    private ImageView btn_minus, btn_plus, iv_show_role;
    private Button btn_delete_printer;
    private SwitchCompat switch_auto_print, switch_printer_detect;
    private CheckBox cb_print_one_slip, cb_print_per_slip, cb_beep_after_autoprint;
    private RadioGroup rg_size;
    private RadioButton rb_size_two, rb_size_three;
    private ListPopupWindow rolePopupWindow;
    /**
     * The one model this screen changes; listeners change its alias, description, size and usages
     * in place, and the whole object is sent to the server on confirm.
     */
    private Printer printer;
    /**
     * Built once when the activity is created and reused by delete, create and update; each
     * request callback dismisses it.
     */
    private ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(R.string.submitting);
    /**
     * True when editing an existing printer: shows the delete button, locks size and role, and
     * makes confirm call updatePrinter instead of createPrinter.
     */
    private boolean isEdit;
    /**
     * Kept as a String because it is written into a TextView whose text is later parsed back with
     * Integer.valueOf.
     */
    private static final String DEFAULT_SLIP_COUNT = "1";

    /**
     * Holds device-wide settings rather than per-printer data: the printer-detect switch and the
     * beep-after-print flag.
     */
    private ConfigureSharedPreference configureSharedPreference = new ConfigureSharedPreference();

    /**
     * Puts the printer and the edit flag into the intent that onCreate reads back when
     * savedInstanceState is null.
     */
    public static void launch(Activity act, Printer printer, boolean isEdit) {
        Intent intent = new Intent(act, EditPrinterActivity.class);
        intent.putExtra(PRINTER, printer);
        intent.putExtra(ISEDIT, isEdit);
        act.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On first launch the data comes from the intent; after recreation it comes from the
        // bundle, so edits made before recreation are kept.
        if (savedInstanceState == null) {
            printer = (Printer) getIntent().getSerializableExtra(PRINTER);
            isEdit = getIntent().getBooleanExtra(ISEDIT, false);
        } else {
            printer = (Printer) savedInstanceState.getSerializable(PRINTER);
            isEdit = savedInstanceState.getBoolean(ISEDIT);
        }
        // Needs a non-null printer from the intent or bundle, because its name becomes the title.
        getSupportActionBar().setTitle(printer.getPrinter_name());
        setContentView(R.layout.activity_editprinter);

        et_name = (EditText) findViewById(R.id.et_name);
        et_address = (EditText) findViewById(R.id.et_address);
        et_alias = (EditText) findViewById(R.id.et_alias);
        et_description = (EditText) findViewById(R.id.et_description);
        et_role = (EditText) findViewById(R.id.et_role);
        tv_print_one_slip_count = (TextView) findViewById(R.id.tv_print_one_slip_count);

        ll_auto_print = (LinearLayout) findViewById(R.id.ll_auto_print);
        ll_print_number = (LinearLayout) findViewById(R.id.ll_print_number);
        layout_one_slip_count = findViewById(R.id.layout_one_slip_count);

        btn_minus = (ImageView) findViewById(R.id.btn_minus);
        btn_plus = (ImageView) findViewById(R.id.btn_plus);

        iv_show_role = (ImageView) findViewById(R.id.iv_show_role);
        btn_delete_printer = (Button) findViewById(R.id.btn_delete_printer);
        switch_auto_print = (SwitchCompat) findViewById(R.id.switch_auto_print);
        cb_print_one_slip = (CheckBox) findViewById(R.id.cb_print_one_slip);
        cb_print_per_slip = (CheckBox) findViewById(R.id.cb_print_per_slip);
        cb_beep_after_autoprint = (CheckBox) findViewById(R.id.cb_beep_after_autoprint);
        switch_printer_detect = (SwitchCompat) findViewById(R.id.switch_printer_detect);
        rb_size_two = (RadioButton) findViewById(R.id.rb_size_two);
        // Both size labels come from one format string, filled with "2" or "3".
        rb_size_two.setText(getString(R.string.inches, "2"));
        rb_size_three = (RadioButton) findViewById(R.id.rb_size_three);
        rb_size_three.setText(getString(R.string.inches, "3"));
        rg_size = (RadioGroup) findViewById(R.id.rg_size);

        // The order of these role strings matters: onItemClick maps positions 0 to 3 to kitchen,
        // cashier, pass, and cashier plus pass usages.
        rolePopupWindow = new ListPopupWindow(this);
        rolePopupWindow.setWidth(FanDineApplication.getPxFromDp(160));
        String[] roles = {getString(R.string.kitchen_printer), getString(R.string.cashier_printer),
                getString(R.string.pass_printer), getString(R.string.cashier_pass_printer)};
        rolePopupWindow.setData(roles);

        // initView runs before setListener, so filling in saved values does not fire the listeners
        // that would write back into the printer or its usages.
        initView();
        setListener();
    }

    /**
     * Copies the printer into the views; alias, description, size and role are filled in only when
     * editing.
     */
    private void initView() {
        et_name.setText(printer.getPrinter_name());
        et_address.setText(printer.getMac_address());
        btn_delete_printer.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        switch_printer_detect.setChecked(configureSharedPreference.getPrinterDetect());
        tv_print_one_slip_count.setText(DEFAULT_SLIP_COUNT);
        // The slip count starts at 1, so the minus button starts disabled.
        enableMinusButton(false);
        if (isEdit) {
            et_alias.setText(printer.getPrinter_alias());
            et_description.setText(printer.getDescription());
            // A size other than "2" or "3" leaves both radio buttons unchecked, and confirm then
            // asks for a size.
            if ("2".equals(printer.getSize())) {
                rb_size_two.setChecked(true);
                rb_size_three.setChecked(false);
            } else if ("3".equals(printer.getSize())) {
                rb_size_two.setChecked(false);
                rb_size_three.setChecked(true);
            }
            if (printer.getUsages() != null && printer.getUsages().size() > 0) {
                // Exactly two usages are read as the cashier plus pass role, matching the two
                // entries added for popup position 3.
                if (printer.getUsages().size() == 2) {
                    et_role.setText(R.string.cashier_pass_printer);
                    initPassLayout();
                } else {
                    switch (printer.getUsages().get(0).getUsage()) {
                        case "KITCHEN":
                            et_role.setText(R.string.kitchen_printer);
                            // Of the single roles, only kitchen loads the stored beep setting into
                            // the checkbox here.
                            cb_beep_after_autoprint.setChecked(configureSharedPreference.isBeepAfterPrint());
                            break;
                        case "CASHIER":
                            et_role.setText(R.string.cashier_printer);
                            break;
                        case "PASS":
                            et_role.setText(R.string.pass_printer);
                            initPassLayout();
                            break;
                    }
                }
            }
        } else if (printer.getUsages() != null && "PASS".equals(getPassUsagesEntity().getUsage())) {
            ll_auto_print.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disables the minus button; below API 21 it is also dimmed by hand to alpha 0.29, and on
     * newer versions only the enabled state changes.
     */
    private void enableMinusButton(boolean enable) {
        btn_minus.setEnabled(enable);
        if (Build.VERSION.SDK_INT < 21)
            btn_minus.setAlpha(enable ? 1 : 0.29f);
    }

    /**
     * Fills the auto-print section from the printer's PASS usage.
     */
    private void initPassLayout() {
        Printer.UsagesEntity passUsagesEntity = getPassUsagesEntity();
        if (passUsagesEntity == null)
            return;
        ll_auto_print.setVisibility(View.VISIBLE);
        // The switch is on when either per-item or per-order auto printing is on; for example,
        // item false and order true turns it on.
        boolean autoPrint = passUsagesEntity.isItem_auto_print() || passUsagesEntity.isOrder_auto_print();
        switch_auto_print.setChecked(autoPrint);
        if (autoPrint) {
            ll_print_number.setVisibility(View.VISIBLE);
            cb_print_one_slip.setChecked(passUsagesEntity.isOrder_auto_print());
            cb_print_per_slip.setChecked(passUsagesEntity.isItem_auto_print());
            cb_beep_after_autoprint.setChecked(configureSharedPreference.isBeepAfterPrint());
            // getSize is dereferenced here, so this path needs a non-null size.
            cb_beep_after_autoprint.setVisibility(printer.getSize().equals("3") ? View.VISIBLE : View.GONE);
            tv_print_one_slip_count.setText(String.valueOf(passUsagesEntity.getOrder_print_number()));
            // A stored count of 3 enables minus; a count of 1 keeps it disabled.
            enableMinusButton(passUsagesEntity.getOrder_print_number() > 1);
            // The copy-count controls only apply to the one-slip-per-order format, so they show
            // only when that box is checked.
            layout_one_slip_count.setVisibility(cb_print_one_slip.isChecked() ? View.VISIBLE : View.GONE);
        } else {
            ll_print_number.setVisibility(View.GONE);
        }

    }

    /**
     * Setting the switch and boxes to false fires their change listeners, which hide the count row
     * and clear the auto-print flags, and the text change fires the count watcher, which disables
     * minus again.
     */
    private void resetAutoPrintNumber() {
        switch_auto_print.setChecked(false);
        cb_print_one_slip.setChecked(false);
        cb_print_per_slip.setChecked(false);
        tv_print_one_slip_count.setText(DEFAULT_SLIP_COUNT);
    }

    /**
     * When editing, the size buttons, the role field and the arrow are made inert, so only the
     * new-printer flow can change size or role.
     */
    private void setListener() {
        if (isEdit) {
            for (int i = 0; i < rg_size.getChildCount(); i++) {
                rg_size.getChildAt(i).setClickable(false);
            }
            et_role.setEnabled(false);
            iv_show_role.setEnabled(false);
        }

        et_role.setOnClickListener(this);
        iv_show_role.setOnClickListener(this);
        btn_minus.setOnClickListener(this);
        btn_plus.setOnClickListener(this);
        btn_delete_printer.setOnClickListener(this);

        // Any touch on the scroll view closes an open role popup; returning false lets the scroll
        // view still handle the touch.
        findViewById(R.id.scrollView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (rolePopupWindow.isShowing()) {
                    rolePopupWindow.dismiss();
                }
                return false;
            }
        });


        // Picking a role replaces the printer's usages with a new list built from the chosen
        // position, and shows or hides the auto-print section.
        rolePopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rolePopupWindow.dismiss();
                et_role.setText(rolePopupWindow.getData()[position]);
                // The list is attached to the printer before it is filled; the cases add to that
                // same list, so the printer sees every entry.
                List<Printer.UsagesEntity> usages = new ArrayList<>();
                printer.setUsages(usages);
                switch (position) {
                    case 0:
                        usages.add(new Printer.UsagesEntity("KITCHEN"));
                        ll_auto_print.setVisibility(View.GONE);
                        resetAutoPrintNumber();
                        // Kitchen turns beep on by default and cashier turns it off, after
                        // resetAutoPrintNumber has cleared the auto-print state.
                        cb_beep_after_autoprint.setChecked(true);
                        break;
                    case 1:
                        usages.add(new Printer.UsagesEntity("CASHIER"));
                        ll_auto_print.setVisibility(View.GONE);
                        resetAutoPrintNumber();
                        cb_beep_after_autoprint.setChecked(false);
                        break;
                    case 2:
                        usages.add(new Printer.UsagesEntity("PASS"));
                        ll_auto_print.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        usages.add(new Printer.UsagesEntity("CASHIER"));
                        usages.add(new Printer.UsagesEntity("PASS"));
                        ll_auto_print.setVisibility(View.VISIBLE);
                        break;
                }
                if (switch_auto_print.isChecked()) {
                    initAutoPrintNumber(getPassUsagesEntity());
                }

            }
        });

        // Dismissal by any route, such as a selection, a scroll touch or a tap outside, puts the
        // arrow back to pull-down.
        rolePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_show_role.setImageResource(R.drawable.setting_ico_pulldown);
            }
        });

        et_alias.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The alias is copied into the printer on every edit, so the printer always holds
                // the current field text.
                printer.setPrinter_alias(s.toString());
            }
        });

        et_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                printer.setDescription(s.toString());
            }
        });

        // Each size choice is written to the printer as "2" or "3", then the beep checkbox is
        // shown only for the 3-inch size.
        rg_size.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_size_two) {
                    printer.setSize("2");
                } else if (checkedId == R.id.rb_size_three) {
                    printer.setSize("3");
                }
                cb_beep_after_autoprint.setVisibility(printer.getSize().equals("3") ? View.VISIBLE : View.GONE);
            }
        });

        // Turning auto print off clears both PASS flags; turning it on shows the count row and
        // copies the checkbox states into the PASS usage.
        switch_auto_print.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Printer.UsagesEntity passUsagesEntity = getPassUsagesEntity();
                if (isChecked) {
                    ll_print_number.setVisibility(View.VISIBLE);
                    initAutoPrintNumber(passUsagesEntity);
                } else {
                    ll_print_number.setVisibility(View.GONE);
                    passUsagesEntity.setItem_auto_print(false);
                    passUsagesEntity.setOrder_auto_print(false);
                }
            }
        });

        // Both format checkboxes share one listener that recomputes the PASS usage flags and the
        // copy-count visibility from their current states.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                initAutoPrintNumber(getPassUsagesEntity());
            }
        };

        cb_print_one_slip.setOnCheckedChangeListener(onCheckedChangeListener);
        cb_print_per_slip.setOnCheckedChangeListener(onCheckedChangeListener);
        tv_print_one_slip_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is always set by this class from an int, so it parses; a count above 1
                // enables minus.
                Integer slipCount = Integer.valueOf(s.toString());
                enableMinusButton(slipCount > 1);
            }
        });

    }

    /**
     * Copies the checkbox states into the given usage; the order count is read back from the
     * displayed number, so the shown count becomes the stored count.
     */
    private void initAutoPrintNumber(Printer.UsagesEntity passUsagesEntity) {
        if (passUsagesEntity == null)
            return;
        if (cb_print_one_slip.isChecked()) {
            passUsagesEntity.setOrder_auto_print(true);
            passUsagesEntity.setOrder_print_number(Integer.valueOf(tv_print_one_slip_count.getText().toString()));
            layout_one_slip_count.setVisibility(View.VISIBLE);
        } else {
            passUsagesEntity.setOrder_auto_print(false);
            layout_one_slip_count.setVisibility(View.GONE);
        }
        // The per-item flag follows its checkbox whether or not the one-slip box is checked.
        passUsagesEntity.setItem_auto_print(cb_print_per_slip.isChecked());
        cb_beep_after_autoprint.setVisibility("3".equals(printer.getSize()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles delete, the slip counter buttons and the role popup toggle.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete_printer:
                ViewUtils.buildDialogConfirm(this, getString(R.string.delete_printer_alert_message),
                        getString(R.string.dialog_positive_button),
                        getString(R.string.dialog_negative_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress dialog opens before the request, and the delete
                                // callbacks close it.
                                progressDialogFragment.show(getSupportFragmentManager(), "");
                                deletePrinter();
                            }
                        }).show();
                break;
            case R.id.btn_minus:
                Printer.UsagesEntity passUsagesEntity = getPassUsagesEntity();
                // Minus changes the stored count first, then shows it; going from 2 to 1 fires the
                // count watcher, which disables minus, so the button cannot take the count below
                // 1.
                passUsagesEntity.setOrder_print_number(passUsagesEntity.getOrder_print_number() - 1);
                tv_print_one_slip_count.setText(String.valueOf(passUsagesEntity.getOrder_print_number()));
                break;
            case R.id.btn_plus:
                passUsagesEntity = getPassUsagesEntity();
                // Plus has no upper limit; each tap adds one to the PASS usage count and updates
                // the text.
                passUsagesEntity.setOrder_print_number(passUsagesEntity.getOrder_print_number() + 1);
                tv_print_one_slip_count.setText(String.valueOf(passUsagesEntity.getOrder_print_number()));
                break;

            case R.id.iv_show_role:
            case R.id.et_role:
                if (rolePopupWindow.isShowing()) {
                    rolePopupWindow.dismiss();
                } else {
                    if (rolePopupWindow.getData() != null && rolePopupWindow.getData().length > 0) {
                        // The popup is placed under the role field, shifted right by the device
                        // width minus 178dp and raised 10dp.
                        rolePopupWindow.showAsDropDown(et_role, FanDineApplication.getDeviceWidth() - FanDineApplication.getPxFromDp(178), -FanDineApplication.getPxFromDp(10));
                    }
                }
                // The arrow is picked after the toggle, so it matches whether the popup is now
                // open.
                iv_show_role.setImageResource(rolePopupWindow.isShowing() ? R.drawable.setting_ico_pullup : R.drawable.setting_ico_pulldown);
                break;
        }

    }

    /**
     * Returns the first usage whose type is PASS; when none exists, it returns a new entity that
     * is not in the printer's list, so changes to it are not saved with the printer.
     */
    private Printer.UsagesEntity getPassUsagesEntity() {
        Printer.UsagesEntity passUsagesEntity = new Printer.UsagesEntity();
        for (Printer.UsagesEntity usage : printer.getUsages()) {
            if ("PASS".equals(usage.getUsage())) {
                passUsagesEntity = usage;
                break;
            }
        }
        return passUsagesEntity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editprinter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Checks run in order: alias, size, role, then the auto-print format; the first failure
        // stops the save and consumes the event.
        if (id == R.id.action_confirm) {
            if (!Validators.hasText(et_alias)) {
                return true;
            }
            if (TextUtils.isEmpty(printer.getSize())) {
                Toast.makeText(FanDineApplication.getAppContext(), R.string.choose_printer_size, Toast.LENGTH_SHORT).show();
                return true;
            }
            if (TextUtils.isEmpty(et_role.getText())) {
                Toast.makeText(FanDineApplication.getAppContext(), R.string.choose_printer_role, Toast.LENGTH_SHORT).show();
                return true;
            }
            // Auto print needs at least one format, either one slip per order or one slip per
            // item.
            if (switch_auto_print.isChecked() && !cb_print_one_slip.isChecked() && !cb_print_per_slip.isChecked()) {
                Toast.makeText(FanDineApplication.getAppContext(), R.string.at_least_one_pass_copy_format, Toast.LENGTH_SHORT).show();
                return true;
            }

            // The preferences below are written as soon as the checks pass, before the server
            // answers, so they are kept even if the request later fails.
            progressDialogFragment.show(getSupportFragmentManager(), "");
            printer.setDevice_id(Utils.getDeviceID());
            configureSharedPreference.setPrinterDetect(switch_printer_detect.isChecked());
            // Beep is stored as on only for a 3-inch printer with the box checked; any other size
            // stores it as off.
            configureSharedPreference.setBeepAfterPrint("3".equals(printer.getSize()) && cb_beep_after_autoprint.isChecked());
            if (isEdit) {
                updatePrinter();
            } else {
                createPrinter();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Deletes on the server; success is handled in onCompleted, which clears the beep setting,
     * removes the printer from PrinterService and closes the screen.
     */
    private void deletePrinter() {
        HttpClient.getInstance().restaurantApiService.deletePrinter(AuthService.getInstance().getCurrentRestaurant().get_id(), printer.get_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, Object>>() {
                    @Override
                    public void onCompleted() {
                        configureSharedPreference.setBeepAfterPrint(false);
                        PrinterService.create().deletePrinter(printer);
                        progressDialogFragment.dismiss();
                        Toast.makeText(FanDineApplication.getAppContext(), R.string.delete_printer_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the screen stays open with its current values, so the user
                        // can try again.
                        progressDialogFragment.dismiss();
                        Toast.makeText(FanDineApplication.getAppContext(), R.string.delete_printer_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Map<String, Object> stringObjectMap) {

                    }
                });
    }

    /**
     * Creates the printer on the server; the response map's "id" entry becomes the printer's id
     * before it is passed to PrinterService.createPrinter.
     */
    private void createPrinter() {
        HttpClient.getInstance().restaurantApiService.createPrinter(AuthService.getInstance().getCurrentRestaurant().get_id(), printer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(FanDineApplication.getAppContext(), isEdit ? R.string.edit_printer_failed : R.string.create_printer_failed, Toast.LENGTH_SHORT).show();
                        progressDialogFragment.dismiss();
                    }

                    @Override
                    public void onNext(Map<String, Object> stringObjectMap) {
                        // The id has to be set before the local create, so the device copy matches
                        // the server record.
                        printer.set_id(String.valueOf(stringObjectMap.get("id")));
                        PrinterService.create().createPrinter(printer);
                        Toast.makeText(FanDineApplication.getAppContext(), isEdit ? R.string.edit_printer_success : R.string.create_printer_success, Toast.LENGTH_SHORT).show();
                        progressDialogFragment.dismiss();
                        finish();
                    }
                });
    }

    /**
     * Sends the whole printer under its existing id; success is handled in onNext, which updates
     * the printer in PrinterService and finishes.
     */
    private void updatePrinter() {
        HttpClient.getInstance().restaurantApiService.updatePrinter(AuthService.getInstance().getCurrentRestaurant().get_id(), printer.get_id(), printer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, Object>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(FanDineApplication.getAppContext(), isEdit ? R.string.edit_printer_failed : R.string.create_printer_failed, Toast.LENGTH_SHORT).show();
                        progressDialogFragment.dismiss();
                    }

                    @Override
                    public void onNext(Map<String, Object> stringObjectMap) {
                        PrinterService.create().updatePrinter(printer);
                        Toast.makeText(FanDineApplication.getAppContext(), isEdit ? R.string.edit_printer_success : R.string.create_printer_success, Toast.LENGTH_SHORT).show();
                        progressDialogFragment.dismiss();
                        finish();
                    }
                });
    }

    /**
     * Saves the changed printer and the edit flag under the same keys that onCreate reads when
     * savedInstanceState is not null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PRINTER, printer);
        outState.putBoolean(ISEDIT, isEdit);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putSerializable(PRINTER, printer);
        savedInstanceState.putBoolean(ISEDIT, isEdit);
    }

}
