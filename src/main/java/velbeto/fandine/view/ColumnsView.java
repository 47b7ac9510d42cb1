/*
 * Lays fragments out side by side, each in its own fixed-width column. addFragment appends a new
 * FrameLayout container, sized by the column_width dimension and the full height. It then adds a
 * replace of that container's id to the caller's transaction, which the caller must still commit.
 */
package velbeto.fandine.view;

import velbeto.fandine.R;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ColumnsView extends LinearLayout {
  int BASE_CHILD_ID = 100000;

  public ColumnsView(Context context) {
    this(context, null);
  }

  public ColumnsView(Context context,
                     AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ColumnsView(Context context,
                     AttributeSet attrs,
                     int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void addFragment(FragmentTransaction transaction,
                          Fragment fragment) {
    FrameLayout childView = new FrameLayout(getContext());
    // Ids are derived from the child count: the first column gets 100001 and the second 100002, so
    // removing children and adding new ones can reuse an id.
    childView.setId(BASE_CHILD_ID + getChildCount() + 1);
    LayoutParams params = new LayoutParams(
        getContext()
            .getResources()
            .getDimensionPixelOffset(R.dimen.column_width), LayoutParams.MATCH_PARENT);
    // The container is attached before the transaction runs so the fragment manager can find it by
    // id.
    addView(childView, params);

    transaction.replace(childView.getId(), fragment);
  }
}
