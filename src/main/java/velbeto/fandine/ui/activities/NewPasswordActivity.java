/*
 * Completes a password reset by SMS verification code for the phone passed in the "extra_phone"
 * extra. A 300-second countdown keeps the resend link disabled; each resend restarts it and
 * requests a new code. The send button shows a non-cancellable progress dialog and posts the code
 * and new password. Success returns to LoginActivity, and failure shows an error hint. onDestroy
 * drops the pending reset callbacks, the dialog and the timer.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.api.model.ResponseApi;
import velbeto.fandine.utils.Utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewPasswordActivity extends BaseActivity {
    private EditText edtNewPassword;
    private EditText edtVerificationCode;
    /**
     * Replaced by every setupCountdown call; while it runs, the resend link is disabled.
     */
    private CountDownTimer countDownTimer;
    private TextView tvResend;
    private ProgressDialog mProgressDialog;
    /**
     * Kept so onDestroy can unsubscribe from a reset request that is still pending.
     */
    private Subscription mResetSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_new_password);
        Button btnSend = (Button) findViewById(R.id.btnSendCode);
        edtVerificationCode = (EditText) findViewById(R.id.edtVerificationCode);
        edtNewPassword = (EditText) findViewById(R.id.edtPassword);
        tvResend = (TextView) findViewById(R.id.tvResend);
        TextView tvSentNumber = (TextView) findViewById(R.id.tvSentToNumber);
        // The API receives extra_phone unchanged; only the displayed copy has its country code
        // removed.
        String phone = Utils.removeCountryCode(getIntent().getStringExtra("extra_phone"));
        tvSentNumber.setText(String.format(getString(R.string.code_is_sent_to), phone));
        // Started at once, so resend is disabled for the first 300 seconds on this screen.
        setupCountdown();
        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown restarts before the request, so resend stays disabled even if the
                // request fails. Errors show a hint and the response is ignored.
                setupCountdown();
                HttpClient.getInstance().oauthApiService.requestPasswordResetVerificationCode(getIntent().getStringExtra("extra_phone"))
                        .subscribe(new Observer<ResponseApi>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Utils.showErrorHint(e);
                            }

                            @Override
                            public void onNext(ResponseApi responseApi) {
                            }
                        });
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed only by the request's onCompleted or onError, or by
                // onDestroy. Both fields are sent exactly as typed, even when empty.
                showProgressDialog();
                resetPasswordWithCode(edtVerificationCode.getText().toString(), edtNewPassword.getText().toString());
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first stops reset callbacks from touching the dialog or starting
        // LoginActivity after this activity is destroyed.
        if (mResetSubscription != null) {
            mResetSubscription.unsubscribe();
        }
        dismissProgressDialog();
        super.onDestroy();
        // cancel is wrapped so that a null or failing timer cannot break destruction.
        try {
            countDownTimer.cancel();
            countDownTimer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetPasswordWithCode(String verificationCode, String newPassword) {
        HashMap<String, String> resetPasswordParams = new HashMap<>();
        resetPasswordParams.put("verification_code", verificationCode);
        resetPasswordParams.put("new_password", newPassword);
        // Sends the phone from the intent together with a map holding verification_code and
        // new_password.
        mResetSubscription = HttpClient.getInstance().oauthApiService.resetPasswordUsingVerificationCode(getIntent().getStringExtra("extra_phone"), resetPasswordParams)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                        // On success this screen finishes and LoginActivity opens with
                        // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing
                        // login screen in the task.
                        NewPasswordActivity.this.dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.password_changed_successfully, Toast.LENGTH_SHORT).show();
                        finish();
                        Intent intent = new Intent(NewPasswordActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewPasswordActivity.this.dismissProgressDialog();
                        Utils.showErrorHint(e);
                    }

                    @Override
                    public void onNext(Object response) {


                    }
                });
    }

    private void setupCountdown() {
        // 300000 ms with 1000 ms ticks, so the label counts whole seconds; 299500 ms left shows
        // "(299)". onFinish enables resend again.
        countDownTimer = new CountDownTimer(300000, 1000) {
            public void onTick(long millisUntilFinished) {
                tvResend.setEnabled(false);
                tvResend.setText(getString(R.string.resend)
                        + " (" + String.valueOf(millisUntilFinished / 1000) + ")");
            }

            public void onFinish() {
                tvResend.setEnabled(true);
                tvResend.setText(getString(R.string.resend));
            }
        }.start();

    }

    private void showProgressDialog() {
        // Created on first use and reused afterwards; it is not cancellable, so it stays up until
        // the request ends.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setTitle(FanDineApplication.getAppContext().getString(R.string.loading));
        }
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
