/*
 * Shows the string passed in the intent as a QR code and closes on a tap. launch stores the string
 * under ARG_QRCODE. onCreate binds imageView through ButterKnife, renders the string to a bitmap
 * with the QRGen library and sets that bitmap on the view.
 */
package velbeto.fandine.activities;

import velbeto.fandine.R;
import velbeto.fandine.event.FragmentInteractionEvent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import net.glxn.qrgen.android.QRCode;

public class QRActivity extends BaseActivity {

    public static final String ARG_QRCODE = "code";
    @InjectView(R.id.image) ImageView imageView;

    public static void launch(Context context, String QRString) {
        Intent intent = new Intent(context, QRActivity.class);
        intent.putExtra(ARG_QRCODE, QRString);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        // Must follow setContentView so that imageView is bound before the bitmap is assigned to
        // it.
        ButterKnife.inject(this);

        String QRString = getIntent().getStringExtra(ARG_QRCODE);

        // Uses QRGen's default size and settings for the generated bitmap.
        Bitmap bitmap = QRCode.from(QRString).bitmap();
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onEventMainThread(FragmentInteractionEvent event) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Acts only on ACTION_UP, so the screen closes when the finger lifts rather than on
            // touch down; the event is still passed to the superclass.
            case MotionEvent.ACTION_UP:
                // Any tap closes the QR screen
                finish();
                break;
        }
        return super.onTouchEvent(event);
    }
}
