/*
 * Owns two lazily created progress dialogs, plain and dark, for one activity. Each is shown and
 * hidden on its own, and destroy dismisses both and drops them so later show calls build fresh
 * ones.
 */
package velbeto.fandine.helpers;

import velbeto.fandine.views.DarkProgressDialog;
import velbeto.fandine.views.ProgressDialog;

import android.app.Activity;

public class UIHelper {

    private ProgressDialog progressDialog;
    private DarkProgressDialog darkProgressDialog;

    private Activity activity;

    public static UIHelper attachToActivity(Activity activity) {
        return new UIHelper(activity);
    }

    public UIHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Empty; the dialogs are built on first show instead.
     */
    public void init() {

    }

    public void destroy() {
        // Dismiss before nulling, since afterwards the hide methods can no longer reach the
        // dialogs.
        hideProgress();
        hideDarkProgress();
        this.progressDialog = null;
        this.darkProgressDialog = null;
    }

    /**
     * Like showDarkProgress, reuses the existing dialog and shows it again if it was dismissed.
     */
    public void showProgress() {
        // Calling while the dialog is already showing does nothing, so repeated calls never stack
        // dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        // No-op when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showDarkProgress() {
        if (darkProgressDialog == null) {
            darkProgressDialog = new DarkProgressDialog(activity);
            darkProgressDialog.show();
        } else if (!darkProgressDialog.isShowing()) {
            darkProgressDialog.show();
        }
    }

    public void hideDarkProgress() {
        if (darkProgressDialog != null && darkProgressDialog.isShowing()) {
            darkProgressDialog.dismiss();
        }
    }
}
