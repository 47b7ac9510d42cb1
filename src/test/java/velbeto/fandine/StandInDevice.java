package velbeto.fandine;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Stand-ins for parts of the device that Robolectric's shadows leave out, given to every run in
 * robolectric.properties: the Bluetooth adapter's discovery, and the camera's barcode scanner (ZBar).
 */
public final class StandInDevice {

    private StandInDevice() {
    }

    /**
     * Robolectric's Bluetooth adapter, whose discovery also starts as Android's does: with ACTION_DISCOVERY_STARTED,
     * which the devices in range (StandInPrinters.BluetoothPrinter) answer with ACTION_FOUND.
     */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected boolean startDiscovery() {
            super.startDiscovery();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            return true;
        }
    }

    /**
     * ZBar's scanner view without ZBar's native decoder, which is built for Android devices: it loads no native code,
     * and its camera is Robolectric's. A code shown to the running camera comes to the view's ResultHandler, once,
     * as ZBar hands on what it decoded.
     */
    @Implements(ZBarScannerView.class)
    public static class Scanner extends ShadowViewGroup {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected void setupScanner() {
        }

        /** Shows the code to the camera of the scanner on the activity's screen. */
        public static void show(Activity activity, String code) {
            View v = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            if (!(v instanceof ZBarScannerView) || ReflectionHelpers.getField(v, "mCameraWrapper") == null) {
                throw new IllegalStateException("no running scanner on " + activity.getClass().getSimpleName());
            }
            final ZBarScannerView view = (ZBarScannerView) v;
            final Result result = new Result();
            result.setContents(code);
            result.setBarcodeFormat(BarcodeFormat.CODE128);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ZBarScannerView.ResultHandler handler = ReflectionHelpers.getField(view, "mResultHandler");
                    ReflectionHelpers.setField(view, "mResultHandler", null);
                    view.stopCameraPreview();
                    if (handler != null) {
                        handler.handleResult(result);
                    }
                }
            });
        }
    }
}
