/*
 * Shows one table assignment and lets the logged-in user claim or release its server and busser
 * jobs. A caller binds a model first and then calls update, which reads the model on its first
 * line, so update before any bind fails. The model is shared with the two listeners, which edit it
 * in place, so the caller's list item carries the edits.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;
import velbeto.fandine.basis.model.User;
import velbeto.fandine.model.IViewBinder;
import velbeto.fandine.model.TableAssignment;
import velbeto.fandine.services.AuthService;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One table's assignment: the table name and its server and busser. Each box is ticked when the
 * logged-in user holds that job; ticking takes the job for the user, unticking leaves it empty, and
 * either marks the assignment dirty so Done sends it.
 */
public class TableAssignmentCellView extends RelativeLayout implements IViewBinder<TableAssignment> {
    TextView tableNameView;
    CheckBox serverView;
    CheckBox busserView;

    /**
     * Set only by bind; the listeners read this field when they fire, so rebinding a recycled row
     * redirects later ticks to the new model.
     */
    TableAssignment model;

    public TableAssignmentCellView(Context context) {
        this(context, null, 0);
    }

    public TableAssignmentCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableAssignmentCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below can find them.
        inflate(context, R.layout.view_table_assignment, this);
        tableNameView = (TextView) findViewById(R.id.tableName);
        serverView = (CheckBox) findViewById(R.id.server);
        busserView = (CheckBox) findViewById(R.id.busser);
    }

    @Override
    public void bind(TableAssignment model) {
        this.model = model;
    }

    @Override
    public void update() {
        // Read once per update and captured by both listeners, so a change of logged-in user shows
        // only after the next update.
        final User me = AuthService.getInstance().getUser();
        tableNameView.setText(model.getTableName());
        // Listeners are removed first, so showing a recycled row's state edits nothing.
        serverView.setOnCheckedChangeListener(null);
        busserView.setOnCheckedChangeListener(null);
        serverView.setText(model.getServerName());
        busserView.setText(model.getBusserName());
        // Calling equals on the user's id keeps a null job id from throwing. For example, with
        // user id u1 and a null server id, the server box shows unticked.
        serverView.setChecked(me.getId().equals(model.getServerId()));
        busserView.setChecked(me.getId().equals(model.getBusserId()));
        serverView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                model.setServerId(isChecked ? me.getId() : null);
                model.setServerName(isChecked ? me.getDispName() : null);
                model.setDirty(true);
                // The label follows the box: the user's display name when ticked, and empty text
                // when unticked, since the name was set to null.
                serverView.setText(model.getServerName());
            }
        });
        busserView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                model.setBusserId(isChecked ? me.getId() : null);
                model.setBusserName(isChecked ? me.getDispName() : null);
                model.setDirty(true);
                busserView.setText(model.getBusserName());
            }
        });
    }
}
