package velbeto.fandine.utils;

import velbeto.fandine.R;

import android.widget.EditText;

public class Validators {

    /**
     * False for empty or blank text, which also marks the field with an error.
     */
    public static boolean hasText(EditText editText) {
        editText.setError(null);
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError(editText.getContext().getString(R.string.field_required));
            return false;
        }
        return true;
    }
}
