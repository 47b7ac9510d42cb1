/*
 * Horizontal stepper view whose two equally weighted image buttons decrement and increment an
 * integer held in the view, within minValue and maxValue. Each accepted step stores the value,
 * then notifies the optional listener with old and new values, then writes the value into an
 * optional external TextView given by setIndicator. setValue and the bounds setters change state
 * without notifying or refreshing that text.
 */
package velbeto.fandine.basis.view;

import velbeto.fandine.basis.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StepperLayout extends LinearLayout {

    private TextView indicatorTextView;

    private StepperListener listener;

    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;
    /**
     * Starts equal to minValue, which lets setMinValue move it along while it is still untouched.
     */
    private int value = minValue;

    private View.OnClickListener minusClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The step is checked against minValue on value itself, so value - 1 is only used
            // when it cannot wrap below Integer.MIN_VALUE.
            int newValue = value - 1;
            int oldValue = value;
            if (value > minValue) {
                value = newValue;
                if (listener != null) {
                    listener.onValueChanged(oldValue, newValue);
                }
                if (indicatorTextView != null) {
                    indicatorTextView.setText(String.valueOf(value));
                }
            }
        }
    };

    private View.OnClickListener plusClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int newValue = value + 1;
            int oldValue = value;
            // Accepted only while the new value stays within maxValue; e.g. value 4 with max 5
            // becomes 5, and the next click is ignored.
            if (newValue <= maxValue) {
                value = newValue;
                if (listener != null) {
                    listener.onValueChanged(oldValue, newValue);
                }
                if (indicatorTextView != null) {
                    indicatorTextView.setText(String.valueOf(value));
                }
            }
        }
    };

    /**
     * Called after value has changed and before the indicator text is refreshed.
     */
    public interface StepperListener {
        void onValueChanged(int oldValue, int newValue);
    }

    public StepperLayout(Context context) {
        super(context);
        init(context);
    }

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StepperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from every constructor; the minus button is added first, so it sits at the start of the
     * row, and both buttons share one LayoutParams instance.
     */
    private void init(Context context) {
        // Both buttons share the row equally by weight
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1f;
        layoutParams.setMargins(0, 0, 0, 0);

        ImageButton imageButtonMinus = new ImageButton(context);
        imageButtonMinus.setImageResource(R.drawable.selector_btn_minus);
        imageButtonMinus.setBackgroundResource(android.R.color.transparent);
        imageButtonMinus.setOnClickListener(minusClickListener);
        imageButtonMinus.setLayoutParams(layoutParams);
        imageButtonMinus.setPadding(0, 0, 0, 0);
        addView(imageButtonMinus);

        ImageButton imageButtonPlus = new ImageButton(context);
        imageButtonPlus.setImageResource(R.drawable.selector_btn_plus);
        imageButtonPlus.setBackgroundResource(android.R.color.transparent);
        imageButtonPlus.setOnClickListener(plusClickListener);
        imageButtonPlus.setLayoutParams(layoutParams);
        imageButtonPlus.setPadding(0, 0, 0, 0);
        addView(imageButtonPlus);
    }

    public void setIndicator(TextView indicatorTextView) {
        this.indicatorTextView = indicatorTextView;
    }

    public int getValue() {
        return value;
    }

    /**
     * No range check, listener call or indicator update; callers refresh the shown text
     * themselves.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public int getMinValue() {
        return minValue;
    }

    /**
     * A value still equal to the old minimum follows to the new one, so a fresh stepper given
     * setMinValue(1) reads 1; a value already moved elsewhere stays put, even below the new
     * minimum.
     */
    public void setMinValue(int minValue) {
        if (value == this.minValue) {
            value = minValue;
        }
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * The value is not adjusted; one above the new maximum stays, and plus clicks are ignored
     * while it remains there.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setListener(StepperListener listener) {
        this.listener = listener;
    }

}
