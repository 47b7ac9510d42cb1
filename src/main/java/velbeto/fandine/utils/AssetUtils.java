/*
 * Reads a whole asset file into a byte array. The stream is closed in the finally block even when
 * reading fails, and any IOException reaches the caller.
 */
package velbeto.fandine.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    public static byte[] readAsset(Context context, String filename)
            throws IOException {
        InputStream in = context.getAssets().open(filename);
        try {
            return StreamUtils.readAllBytes(in);
        } finally {
            in.close();
        }
    }

}
