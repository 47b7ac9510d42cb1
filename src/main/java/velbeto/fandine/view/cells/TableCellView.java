/*
 * Shows one table's name and a formatted count of its seated guests in a row inflated from
 * cell_table. bind stores the TableInfo and update copies its values into the two labels, so
 * update must follow bind.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;
import velbeto.fandine.model.IViewBinder;
import velbeto.fandine.model.TableInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One table to seat guests at: its name and how many guests sit there now.
 */
public class TableCellView extends RelativeLayout implements IViewBinder<TableInfo> {
    TextView tableNoView;
    TextView guestsNoView;

    TableInfo model;

    public TableCellView(Context context) {
        this(context, null, 0);
    }

    public TableCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors land here. inflate attaches the cell_table views as children of
     * this layout, so findViewById can then find the two labels.
     */
    public TableCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.cell_table, this);
        tableNoView = (TextView) findViewById(R.id.text);
        guestsNoView = (TextView) findViewById(R.id.guestNo);
    }

    @Override
    public void bind(TableInfo model) {
        this.model = model;
    }

    @Override
    public void update() {
        tableNoView.setText(model.getTableNo());
        guestsNoView.setText(getContext().getString(R.string.label_guests_no, model.getGuestsNo()));
    }

    public TableInfo getData() {
        return model;
    }
}
