package velbeto.fandine.view.cells;

import velbeto.fandine.R;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * List row with a text and a sub text that leads on to a detail; it carries the object it stands
 * for, set with bind.
 */
public class TextsArrowView extends RelativeLayout {
    TextView textView;
    TextView subTextView;

    Object data;

    public TextsArrowView(Context context) {
        this(context, null, 0);
    }

    public TextsArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextsArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_texts_arrow, this);
        textView = (TextView) findViewById(R.id.text);
        subTextView = (TextView) findViewById(R.id.subText);
    }

    public void bind(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setSubTextVisibility(int visibility) {
        subTextView.setVisibility(visibility);
    }
}
