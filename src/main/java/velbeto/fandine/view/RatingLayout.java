/*
 * Horizontal row of DEFAULT_EGGS_NUMBER egg images that shows a rating. setRating stores the value
 * and rebuilds the children. It picks a filled or empty image for each egg, and the small or big
 * drawable set according to smallEgg.
 */
package velbeto.fandine.view;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatingLayout extends LinearLayout {

  protected static final int DEFAULT_EGGS_NUMBER = 5;

  /**
   * Pairs each fill state and size with its drawable resource.
   */
  private enum StarMode {
    EGG_SMALL_FILL(R.drawable.icon_egg_full_sm),
    EGG_SMALL_EMPTY(R.drawable.icon_egg_null_sm),
    EGG_BIG_FILL(R.drawable.icon_egg_full_lg),
    EGG_BIG_EMPTY(R.drawable.icon_egg_null_lg);

    int imageId;

    StarMode(int imageId) {
      this.imageId = imageId;
    }
  }

  private float mRating;

  /**
   * Right padding of each egg in pixels, computed from 5 dp when the view is created.
   */
  int padding = FanDineApplication.getPxFromDp(5);
  private boolean smallEgg = true;

  public RatingLayout(Context context) {
    super(context);
  }

  public RatingLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RatingLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public float getRating() {
    return mRating;
  }

  public void setRating(float mRating) {
    this.mRating = mRating;
    redrawEggs();
  }

  private void redrawEggs() {
    // All children are removed first, so anything else added to this layout is dropped on each
    // setRating.
    removeAllViews();
    for (int i = 1; i <= DEFAULT_EGGS_NUMBER; i++) {
      StarMode mode;
      // Egg i is filled only when the rating reaches i, with no half eggs: a rating of 3.5 fills
      // eggs 1 to 3 and leaves eggs 4 and 5 empty.
      if (mRating >= i) {
        if (smallEgg) {
          mode = StarMode.EGG_SMALL_FILL;
        } else {
          mode = StarMode.EGG_BIG_FILL;
        }
      } else {
        if (smallEgg) {
          mode = StarMode.EGG_SMALL_EMPTY;
        } else {
          mode = StarMode.EGG_BIG_EMPTY;
        }
      }
      ImageView starImageView = new ImageView(getContext());
      // Zero width with weight 1 makes the eggs share the row width equally.
      LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
      params.gravity = Gravity.CENTER_HORIZONTAL;
      starImageView.setLayoutParams(params);
      starImageView.setPadding(0, 0, padding, 0);
      starImageView.setImageResource(mode.imageId);
      addView(starImageView);
    }
  }

  public boolean isSmallEgg() {
    return smallEgg;
  }

  /**
   * Only stores the flag; the images change at the next setRating.
   */
  public void setSmallEgg(boolean smallEgg) {
    this.smallEgg = smallEgg;
  }
}
