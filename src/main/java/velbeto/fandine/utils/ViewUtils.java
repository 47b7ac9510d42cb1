package velbeto.fandine.utils;

import velbeto.fandine.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtils {

    public static void hiddenKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * A message dialog, not yet shown. Without a negative text there is only the positive button;
     * the listener runs on the positive button and may be null.
     */
    public static Dialog buildDialogConfirm(Context context, String message, String positive, String negative,
                                            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, listener);
        if (negative != null) {
            builder.setNegativeButton(negative, null);
        }
        return builder.create();
    }

    /**
     * A dialog holding the given layout, not yet shown. Both buttons only dismiss it until the
     * caller sets its own listeners after show().
     */
    public static AlertDialog buildDialogWithCustomView(Activity activity, String title, int layoutResId,
                                                        String positive, String negative) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(layoutResId)
                .setPositiveButton(positive, null)
                .setNegativeButton(negative, null)
                .create();
    }

    /**
     * Finds a child of a list row, caching the lookups in the row's tag.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

    public static void showPrintErrorDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.print_failed)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
