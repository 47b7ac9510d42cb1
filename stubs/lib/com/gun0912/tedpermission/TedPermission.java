// Stand-in for TedPermission 1.x (com.gun0912.tedpermission.TedPermission), written for this project with only the
// members the app calls. It has no runtime-permission request screen: permissions not already granted are reported
// as denied.
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Builder that checks a set of permissions and reports the outcome to a PermissionListener.
 */
public class TedPermission {

    private final Context context;
    private PermissionListener listener;
    private String deniedMessage;
    private String[] permissions;

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Calls onPermissionGranted when every permission is held. Otherwise the missing ones go to
     * onPermissionDenied, after the denied message (if one was set) is shown and closed.
     */
    public void check() {
        final ArrayList<String> deniedPermissions = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        if (TextUtils.isEmpty(deniedMessage)) {
            listener.onPermissionDenied(deniedPermissions);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(deniedMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPermissionDenied(deniedPermissions);
                    }
                })
                .show();
    }
}
