/*
 * Draws a QR code for the string given to setCodeData, using the com.onbarcode QRCode class. Each
 * onDraw builds a new QRCode with fixed settings, sizes its modules from the device width rather
 * than the view's size, draws it onto the canvas and then paints a black rectangle near the
 * top-left margin. Any exception from drawing is caught and printed, so a failed encode leaves the
 * view without a code instead of breaking the draw pass.
 */
package velbeto.fandine.view;

import velbeto.fandine.FanDineApplication;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.onbarcode.barcode.android.AndroidColor;
import com.onbarcode.barcode.android.QRCode;

public class QRCodeView extends View {

  private Paint blackSquarePaint;
  private String codeData;

  public QRCodeView(Context context) {
    super(context);
    init(context);
  }

  public QRCodeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public void setCodeData(String codeData) {
    this.codeData = codeData;
    // Requests a redraw so the new data is encoded on the next onDraw.
    invalidate();
  }

  private void init(Context context) {
    blackSquarePaint = new Paint();
    blackSquarePaint.setColor(Color.BLACK);
  }

  public String getCodeData() {
    return codeData;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    try {
      drawQRCode(canvas);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void drawQRCode(Canvas canvas) throws Exception {
    int screenWidth = FanDineApplication.getDeviceWidth();
    // The integer division happens before the float conversion: a 720-pixel-wide device gives 31,
    // not 31.3.
    float moduleWidth = screenWidth / 23; //size of one module

    QRCode barcode = new QRCode();
    barcode.setData(codeData);
    // Fixed encoding settings: version 1, low error correction level and tilde processing off.
    barcode.setDataMode(0);
    barcode.setVersion(1);
    barcode.setEcl(QRCode.ECL_L);
    barcode.setFnc1Mode(0);
    barcode.setProcessTilde(false);
    barcode.setUom(0);
    barcode.setX(moduleWidth);   //width of a narrow bar
    // Margins of 10 dp on each side are set in pixels; the black rectangle below reuses the same
    // 10 dp offset.
    barcode.setLeftMargin(FanDineApplication.getPxFromDp(10));
    barcode.setRightMargin(FanDineApplication.getPxFromDp(10));
    barcode.setTopMargin(FanDineApplication.getPxFromDp(10));
    barcode.setBottomMargin(FanDineApplication.getPxFromDp(10));
    barcode.setResolution(screenWidth);
    barcode.setForeColor(AndroidColor.black);
    barcode.setBackColor(AndroidColor.white);
    RectF bounds = new RectF(0, 0, 0, 0);
    barcode.drawBarcode(canvas, bounds); // draw barcode
    // Spans from (10 dp, 10 dp) to (4 module widths, 10 dp plus one module width). With 31-pixel
    // modules and 10 dp equal to 20 pixels, it covers x 20 to 124 and y 20 to 51.
    Rect blackSquare = new Rect(FanDineApplication.getPxFromDp(10),
                                FanDineApplication.getPxFromDp(10),
                                (int) (4 * moduleWidth),
                                FanDineApplication.getPxFromDp(10)
                                + (int) (moduleWidth)
    );
    canvas.drawRect(blackSquare, blackSquarePaint);
  }
}
