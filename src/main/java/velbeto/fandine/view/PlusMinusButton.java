/*
 * LinearLayout whose onDraw paints a rounded rectangle in the font_blue colour over the whole
 * canvas, after the default drawing. It also holds an OnPlusMinusClickListener, which this class
 * only stores and returns.
 */
package velbeto.fandine.view;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PlusMinusButton extends LinearLayout {

  private Paint mPaint;

  /**
   * Set through setOnPlusMinusClickListener; null until then.
   */
  private OnPlusMinusClickListener mOnPlusMinusClickListener;

  public PlusMinusButton(Context context) {
    super(context);
    init();
  }

  public PlusMinusButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public PlusMinusButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * init is called by every constructor to create the paint that drawRoundRect in onDraw
   * uses.
   */
  private void init() {
    mPaint = new Paint();
    mPaint.setColor(
        FanDineApplication.getResourceColor(R.color.font_blue)
    );
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    FanDineApplication
        .getResourcesDrawable(R.drawable.shape_gradient_shadow);
    RectF rectangle = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
    // The radius is 5 dp converted to pixels, so the rounding looks the same on screens of
    // different density.
    float cornerRadius = FanDineApplication.getPxFromDp(5);
    canvas.drawRoundRect(rectangle, cornerRadius, cornerRadius, mPaint);
  }

  public OnPlusMinusClickListener getOnPlusMinusClickListener() {
    return mOnPlusMinusClickListener;
  }

  public void setOnPlusMinusClickListener(
      OnPlusMinusClickListener mOnPlusMinusClickListener) {
    this.mOnPlusMinusClickListener = mOnPlusMinusClickListener;
  }

  /**
   * Declares separate callbacks for the plus action and the minus action.
   */
  public interface OnPlusMinusClickListener {
    void onPlusClick();

    void onMinusClick();
  }
}
