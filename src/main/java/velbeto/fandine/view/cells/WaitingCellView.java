/*
 * Shows one waiting Reservation as a row inflated from cell_waiting: bind keeps the reservation
 * and update writes its name, party size and elapsed time into three labels. update reads the
 * bound model each time it runs, so it must follow bind and must be called again to refresh the
 * time shown.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;
import velbeto.fandine.model.IViewBinder;
import velbeto.fandine.model.Reservation;
import velbeto.fandine.utils.TimeUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One walk-in waiting entry: name, party size and how long ago it was entered (or marked ready).
 */
public class WaitingCellView extends RelativeLayout implements IViewBinder<Reservation> {
    TextView userNameView;
    TextView guestsNoView;
    TextView timeView;

    Reservation model;

    public WaitingCellView(Context context) {
        this(context, null, 0);
    }

    public WaitingCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; the three labels come from the inflated layout, which becomes
     * this view's child.
     */
    public WaitingCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.cell_waiting, this);
        userNameView = (TextView) findViewById(R.id.text);
        guestsNoView = (TextView) findViewById(R.id.guestNo);
        timeView = (TextView) findViewById(R.id.time);
    }

    @Override
    public void bind(Reservation model) {
        this.model = model;
    }

    @Override
    public void update() {
        userNameView.setText(model.getName());
        guestsNoView.setText(model.getGuestsNo());
        // getDate is in milliseconds, as getDuration expects.
        timeView.setText(TimeUtils.getDuration(model.getDate()));
    }

    public Reservation getData() {
        return model;
    }
}
