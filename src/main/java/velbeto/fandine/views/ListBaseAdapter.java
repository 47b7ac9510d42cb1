/*
 * Keeps the rows in one list for RecyclerView adapter subclasses. Each change method edits that
 * list and then sends the matching notify call, so the view updates just the affected rows.
 */
package velbeto.fandine.views;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the rows and the activity the RecyclerView lives in.
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Activity mContext;
    protected LayoutInflater mInflater;
    protected List<T> data = new ArrayList<>();

    public ListBaseAdapter(RecyclerView recyclerView) {
        // The RecyclerView must live in an Activity context; any other context makes this cast
        // throw.
        mContext = (Activity) recyclerView.getContext();
        mInflater = LayoutInflater.from(mContext);
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * Returns the live list; changing it directly sends no notification.
     */
    public List<T> getData() {
        return data;
    }

    public void setData(List<T> list) {
        // Copies the list, so later changes to the caller's list don't reach the adapter.
        data = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        int start = data.size();
        data.addAll(list);
        // Example: with 10 rows, adding 5 reports positions 10 to 14 as inserted.
        notifyItemRangeInserted(start, list.size());
    }

    public void addItem(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
    }

    public void removeItem(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * A null row (such as a loading row) gets -1.
     */
    @Override
    public long getItemId(int position) {
        T item = getItem(position);
        return item == null ? -1 : item.hashCode();
    }
}
