/*
 * Lists restaurants from a content provider and lets the user check in to one under chosen chat
 * roles. A CursorLoader started in onCreateView feeds RestaurantsAdaptor. Tapping a row looks up
 * the user's roles for that restaurant and shows either an error or a role picker. Confirming the
 * picker shows a progress dialog and asks ChatService to check in. That dialog is closed by a
 * CheckinResult event, a socket error event or detaching, events that arrive because the fragment
 * is on the default EventBus from attach to detach.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.datastore.FDDataContracts;
import velbeto.fandine.event.CheckinResult;
import velbeto.fandine.event.SocketConnectionEvent;
import velbeto.fandine.model.ChatRole;
import velbeto.fandine.model.RestaurantInfo;
import velbeto.fandine.network.ChatService;
import velbeto.fandine.push.PushManager;
import velbeto.fandine.services.AuthService;
import velbeto.fandine.view.cells.RestaurantCellView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RestaurantsFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Filled by ButterKnife.inject in onCreateView and null before it.
     */
    @InjectView(android.R.id.list) AbsListView mListView;

    @InjectView(android.R.id.empty) TextView emptyView;

    public static final int RESTAURANTS_LOADER = 0;
    private RestaurantsAdaptor mAdapter;


    /**
     * Both parameters are ignored; the fragment is created without arguments.
     */
    public static RestaurantsFragment newInstance(String param1, String param2) {
        RestaurantsFragment fragment = new RestaurantsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restaurants, container, false);
        ButterKnife.inject(this, view);

        // The empty view shows the loading text set in onCreateLoader until rows arrive, and stays
        // if none do.
        mListView.setEmptyView(emptyView);
        mListView.setOnItemClickListener(this);
        // Starts without a cursor; rows appear once onLoadFinished hands one over.
        mAdapter = new RestaurantsAdaptor(getActivity(), null, true);
        mListView.setAdapter(mAdapter);
        // initLoader reuses a loader that already has this id, so a recreated view keeps the
        // loaded data.
        getLoaderManager().initLoader(RESTAURANTS_LOADER, null, this);

        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach, so events are delivered only while attached.
        EventBus.getDefault().register(this);
    }

    /**
     * Progress dialog of a running check-in, kept so each exit path can close it.
     */
    ProgressDialog dialog = null;

    @Override
    public void onDetach() {
        super.onDetach();
        // Closing the dialog first keeps it from outliving the fragment when no check-in result
        // comes back.
        stopDialog();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Each row is inflated from layout_cell_restaurant by the adapter, and this cast expects a
        // RestaurantCellView.
        RestaurantInfo restaurantInfo = ((RestaurantCellView) view).getData();

        // A user with no roles map gets the same error as one with no roles for this restaurant,
        // and nothing else happens.
        if (AuthService.getInstance().getUser().getRoles() == null) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setMessage(R.string.error_no_roles)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertBuilder.show();
            return;
        }

        // Roles are keyed by "D-" plus the restaurant id, so id 42 is looked up as "D-42"; a
        // missing key yields null, which is passed on as is.
        String[] roles = AuthService.getInstance().getUser().getRoles().get("D-" + restaurantInfo.getRestaurantId());

        ChatRole[] chatRoles = ChatRole.chatRolesFromApiRoles(roles);

        if (chatRoles.length == 0) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setMessage(R.string.error_no_roles)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertBuilder.show();
        } else {
            getPopupWindow(restaurantInfo, chatRoles);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
        CursorLoader cursorLoader;
        switch (loaderID) {
            case RESTAURANTS_LOADER:
                // Only seen while the list is empty, i.e. until the first rows load.
                emptyView.setText(R.string.msg_retrieving_restaurants);

                Uri contentUri = FDDataContracts.getContentUri("restaurant");
                String selection = null;
                String[] selectionArgs = null;
                String sortOrder = null;
                // All columns and rows of the restaurant table, in the provider's default order.
                cursorLoader = new CursorLoader(getActivity(), contentUri, null, selection, selectionArgs, sortOrder);
                break;
            default:
                // Any other id gets no loader.
                cursorLoader = null;
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // changeCursor closes the previous cursor, so only the newest one stays open.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    void showProgress() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getActivity().getString(R.string.msg_checking_in));
        dialog.show();
    }

    /**
     * The field keeps its value, so a later call cancels the same dialog again, which does nothing
     * more.
     */
    void stopDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * Any check-in result ends the progress dialog; its content is not read here.
     */
    public void onEvent(CheckinResult event) {
        stopDialog();
    }

    /**
     * Main-thread delivery is needed because Toasts are shown. Code -1 only shows the disconnected
     * message; -2 shows the connection error and also closes the progress dialog; other codes are
     * ignored.
     */
    public void onEventMainThread(SocketConnectionEvent event) {
        switch (event.getEvent()) {
            case -1:
                Toast.makeText(getActivity(), R.string.msg_chat_disconnected, Toast.LENGTH_LONG).show();
                break;
            case -2:
                Toast.makeText(getActivity(), R.string.error_chat_connection, Toast.LENGTH_LONG).show();
                stopDialog();
                break;
        }
    }

    AlertDialog getPopupWindow(final RestaurantInfo restaurantInfo, final ChatRole[] roles) {
        final RolesAdaptor adaptor;
        // The phone layout with its separator is used only on a phone when the first role is
        // restaurant host; otherwise each role is a plain checkbox row. roles[0] must exist, which
        // onItemClick ensures by rejecting an empty array.
        if (!FanDineApplication.isTablet() && roles[0].equals(ChatRole.RESTAURANT_HOST)) {
            adaptor = new PhoneRolesAdaptor(roles);
        } else {
            adaptor = new TabletRolesAdaptor(roles);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<ChatRole> roles = adaptor.getSelectedRoles();
                // With nothing selected no check-in is sent and push setup is skipped.
                if (roles.size() > 0) {
                    dialog.dismiss();
                    showProgress();
                    ChatService.getInstance().checkin(restaurantInfo, ChatRole.getChatRolesString(roles));

                    // Push setup runs right after the check-in is requested, without waiting for
                    // its result.
                    PushManager.init(getActivity().getApplicationContext());

                }
            }
        });

        // The rows handle their own checkbox clicks, so no item listener is passed; as the dialog
        // is not cancelable, back and outside touches can't close it.
        builder.setAdapter(adaptor, null).setCancelable(false);
        AlertDialog dialog = builder.create();

        dialog.show();
        return dialog;
    }

    /**
     * Each row is bound from a RestaurantInfo built from the cursor's current row, then the cell
     * is refreshed.
     */
    static class RestaurantsAdaptor extends CursorAdapter {
        RestaurantsAdaptor(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return View.inflate(context, R.layout.layout_cell_restaurant, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((RestaurantCellView) view).bind(RestaurantInfo.fromCursor(cursor));
            ((RestaurantCellView) view).update();

        }
    }

    /**
     * Lets the popup read the checked roles the same way for either layout.
     */
    static abstract class RolesAdaptor extends BaseAdapter {
        public abstract List<ChatRole> getSelectedRoles();
    }

    /**
     * Puts a separator row after the first role and keeps that role exclusive with the others.
     */
    static class PhoneRolesAdaptor extends RolesAdaptor {

        ChatRole[] roles;
        /**
         * One flag per role, indexed by role index, not list position.
         */
        boolean[] checked;

        PhoneRolesAdaptor(ChatRole[] roles) {
            this.roles = roles;
            checked = new boolean[roles.length];
        }

        public List<ChatRole> getSelectedRoles() {
            List<ChatRole> roles = new ArrayList<>();
            for (int i = 0; i < checked.length; i++) {
                if (checked[i]) {
                    roles.add(this.roles[i]);
                }
            }
            return roles;
        }

        @Override
        public int getCount() {
            // One extra row for the separator.
            return roles.length + 1;
        }

        private static final int VIEW_TYPE_ROLE = 0;
        private static final int VIEW_TYPE_SEPERATOR = 1;

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        // the row at position 1 separates the first role from the rest
        @Override
        public int getItemViewType(int position) {
            return position == 1 ? VIEW_TYPE_SEPERATOR : VIEW_TYPE_ROLE;
        }

        @Override
        public ChatRole getItem(int i) {
            // With roles [host, a, b], position 0 is host, 1 is the separator (null), 2 is a and 3
            // is b.
            switch (i) {
                case 0:
                    return roles[0];
                case 1:
                    return null;
                default:
                    return roles[i - 1];
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Maps a role row's position to its index in roles and checked: 0 stays 0, 2 becomes 1, 3
         * becomes 2; only role rows call it, so the separator at 1 never does.
         */
        int positionToIndex(int position) {
            return (position > 1) ? position - 1 : position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;
            if (getItemViewType(position) == VIEW_TYPE_SEPERATOR) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_or_with_line, null);
            } else {
                CheckBox checkBox = (CheckBox) View.inflate(parent.getContext(), R.layout.cell_role, null);
                view = checkBox;

                // State is set before the listener is attached, so restoring it does not fire the
                // listener.
                checkBox.setChecked(checked[positionToIndex(position)]);

                ChatRole role = getItem(position);
                checkBox.setText(role.getDisplayName());

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // With [host, a, b], checking b at position 3 sets checked[2] and clears
                        // checked[0]; checking host clears checked[1] and checked[2].
                        // notifyDataSetChanged redraws so cleared boxes show unchecked, while
                        // unchecking clears just that flag.
                        checked[positionToIndex(position)] = isChecked;
                        if (isChecked) {
                            if (position == 0) {
                                // With a single role there is nothing to clear.
                                if (checked.length > 1) {
                                    for (int i = 1; i < checked.length; i++) {
                                        checked[i] = false;
                                    }
                                    notifyDataSetChanged();
                                }
                            } else {
                                checked[0] = false;
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
            return view;
        }
    }

    /**
     * Shows every role as an independent checkbox, with no separator and no exclusivity.
     */
    static class TabletRolesAdaptor extends RolesAdaptor {

        ChatRole[] roles;
        /**
         * Checked roles in the order they were checked.
         */
        List<ChatRole> checkedRoles = new ArrayList<>();

        TabletRolesAdaptor(ChatRole[] roles) {
            this.roles = roles;
        }

        @Override
        public List<ChatRole> getSelectedRoles() {
            // Returns the adapter's own list, so later checkbox changes show up in it.
            return checkedRoles;
        }

        @Override
        public int getCount() {
            return roles.length;
        }


        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public ChatRole getItem(int i) {
            return roles[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The checkbox is always newly inflated and its state is restored from checkedRoles.
            // Redrawing a row shows it checked while the list still holds that role.
            final CheckBox view = (CheckBox) View.inflate(parent.getContext(), R.layout.cell_role, null);
            final ChatRole role = getItem(position);
            view.setText(role.getDisplayName());
            view.setChecked(checkedRoles.contains(role));
            // Attached after setChecked, so redrawing a checked row does not add its role again.
            view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedRoles.add(role);
                    } else {
                        // Removes one occurrence of the role.
                        checkedRoles.remove(role);
                    }
                }
            });
            return view;
        }
    }

}
