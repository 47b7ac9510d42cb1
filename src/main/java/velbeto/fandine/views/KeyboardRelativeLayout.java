/*
 * Forwards each onSizeChanged to one listener as a shrink flag plus the new and old widths. The
 * flag compares heights, so it is true only when the layout got shorter.
 */
package velbeto.fandine.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Reports size changes, such as the soft keyboard opening (the layout shrinks) or closing.
 */
public class KeyboardRelativeLayout extends RelativeLayout {

    private onSizeChangedListener onSizeChangedListener;

    public interface onSizeChangedListener {
        void onChanged(boolean isShrink, int w, int oldw);
    }

    public KeyboardRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(onSizeChangedListener listener) {
        onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            // Example: a height going from 1800 to 1100 as the keyboard opens gives true; on the
            // first layout oldh is 0, so it gives false.
            onSizeChangedListener.onChanged(h < oldh, w, oldw);
        }
    }
}
