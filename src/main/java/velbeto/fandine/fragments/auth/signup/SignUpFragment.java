/*
 * Collects a name, a phone number or email, and a repeated password, validates them with toast
 * feedback, and sends a sign-up request through WebService. The entry mode lives only in label
 * texts: the toggle rewrites both labels, and signUp reads the field label to pick the phone or
 * email path. The phone path posts a verification code and opens a full-screen dialog whose submit
 * sends the sign-up, while the email path signs up directly. On success both paths mark the user
 * as initial and logged in, fetch user info, then start MainActivity as a fresh task, with one
 * reused progress dialog covering the requests.
 */
package velbeto.fandine.fragments.auth.signup;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.ui.activities.MainActivity;
import velbeto.fandine.network.WebService;
import velbeto.fandine.network.response.ResponseReceiver;
import velbeto.fandine.services.AuthService;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

public class SignUpFragment extends Fragment
        implements View.OnClickListener {

    private ProgressDialog mProgressDialog;
    private SignupFragmentController mFragmentController;

    private TextView mTextViewSubmit;
    private TextView fragment_signup_phone_txt;
    private TextView mTextViewEmailInstead;

    private EditText mEditTextPhone;
    private EditText mEditTextName;
    private EditText mEditTextPassword;
    private EditText mEditTextPasswordRe;

    /**
     * The text of its selected item is the prefix placed before the typed number.
     */
    private Spinner countryCodeSpinner;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host lacks the callback interface, so the cast below cannot
        // fail.
        if (!(activity instanceof SignupFragmentController)) {
            throw new IllegalArgumentException("Activity " +
                    activity.getClass().toString() + " should implement " +
                    SignupFragmentController.class.toString());
        }
        mFragmentController = (SignupFragmentController) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_signup, null);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Spinner Initialization
        countryCodeSpinner = (Spinner) view.findViewById(R.id.signup_country_code);

        mTextViewSubmit = (TextView) view.findViewById(R.id.fragment_signup_textview_submit);
        fragment_signup_phone_txt = (TextView) view.findViewById(R.id.fragment_signup_phone_txt);
        mTextViewEmailInstead = (TextView) view.findViewById(R.id.invite_use_email_instead);
        mEditTextPhone = (EditText) view.findViewById(R.id.fragment_signup_phone);
        mEditTextName = (EditText) view.findViewById(R.id.fragment_signup_name);
        mEditTextPassword = (EditText) view.findViewById(R.id.fragment_signup_pass);
        mEditTextPasswordRe = (EditText) view.findViewById(R.id.fragment_signup_pass_re);

        // Changing the code number
        countryCodeSpinner.setSelection(0);
        countryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                countryCodeSpinner.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The two small tags shrink the password hint two steps below the field's text size;
        // Html.fromHtml(String) is deprecated on newer APIs, hence the suppression.
        @SuppressWarnings("deprecation")
        CharSequence hint = Html.fromHtml( "<small><small>" + getString(R.string.password_hint)+ "</small></small>");
        mEditTextPassword.setHint(hint);
        mTextViewSubmit.setOnClickListener(this);
        mTextViewEmailInstead.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Dismissed before state is saved so the progress dialog is not left showing while its
        // activity is being stopped or recreated.
        dismissProgressDialog();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.fragment_signup_textview_submit:
                signUp();
                break;
            case R.id.invite_use_email_instead:
                // The link reads signup_use_mobile_instead only while in email mode, so a tap
                // always switches to the other mode.
                if (mTextViewEmailInstead.getText().toString().equals(getString(R.string.signup_use_mobile_instead)))
                    signUpWithMobile();
                else
                    signUpWithEmail();
                break;
        }
    }

    /**
     * Uses the application context, so it works even when no fragment is attached.
     */
    private static SharedPreferences getSharedPrefs() {
        Context context = FanDineApplication.getAppContext();
        return context.getSharedPreferences("shared_prefs_key", Context.MODE_PRIVATE);
    }

    /**
     * Stores the flag under the key initial; commit() writes synchronously before returning.
     */
    public static void setInitial(boolean userF) {
        getSharedPrefs()
                .edit()
                .putBoolean("initial", userF)
                .commit();
    }

    private void signUp() {

        // Shown before validation; each failing validation branch below dismisses it, and
        // otherwise the request callbacks do.
        showProgressDialog();

        // Concatenate filled number and country code
        final String phone = getCode() + mEditTextPhone.getText().toString().trim();
        final String name = mEditTextName.getText().toString().trim();
        final String pass = mEditTextPassword.getText().toString().trim();
        String passRe = mEditTextPasswordRe.getText().toString().trim();
        // The label decides the mode: text equal to signup_phone takes the phone path, and any
        // other text takes the email path.
        String TxtViewMobileOrEmail = fragment_signup_phone_txt.getText().toString();

        if (TxtViewMobileOrEmail.equals(getString(R.string.signup_phone))) {

            // The && short-circuits, so a bad number skips the name check and the user sees one
            // toast at a time.
            if ((isValidNumber(phone) && isValidName(name))) {
                // Both passwords were trimmed, so "abc" and "abc " count as equal.
                if (pass.equals(passRe)) {

                    // The code request is fired without waiting for its result, and the dialog
                    // opens right away with an empty email.
                    postVerificationCode(phone);

                    showVerificationCodeDialog(name, "", pass, phone);

                } else {
                    dismissProgressDialog();
                    Toast.makeText(FanDineApplication.getAppContext(), getString(R.string.passwords_are_not_equal),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                dismissProgressDialog();
            }
        } else {
            // In email mode the same input field holds the address, now without any country
            // prefix.
            final String email = mEditTextPhone.getText().toString().trim();
            if ((isValidEmail(email) && isValidName(name))) {
                if (pass.equals(passRe)) {
                    // Arguments go as name, email, code, password, phone, matching the dialog's
                    // call; this path sends an empty code and phone.
                    WebService.getInstance()
                            .requestSignUp(name, email, "", pass,"", new ResponseReceiver<String>() {
                                @Override
                                public void onReceive(final String response) {
                                    // Both flags are set before user info is fetched, so they are
                                    // already stored when MainActivity starts.
                                    setInitial(true);
                                    AuthService.setUserLoggedIn(true);
                                    AuthService.getInstance().fetchUserInfo(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            Intent intent = new Intent(getActivity(), MainActivity.class);
                                            // NEW_TASK with CLEAR_TASK drops the existing task, so
                                            // back does not return to the sign-up screens.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("TAG", "error");
                                            dismissProgressDialog();
                                        }
                                    });
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Base handling runs first, then the progress dialog goes away
                                    // and the form stays for another try.
                                    super.onErrorResponse(error);
                                    dismissProgressDialog();
                                }
                            });

                } else {
                    dismissProgressDialog();
                    Toast.makeText(FanDineApplication.getAppContext(), getString(R.string.passwords_are_not_equal),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                dismissProgressDialog();
            }
        }
    }

    private void postVerificationCode(String phone) {
        WebService.getInstance().postUserCode(phone);
    }

    /**
     * The email argument is passed straight into the sign-up call; the phone path gives an empty
     * one.
     */
    private void showVerificationCodeDialog(final String name, final String email, final String pass, final String phone) {

        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View dialoglayout = layoutInflaterAndroid.inflate(R.layout.signup_verification, null);

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

        DisplayMetrics metrics = new DisplayMetrics();
        // The display size in pixels is used below to make the dialog fill the screen.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        // Not cancelable, so back and outside taps cannot close it; only the submit button does.
        dialog.setCancelable(false);
        dialog.setView(dialoglayout);
        dialog.show();
        // Applied after show(), once the window exists, so the full-screen size takes effect.
        dialog.getWindow().setLayout(width, height);

        final EditText code = (EditText) dialoglayout.findViewById(R.id.verification_code_edit);
        dialoglayout.findViewById(R.id.code_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WebService.getInstance()
                        .requestSignUp(name, email, code.getText().toString(), pass, phone, new ResponseReceiver<String>() {

                            @Override
                            public void onReceive(final String response) {

                                setInitial(true);

                                AuthService.setUserLoggedIn(true);
                                AuthService.getInstance().fetchUserInfo(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Here MainActivity starts before the progress dialog is
                                        // dismissed, the reverse of the email path.
                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        dismissProgressDialog();
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("TAG", "error");
                                        dismissProgressDialog();
                                    }
                                });
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                                dismissProgressDialog();
                            }
                        });
                // The dialog closes as soon as the request is sent, not when the response arrives;
                // the progress dialog keeps showing until a callback dismisses it.
                dialog.dismiss();
            }
        });
    }

    private void signUpWithEmail() {
        // Both labels change together so onClick and signUp read the same mode.
        mTextViewEmailInstead.setText(getString(R.string.signup_use_mobile_instead));
        fragment_signup_phone_txt.setText(getString(R.string.signup_email));
        // Plain text input allows the characters an address needs; clearing keeps a typed number
        // from being checked as an email.
        mEditTextPhone.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditTextPhone.setText(null);
    }

    private void signUpWithMobile() {
        mTextViewEmailInstead.setText(getString(R.string.signup_use_email_instead));
        fragment_signup_phone_txt.setText(getString(R.string.signup_phone));
        // Number input brings up the numeric keyboard; clearing drops any half-typed address.
        mEditTextPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditTextPhone.setText(null);
    }

    private String getCode() {
        // Returns the item's text as-is, untrimmed.
        String code = countryCodeSpinner.getSelectedItem().toString();
        return code;
    }

    // Regex for email
    private boolean isValidEmail(CharSequence target) {
        // Empty input shows enter_email; otherwise the Patterns.EMAIL_ADDRESS match decides, with
        // a toast on failure, and only true means valid.
        boolean isValidEmail = false;
        if (TextUtils.isEmpty(target)) {
            Toast.makeText(FanDineApplication.getAppContext(), getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
        } else {
            isValidEmail = Patterns.EMAIL_ADDRESS.matcher(target).matches();
            if (!isValidEmail) {
                Toast.makeText(FanDineApplication.getAppContext(), getString(R.string.email_is_not_valid), Toast.LENGTH_SHORT).show();
            }
        }

        return isValidEmail;
    }

    // Regex for number
    private boolean isValidNumber(CharSequence target) {
        // Receives the number with the country prefix already added, so the empty branch is taken
        // only when both prefix and input are empty.
        boolean isValidNumber = false;
        if (TextUtils.isEmpty(target)) {
            Toast.makeText(FanDineApplication.getAppContext(), getString(R.string.enter_number), Toast.LENGTH_SHORT).show();
        } else {
            // Patterns.PHONE accepts digits mixed with common separators such as +, spaces, dashes
            // and parentheses.
            isValidNumber = Patterns.PHONE.matcher(target).matches();
            if (!isValidNumber) {
                Toast.makeText(FanDineApplication.getAppContext(), getString(R.string.number_is_not_valid), Toast.LENGTH_SHORT).show();
            }
        }

        return isValidNumber;
    }

    private boolean isValidName(String name) {
        boolean isValidName = false;
        // Callers pass a trimmed name, so a name made only of spaces fails here.
        if (name != null && name.length() > 0) {
            isValidName = true;
        } else {
            Toast.makeText(FanDineApplication.getAppContext(), getString(R.string.enter_your_name), Toast.LENGTH_SHORT).show();
        }
        return isValidName;
    }

    private void showProgressDialog() {
        // Built once and reused on later calls; it cannot be cancelled, so the user cannot dismiss
        // it while a request is pending.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setTitle(FanDineApplication.getResourceString(R.string.loading));
        }
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing if showProgressDialog has never run.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The host activity must implement this, as onAttach enforces.
     */
    public interface SignupFragmentController {
        void onSubmit();
    }
}
