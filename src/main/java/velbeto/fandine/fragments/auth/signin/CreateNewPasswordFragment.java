/*
 * Dialog for the second step of a password reset, where the user enters the received verification
 * code and a new password twice. Submitting sends the user id, code, phone number and new password
 * to WebService, and the result comes back as a ResetPasswordEvent on the EventBus. Success closes
 * this dialog, while LogInFragment reacts to the same event by logging in with the code. An error
 * only shows a toast and leaves the dialog open for another try.
 */
package velbeto.fandine.fragments.auth.signin;

import velbeto.fandine.R;
import velbeto.fandine.event.ResetPasswordEvent;
import velbeto.fandine.network.WebService;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

public class CreateNewPasswordFragment extends DialogFragment {

    public static final String KEY_USER_ID = "userId";
    public static final String KEY_PHONE_NO = "phoneNo";
    private String userId;
    private String phoneNo;

    @InjectView(R.id.verificationCode)
    EditText verificationCodeView;
    @InjectView(R.id.password)
    EditText passwordView;
    @InjectView(R.id.retypePassword)
    EditText retypePasswordView;
    @InjectView(R.id.fragment_create_password_textview_submit)
    TextView mTextViewSubmit;

    public CreateNewPasswordFragment() {
    }

    /**
     * Create the dialog through this method, because onCreateView reads both values from the
     * arguments and would fail without them.
     */
    public static CreateNewPasswordFragment newInstance(String userId, String phoneNo){
        Bundle args = new Bundle();
        args.putString(KEY_USER_ID,userId);
        args.putString(KEY_PHONE_NO,phoneNo);

        CreateNewPasswordFragment instance = new CreateNewPasswordFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Subscribed from attach to detach, so reset results arrive only while this dialog is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getDialog().setTitle(R.string.create_password_title);
        userId = getArguments().getString(KEY_USER_ID);
        phoneNo = getArguments().getString(KEY_PHONE_NO);
        return inflater.inflate(R.layout.fragment_auth_password_create_new, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
    }

    @OnClick(R.id.fragment_create_password_textview_submit)
    public void onSubmit(View v){
        // If any of the three fields is empty, the click does nothing and shows no message.
        if(verificationCodeView.length()!=0 &&
                passwordView.length()!=0 &&
                retypePasswordView.length()!=0 ){
            String code = verificationCodeView.getText().toString();
            String newPassword = passwordView.getText().toString();
            String retypedPassword = retypePasswordView.getText().toString();
            // On a mismatch the retyped field is cleared and no request is sent, so the user only
            // has to retype the confirmation.
            if(!newPassword.equals(retypedPassword)){
                Toast.makeText(getActivity(),R.string.passwords_are_not_equal,Toast.LENGTH_LONG).show();
                retypePasswordView.setText("");
                return;
            }else{
                WebService.getInstance().resetPasswordByVerificationCode(userId,code,phoneNo,newPassword);
            }
        }
    }

    /**
     * Handles the ResetPasswordEvent result. A null error counts as success and closes the dialog.
     */
    public void onEvent(ResetPasswordEvent event){
        if(event.getError()!=null){
            Toast.makeText(getActivity(),R.string.password_reset_error,Toast.LENGTH_LONG).show();
        }else{
            dismiss();
        }
    }


    public interface CreateNewPasswordFragmentController {
        void onNewPasswordSubmit();
    }
}
