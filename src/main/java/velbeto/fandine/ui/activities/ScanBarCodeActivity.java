/*
 * Opens a full-screen ZBar camera scanner and returns the first decoded code to the caller as the
 * "result" string extra with RESULT_OK. The camera permission is requested once in onCreate, and
 * its answer is kept in cameraAllowed. onResume then reads that value to start the camera or close
 * the screen. onPause always stops the camera.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.utils.Utils;

import android.Manifest;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ScanBarCodeActivity extends BaseActivity implements ZBarScannerView.ResultHandler {

    private ZBarScannerView mScannerView;

    @Override
    public void handleResult(Result result) {
        try {
            // The notification sound is only feedback, so any failure to play it is printed and
            // ignored and the result is still returned.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(FanDineApplication.getAppContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra("result", result.getContents());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mScannerView = new ZBarScannerView(ScanBarCodeActivity.this);
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            // Huawei devices get a looser camera aspect tolerance of 0.5 for choosing a preview
            // size.
            mScannerView.setAspectTolerance(0.5f);
        }
        setContentView(mScannerView);
        new TedPermission(this)
                .setPermissions(Manifest.permission.CAMERA)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        cameraAllowed = CameraPermissionStatus.ALLOWED;
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        cameraAllowed = CameraPermissionStatus.DENIED;
                    }
                })
                .check();
    }

    /**
     * Starts as UNDEFINED until the permission callback runs, and it is written only by that
     * callback.
     */
    CameraPermissionStatus cameraAllowed = CameraPermissionStatus.UNDEFINED;

    private enum CameraPermissionStatus {UNDEFINED, ALLOWED, DENIED}

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        // While the permission answer is still UNDEFINED neither branch runs, so the camera starts
        // only on an onResume that runs after the grant is stored. A denial shows a toast and
        // closes the screen without setting a result.
        if (cameraAllowed == CameraPermissionStatus.ALLOWED) {
            mScannerView.startCamera();
        } else if (cameraAllowed == CameraPermissionStatus.DENIED) {
            Utils.toast(R.string.camera_not_usable);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }
}
