/*
 * Shows a table invitation as a QR code image with its title underneath. Callers start it through
 * launch, which passes the title and QR payload as intent extras. onCreate reads these from the
 * intent on a fresh start, or from the saved state after recreation. It renders the payload with
 * QRUtils.makeQR and sets the title both on the action bar and in the text view.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.R;
import velbeto.fandine.utils.QRUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class TableInvitationCodeActivity extends BaseActivity {

    private static final String TITLE = "title";
    private static final String QRCODE = "qrcode";
    private ImageView iv_qrcode;
    private TextView tv_invitecode;
    private String title;
    private String qrCode;

    /**
     * This is the entry point other screens use. The two extras it writes under TITLE and QRCODE
     * are the only input onCreate reads on a fresh start.
     */
    public static void launch(Context context, String title, String qrcode) {
        Intent intent = new Intent(context, TableInvitationCodeActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(QRCODE, qrcode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the intent is not read again, and the values saved in
        // onSaveInstanceState are used instead.
        if (savedInstanceState == null) {

            // retrieve values from the intent
            title = getIntent().getStringExtra(TITLE);
            qrCode = getIntent().getStringExtra(QRCODE);
        } else {

            // retrieve values from savedInstanceState
            title = savedInstanceState.getString(TITLE);
            qrCode = savedInstanceState.getString(QRCODE);
        }

        // set back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // set title
        getSupportActionBar().setTitle(title);

        //set Content View
        setContentView(R.layout.activity_myinvitecode);

        // UI Reference
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        tv_invitecode = (TextView) findViewById(R.id.tv_invitecode);


        // The QR bitmap is rebuilt from the payload string on every creation, because only the
        // string is kept in the saved state.
        final Bitmap bitmap = QRUtils.makeQR(qrCode);
        iv_qrcode.setImageBitmap(bitmap);

        tv_invitecode.setText(title);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both strings are saved so that onCreate can rebuild the title and the QR image after
        // recreation.
        super.onSaveInstanceState(outState);

        // save values to savedInstanceState
        outState.putString(TITLE, title);
        outState.putString(QRCODE, qrCode);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // save values to savedInstanceState
        savedInstanceState.putString(TITLE, title);
        savedInstanceState.putString(QRCODE, qrCode);

    }

}
