/*
 * Collects a mobile number, asks the OAuth API service for a password-reset verification code, and
 * on success opens NewPasswordActivity with that number passed as the "extra_phone" extra. The
 * request runs on the IO scheduler and its callbacks on the main thread, so the progress overlay
 * from the inherited uiHelper can be shown and hidden directly around it.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.R;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.api.model.ResponseApi;
import velbeto.fandine.utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgotPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_forgot_password);

        final EditText mEditTextMobile = (EditText) findViewById(R.id.edtSignInMobile);
        final Button mButtonSendCode = (Button) findViewById(R.id.btnSendCode);

        mButtonSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHelper.showDarkProgress();
                // The "86" prefix is put before whatever was typed; an empty field still sends a
                // request, as the bare string "86".
                final String phone = "86" + mEditTextMobile.getText().toString();
                HttpClient.getInstance().oauthApiService.requestPasswordResetVerificationCode(phone).subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseApi>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The overlay is hidden in both onError and onNext because onCompleted
                        // does nothing; after a failure the user stays on this screen to retry.
                        uiHelper.hideDarkProgress();
                        Utils.showErrorHint(e);
                    }

                    @Override
                    public void onNext(ResponseApi responseApi) {
                        uiHelper.hideDarkProgress();
                        Intent intent = new Intent(getApplicationContext(), NewPasswordActivity.class);
                        // The prefixed number is forwarded, so typing 12345 sends 8612345 to the
                        // next screen.
                        intent.putExtra("extra_phone", phone);
                        startActivity(intent);
                    }
                });
            }
        });

    }
}
