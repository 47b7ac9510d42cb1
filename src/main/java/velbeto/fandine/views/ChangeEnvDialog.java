/*
 * Shows a title-less dialog whose field starts with ConstantsNetwork's base URL; on confirm the
 * trimmed entry goes to ConstantsNetwork.setBaseUrl and the dialog closes.
 */
package velbeto.fandine.views;

import velbeto.fandine.R;
import velbeto.fandine.network.ConstantsNetwork;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

/**
 * Developer switch of the server: shows the current base URL and stores the one entered.
 */
public class ChangeEnvDialog extends Dialog {

    public ChangeEnvDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, since Android rejects
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_env);
        final EditText et_base_url = (EditText) findViewById(R.id.et_base_url);
        et_base_url.setText(ConstantsNetwork.getBaseUrl());
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String baseUrl = et_base_url.getText().toString().trim();
                // A blank or all-space entry leaves the old base URL in place, yet the dialog
                // still closes.
                if (!TextUtils.isEmpty(baseUrl)) {
                    ConstantsNetwork.setBaseUrl(baseUrl);
                }
                dismiss();
            }
        });
    }
}
