// Stand-in for the OnBarcode Android barcode library (com.onbarcode.barcode.android.QRCode), written for this project
// with only the members the app calls. The symbol is encoded by ZXing core and drawn here.
package com.onbarcode.barcode.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR Code symbol drawn on a Canvas: modules of size X, surrounded by the margins, sizes in the
 * unit of measure set by setUom (0 pixel, 1 cm, 2 inch, converted with the resolution in dpi).
 */
public class QRCode {

    public static final int ECL_L = 0;

    private String data;
    private int version = 1;
    private int ecl = ECL_L;
    private int uom;
    private float x = 1;
    private float leftMargin;
    private float rightMargin;
    private float topMargin;
    private float bottomMargin;
    private int resolution = 72;
    private AndroidColor foreColor = AndroidColor.black;
    private AndroidColor backColor = AndroidColor.white;

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Mode 0 is automatic, the mode being picked from the data, which is what ZXing does.
     */
    public void setDataMode(int dataMode) {
    }

    /**
     * The smallest version used; a larger one is taken when the data does not fit.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public void setEcl(int ecl) {
        this.ecl = ecl;
    }

    /**
     * FNC1 mode 0 is none, which is what ZXing encodes.
     */
    public void setFnc1Mode(int fnc1Mode) {
    }

    /**
     * False leaves "~" in the data as it is, which is what ZXing does.
     */
    public void setProcessTilde(boolean processTilde) {
    }

    public void setUom(int uom) {
        this.uom = uom;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setLeftMargin(float leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setRightMargin(float rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }

    public void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setForeColor(AndroidColor foreColor) {
        this.foreColor = foreColor;
    }

    public void setBackColor(AndroidColor backColor) {
        this.backColor = backColor;
    }

    /**
     * Draws the symbol with its margins from the top left corner of rect; its size comes from X
     * and the margins, not from rect.
     */
    public void drawBarcode(Canvas canvas, RectF rect) throws WriterException {
        ErrorCorrectionLevel level = ErrorCorrectionLevel.values()[ecl];
        com.google.zxing.qrcode.encoder.QRCode code = Encoder.encode(data, level);
        if (code.getVersion().getVersionNumber() < version) {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.QR_VERSION, version);
            code = Encoder.encode(data, level, hints);
        }
        ByteMatrix matrix = code.getMatrix();
        float module = toPixels(x);
        float left = rect.left + toPixels(leftMargin);
        float top = rect.top + toPixels(topMargin);

        Paint paint = new Paint();
        paint.setColor(backColor.color);
        canvas.drawRect(rect.left, rect.top, left + matrix.getWidth() * module + toPixels(rightMargin),
                top + matrix.getHeight() * module + toPixels(bottomMargin), paint);
        paint.setColor(foreColor.color);
        for (int row = 0; row < matrix.getHeight(); row++) {
            for (int column = 0; column < matrix.getWidth(); column++) {
                if (matrix.get(column, row) == 1) {
                    canvas.drawRect(left + column * module, top + row * module,
                            left + (column + 1) * module, top + (row + 1) * module, paint);
                }
            }
        }
    }

    private float toPixels(float value) {
        if (uom == 1) {
            return value * resolution / 2.54f;
        }
        if (uom == 2) {
            return value * resolution;
        }
        return value;
    }
}
