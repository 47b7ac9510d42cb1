package velbeto.fandine.helpers;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller that always takes the same time, whatever duration the ViewPager asks for.
 */
public class FixedSpeedScroller extends Scroller {

    private static final int DURATION = 300;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
