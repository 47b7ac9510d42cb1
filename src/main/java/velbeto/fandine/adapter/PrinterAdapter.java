/*
 * Lists the configured printers by alias and paper size, and opens the printer editor for the row
 * that is tapped.
 */
package velbeto.fandine.adapter;

import velbeto.fandine.R;
import velbeto.fandine.model.Printer;
import velbeto.fandine.ui.activities.EditPrinterActivity;
import velbeto.fandine.views.ListBaseAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PrinterAdapter extends ListBaseAdapter<Printer> {


    public PrinterAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_printer_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        Printer printer = getItem(position);
        itemHolder.tv_name.setText(printer.getPrinter_alias());
        // The size is inserted into the inches string resource, so the wording and unit around it
        // come from that resource.
        itemHolder.tv_type.setText(mContext.getString(R.string.inches, printer.getSize()));
    }


    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rl_item;
        TextView tv_type;
        TextView tv_name;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            // Clicks are taken on the row layout, and onClick matches that layout's id.
            rl_item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The printer is looked up at tap time from the holder's current adapter position.
            Printer printer = getItem(getAdapterPosition());
            switch (v.getId()) {
                case R.id.rl_item:
                    // The editor receives the Printer object itself, together with the flag true.
                    EditPrinterActivity.launch(mContext, printer, true);
                    break;
            }
        }
    }

}
