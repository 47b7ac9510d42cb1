/*
 * Hosts the main screen: a pager of five pages (dine-in, take-out, pre-order, delivery, more)
 * driven by a bottom navigation bar whose tabs come from the current restaurant's modes. Startup
 * either logs in again with the stored mobile and password or reuses the stored session. Only once
 * a user and restaurant are known does it build the bar and pager, start the printer service and
 * MQTT, and cache the restaurant's dishes. The field position holds the page index and is shared
 * by the pager listener, new intents and saved state. EventBus events switch restaurants, which
 * rebuilds the bar and reloads every list, and update the dine-in badge.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.adapter.FDBottomNavigationAdapter;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.api.model.LoginResponse;
import velbeto.fandine.db.model.DishModel;
import velbeto.fandine.event.BadgeRefreshEvent;
import velbeto.fandine.event.RefreshDeliveryOrdersEvent;
import velbeto.fandine.event.RefreshPreOrdersEvent;
import velbeto.fandine.event.RefreshTablesEvent;
import velbeto.fandine.event.RefreshTakeoutsEvent;
import velbeto.fandine.event.SwitchRestaurantEvent;
import velbeto.fandine.fragments.DeliveryFragment;
import velbeto.fandine.fragments.MoreFragment;
import velbeto.fandine.fragments.PreOrderBaseFragment;
import velbeto.fandine.fragments.TableListBaseFragment;
import velbeto.fandine.fragments.TakeOutBaseFragment;
import velbeto.fandine.helpers.FixedSpeedScroller;
import velbeto.fandine.helpers.TabChangedListener;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.Restaurant;
import velbeto.fandine.service.mqtt.MqttManager;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.sharedpreferences.ConfigureSharedPreference;
import velbeto.fandine.sharedpreferences.UserInfoSharedPreferences;
import velbeto.fandine.utils.L;
import velbeto.fandine.utils.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registered with EventBus from onCreate until onDestroy, except when onCreate returns early for a
 * notification launch that has no user.
 */
public class MainActivity extends BaseActivity {
    /**
     * Intent and saved-state key for a page index, 0 to 4 in the order pages are added in
     * setupViewPager. It is not a bottom-bar position.
     */
    public static final String POSITION = "POSITION";
    /**
     * Intent flag marking a launch from a notification; if such a launch has no signed-in user,
     * onCreate only logs out.
     */
    public static final String NOTIFICATION="NOTIFICATION";
    private Toolbar toolbar;
    private AHBottomNavigation ahBottomNavigation;
    private ViewPager viewpager;
    /**
     * Page index of the pager, updated on every page selection and kept across recreation through
     * onSaveInstanceState.
     */
    private int position;
    private FDBottomNavigationAdapter navAdapter;
    private MainFragmentPagerAdapter adapter;
    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before EventBus registration and before any layout is set, so the early return
        // leaves the activity with no views.
        if (getIntent().getBooleanExtra(NOTIFICATION, false) && AuthService.getInstance().getUser() == null) {
            AuthService.getInstance().logout();
            return;
        }
        EventBus.getDefault().register(this);
        // Runtime permissions exist only from Marshmallow on; older versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setPermissionForMarshmallow();
        }

        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.dine_in);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        ViewCompat.setElevation(appBarLayout, 0);

        viewpager = (ViewPager) findViewById(R.id.viewpager);

        // A missing extra counts as true, so an intent without it runs the login again. False uses
        // the stored user directly, which must already be set because getUser() is dereferenced
        // below.
        if (getIntent().getBooleanExtra("autologin", true)) {
            refreshUserInfo();
        } else {
            setupBottomBar();
            setupViewPager(viewpager);
            List<Restaurant> restaurantList = new UserInfoSharedPreferences().getRestaurantList();
            // With no current restaurant and no stored restaurants, the user can only acknowledge
            // the dialog and is logged out when it is dismissed; with stored restaurants they are
            // sent to pick one.
            if (TextUtils.isEmpty(AuthService.getInstance().getUser().getCurrent_restaurant_id())) {
                if (restaurantList == null || restaurantList.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.dialog_title);
                    builder.setMessage(R.string.empty_restaurants);
                    builder.setPositiveButton(R.string.okay, null);
                    AlertDialog dialog = builder.create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AuthService.getInstance().logout();
                        }
                    });
                    dialog.show();
                } else {
                    startActivity(new Intent(this, ChangeRestaurantsActivity.class));
                }

            }else{
                getRestaurantMenus();
            }
            // These run even when the user was sent to pick a restaurant, in which case MQTT
            // starts with the restaurant id still empty.
            PrinterService.create().start();
            MqttManager.getInstance().startWork(AuthService.getInstance().getUser().getCurrent_restaurant_id(), AuthService.getInstance().getUser().getId());

        }
    }

    /**
     * Wires the bottom bar to the pager. It is called again on each restaurant switch, which
     * builds a new adapter and listener so the tabs follow the new restaurant's modes.
     */
    private void setupBottomBar() {
        ahBottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        ahBottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // Change colors
        ahBottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.colorPrimary));
        ahBottomNavigation.setInactiveColor(ContextCompat.getColor(this, R.color.font_gray));
        ahBottomNavigation.setNotificationBackgroundColorResource(R.color.red_point);
        ahBottomNavigation.setNotificationMarginLeft(FanDineApplication.getPxFromDp(12), FanDineApplication.getPxFromDp(12));
        // Disable the behavior translation
        ahBottomNavigation.setBehaviorTranslationEnabled(false);

        // The adapter fills the bar. Its tab positions can differ from page indices, so tabs are
        // found through getPositionByMenuId.
        navAdapter = new FDBottomNavigationAdapter(this);
        navAdapter.setupWithBottomNavigation(ahBottomNavigation);

        // Open the first tab the current restaurant supports
        FanDineApplication.getAppContext().runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                // The first mode found in the order DINEIN, TAKEOUT, PREORDER, DELIVERY wins; with
                // no restaurant or no modes, nothing is selected. Page indices are fixed by
                // setupViewPager while bar positions are looked up. For example, a restaurant with
                // only PREORDER and DELIVERY gets page 2 and the bar position of nav_preorder.
                List<String> modeList = new ArrayList<>();
                if (AuthService.getInstance().getCurrentRestaurant() != null &&
                        AuthService.getInstance().getCurrentRestaurant().getMode() != null) {
                    modeList.addAll(AuthService.getInstance().getCurrentRestaurant().getMode());
                }

                if (modeList.contains("DINEIN")) {
                    viewpager.setCurrentItem(0);
                    ahBottomNavigation.setCurrentItem(0);
                } else if (modeList.contains("TAKEOUT")) {
                    viewpager.setCurrentItem(1);
                    ahBottomNavigation.setCurrentItem(navAdapter.getPositionByMenuId(R.id.nav_take_out));
                } else if (modeList.contains("PREORDER")) {
                    viewpager.setCurrentItem(2);
                    ahBottomNavigation.setCurrentItem(navAdapter.getPositionByMenuId(R.id.nav_preorder));
                }else if (modeList.contains("DELIVERY")) {
                    viewpager.setCurrentItem(3);
                    ahBottomNavigation.setCurrentItem(navAdapter.getPositionByMenuId(R.id.nav_delivery));
                }
            }
        }, 100);

        ahBottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            // Turns a tab's menu id into a page index. The list order matches the page order in
            // setupViewPager, so nav_preorder gives 2 and nav_more gives 4.
            List<Integer> navMapping = Arrays.asList(new Integer[]{R.id.nav_dine_in, R.id.nav_take_out, R.id.nav_preorder, R.id.nav_delivery ,R.id.nav_more});

            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                // Reselecting the current tab does nothing unless the bar has a single tab; the
                // pager jumps without animation.
                if (!wasSelected || ahBottomNavigation.getItemsCount() == 1) {
                    Integer menuItemId = navAdapter.getMenuItem(position).getItemId();

                    viewpager.setCurrentItem(navMapping.indexOf(menuItemId), false);

                }

                return true;
            }
        });
    }

    /**
     * Asks for phone state, coarse location and storage write; both listener callbacks are empty,
     * so the result changes nothing here beyond TedPermission's own denial message.
     */
    private void setPermissionForMarshmallow() {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {


            }
        };

        new TedPermission(this)
                .setPermissionListener(permissionListener)
                .setDeniedMessage(getString(R.string.permission_deny_message))
                .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * Downloads the current restaurant's menu and replaces that restaurant's cached DishModel rows
     * in the LitePal database. Errors are ignored, leaving the previous cache in place.
     */
    private void getRestaurantMenus() {
        HttpClient.getInstance().restaurantApiService.getRestaurantMenus(
                AuthService.getInstance().getUser().getCurrent_restaurant_id(),
                true,
                Utils.getRequestLocaleName(),
                "is_dinner"
        ).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DishModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<DishModel> dishModels) {
                        // Old rows are deleted only when a list arrives, so a null result keeps
                        // the cache. handleName runs on every dish before the batch save.
                        if (dishModels != null) {
                            DataSupport.deleteAll(DishModel.class, "restaurantId=?", AuthService.getInstance().getCurrentRestaurant().get_id());
                            for (DishModel model : dishModels) {
                                model.handleName();
                            }
                            DataSupport.saveAll(dishModels);
                        }


                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A missing POSITION keeps the current page. The bar is updated after 200 ms and the
            // page fragment 100 ms after that. For example, POSITION 3 selects the tab for
            // nav_delivery, then calls onChanged(0) on the fragment at page 3 if it implements
            // TabChangedListener.
            position = intent.getIntExtra(POSITION, position);
            FanDineApplication.getAppContext().runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    // POSITION is a page; the bar has only the tabs of the restaurant's modes.
                    ahBottomNavigation.setCurrentItem(navAdapter.getPositionByMenuId(new int[]{R.id.nav_dine_in, R.id.nav_take_out, R.id.nav_preorder, R.id.nav_delivery, R.id.nav_more}[position]));
                    FanDineApplication.getAppContext().runOnUiThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            // adapter stays null until setupViewPager runs, which during auto
                            // login happens only after the login completes.
                            if (adapter != null) {
                                Fragment fragment = adapter.getItem(position);
                                if (fragment instanceof TabChangedListener) {
                                    TabChangedListener listener = (TabChangedListener) fragment;
                                    listener.onChanged(0);
                                }
                            }

                        }
                    }, 100);
                }
            }, 200);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION, position);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores only the field; the pager is not moved here.
        position = savedInstanceState.getInt(POSITION, position);
    }

    /**
     * Builds the five pages in the fixed order every page index in this class relies on: 0
     * dine-in, 1 take-out, 2 pre-order, 3 delivery, 4 more.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new MainFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new TableListBaseFragment());
        adapter.addFragment(new TakeOutBaseFragment());
        adapter.addFragment(new PreOrderBaseFragment());
        adapter.addFragment(new DeliveryFragment());
        adapter.addFragment(new MoreFragment());
        viewPager.setAdapter(adapter);
        // A limit of 5 covers the four pages beside the current one, so no page fragment is torn
        // down when switching.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the page and expands the app bar so the new title is visible.
                MainActivity.this.position = position;
                appBarLayout.setExpanded(true);
                switch (position) {
                    case 0:
                        getSupportActionBar().setTitle(R.string.dine_in);
                        break;
                    case 1:
                        getSupportActionBar().setTitle(R.string.take_out);
                        break;
                    case 2:
                        getSupportActionBar().setTitle(R.string.title_pre_order);
                        break;
                    case 3:
                        // The delivery title is chosen on each selection from the current
                        // restaurant's food-market flag.
                        if (AuthService.getInstance().isCurrentRestaurantFoodMarket()) {
                            getSupportActionBar().setTitle(R.string.food_market_delivery);
                        } else {
                            getSupportActionBar().setTitle(R.string.deliveries);
                        }

                        break;
                    case 4:
                        getSupportActionBar().setTitle(R.string.nav_more);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setViewPagerScrollSpeed();

    }

    /**
     * Logs in again with credentials saved in ConfigureSharedPreference. The old token, refresh
     * token and expiry are cleared first, so a failed login leaves no earlier session values.
     */
    private void refreshUserInfo() {
        ConfigureSharedPreference preference = new ConfigureSharedPreference();

        preference.write("prefs_token", "");
        preference.write("prefs_refresh", "");
        preference.write("prefs_expire", 0L);
        String username = preference.read("prefs_mobile", "");
        // The password is stored Base64-encoded and decoded to text here; the stored mobile gets a
        // fixed prefix in the request map.
        String password = new String(Base64.decode(preference.read("prefs_password", "").getBytes(), Base64.DEFAULT));

        Map<String, String> mapObj = new HashMap<>();
        mapObj.put("mobile", "86" + username);
        mapObj.put("password", password);
        mapObj.put("is_mqtt_push", "true");
        // Any language containing "en" requests en_US; every other language requests zh_CN.
        mapObj.put("locale", getResources().getConfiguration().locale.getLanguage().contains("en") ? "en_US" : "zh_CN");

        HttpClient.getInstance().oauthApiService.login(mapObj)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginResponse>() {
                    @Override
                    public void onCompleted() {

                        // Runs only if onNext returned without throwing. The bar and pager are
                        // built here, after onNext has set the user and current restaurant they
                        // read.
                        PrinterService.create().start();
                        MqttManager.getInstance().startWork(AuthService.getInstance().getUser().getCurrent_restaurant_id(), AuthService.getInstance().getUser().getId());

                        setupBottomBar();
                        setupViewPager(viewpager);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(R.string.dialog_title);
                        // A RuntimeException, including the one thrown in onNext for an empty
                        // restaurant list, is shown as having no restaurants; any other error is
                        // shown as a failed auto login. In both cases dismissing the dialog logs
                        // out.
                        if (e instanceof RuntimeException) {
                            builder.setMessage(R.string.empty_restaurants);
                        } else {
                            builder.setMessage(R.string.auto_login_failed);
                        }
                        builder.setPositiveButton(R.string.okay, null);
                        AlertDialog dialog = builder.create();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                AuthService.getInstance().logout();
                            }
                        });
                        dialog.show();

                    }

                    @Override
                    public void onNext(LoginResponse response) {
                        ConfigureSharedPreference preference = new ConfigureSharedPreference();
                        // Cache the data to shared preference
                        preference.write("prefs_token", response.getToken().getAccess_token());
                        preference.write("prefs_refresh", response.getToken().getRefresh_token());
                        preference.write("prefs_expire", new Date().getTime() + response.getToken().getExpires_in());
                        preference.setAutoPrintPollingEnable(response.getPrint_polling().isEnabled());
                        preference.setAutoPrintPollingInterval(response.getPrint_polling().getInterval());

                        // cache user restaurants info
                        new UserInfoSharedPreferences().save(response.getRestaurants());

                        // Thrown, so that the subscriber ends with onError alone and nothing below or in
                        // onCompleted sets up a session that the dialog logs out.
                        if (response.getRestaurants() == null || response.getRestaurants().isEmpty()) {
                            throw new RuntimeException();
                        }

                        // Without a current restaurant the user is sent to choose one. Otherwise
                        // the restaurant's id is copied onto the user, the restaurant becomes
                        // current and its menu is fetched. In both cases the user is stored last.
                        if (response.getCurrent_restaurant() == null) {
                           Intent intent = new Intent(MainActivity.this,ChangeRestaurantsActivity.class);
                            startActivity(intent);
                        }else{
                            response.getCurrent_user().setCurrent_restaurant_id(response.getCurrent_restaurant().get_id());
                            AuthService.getInstance().setCurrentRestaurant(response.getCurrent_restaurant());
                            getRestaurantMenus();
                        }
                        AuthService.getInstance().setCurrentUser(response.getCurrent_user());

                    }
                });
    }

    /**
     * On a restaurant switch this clears the dine-in badge, restarts printing, moves the MQTT
     * subscription to the new restaurant, rebuilds the bar for its modes, reloads the menu cache
     * and asks each of the four list pages to refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onEventMainThread(SwitchRestaurantEvent event) {
        // A failure while clearing the badge is only logged, so the rest of the switch still runs.
        try {
            ahBottomNavigation.setNotification("", navAdapter.getPositionByMenuId(R.id.nav_dine_in));
        } catch (Exception ex) {
            L.e(ex);
        }
        PrinterService.create().start();
        MqttManager.getInstance().subscribeToTopic(AuthService.getInstance().getCurrentRestaurant().get_id(), AuthService.getInstance().getUser().getId());
        setupBottomBar();
        getRestaurantMenus();
        EventBus.getDefault().post(new RefreshTablesEvent());
        EventBus.getDefault().post(new RefreshTakeoutsEvent());
        EventBus.getDefault().post(new RefreshPreOrdersEvent());
        EventBus.getDefault().post(new RefreshDeliveryOrdersEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BadgeRefreshEvent event) {
        // A count of zero or less clears the dine-in badge with an empty string; a count of 3
        // shows "3".
        ahBottomNavigation.setNotification(event.getNumber() <= 0 ? "" : String.valueOf(event.getNumber()), navAdapter.getPositionByMenuId(R.id.nav_dine_in));
    }

    /**
     * Holds the page fragments in insertion order. getItem returns the instance added at that
     * index rather than creating a new one.
     */
    private static class MainFragmentPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        /**
         * Built once when the adapter is created, so the delivery title follows the food-market
         * flag at that moment. It needs one entry per added page because getPageTitle indexes it
         * directly.
         */
        private final int[] titleArray = new int[]{R.string.dine_in, R.string.take_out, R.string.nav_pre_order, AuthService.getInstance().isCurrentRestaurantFoodMarket() ? R.string.food_market_delivery : R.string.deliveries, R.string.nav_more};

        public MainFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment) {
            mFragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return FanDineApplication.getAppContext().getString(titleArray[position]);
        }
    }

    // Replaces the pager's private scroller to control the page switch speed
    private void setViewPagerScrollSpeed() {
        try {


            Field mScroller;

            // Reflects on ViewPager's private field; if it is missing or inaccessible, the error
            // is printed and the pager keeps its default scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);


            FixedSpeedScroller scroller = new FixedSpeedScroller(this);
            mScroller.set(viewpager, scroller);


        } catch (NoSuchFieldException
                | IllegalArgumentException
                | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts this screen. autologin true repeats the login with stored credentials; false reuses
     * the current session.
     */
    public static void launch(Activity from,boolean autologin){
        Intent intent = new Intent(from,MainActivity.class);
        intent.putExtra("autologin",autologin);
        from.startActivity(intent);
    }
}
