/*
 * Shows one delivery order on top of the shared order detail screen: receiver, phone, street
 * address, instructions, note, courier card, invoice, and a button that advances the delivery
 * status. getOrder fills these views from a loaded Order after the base class has handled its own
 * part. The status button reads the inherited currentOrder to pick the next status code and
 * confirms through a dialog before calling the inherited orderDetailPresenter. For READY orders
 * where isLiked is true, an express-input dialog opens instead; its confirm and scan buttons both
 * route to this activity's onClick, which sends the courier data through
 * DeliveryOrderDetailPresenter. A scanned barcode comes back through onActivityResult into the
 * tracking-number field, and a refresh event for the same order id reloads it.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.R;
import velbeto.fandine.event.RefreshDeliveryOrdersEvent;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.DeliveryAddress;
import velbeto.fandine.model.Express;
import velbeto.fandine.model.Order;
import velbeto.fandine.ui.presenter.DeliveryOrderDetailPresenter;
import velbeto.fandine.ui.view.DeliveryOrderDetailView;
import velbeto.fandine.utils.Utils;
import velbeto.fandine.utils.ViewUtils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeliveryOrderDetailActivity extends OrderDetailActivity implements DeliveryOrderDetailView {

    private TextView tv_delivery_order_receiver, tv_delivery_order_address, tv_delivery_order_mobile;
    private TextView tv_delivery_order_instructions, tv_delivery_order_note, tv_addtime;
    private TextView tv_delivery_order_info, tv_change_status;
    private Button btn_copy_delivery_info, btn_edit_express;

    private CardView card_express;
    private LinearLayout view_note_delivery_order, ll_delivery_mobile, ll_operation_bottom;

    private DeliveryOrderDetailPresenter deliveryOrderDetailPresenter;
    /**
     * Rebuilt on every addExpressInfo call together with the widgets below, so onClick and
     * onActivityResult always work on the dialog that was opened last.
     */
    private AlertDialog dialog_add_express_info;
    private EditText et_other_express_name, et_express_no;
    private Spinner spin_express_name;
    private TextInputLayout textInputLayout;

    /**
     * Text placed on the clipboard by the copy button; it is only assigned in getOrder, so it
     * stays null until an order has loaded.
     */
    private String delivery_info;

    public DeliveryOrderDetailActivity() {
    }

    /**
     * Puts the order id, table number and status into the intent as string extras under these
     * three keys.
     */
    public static void launch(Context context, String order_id, String table_no, String order_status) {
        Intent intent = new Intent(context, DeliveryOrderDetailActivity.class);
        intent.putExtra("order_id", order_id);
        intent.putExtra("table_no", table_no);
        intent.putExtra("order_status", order_status);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.order_detail);
        deliveryOrderDetailPresenter = new DeliveryOrderDetailPresenter(this);
        view_note_delivery_order = (LinearLayout) findViewById(R.id.view_note_delivery_order);
        view_note_delivery_order.setVisibility(View.VISIBLE);
        card_express = (CardView) findViewById(R.id.card_express);

        tv_delivery_order_receiver = (TextView) findViewById(R.id.tv_delivery_order_receiver);
        tv_delivery_order_info = (TextView) findViewById(R.id.tv_delivery_order_info);
        // Food-market restaurants get a different info label above the delivery details.
        boolean isFoodMarket = AuthService.getInstance().isCurrentRestaurantFoodMarket();
        tv_delivery_order_info.setText(isFoodMarket ? R.string.food_market_delivery_order_info
                : R.string.delivery_order_info);
        tv_delivery_order_mobile = (TextView) findViewById(R.id.tv_delivery_order_mobile);
        tv_delivery_order_address = (TextView) findViewById(R.id.tv_delivery_order_address);
        tv_delivery_order_instructions = (TextView) findViewById(R.id.tv_delivery_order_instructions);
        tv_delivery_order_note = (TextView) findViewById(R.id.tv_delivery_order_note);
        ll_delivery_mobile = (LinearLayout) findViewById(R.id.ll_delivery_mobile);
        ll_operation_bottom = (LinearLayout) findViewById(R.id.ll_operation_bottom);
        // Reuses the base layout's two-slot operation bar: the left slot and its divider are
        // hidden, and the right slot becomes the status button.
        tv_addtime = (TextView) findViewById(R.id.tv_operation_left);
        tv_addtime.setVisibility(View.GONE);
        findViewById(R.id.view_divider).setVisibility(View.GONE);
        tv_change_status = (TextView) findViewById(R.id.tv_operation_right);
        tv_change_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = "";
                String hint = "";

                // Maps the current status to the next one: PREPARING asks to go to "ready", READY
                // to "delivering"; any status outside the listed cases returns without showing a
                // dialog.
                switch (currentOrder.getDelivery_status()) {
                    case "PREPARING":
                        code = "ready";
                        hint = getString(R.string.dialog_ready_for_delivery);
                        break;
                    case "READY":
                        code = "delivering";
                        hint = getString(R.string.dialog_delivered);
                        // When isLiked is true, the READY step skips the confirm dialog and opens
                        // the express-input dialog, whose submit path calls updateOrderExpress
                        // instead of updateOrderStatus.
                        if(currentOrder.isLiked()){
                            addExpressInfo();
                            return;
                        }
                        break;
                    case "DELIVERING":
                        break;
                    default:
                        return;
                }
                // Copied into a final local so the anonymous dialog listener can capture it.
                final String finalCode = code;
                ViewUtils.buildDialogConfirm(DeliveryOrderDetailActivity.this,
                        hint,
                        getString(R.string.okay),
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                orderDetailPresenter.updateOrderStatus(currentOrder.getOrder_id(),finalCode);
                            }
                        }).show();
            }
        });

        btn_copy_delivery_info = (Button) findViewById(R.id.btn_copy_info);
        btn_copy_delivery_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the comma-joined receiver summary built in getOrder and confirms with a
                // short toast.
                ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("fandine_delivery_info", delivery_info);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(DeliveryOrderDetailActivity.this, R.string.copied, Toast.LENGTH_SHORT).show();
            }
        });

        btn_edit_express = (Button) findViewById(R.id.btn_edit_express);
        btn_edit_express.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addExpressInfo();
            }
        });
    }

    /**
     * Builds a new courier dialog each time it is called. show() must come before the findViewById
     * and getButton calls, because an AlertDialog only creates its content and buttons when shown;
     * before that getButton returns null.
     */
    private void addExpressInfo(){
        dialog_add_express_info = ViewUtils.buildDialogWithCustomView(this,
                getString(R.string.express_input),
                R.layout.view_express_input,
                getString(R.string.okay),
                getString(R.string.cancel));
        dialog_add_express_info.show();
        et_express_no = (EditText) dialog_add_express_info.findViewById(R.id.et_express_no);
        textInputLayout = (TextInputLayout) dialog_add_express_info.findViewById(R.id.layout_express_no);
        et_other_express_name = (EditText) dialog_add_express_info.findViewById(R.id.et_express_name_other);
        et_express_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the "enter a tracking number" error as soon as the field holds any text.
                if (!TextUtils.isEmpty(s)) {
                    textInputLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        spin_express_name = (Spinner) dialog_add_express_info.findViewById(R.id.spin_express_name);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.express_name,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_express_name.setAdapter(adapter);
        spin_express_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The second-to-last spinner entry reveals the free-text courier name field and
                // the last entry hides the tracking-number input. For example, with 5 entries,
                // position 3 shows the name field and position 4 hides the number field; positions
                // 0 to 2 show only the number field.
                et_other_express_name.setVisibility(position == parent.getCount() - 2 ? View.VISIBLE : View.GONE);
                textInputLayout.setVisibility(position == parent.getCount() - 1 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Setting the listener on the button after show() replaces the dialog's default
        // dismiss-on-click, so a failed check leaves the dialog open; onClick dismisses it itself
        // once input passes.
        dialog_add_express_info.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
        ImageButton ibtn_scan = ((ImageButton) dialog_add_express_info.findViewById(R.id.ibtn_scan));
        ibtn_scan.setOnClickListener(this);
    }

    @Override
    public void getOrder(Order o) {
        // The base class fills the shared parts of the screen first.
        super.getOrder(o);
        DeliveryAddress deliveryAddress = o.getDelivery_address();
        tv_delivery_order_receiver.setText(deliveryAddress.getReceiver().getName());
        // The screen shows the number without its country code, while the dial intent below uses
        // the full stored number.
        tv_delivery_order_mobile.setText(Utils.removeCountryCode(deliveryAddress.getReceiver().getMobile()));
        setAddress(o.getDelivery_address());
        tv_delivery_order_instructions.setText(deliveryAddress.getAddress().getInstruction());
        // The note text is only replaced when the order has a note; otherwise the view keeps
        // whatever it held.
        if (o.getNote() != null)
        tv_delivery_order_note.setText(o.getNote().getRemark());
        // Rebound on every load so the listener captures the latest order's address.
        ll_delivery_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws when no installed app handles ACTION_DIAL; the catch turns
                // that into a toast.
                try {
                    Uri uri = Uri.parse("tel:" + deliveryAddress.getReceiver().getMobile());
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(it);
                } catch (Exception e) {
                    Toast.makeText(DeliveryOrderDetailActivity.this, R.string.no_dial_module, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // set express info
        if (o.getExpress() != null) {
            card_express.setVisibility(View.VISIBLE);
            TextView tv_express_name = (TextView) card_express.findViewById(R.id.tv_express_name);
            tv_express_name.setText(o.getExpress().getCompany_name());
            // The tracking-number row and its divider appear only when the courier record carries
            // a non-empty number.
            if (!TextUtils.isEmpty(o.getExpress().getOrder_no())) {
                TextView tv_express_no = (TextView) card_express.findViewById(R.id.tv_express_no);
                tv_express_no.setText(o.getExpress().getOrder_no());
                card_express.findViewById(R.id.ll_express_no).setVisibility(View.VISIBLE);
                card_express.findViewById(R.id.view_divider9).setVisibility(View.VISIBLE);
            } else {
                card_express.findViewById(R.id.ll_express_no).setVisibility(View.GONE);
                card_express.findViewById(R.id.view_divider9).setVisibility(View.GONE);
            }
        } else {
            card_express.setVisibility(View.GONE);
        }

        // set order invoice
        if (o.getInvoice() != null) {
            // Builds a type label, the name and the tax number on separate lines. For example,
            // type COMPANY, name N and tax number 123 give the company label, then N, then 123.
            // Any other type gets the personal label, and an empty tax number leaves a trailing
            // newline.
            StringBuilder builder = new StringBuilder();
            if ("COMPANY".equals(o.getInvoice().getType())) {
                builder.append(getString(R.string.company));
                builder.append("\n");
            } else {
                builder.append(getString(R.string.personal));
                builder.append("\n");
            }
            builder.append(o.getInvoice().getName());
            builder.append("\n");
            if(!TextUtils.isEmpty(o.getInvoice().getTax_number())) {
                builder.append(o.getInvoice().getTax_number());
            }
            ((TextView)findViewById(R.id.tv_invoice)).setText(builder.toString());
        } else {
            findViewById(R.id.line_invoice).setVisibility(View.GONE);
            findViewById(R.id.ll_invoice).setVisibility(View.GONE);
        }

        // Joins name, mobile without country code and street address with commas. For example,
        // receiver R, mobile 5551234 and street S produce "R,5551234,S".
        delivery_info = deliveryAddress.getReceiver().getName() + ","
                        + Utils.removeCountryCode(deliveryAddress.getReceiver().getMobile())  + ","
                        + o.getDelivery_address().getAddress().getStreet_address();
        btn_copy_delivery_info.setVisibility(View.VISIBLE);


        // The operation bar stays visible for PREPARING, READY and any unlisted status, with a
        // label for the next step; it is hidden once the order is DELIVERING or DELIVERED.
        switch (o.getDelivery_status()) {
            case "PREPARING":
                tv_change_status.setText(R.string.delivery_stauts_preparing);
                ll_operation_bottom.setVisibility(View.VISIBLE);
                break;
            case "READY":
                tv_change_status.setText(R.string.delivery_stauts_ready);
                ll_operation_bottom.setVisibility(View.VISIBLE);
                break;
            case "DELIVERING":
            case "DELIVERED":
                ll_operation_bottom.setVisibility(View.GONE);
                break;
            default:
                tv_change_status.setText(R.string.delivery_stauts_preparing);
                ll_operation_bottom.setVisibility(View.VISIBLE);
                break;
        }

        // Picked-up orders keep the bar, but the status button is disabled and drawn in the
        // secondary text colour instead of red.
        boolean isPickUp = o.isPicked_up();
        tv_change_status.setEnabled(!isPickUp);
        tv_change_status.setTextColor(
                ContextCompat.getColor(this,isPickUp ? R.color.textColorSecondary : R.color.font_red));
    }

    /**
     * Only the street address is shown; the other address fields are not used here.
     */
    private void setAddress(DeliveryAddress address) {
        StringBuilder builder = new StringBuilder();
        builder.append(address.getAddress().getStreet_address());
        tv_delivery_order_address.setText(builder);
    }

    /**
     * Reloads only when the event names this screen's order; events for other orders are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshDeliveryOrdersEvent event) {
        if (order_id.equals(event.getOrder_id())) {
            getBillDetail(order_id);
        }
    }

    /**
     * A successful courier update is handled the same way as a successful status change.
     */
    @Override
    public void onAddedExpressInfoSucceed() {
        uiHelper.hideDarkProgress();
        onUpdateOrderStatusSuccess();
    }

    @Override
    public void onAddedExpressInfoFailed(Throwable e) {
        uiHelper.hideDarkProgress();
        Utils.showErrorHint(e);
    }

    /**
     * Handles both the scan button and the dialog's confirm button; any id other than the scan
     * button is treated as a confirm.
     */
    @Override
    public void onClick(View v) {
        // scan bar code
        if(v.getId() == R.id.ibtn_scan){
            Intent intent = new Intent(this, ScanBarCodeActivity.class);
            // Request code 10; onActivityResult does not check it.
            startActivityForResult(intent, 10);
        } else {
            // A tracking number is required only while its input is visible.
            if ((textInputLayout.getVisibility() != View.GONE)
                    && TextUtils.isEmpty(et_express_no.getText())){
                textInputLayout.setError(getString(R.string.input_express_no));
            } else {
                String otherName = "";
                if(et_other_express_name.isShown()){
                    otherName = et_other_express_name.getText().toString();
                }
                // Uses the free-text name when that field is visible and non-empty; otherwise it
                // falls back to the spinner's selected label.
                String expressName = TextUtils.isEmpty(otherName) ? spin_express_name.getSelectedItem().toString(): otherName;
                dialog_add_express_info.dismiss();
                Express express = new Express();
                express.setCompany_name(expressName);
                express.setOrder_no(et_express_no.getText().toString());
                // The progress indicator stays up until one of the onAddedExpressInfo callbacks
                // hides it.
                uiHelper.showDarkProgress();
                deliveryOrderDetailPresenter.updateOrderExpress(this.currentOrder, express);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts any successful result that carries a non-empty "result" string extra.
        if(resultCode == Activity.RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("result"))){
            String result = data.getStringExtra("result");
            // Clearing and then appending replaces the field's text and leaves the cursor at the
            // end.
            et_express_no.getText().clear();
            et_express_no.append(result);
        }
    }
}
