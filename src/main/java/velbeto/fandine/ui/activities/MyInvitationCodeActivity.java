/*
 * Shows the signed-in user's invitation code both as text and as a QR image made by
 * QRUtils.makeQR.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.R;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.User;
import velbeto.fandine.utils.QRUtils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class MyInvitationCodeActivity extends BaseActivity {
    private ImageView iv_qrcode;
    private TextView tv_invitecode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_myinvitecode);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        tv_invitecode = (TextView) findViewById(R.id.tv_invitecode);
        // Needs a signed-in user; the same code feeds both the QR bitmap and the label.
        User user = AuthService.getInstance().getUser();
        Bitmap bitmap = QRUtils.makeQR(user.getInvitationCode());
        iv_qrcode.setImageBitmap(bitmap);
        tv_invitecode.setText(user.getInvitationCode());
    }
}
