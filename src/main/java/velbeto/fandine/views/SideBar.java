/*
 * Draws 27 index labels stacked evenly down the view and turns touches into the label under the
 * finger. It reports that label to a SectionIndexer once each time the finger enters a new label.
 */
package velbeto.fandine.views;

import velbeto.fandine.FanDineApplication;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical A-Z and # index; touching or sliding over a letter reports it.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SectionIndexer sectionIndexer;
    /**
     * Label last reported in the current gesture, or -1 when no gesture is running.
     */
    private int touchedIndex = -1;

    public interface SectionIndexer {
        void onIndexClicked(String letter);
    }

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(FanDineApplication.getPxFromDp(11));
    }

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal cell. Since ascent is negative, subtracting the mean of ascent
        // and descent puts the text's middle on the cell's centre.
        float cellHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + cellHeight / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: on a 540 px bar, a y of 100 gives 100 / 540 * 27 = 5, the label F. A finger
        // well past either end yields an index outside 0 to 26, which the range check drops.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != touchedIndex && index >= 0 && index < LETTERS.length) {
                    touchedIndex = index;
                    if (sectionIndexer != null) {
                        sectionIndexer.onIndexClicked(LETTERS[index]);
                    }
                }
                return true;
            default:
                // Up or cancel ends the gesture, so touching the same label again reports it
                // again; returning true keeps the move events coming.
                touchedIndex = -1;
                return true;
        }
    }
}
