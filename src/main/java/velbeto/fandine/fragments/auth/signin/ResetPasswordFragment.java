/*
 * Dialog for the first step of a password reset, where the user enters a phone number and asks for
 * a verification code. After local checks the number is sent with its country code to WebService,
 * and the view switcher moves to its next child. The answer comes back as a
 * ResetPasswordVerificationCode event. On error the switcher steps back so the number can be sent
 * again, and on success the dialog closes.
 */
package velbeto.fandine.fragments.auth.signin;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.event.ResetPasswordVerificationCode;
import velbeto.fandine.network.WebService;
import velbeto.fandine.utils.Logger;
import velbeto.fandine.utils.PhontNumberUtil;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

public class ResetPasswordFragment extends DialogFragment {

    @InjectView(R.id.reset_phone)
    EditText numberEdit;
    @InjectView(R.id.actionLayout)
    ViewSwitcher viewSwitcher;


    public ResetPasswordFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Subscribed from attach to detach, so verification-code results arrive only while the
        // dialog is attached.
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
        getDialog().setTitle(R.string.reset_password_reset_your_password);
        return inflater.inflate(R.layout.fragment_auth_password_reset, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
    }

    @OnClick(R.id.submit)
    public void onClick(View view){
        String number = numberEdit.getText().toString();
        Logger.debug("number is: ",number);
        // The request is sent and the switcher advanced only for a valid number. Invalid input
        // just shows a toast.
        if(isValidNumber(number)){
            WebService.getInstance().resetPasswordVerificationCode(PhontNumberUtil.getNumberWithCC(number),null);
            viewSwitcher.showNext();
        }
    }

    /**
     * Empty input gives the enter-number toast. Otherwise the text must match Android's
     * Patterns.PHONE, and a failed match gives the not-valid toast. The result is false in both
     * cases and true otherwise.
     */
    private boolean isValidNumber(CharSequence target) {
        boolean isValid = true;

        if (TextUtils.isEmpty(target)) {
            isValid = false;

            Toast.makeText(FanDineApplication.getAppContext(), getString(R.string.enter_number), Toast.LENGTH_SHORT).show();
        } else {
            isValid = Patterns.PHONE.matcher(target).matches();


            if(!isValid)
                Toast.makeText(FanDineApplication.getAppContext(), getString(R.string.number_is_not_valid), Toast.LENGTH_SHORT).show();

        }

        return isValid;
    }

    /**
     * Runs on the main thread, so the switcher and toast can be used directly. showPrevious undoes
     * the showNext done in onClick.
     */
    public void onEventMainThread(ResetPasswordVerificationCode event){
        if(event.getError()!=null){
            Toast.makeText(getActivity(),R.string.password_reset_error,Toast.LENGTH_LONG).show();
            viewSwitcher.showPrevious();
        }else{
           dismiss();
        }
    }

}
