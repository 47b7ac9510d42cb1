// Stand-in for the OnBarcode Android barcode library (com.onbarcode.barcode.android.AndroidColor), written for this
// project with only the members the app calls.
package com.onbarcode.barcode.android;

import android.graphics.Color;

public class AndroidColor {

    public static final AndroidColor black = new AndroidColor(Color.BLACK);
    public static final AndroidColor white = new AndroidColor(Color.WHITE);

    final int color;

    private AndroidColor(int color) {
        this.color = color;
    }
}
