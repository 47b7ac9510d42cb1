/*
 * Wraps a ListView in a white PopupWindow of wrapping height. setData fills it through an
 * ArrayAdapter with one simple_list_item_1 row per string, and item clicks go to the listener set
 * on the list.
 */
package velbeto.fandine.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A drop-down list of strings; a tap outside closes it.
 */
public class ListPopupWindow extends PopupWindow {

    private ListView listView;
    private String[] data;

    public ListPopupWindow(Context context) {
        super(context);
        listView = new ListView(context);
        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside touchable lets a tap outside dismiss the
        // popup; focusable lets the popup take focus and key events.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setData(String[] data) {
        this.data = data;
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, data));
    }

    public String[] getData() {
        return data;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
