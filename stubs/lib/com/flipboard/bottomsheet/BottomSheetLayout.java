// Stand-in for Flipboard bottomsheet (com.flipboard.bottomsheet.BottomSheetLayout), written for this project with
// only the members the app calls. There is no dragging or animation: a shown sheet is always shown whole.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Layout wrapping the screen content that shows one sheet view at its bottom over a dimmed
 * content; tapping the dimmed part dismisses the sheet.
 */
public class BottomSheetLayout extends FrameLayout {

    private final CopyOnWriteArrayList<OnSheetDismissedListener> onSheetDismissedListeners =
            new CopyOnWriteArrayList<OnSheetDismissedListener>();
    private View dimView;
    private View sheetView;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows sheetView at the bottom; a sheet already showing is dismissed first.
     */
    public void showWithSheetView(View sheetView) {
        if (isSheetShowing()) {
            dismissSheet();
        }
        dimView = new View(getContext());
        dimView.setBackgroundColor(Color.argb(178, 0, 0, 0));
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutParams params = (LayoutParams) sheetView.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(sheetView, params);
        this.sheetView = sheetView;
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    /**
     * Moves the sheet to its peeked position. Without dragging the sheet never leaves it, so
     * there is nothing to move.
     */
    public void peekSheet() {
    }

    /**
     * Removes the sheet and the dim, then tells every dismissed listener.
     */
    public void dismissSheet() {
        if (sheetView == null) {
            return;
        }
        removeView(sheetView);
        removeView(dimView);
        sheetView = null;
        dimView = null;
        for (OnSheetDismissedListener listener : onSheetDismissedListeners) {
            listener.onDismissed(this);
        }
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        onSheetDismissedListeners.add(listener);
    }

    public void removeOnSheetDismissedListener(OnSheetDismissedListener listener) {
        onSheetDismissedListeners.remove(listener);
    }
}
