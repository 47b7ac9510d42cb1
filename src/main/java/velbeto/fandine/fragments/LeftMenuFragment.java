/*
 * Drives the app's side drawer, a single list with three parts. The header shows the user's name,
 * avatar and check-in state; the body lists catalogue categories around cart, recommended and info
 * rows; the footer holds feedback, about, notification and version entries. onViewCreated builds
 * the header and footer, attaches the adapter, reads the user from AuthService and then lets
 * ButterKnife bind the annotated fields and clicks. setUpUi reads check-in state from ChatService
 * again whenever EventBus delivers a check-in or socket event. The hosting activity must implement
 * TabClick.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.ui.activities.MainActivity;
import velbeto.fandine.activities.NotificationSettingsActivity;
import velbeto.fandine.activities.QRActivity;
import velbeto.fandine.activities.RestaurantsActivity;
import velbeto.fandine.activities.TableAssignmentActivity;
import velbeto.fandine.activities.auth.AuthActivity;
import velbeto.fandine.basis.model.User;
import velbeto.fandine.basis.model.menu.Catalogue;
import velbeto.fandine.basis.model.restaurant.Restaurant;
import velbeto.fandine.event.CheckinResult;
import velbeto.fandine.event.SocketConnectionEvent;
import velbeto.fandine.network.ChatService;
import velbeto.fandine.services.AuthService;
import velbeto.fandine.services.LeftMenu.LeftMenuHelper;
import velbeto.fandine.services.MyOrderHelper;
import velbeto.fandine.utils.CustomVolleyRequestQueue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuFragment extends Fragment
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private static final String TAG = "Left menu helper";

    private ListView mListViewRestaurants;
    private LeftMenuHelper mHelper;
    private MyOrderHelper mOrderHelper;
    private Restaurant mRestaurant;
    private DishCategoriesAdapter mAdapter;
    private LinearLayout mLinearLayoutCheckIn;
    private LinearLayout mLinearLayoutFindRestaurant;
    private LinearLayout mLinearLayoutFeedback;
    private LinearLayout mLinearLayoutAbout;
    @InjectView(R.id.cell_left_menu_qr)
    LinearLayout mLinearLayoutQR;
    private LinearLayout mLinearLayoutNotification;
    private TextView mTextViewRestaurantName;
    private NetworkImageView mImageViewUserAvatar;
    TabClick mCallback;
    private User mUser;
    @InjectView(R.id.cell_left_menu_assign_table)
    LinearLayout mAssignTableView;

    /**
     * Implemented by the host activity; the fragment calls it with 1 when the avatar is tapped.
     */
    public interface TabClick {
        void sendPosFromLeft(int item);
    }
    Button mCheckInButton;
    private TextView mTextViewCheckinInfo;
    private TextView mTextViewUserName;

    private LinearLayout mHeader;
    private LinearLayout mFooter;
    /**
     * True for 100 ms after a handled tap in onClick; taps arriving in that window are dropped.
     */
    private boolean buttonFreezed;


    /**
     * Both helpers are fetched once as singletons; the order helper's submitted flag decides the
     * adapter's row layout.
     */
    public LeftMenuFragment() {
        mHelper = LeftMenuHelper.getInstance();
        mOrderHelper = MyOrderHelper.getInstance();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here pairs with unregister in onDestroy, so events can arrive while no view
        // exists; setUpUi checks for that.
        EventBus.getDefault().register(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the layout's root attributes are not resolved against a container;
        // the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_left_menu, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Throwing during attach guarantees mCallback is set before any avatar tap can call
            // it.
            mCallback = (TabClick) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ViewClicked");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added each time a view is created, and removed in onDestroyView.
        AuthService.getInstance().addListener(authListener);

        // Header and footer are inflated on their own and later handed to the ListView, so they
        // scroll together with the category rows.
        mHeader = (LinearLayout) View.inflate(getActivity(), R.layout.header_left_menu, null);
        mLinearLayoutCheckIn = (LinearLayout) mHeader.findViewById(R.id.cell_left_menu_checkin);

        mImageViewUserAvatar = (NetworkImageView) mHeader.findViewById(R.id.cell_left_menu_imageview_user_avatar);
        mTextViewUserName = (TextView) mHeader.findViewById(R.id.cell_left_menu_textview_user_name);
        mTextViewCheckinInfo = (TextView) mHeader.findViewById(R.id.cell_left_menu_textview_restaurant);

        mCheckInButton = (Button) mHeader.findViewById(R.id.btnCheckin);

        mFooter = (LinearLayout) View.inflate(getActivity(), R.layout.footer_left_menu, null);

        String version = null;
        int verCode = -1;
        try
        {
            // If the package lookup throws, the version label keeps whatever text the footer
            // layout gives it.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
            verCode = pInfo.versionCode;
            ((TextView)mFooter.findViewById(R.id.dev_Version)).setText(getActivity().getString(R.string.label_version, version, verCode));
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        mLinearLayoutFeedback = (LinearLayout) mFooter.findViewById(R.id.cell_left_menu_feedback);
        mLinearLayoutAbout = (LinearLayout) mFooter.findViewById(R.id.cell_left_menu_about);
        mLinearLayoutNotification = (LinearLayout) mFooter.findViewById(R.id.cell_left_menu_notification);

        mListViewRestaurants = (ListView)view.findViewById(R.id.fragment_left_menu_listview);
        mAdapter = new DishCategoriesAdapter();
        // Header and footer are added before setAdapter, which older ListView implementations
        // require.
        mListViewRestaurants.addHeaderView(mHeader);
        mListViewRestaurants.addFooterView(mFooter);
        mListViewRestaurants.setAdapter(mAdapter);
        mImageViewUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.sendPosFromLeft(1);
            }
        });

        mUser = AuthService.getInstance().getUser();
        // Without a signed-in user the name falls back to a literal placeholder; authListener
        // overwrites it when user info arrives.
        if (mUser == null)
            mTextViewUserName.setText("Noname");
        else
            mTextViewUserName.setText(mUser.getDispName());

        // getView() already returns the root at this point, so setUpUi fills the check-in text and
        // button label right away.
        setUpUi();

        // Binding runs after the header and footer are attached to the list; fields and @OnClick
        // handlers are then resolved from the root view.
        ButterKnife.inject(this, view);

        // These three views route to onClick, which applies the 100 ms tap throttle.
        mLinearLayoutCheckIn.setOnClickListener(this);
        mLinearLayoutFeedback.setOnClickListener(this);
        mCheckInButton.setOnClickListener(this);

        if (AuthService.getInstance().getUser() != null) {
            mTextViewUserName.setText(AuthService.getInstance().getUser().getDispName());
        }

    }

    @Override
    public void onDestroyView() {
        // Removing the listener here keeps it from writing into a text view of the destroyed view
        // hierarchy.
        AuthService.getInstance().removeListener(authListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Maps list positions to category rows plus fixed rows; every position calculation reads
     * mOrderHelper.isOrderSubmitted() afresh on each call.
     */
    private class DishCategoriesAdapter extends BaseAdapter {
        private List<Catalogue> categories;
        private static final int CELL_TYPE_COUNT = 4;
        private static final int TYPE_CATEGORY = 0;
        private static final int TYPE_MY_ORDER = 1;
        private static final int TYPE_IFNO = 2;
        private static final int TYPE_RECOMMENDED = 3;

        public DishCategoriesAdapter() {
            categories = new ArrayList<>();
        }

        // The first rows are the cart (only once an order is submitted) and the recommended entry,
        // the last row is the info entry, everything in between is a category.
        @Override
        public int getItemViewType(int position) {
            // Example with 3 categories and no submitted order: getCount is 5, so position 0 is
            // recommended, positions 1 to 3 are categories and position 4 is info.
            int type = TYPE_CATEGORY;

            if (position == 0)
                type = mOrderHelper.isOrderSubmitted() ? TYPE_MY_ORDER : TYPE_RECOMMENDED;
            else if (position == 1)
                type = mOrderHelper.isOrderSubmitted() ? TYPE_RECOMMENDED : TYPE_CATEGORY;
            else if (position == getCount() - 1)
                type = TYPE_IFNO;

            return type;
        }

        @Override
        public int getViewTypeCount() {
            return CELL_TYPE_COUNT;
        }

        @Override
        public int getCount() {
            // Four cell types minus one (submitted) or two (not submitted) gives the fixed rows.
            // With 5 categories that is 8 rows when submitted and 7 otherwise. An empty category
            // list yields no rows at all, not even cart or info.
            return categories.size() == 0 ? 0 : categories.size() +
                    CELL_TYPE_COUNT - (mOrderHelper.isOrderSubmitted() ? 1 : 2);
        }

        @Override
        public Catalogue getItem(int position) {
            // Subtracts the fixed rows above the categories. When submitted, position 2 maps to
            // index 0; when not submitted, position 1 does.
            return categories.get(position - (mOrderHelper.isOrderSubmitted() ? 2 : 1));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // ListView recycles views per getItemViewType, so each branch only receives
            // convertViews it built itself, and the tag cast to ViewHolder or ViewHolderInfo
            // matches.
            switch (getItemViewType(position)) {
                case TYPE_MY_ORDER: {
                    ViewHolder viewHolder;
                    if (convertView == null) {
                        convertView = View.inflate(getActivity(), R.layout.cell_left_menu, null);
                        viewHolder = new ViewHolder();
                        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.cell_left_menu_imageview_icon);
                        viewHolder.textView = (TextView) convertView.findViewById(R.id.cell_left_menu_textview_title);

                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }
                    // The cart title is formatted with the number of items in the current order.
                    viewHolder.textView.setText(getString(R.string.restaurant_my_cart,
                            mOrderHelper.getCurrentOrder().getOrderItems().size()));
                    viewHolder.imageView.setImageResource(R.drawable.icon_cart_red);
                    break;
                }
                case TYPE_CATEGORY: {
                    ViewHolder viewHolder;
                    if (convertView == null) {
                        convertView = View.inflate(getActivity(), R.layout.cell_left_menu, null);

                        viewHolder = new ViewHolder();
                        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.cell_left_menu_imageview_icon);
                        viewHolder.textView = (TextView) convertView.findViewById(R.id.cell_left_menu_textview_title);

                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }
                    viewHolder.textView.setText(getItem(position).getName());
                    break;
                }
                case TYPE_RECOMMENDED: {
                    ViewHolder viewHolder;
                    if (convertView == null) {
                        convertView = View.inflate(getActivity(), R.layout.cell_left_menu, null);

                        viewHolder = new ViewHolder();
                        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.cell_left_menu_imageview_icon);
                        viewHolder.textView = (TextView) convertView.findViewById(R.id.cell_left_menu_textview_title);

                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }
                    viewHolder.textView.setText(getString(R.string.restaurant_recommended));
                    break;
                }
                case TYPE_IFNO: {
                    ViewHolderInfo viewHolder;
                    if (convertView == null) {
                        convertView = View.inflate(getActivity(), R.layout.cell_left_menu, null);

                        viewHolder = new ViewHolderInfo();
                        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.cell_left_menu_imageview_icon);
                        viewHolder.textView = (TextView) convertView.findViewById(R.id.cell_left_menu_textview_title);
                        viewHolder.viewSeparator = convertView.findViewById(R.id.cell_left_menu_separator);

                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolderInfo) convertView.getTag();
                    }
                    viewHolder.textView.setText(getString(R.string.menu_left_info));
                    viewHolder.imageView.setImageResource(R.drawable.icon_phone_red);
                    // Only the info row hides its separator; the other branches never change it.
                    viewHolder.viewSeparator.setVisibility(View.GONE);
                    break;
                }
            }
            return convertView;
        }

        /**
         * Stores the list reference as given; the ListView redraws only after
         * notifyDataSetChanged.
         */
        public void setCategories(List<Catalogue> categories) {
            this.categories = categories;
        }

        private class ViewHolder {
            public ImageView imageView;
            public TextView textView;
        }

        private class ViewHolderInfo {
            public ImageView imageView;
            public TextView textView;
            public View viewSeparator;
        }
    }

    /**
     * Stores one boolean per restaurant, keyed by its ID; commit writes synchronously.
     */
    public static void setInitial(String restaurantID, boolean state) {
        FanDineApplication.getSharedPrefs().edit().putBoolean(restaurantID, state).commit();
    }

    public static boolean isInitial(String restaurantID) {
        // An ID that was never stored reads as true, so a restaurant counts as initial until
        // setInitial stores false for it.
        return FanDineApplication.getSharedPrefs().getBoolean(restaurantID, true);
    }

    @OnClick(R.id.cell_left_menu_assign_table)
    void onAssignTableClick(View view) {
        TableAssignmentActivity.start(getActivity());
    }

    @OnClick(R.id.cell_left_menu_qr)
    void onQRClick(View view) {
        // The QR screen gets the logged-in user's invitation code; without a login only a toast is
        // shown.
        if (AuthService.isUserLoggedIn())
            QRActivity.launch(getActivity(), AuthService.getInstance().getUser().getInvitationCode());
        else
            Toast.makeText(getActivity(), R.string.msg_not_checked_in, Toast.LENGTH_LONG).show();
    }

    @OnClick(R.id.cell_left_menu_notification)
    void onClickNotificationSetting() {
        Intent intent = new Intent(getActivity(), NotificationSettingsActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.cell_left_menu_logout)
    void onLogoutClick(View view) {
        // Finishing the host activity after starting AuthActivity stops Back from returning to the
        // menu of the logged-out user.
        AuthService.getInstance().logOut();
        Intent intent = new Intent(getActivity(), AuthActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override public void onClick(View v) {
        // The Handler is created on the UI thread that delivers clicks, so the reset after 100 ms
        // runs there as well.
        if (!buttonFreezed) {
            // Ignore further taps for a short moment
            buttonFreezed = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonFreezed = false;
                }
            }, 100);

            switch (v.getId()) {
                case R.id.cell_left_menu_feedback: {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "fanDine feedback");
                    startActivity(Intent.createChooser(emailIntent, FanDineApplication.getResourceString(R.string.menu_left_feedback_title)));
                    break;
                }
                case R.id.btnCheckin:
                    // Opens the restaurant list when not checked in, otherwise checks out. The
                    // button label is not changed here; setUpUi updates it when a CheckinResult or
                    // SocketConnectionEvent arrives.
                    if (!ChatService.getInstance().isCheckedIn())
                        RestaurantsActivity.start(this.getActivity());
                    else
                        ChatService.getInstance().checkOut();
                    break;

                case R.id.cell_left_menu_checkin:
                    MainActivity.launch(getActivity(), true);
                    break;

                case R.id.cell_left_menu_assign_table:
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.setOnMenuItemClickListener(this);
                    popupMenu.inflate(R.menu.popup_menu);
                    popupMenu.show();
                    break;
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks every popup item click as handled, with no further action.
        return true;
    }

    private AuthService.AuthListener authListener = new AuthService.AuthListener() {
        @Override
        public void onUserInfoReceived() {
            // The null check covers a callback arriving before onViewCreated has looked up the
            // text view.
            if(mTextViewUserName != null)
                mTextViewUserName.setText(AuthService.getInstance().getUser().getDispName());
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The avatar is reloaded on each resume through the shared Volley image loader. It is
        // skipped when there is no user or the avatar path is empty.
        if (AuthService.getInstance().getUser() != null &&
                !TextUtils.isEmpty(AuthService.getInstance().getUser().getAvatarPath())) {
            ImageLoader imageLoader = CustomVolleyRequestQueue.getInstance(getActivity()).getImageLoader();
            mImageViewUserAvatar.setImageUrl(AuthService.getInstance().getUser().getAvatarPath(), imageLoader);
        }
    }

    /**
     * The onEventMainThread name makes EventBus deliver on the main thread, so setUpUi can touch
     * views directly.
     */
    public void onEventMainThread(CheckinResult result) {
        setUpUi();
    }

    public void onEventMainThread(SocketConnectionEvent result) {
        setUpUi();
    }

    private void setUpUi() {
        // Returns when the fragment has no view, such as for events delivered after onDestroyView,
        // so stale header views are never written.
        if (getView() == null)
            return;
        boolean checkedIn = ChatService.getInstance().isCheckedIn();

        mTextViewCheckinInfo.setText(
                checkedIn ?
                ChatService.getInstance().checkedInRestaurantName() :
                FanDineApplication.getResourceString(R.string.menu_not_checked_in));

        // The button label follows the same check-in flag as the info text above.
        mCheckInButton.setText(
                checkedIn ?
                R.string.action_checkout :
                R.string.action_checkin);
    }
}
