/*
 * Shows one reservation as a list row with the guest's name, an elapsed-time text and the full
 * reservation date. bind only stores the Reservation; update must be called afterwards to fill the
 * views from that stored model. getData returns the same object.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;
import velbeto.fandine.model.IViewBinder;
import velbeto.fandine.model.Reservation;
import velbeto.fandine.utils.TimeUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.Calendar;

public class ReservationCellView extends RelativeLayout implements IViewBinder<Reservation> {
    @InjectView(R.id.avatar)
    ImageView avatarView;

    @InjectView(R.id.text)
    TextView userNameView;

    @InjectView(R.id.time)
    TextView timeView;

    @InjectView(R.id.date)
    TextView dateView;

    Reservation model;

    public ReservationCellView(Context context) {
        this(context, null, 0);
    }

    public ReservationCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReservationCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.cell_reservation, this);
        ButterKnife.inject(this);
    }

    @Override
    public void bind(Reservation model) {
        this.model = model;
    }

    @Override
    public void update() {
        userNameView.setText(model.getName());
        timeView.setText(TimeUtils.getDuration(model.getDate()));
        // the reservation date is stored in seconds
        long dt = model.getDate();
        Calendar c = Calendar.getInstance();
        // Multiplying by 1000 turns seconds into the milliseconds Calendar expects: 86,400 s
        // becomes 86,400,000 ms.
        c.setTimeInMillis(dt * 1000);
        // Date.toString uses the default time zone and a fixed English pattern, not a
        // locale-formatted date.
        dateView.setText(c.getTime().toString());
    }

    public Reservation getData() {
        return model;
    }

    public void onClick() {

    }
}
