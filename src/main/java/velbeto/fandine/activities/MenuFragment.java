/*
 * Lists the menu items of one catalog in a RecyclerView: a three-column grid on tablets and a
 * single column otherwise. The catalog is read from the fragment arguments in onCreate, where a
 * CursorLoader for the matching menuItem rows is started. The loader callbacks hand each result
 * cursor to MenuAdapter, which moves it to each row and binds that row into a MenuItemCellView.
 */
package velbeto.fandine.activities;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.datastore.FDDataContracts;
import velbeto.fandine.fragments.BaseFragment;
import velbeto.fandine.view.cells.MenuItemCellView;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class MenuFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String KEY_CATALOG = "catalog";
    @InjectView(R.id.recycler)
    RecyclerView recyclerView;

    /**
     * Replaced by a fresh instance in onCreateView, which is the one attached to the list. The
     * loader callbacks write into whichever instance the field holds at that time.
     */
    MenuAdapter adapter = new MenuAdapter();
    String catalog;

    public static MenuFragment newInstance(@NonNull String catalog) {
        MenuFragment fragment = new MenuFragment();
        Bundle b = new Bundle();
        b.putString(KEY_CATALOG, catalog);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        catalog = getArguments().getString(KEY_CATALOG);
        // The query built in onCreateLoader uses catalog, so catalog must be read before loader 0
        // is started.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, null);
        ButterKnife.inject(this, view);
        adapter = new MenuAdapter();
        if (FanDineApplication.isTablet()) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String where = "catalog=?";
        CursorLoader loader = new CursorLoader(getActivity(),
                FDDataContracts.getContentUri("menuItem"), null, where, new String[]{catalog}, null);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Gives the loader's cursor to the adapter and redraws every row. The adapter only reads
        // the cursor and never closes it.
        adapter.cursor = data;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clearing the cursor makes getItemCount return 0, so no row reads a cursor the loader has
        // released.
        adapter.cursor = null;
        adapter.notifyDataSetChanged();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {

        public MenuViewHolder(View itemView) {
            super(itemView);
        }

        public void update(Cursor cursor) {
            MenuItemCellView cell = (MenuItemCellView) itemView;
            cell.bind(cursor);
        }
    }

    class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {
        Cursor cursor;

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MenuItemCellView view = new MenuItemCellView(getActivity());
            MenuViewHolder holder = new MenuViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            // The one shared cursor is moved to the row before binding, so the cell must read its
            // values during bind.
            cursor.moveToPosition(position);
            holder.update(cursor);

        }

        @Override
        public int getItemCount() {
            // Reports zero rows until the loader has delivered a cursor.
            return cursor == null ? 0 : cursor.getCount();
        }
    }
}
