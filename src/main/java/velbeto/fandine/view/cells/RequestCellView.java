/*
 * Shows one service request as a list row: an optional table number, the requester's name, the
 * elapsed time and a message built from the request. bind only stores the request, so the caller
 * must call update afterwards for the views to change. update reads the stored request and throws
 * if nothing has been bound.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;
import velbeto.fandine.model.IViewBinder;
import velbeto.fandine.model.ServiceRequest;
import velbeto.fandine.utils.MessageFormatUtil;
import velbeto.fandine.utils.TimeUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class RequestCellView extends RelativeLayout implements IViewBinder<ServiceRequest> {


    @InjectView(R.id.tableNo)
    TextView tableNoView;

    @InjectView(R.id.avatar)
    ImageView restaurantAvatar;

    @InjectView(R.id.text)
    TextView userNameView;

    @InjectView(R.id.time)
    TextView timeView;

    @InjectView(R.id.subText)
    TextView subText;

    ServiceRequest request;

    public RequestCellView(Context context) {
        this(context, null);
    }

    public RequestCellView(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.ListCell);

    }

    public RequestCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.cell_request, this);
        ButterKnife.inject(this);
    }

    @Override
    public void bind(ServiceRequest model) {
        this.request = model;
    }

    @Override
    public void update() {
        if(TextUtils.isEmpty(request.getTableName())) {
            // The view is hidden here and made visible again in the other branch, so a reused
            // cell shows the table for later requests that have one.
            tableNoView.setVisibility(View.GONE);
        }else {
            tableNoView.setVisibility(View.VISIBLE);
            // label_table_no is a format string whose argument is the table name.
            tableNoView.setText(getContext().getString(R.string.label_table_no,request.getTableName()));
        }
        userNameView.setText(request.getRequesterName());
        timeView.setText(TimeUtils.getDuration(request.getTime()));
        // MessageFormatUtil builds the message text from the context and the whole request, not
        // from a single field.
        subText.setText(MessageFormatUtil.getMessage(getContext(),request));
    }

    /**
     * Returns the last bound request, or null before any bind.
     */
    public ServiceRequest getData(){
        return request;
    }

}
