/*
 * Login screen that takes an email or phone number plus a password, trades them for an access
 * token, loads the user's profile and then opens the restaurant list. Moves to sign-up,
 * forgot-password and finished login are announced as FragmentInteractionEvent posts, not direct
 * calls. While attached it also listens on the EventBus, so a successful password reset fills in
 * the credentials and logs in by itself. One lazily created progress dialog covers the whole
 * request chain. It is dismissed on a token error, after the profile step ends, or just before the
 * restaurant list opens.
 */
package velbeto.fandine.fragments.auth;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.activities.RestaurantsActivity;
import velbeto.fandine.basis.model.User;
import velbeto.fandine.event.FragmentInteractionEvent;
import velbeto.fandine.event.ResetPasswordEvent;
import velbeto.fandine.network.ConstantsNetwork;
import velbeto.fandine.network.WebService;
import velbeto.fandine.network.response.ResponseReceiver;
import velbeto.fandine.services.AuthService;
import velbeto.fandine.utils.PhontNumberUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class LogInFragment extends Fragment {

    private static final String KEY_PHONE_NO = "phoneNo";
    private static final String KEY_PASSWORD = "password";

    public static final String ACTION_SIGNUP = "signup";
    public static final String ACTION_FORGOT_PASSWORD = "forgotPassword";
    public static final String ACTION_LOGIN_DONE = "loginDone";

    private EditText mEditTextEmail;
    private EditText mEditTextPass;

    private ProgressDialog mProgressDialog;
    private User mUser;

    /**
     * Prefills the form. onViewCreated uses these values only when phoneNo is non-empty and
     * otherwise falls back to the stored user's email.
     */
    public static LogInFragment getInstance(String phoneNo,String password) {

        Bundle args = new Bundle();
        args.putString(KEY_PHONE_NO, phoneNo);
        args.putString(KEY_PASSWORD, password);

        LogInFragment fragment = new LogInFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registered from attach to detach, so onEventMainThread gets ResetPasswordEvent only
        // while the fragment is attached.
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
        return inflater.inflate(R.layout.fragment_auth_login, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the three click handlers. The two edit texts are found by hand below because the
        // injector does not assign them.
        ButterKnife.inject(this, view);
        mEditTextEmail = (EditText) view.findViewById(R.id.fragment_login_email);
        // Wrapping the hint in two small tags renders it at a reduced text size.
        mEditTextEmail.setHint(Html.fromHtml("<small><small>" + getString(R.string.login_hint) + "</small></small>"));
        mEditTextPass = (EditText) view.findViewById(R.id.fragment_login_pass);

        if(getArguments()!=null) {
            String phoneNo = getArguments().getString(KEY_PHONE_NO);
            String password = getArguments().getString(KEY_PASSWORD);
            if (!TextUtils.isEmpty(phoneNo)) {
                mEditTextEmail.setText(phoneNo);
                mEditTextPass.setText(password);
            }else{
                prefillUserEmail();
            }
        }else{
            prefillUserEmail();
        }

    }

    @OnClick(R.id.fragment_login_textview_forgot_password)
    public void onForgotPassword() {
        new FragmentInteractionEvent(ACTION_FORGOT_PASSWORD).post();
    }

    @OnClick(R.id.fragment_login_textview_sign_up)
    public void onSignupClick(View v) {
        new FragmentInteractionEvent(ACTION_SIGNUP).post();
    }

    @OnClick(R.id.fragment_login_textview_login)
    public void onLoginClick(View v) {
        login();
    }

    /**
     * Runs the two-step login, a token request and then a user-info fetch, with the progress
     * dialog shown throughout.
     */
    void login() {
        showProgressDialog();

        String email = mEditTextEmail.getText().toString();
        String pass = mEditTextPass.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        if (email.contains("@")) {
            email = "EMAIL:" + email;
            params.put("username", email);
        } else {
            email = "MOBILE:" + ConstantsNetwork.getCountryCode() + email;
            params.put("username", email);
        }
        params.put("password", pass);

        WebService.getInstance().requestAccessToken(params, new ResponseReceiver() {
            @Override
            public void onReceive(Object response) {
                // The profile is fetched only after the token request has answered successfully.
                AuthService.getInstance().fetchUserInfo(new Runnable() {
                    @Override
                    public void run() {
                        // The logged-in flag is set before the activity check, so it is recorded
                        // even if the screen has already closed.
                        AuthService.setUserLoggedIn(true);
                        Activity activity = getActivity();
                        // UI work is skipped when the host is gone or finishing, because starting
                        // an activity or touching the dialog would then act on a dead window.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        RestaurantsActivity.start(activity);
                        // Tells listeners the login has finished, after RestaurantsActivity has
                        // been started.
                        new FragmentInteractionEvent(ACTION_LOGIN_DONE).post();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The superclass handling runs first, then the dialog is closed so the user can
                // try again.
                super.onErrorResponse(error);
                dismissProgressDialog();
            }
        });

    }
    /**
     * Returns false and shows a toast when the input is empty or does not match Android's phone
     * pattern. Otherwise it returns true.
     */
    private boolean isValidNumber(CharSequence target) {
        boolean isValid = true;
        if (TextUtils.isEmpty(target)) {
            isValid = false;

            Toast.makeText(FanDineApplication.getAppContext(),
                           getString(R.string.enter_number),
                           Toast.LENGTH_SHORT).show();
        } else {
            isValid = Patterns.PHONE.matcher(target).matches();

            if (!isValid) {
                Toast.makeText(FanDineApplication.getAppContext(),
                               getString(R.string.number_is_not_valid),
                               Toast.LENGTH_SHORT).show();
            }
        }

        return isValid;
    }

    /**
     * Creates the dialog once and reuses it. It is not cancelable, so the user cannot dismiss it
     * while a request is running.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setTitle(FanDineApplication.getResourceString(R.string.loading));
        }

        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * Fills only the email field from the stored user and changes nothing when no user is stored.
     */
    private void prefillUserEmail(){

        mUser = AuthService.getInstance().getUser();
        if(mUser!=null) {
            mEditTextEmail.setText(mUser.getEmail() );
        }
    }

    /**
     * Delivered on the main thread, so views can be updated directly. On a successful reset that
     * carries a phone number, the number is shown without its country code, the event's code goes
     * into the password field and login() starts. Errors and empty numbers are ignored.
     */
    public void onEventMainThread(ResetPasswordEvent event){
        if(event.getError()==null) {
            String phoneNo = event.getPhoneNumber();
            if (!TextUtils.isEmpty(phoneNo)) {
                mEditTextEmail.setText(PhontNumberUtil.getNumberWithNoCC(phoneNo));
                mEditTextPass.setText(event.getCode());
                login();
            }
        }
    }
}
