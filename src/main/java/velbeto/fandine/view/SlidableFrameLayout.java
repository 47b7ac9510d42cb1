package velbeto.fandine.view;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.utils.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This framelayout will allow swiping a view to show or hide its children views. Subviews, setting
 * touch targets that trigger swipe, and listening for swipe all provided.
 */
public class SlidableFrameLayout extends FrameLayout {

	private static final String TAG = SlidableFrameLayout.class.getSimpleName();

	/**
	 * Direction to move to the right, above right border
	 */
	private static final int DIRECTION_LEFT_TO_RIGHT = 1;
	/**
	 * Direction to move to the left, below left border
	 */
	private static final int DIRECTION_RIGHT_TO_LEFT = 0;
	/**
	 * Used to determine whether x position of our touch has been assigned or not.
	 */
	private static final float CLEAR_COORDINATE_VALUE = -1f;
	/**
	 * Slide animation time in ms
	 */
	private static final int ANIMATION_TIME = 500;
	/**
	 * List of touch targets to trigger the swiping from.
	 */
	protected List<View> touchToSlideViews;
	/**
	 * Listener informed about slide progress and toggling.
	 */
	protected SlidableFrameLayoutStateListener slidableFrameLayoutStateListener;
	/**
	 * The raw screen x where the current drag began; reset only on a touch down that hits a slide
	 * target.
	 */
	protected float tapX = CLEAR_COORDINATE_VALUE;
	/**
	 * The last known x coordinate of the touch event.
	 */
	protected float moveX = CLEAR_COORDINATE_VALUE;
	/**
	 * Is view open and shown
	 */
	protected boolean isShown = true;
	/**
	 * Part of the framelayout that stays on screen, lest it slide off the screen entirely.
	 */
	protected int marginView = 150;
	/**
	 * Measured width in pixels, taken from the width spec on each measure pass; it stays 0 until
	 * the first measure.
	 */
	protected int width;
	/**
	 * Is the current touch a click (no movement since touch down)?
	 */
	protected boolean isClick;
	/**
	 * Either DIRECTION_LEFT_TO_RIGHT or DIRECTION_RIGHT_TO_LEFT. It is 0 unless set from
	 * attributes, so the default is right to left.
	 */
	protected int direction;
	/**
	 * Left margin when the finger lifts. The animation starts from here and scales its duration by
	 * it; toggle() sets it from the current margin.
	 */
	protected float tapUpLeft;
	/**
	 * Did we just touch one of the views? Used to prevent this framelayout from consuming the event
	 * and passing it down.
	 */
	protected boolean hitsSlideView;
	/**
	 * True when the last move went right. It is left unchanged on the first move of a drag, since
	 * moveX is still clear then.
	 */
	protected boolean isLeftToRightSliding;
	/**
	 * Left margin when the drag began; each move adds the drag distance to this value.
	 */
	protected int tapLeft;

	/**
	 * Instantiates a new SlidableFrameLayout.
	 * 
	 * @param context
	 */
	public SlidableFrameLayout(final Context context) {
		// No attributes here, so initialize() only creates the list of touch targets.
		super(context);
		initialize(context, null);
	}

	/**
	 * Instantiates a new SlidableFrameLayout.
	 * 
	 * @param context
	 * @param attrs
	 */
	public SlidableFrameLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	/**
	 * Instantiates a new SlidableFrameLayout.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SlidableFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	/**
	 * Initialize the member variables
	 */
	protected void initialize(final Context context, final AttributeSet attrs) {
		touchToSlideViews = new ArrayList<View>();
		if (attrs != null) {
			final TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.SlidableFrameLayout);
			// Only attributes present in the XML are visited; absent ones keep the field defaults.
			final int index = attrsArray.getIndexCount();
			for (int i = 0; i < index; i++) {
				final int attr = attrsArray.getIndex(i);
				switch (attr) {
					case 0:
						// If the dimension is missing, the -1 default turns into a margin of -1
						// px.
						marginView = (int) attrsArray.getDimension(attr, CLEAR_COORDINATE_VALUE);
						break;
					case 1:
						direction = attrsArray.getInt(attr, DIRECTION_LEFT_TO_RIGHT);
						break;
				}
			}
			attrsArray.recycle();
		}
	}

	/**
	 * Read how many pixels wide we are whenever creating view.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Width is read before super.onMeasure and is used for clamping and slide percentages.
		width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Slides the view with touches that hit one of the touch targets (or any touch, if there are no
	 * targets). Other touches are not consumed.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent motionEvent) {
		final float rawX = motionEvent.getRawX(); // x from left side of screen, actual pixels
		final float xVal = motionEvent.getX(); // x from left side of view, actual pixels
		final float yVal = motionEvent.getY(); // y from top side of view, actual pixels
		// determine if we are swiping and moving the view
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				isClick = true;
				hitsSlideView = false;
				// With no targets every touch drags; with targets, a touch down that misses them
				// is not consumed, so later moves and the lift are ignored.
				if (touchToSlideViews == null || touchToSlideViews.size() == 0) {
					hitsSlideView = true;
				} else {
					for (final View touchToSwipeView : touchToSlideViews) {
						if (touchMatchesView(touchToSwipeView, xVal, yVal)) {
							hitsSlideView = true;
							break;
						}
					}
				}
				if (hitsSlideView) {
					moveX = CLEAR_COORDINATE_VALUE; // reset current x
					tapX = rawX; // save where drag started
					// The drag is measured against the margin at touch down, not a running sum, so
					// rounding does not build up over many moves.
					tapLeft = getFrameLayoutParams().leftMargin;
				}
				else {
					return false;
				}
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				if (hitsSlideView) {
					isClick = false;
					if (moveX != CLEAR_COORDINATE_VALUE) {
						isLeftToRightSliding = moveX < rawX;
					}
					// move the new x relative to the x on the touch coordinate.
					final int distanceMoved = (int) (rawX - tapX);
					// Example: width 1080, margin 150, left to right: newLeft is clamped to
					// 0..930. Right to left it is clamped to -930..0.
					int newLeft = tapLeft + distanceMoved;
					switch (direction) {
						case DIRECTION_LEFT_TO_RIGHT: {
							if (newLeft < 0) {
								newLeft = 0;
							} else if (newLeft > width - marginView) {
								newLeft = width - marginView;
							}
						}
							break;
						case DIRECTION_RIGHT_TO_LEFT: {
							if (newLeft > 0) {
								newLeft = 0;
							} else if (newLeft < -width + marginView) {
								newLeft = -width + marginView;
							}
						}
							break;
					}
					setLeftLayout(newLeft);
					moveX = rawX;
				}
				else {
					return false;
				}
			}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled touch that never moved was no tap, so nothing is settled or toggled.
				if (isClick) {
					break;
				}
			case MotionEvent.ACTION_UP:
				if (hitsSlideView) {
					// Saved for animateView and SlideAnimation, which both start from this margin.
					tapUpLeft = getFrameLayoutParams().leftMargin;
					if (isClick) {
						// A tap with no movement toggles. A drag settles in the direction the last
						// move went, not by how far it travelled.
						animateView(direction == DIRECTION_LEFT_TO_RIGHT ? isShown : !isShown);
					} else {
						animateView(isLeftToRightSliding);
					}
				}
				else {
					return false;
				}
				break;
		}

		return true;
	}

	/**
	 * Toggle open/shown the framelayout
	 * 
	 * @param animate
	 */
	public void show(final boolean animate) {
		if (!isShown) {
			toggle(animate);
		}
	}

	/**
	 * Toggle close/hide the framelayout
	 * 
	 * @param animate
	 */
	public void hide(final boolean animate) {
		if (isShown) {
			toggle(animate);
		}
	}

	/**
	 * Left to right passes isShown as shouldAnimateToLeft and right to left its negation, so a
	 * shown view animates toward its hidden end and a hidden one back, from the current margin.
	 */
	public void toggle(final boolean animate) {
		tapUpLeft = getFrameLayoutParams().leftMargin;
		animateView(direction == DIRECTION_LEFT_TO_RIGHT ? isShown : !isShown, animate);
	}

	/**
	 * Clear the list of touch targets for swiping.
	 */
	public void clearTouchToSwipeViews() {
		touchToSlideViews.clear();
	}

	/**
	 * Add a view to the list of touch targets that will trigger swiping.
	 * 
	 * @param view the view to capture touch events from
	 */
	public void addTouchToSlideView(final View view) {
		touchToSlideViews.add(view);
	}

	/**
	 * Gets the list of views that will trigger swiping.
	 * 
	 * @return unmodifiable view of all touch targets
	 */
	public List<View> getTouchToSlideViews() {
		return Collections.unmodifiableList(touchToSlideViews);
	}

	/**
	 * Does the x,y coordinate hit our view (does the user intend to swipe?)
	 * 
	 * @param view
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean touchMatchesView(final View view, final float x, final float y) {
		// a view at left 0 is matched against the same width measured from the right edge of the screen
		if (view.getLeft() == 0) {
			// Checks only the left bound and the vertical range: a target at left 0 matches
			// touches from its width in from the right edge to the view's right.
			final int reverseX = FanDineApplication.getDeviceWidth() - view.getWidth();
			return (y >= view.getTop() && y <= view.getBottom() && x >= reverseX);
		} else {
			return (y >= view.getTop() && y <= view.getBottom() && x >= view.getLeft() && x <= view.getRight());
		}
	}

	/**
	 * Set the leftMargin of this view, and inform the slidableFrameLayoutStateListener you moved a certain
	 * percent along.
	 * 
	 * @param newLeft
	 */
	private void setLeftLayout(final int newLeft) {
		final LayoutParams layoutParams = getFrameLayoutParams();
		layoutParams.leftMargin = newLeft;
		// The right margin mirrors the left one so the layout keeps its width while shifted.
		layoutParams.rightMargin = -newLeft;
		// change our layout so it redraws
		requestLayout();
		if (slidableFrameLayoutStateListener != null) {
			// Example: newLeft -540 with width 1080 gives 0.5; 0 gives 1 (fully shown). If width
			// is 0 the division gives infinity, so the result is minus infinity.
			final float amount = newLeft != 0 ? (1f - Math.abs((float) newLeft / width)) : 1f;
			slidableFrameLayoutStateListener.onSlide(amount);
		}
	}

	private LayoutParams getFrameLayoutParams() {
		return (LayoutParams) getLayoutParams();
	}

	/**
	 * Get the non-slidable margin of this view
	 * 
	 * @return
	 */
	public int getMarginView() {
		return marginView;
	}

	/**
	 * Set the part of the framelayout that stays on screen, lest it slide off the
	 * screen entirely.
	 * 
	 * @param marginView
	 */
	public void setMarginView(int marginView) {
		this.marginView = marginView;
	}

	public SlidableFrameLayoutStateListener getSlidableFrameLayoutStateListener() {
		return slidableFrameLayoutStateListener;
	}

	public void setSlidableFrameLayoutStateListener(SlidableFrameLayoutStateListener slidableFrameLayoutStateListener) {
		this.slidableFrameLayoutStateListener = slidableFrameLayoutStateListener;
	}

	/**
	 * Overloaded method of animateView
	 */
	private void animateView(final boolean shouldAnimateToLeft) {
		animateView(shouldAnimateToLeft, true);
	}

	/**
	 * Animate to one of the two end positions, depending on shouldAnimateToLeft.
	 */
	private void animateView(final boolean shouldAnimateToLeft, final boolean animate) {
		float viewWidthToAnimate = 0;
		// Full travel between the two ends. Example: 1080 - 150 = 930.
		float widthToCollapseOrExpand = width - marginView;
		switch (direction) {
			case DIRECTION_LEFT_TO_RIGHT:
				if (shouldAnimateToLeft) {
					viewWidthToAnimate = widthToCollapseOrExpand - tapUpLeft;
				} else {
					viewWidthToAnimate = tapUpLeft;
				}
				break;
			case DIRECTION_RIGHT_TO_LEFT:
				if (shouldAnimateToLeft) {
					viewWidthToAnimate = -tapUpLeft;
				} else {
					viewWidthToAnimate = widthToCollapseOrExpand + tapUpLeft;
				}
				break;
		}
		// The longer the remaining slide, the longer the animation.
		float animatedViewWidthToAnimatePercent = viewWidthToAnimate / widthToCollapseOrExpand;
		final Animation slideAnimation = new SlideAnimation(shouldAnimateToLeft);
		// When animate is false the duration is 0, so the animation jumps straight to its end.
		slideAnimation.setDuration(animate ? (long) (ANIMATION_TIME * animatedViewWidthToAnimatePercent) : 0);
		startAnimation(slideAnimation);
	}

	public boolean isOpen() {
		return isShown;
	}

	/**
	 * Create the animation to slide the view onto the screen.
	 */
	private class SlideAnimation extends Animation implements Animation.AnimationListener {

		private boolean shouldAnimateToLeft;

		public SlideAnimation(final boolean shouldAnimateToLeft) {
			setAnimationListener(this);
			this.shouldAnimateToLeft = shouldAnimateToLeft;
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}

		@Override
		protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {
			float time = interpolatedTime;
			int newLeft = 0;
			switch (direction) {
				case DIRECTION_LEFT_TO_RIGHT: {
					// Turns the interpolated time into progress toward the hidden end. The early
					// return skips a frame that would put the view back where it already is.
					time = shouldAnimateToLeft ? interpolatedTime : 1 - interpolatedTime;
					if (isShown && time == 0 || !isShown && time == 1) {
						return;
					}
					// Pulling toward the hidden end goes from tapUpLeft to width - marginView;
					// returning scales tapUpLeft down to 0.
					newLeft = shouldAnimateToLeft ? (int) (tapUpLeft + (width - marginView - tapUpLeft) * time) : (int) (tapUpLeft * time);
				}
					break;
				case DIRECTION_RIGHT_TO_LEFT: {
					time = shouldAnimateToLeft ? 1 - interpolatedTime : interpolatedTime;
					if (isShown && time == 0 || !isShown && time == 1) {
						return;
					}
					newLeft = shouldAnimateToLeft ? (int) (tapUpLeft * time) : (int) (tapUpLeft - (width - marginView + tapUpLeft) * time);
				}
					break;
			}
			Logger.debug(TAG, isShown + " animation " + "time = " + time + " newLeft = " + newLeft);
			setLeftLayout(newLeft);
		}

		@Override
		public void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		/**
		 * Animation just finished running, update the shown state and notify the listener.
		 */
		@Override
		public void onAnimationEnd(final Animation animation) {
			switch (direction) {
				case DIRECTION_LEFT_TO_RIGHT:
					// State comes from where the margin ended, with a 10 px tolerance, not from
					// the requested direction.
					isShown = getFrameLayoutParams().leftMargin < 10;
					break;
				case DIRECTION_RIGHT_TO_LEFT:
					// Counts as shown unless the margin reached -10 or less.
					isShown = !(getFrameLayoutParams().leftMargin <= -10);
					break;
			}
			Logger.debug(TAG, "isShown = " + isShown);
			if (slidableFrameLayoutStateListener != null) {
				slidableFrameLayoutStateListener.onToggled(isShown);
			}
		}

		@Override
		public void onAnimationStart(final Animation animation) {
			// no implementation here
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {
			// no implementation here
		}
	}

	public interface SlidableFrameLayoutStateListener {
		public void onSlide(final float slidePercent);

		public void onToggled(boolean isOpen);
	}

}
