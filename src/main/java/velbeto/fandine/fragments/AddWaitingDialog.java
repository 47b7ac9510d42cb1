/*
 * Dialog that adds a party to a restaurant's waiting list, or creates a reservation, with an
 * editable name and party size. The plus and minus buttons keep the size text between 1 and 999.
 * Add checks the name, closes the dialog and sends a create request through WebService. Only after
 * a non-empty response does it notify the guest over ChatService, refresh the list for the
 * checked-in restaurant and run the optional callback. The constructor values prefill the form,
 * and dateTime is used only when isReservation is true.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.helpers.ChatMessageHelper;
import velbeto.fandine.network.ChatService;
import velbeto.fandine.network.WebService;
import velbeto.fandine.network.response.ResponseReceiver;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class AddWaitingDialog extends Dialog {
    private EditText editName;
    private EditText editNumber;
    private Button btnAdd;
    private Button btnCancel;
    private Button btnPersonMinus;
    private Button btnPersonPlus;
    /**
     * Last party size taken from the form; it keeps its earlier value if the text cannot be
     * parsed.
     */
    private int guestNumber;
    private String name;
    String userId;
    /**
     * Runs only after the server returns a non-empty response, not when the dialog is cancelled.
     */
    Runnable callback;
    boolean isReservation;
    long dateTime;

    public AddWaitingDialog(Context context, String userId, String name, int guestNumber,
                            long dateTime, boolean isReservation) {
        super(context);
        this.userId = userId;
        this.name = name;
        this.guestNumber = guestNumber;
        this.isReservation = isReservation;
        this.dateTime = dateTime;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waiting);
        // Prevents a touch outside the dialog from dismissing it, so the form is closed only
        // through Cancel or Add.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        editName = (EditText) findViewById(R.id.dialog_waiting_editName);
        editNumber = (EditText) findViewById(R.id.dialog_waiting_editPerson);
        btnAdd = (Button) findViewById(R.id.dialog_waiting_btnAdd);
        btnCancel = (Button) findViewById(R.id.dialog_waiting_btnCancel);
        btnPersonMinus = (Button) findViewById(R.id.dialog_waiting_btnPersonMinus);
        btnPersonPlus = (Button) findViewById(R.id.dialog_waiting_btnPersonPlus);

        btnAdd.setOnClickListener(new DialogOnClickListener());
        btnCancel.setOnClickListener(new DialogOnClickListener());
        btnPersonMinus.setOnClickListener(new DialogOnClickListener());
        btnPersonPlus.setOnClickListener(new DialogOnClickListener());

        // Prefills the size field with the constructor value, which the plus and minus handlers
        // then read back as text.
        editNumber.setText("" + guestNumber);
        editName.setText(name);
        setTitle(getContext().getString(R.string.label_waitingnow));

    }

    /**
     * Set this before Add is pressed, because the response handler reads the field when the reply
     * arrives.
     */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * The request sends the guestNumber field, not the strNumber argument, and dateTime for a
     * reservation or the current time otherwise.
     */
    private void addNewWaiting(String userId, String name, int strNumber) {
        WebService.getInstance().requestCreateReservationOrWaitNow(userId, name
                        , guestNumber, isReservation ? dateTime : System.currentTimeMillis(),
                isReservation, null, new ResponseReceiver<String>() {
                    @Override
                    public void onReceive(String object) {
                        // An empty or null response counts as failure: no notification, refresh or
                        // callback happens, and the user gets no message.
                        if(!TextUtils.isEmpty(object)) {
                            // The chat notification is sent only for a known user; a walk-in added
                            // without a userId gets none.
                            if (!TextUtils.isEmpty(userId)) {
                                ChatService.getInstance().emitMessage(ChatMessageHelper
                                        .generalMessage(userId, "NOTIFY_E_WAITNOW"));
                            }

                            // Reloads the reservation and wait list for the restaurant the chat
                            // service reports as checked in, passing no receiver.
                            WebService.getInstance().fetchReservationOrWaitNow(ChatService.getInstance()
                                    .checkedInRestaurantId(), null);

                            if (callback != null) {
                                callback.run();
                            }
                        }
                    }
                });
    }

    class DialogOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Increments the party size. An empty or non-numeric field resets to 1.
                case R.id.dialog_waiting_btnPersonPlus:
                    String strCount2 = editNumber.getText().toString();
                    if(TextUtils.isEmpty(strCount2)) {
                        editNumber.setText("1");
                        break;
                    }
                    try{
                        int count = Integer.parseInt(strCount2);
                        // Caps the value at 999: for example 997 becomes 998, and 998 or anything
                        // larger becomes 999.
                        if(count<998) {
                            editNumber.setText(""+ (count + 1));
                        }else {
                            editNumber.setText("999");
                        }
                    } catch(NumberFormatException e) {
                        editNumber.setText("1");
                    }
                    break;
                case R.id.dialog_waiting_btnPersonMinus:
                    String strCount = editNumber.getText().toString();
                    if(TextUtils.isEmpty(strCount)) {
                        editNumber.setText("1");
                        break;
                    }
                    try{
                        int count = Integer.parseInt(strCount);
                        // Decrements but never goes below 1: for example 3 becomes 2, while 2, 1,
                        // 0 or a negative value becomes 1.
                        if(count > 2) {
                            editNumber.setText(""+ (count - 1));
                        }else {
                            editNumber.setText("1");
                        }
                    }catch(NumberFormatException e){
                        editNumber.setText("1");
                    }
                    break;
                case R.id.dialog_waiting_btnCancel:
                    // The isShowing check avoids dismissing a dialog that is no longer shown.
                    if(AddWaitingDialog.this.isShowing()){
                        AddWaitingDialog.this.dismiss();
                    }
                    break;
                case R.id.dialog_waiting_btnAdd:
                    // An empty name shows a toast and leaves the dialog open, so nothing is sent.
                    if(TextUtils.isEmpty(editName.getText().toString())){
                        Toast.makeText(getContext(), R.string.waiting_name_null,Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The dialog closes before the request is sent, so a failed request leaves no
                    // open form to retry from.
                    if(AddWaitingDialog.this.isShowing()){
                        AddWaitingDialog.this.dismiss();
                    }
                    try{
                        // If parsing fails, for example on an empty field, guestNumber keeps its
                        // previous value and the request still goes out with it.
                        guestNumber = Integer.parseInt(editNumber.getText().toString());
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }

                    // The name is read from the field again here rather than from the name field
                    // set in the constructor.
                    addNewWaiting(userId, editName.getText().toString(), guestNumber);
                    break;
                default:
                    break;
            }
        }

    }
}
