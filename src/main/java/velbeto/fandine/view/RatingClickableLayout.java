/*
 * RatingLayout that sets its rating from where the user touches. Every touch event maps the
 * horizontal position to a whole number of eggs from 1 to DEFAULT_EGGS_NUMBER and calls setRating,
 * which redraws the eggs.
 */
package velbeto.fandine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RatingClickableLayout extends RatingLayout {

  private static final String TAG = "layout_tag";

  public RatingClickableLayout(Context context) {
    super(context);
  }

  public RatingClickableLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RatingClickableLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    // The width is split into DEFAULT_EGGS_NUMBER + 1 parts. On a 600-pixel view, x = 250 gives
    // 2.5, rounded to 3; x = 50 gives 0.5, raised to 1; x = 550 gives 5.5, capped at 5.
    float rating = event.getX()/this.getWidth() * (DEFAULT_EGGS_NUMBER + 1);
    if (rating <= 1) {
      rating = 1;
    } else if (rating < DEFAULT_EGGS_NUMBER) {
      rating = Math.round(rating);
    } else {
      rating = DEFAULT_EGGS_NUMBER;
    }
    setRating(rating);
    // The event is still passed on so the base touch handling runs.
    return super.onTouchEvent(event);
  }

  private float roundRating(float ratingTail) {
    return ratingTail <= 0.5 ? 0.5f : 1f;
  }
}
