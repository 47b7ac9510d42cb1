package velbeto.fandine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title strip shown above a list, naming the tab the list belongs to.
 */
public class TabIndicatorView extends TextView {

    public TabIndicatorView(Context context) {
        this(context, null);
    }

    public TabIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTitle(int resId) {
        setText(resId);
    }
}
