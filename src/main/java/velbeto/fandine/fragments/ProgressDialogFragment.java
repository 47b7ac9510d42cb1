/*
 * Builds a ProgressDialog whose message is a string resource id carried in the fragment arguments.
 */
package velbeto.fandine.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(int msgId){
        ProgressDialogFragment fragment = new ProgressDialogFragment();

        Bundle bundle = new Bundle();
        // Keeping the id in the arguments lets it survive recreation of the fragment, where
        // onCreateDialog reads it back.
        bundle.putInt("msgId", msgId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An instance not made through newInstance reads 0 here.
        int msgId = getArguments().getInt("msgId");

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(msgId));
        return progressDialog;
    }
}
