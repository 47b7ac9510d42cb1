/*
 * Shows an indeterminate ProgressBar, padded by 20 dp passed through getPxFromDp, inside a
 * title-less dialog with a black background at alpha 0xCC (about 80 percent opaque).
 * setCancelable(false) leaves dismissal to code alone.
 */
package velbeto.fandine.views;

import velbeto.fandine.FanDineApplication;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner on a dark square that cannot be cancelled by the user.
 */
public class DarkProgressDialog extends Dialog {

    public DarkProgressDialog(Activity activity) {
        super(activity);
        // Requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0xCC, 0, 0, 0)));
        ProgressBar progressBar = new ProgressBar(activity);
        int padding = FanDineApplication.getPxFromDp(20);
        progressBar.setPadding(padding, padding, padding, padding);
        setContentView(progressBar);
        setCancelable(false);
    }
}
