/*
 * Abstract popup of fixed size that shows a list and a button, built from the list_button_popup
 * layout. Subclasses supply the button action through onButtonClick and fill the list through
 * setAdapter.
 */
package velbeto.fandine.view;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

public abstract class ListButtonPopupWindow extends PopupWindow {

  ListView mListView;
  Button mButton;

  public ListButtonPopupWindow(Context context) {
    // Width and height come from dimension resources through the application class.
    super(FanDineApplication.getResourceDimensionPixelSize(R.dimen.popup_window_width),
          FanDineApplication.getResourceDimensionPixelSize(R.dimen.popup_window_height));
    View contentView = View.inflate(context,
                                    R.layout.list_button_popup,
                                    null);
    setContentView(contentView);
    // The layout must contain a ListView with android.R.id.list and a Button with R.id.button,
    // because the later calls on these fields depend on both lookups.
    mListView = (ListView) contentView.findViewById(android.R.id.list);
    mButton = (Button) contentView.findViewById(R.id.button);
    mButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onButtonClick();
      }
    });
  }

  public abstract void onButtonClick();

  /**
   * Replaces the listener set in the constructor, so after this call clicks no longer reach
   * onButtonClick.
   */
  public void setOnButtonClickListener(View.OnClickListener listener) {
    mButton.setOnClickListener(listener);
  }

  public void setAdapter(BaseAdapter adapter) {
    mListView.setAdapter(adapter);
  }
}
