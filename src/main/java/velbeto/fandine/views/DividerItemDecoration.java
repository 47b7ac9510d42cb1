/*
 * Draws the theme's listDivider drawable after each child of a RecyclerView and reserves matching
 * space in getItemOffsets, so the lines fill gaps instead of covering rows. Orientation is
 * compared with LinearLayoutManager.VERTICAL; any other value takes the horizontal path.
 */
package velbeto.fandine.views;

import velbeto.fandine.FanDineApplication;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The theme's list divider between rows. For a vertical list the line starts insetDp from the
 * left edge; for a horizontal list it is drawn upright between the columns.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = {android.R.attr.listDivider};

    private final Drawable divider;
    private final int orientation;
    /**
     * Left inset in pixels, used only in the vertical case.
     */
    private final int inset;

    public DividerItemDecoration(Context context, int orientation, int insetDp) {
        // Reads listDivider from the context's theme; the TypedArray is recycled at once, as
        // Android asks.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        inset = FanDineApplication.getPxFromDp(insetDp);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Example: with no padding, an inset that comes to 32 px and a 2 px divider, a child
            // whose bottom is at 100 gets a line from x 32 to the list's width, y 100 to 102.
            int left = parent.getPaddingLeft() + inset;
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line starts below the child's bottom margin, inside the gap that
                // getItemOffsets added.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
                divider.draw(c);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, top, left + divider.getIntrinsicWidth(), bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Each item gets the divider's intrinsic height below it (or its intrinsic width to
            // its right), the same size onDraw paints.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
