/*
 * Lists the restaurants stored in the user's preferences and filters them as the user types. Each
 * text change stores the text in query and rebuilds the list from preferences, matching it against
 * each restaurant's Chinese and English names. Leaving the screen while no current restaurant is
 * set calls switchRestaurants. That method asks the server to switch to the first restaurant
 * shown, then updates AuthService and posts a SwitchRestaurantEvent before finishing.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.R;
import velbeto.fandine.adapter.RestaurantAdapter;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.event.SwitchRestaurantEvent;
import velbeto.fandine.fragments.EmptyMessageFragment;
import velbeto.fandine.managers.ActivityManager;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.LongName;
import velbeto.fandine.model.Restaurant;
import velbeto.fandine.sharedpreferences.UserInfoSharedPreferences;
import velbeto.fandine.utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChangeRestaurantsActivity extends BaseActivity {

    private RestaurantAdapter restaurantAdapter;

    /**
     * Current search text; it starts empty, so the first query shows every stored restaurant.
     */
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_change_restaurants);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        restaurantAdapter = new RestaurantAdapter(uiHelper);
        recyclerView.setAdapter(restaurantAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        final ImageView iv_clear = (ImageView)findViewById(R.id.iv_clear);
        final EditText et_content = (EditText) findViewById(R.id.et_content);
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_content.setText("");
            }
        });

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                query = s.toString();
                // The clear icon is shown only while there is text to clear.
                iv_clear.setVisibility(TextUtils.isEmpty(et_content.getText()) ? View.GONE: View.VISIBLE);
                query();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Fills the list once before any typing happens.
        query();
    }

    private void query() {
        // Reloads from preferences on every call, so each filter starts from the full stored list
        // rather than the previous result.
        List<Restaurant> restaurantList = new UserInfoSharedPreferences().getRestaurantList();
        if (restaurantList == null) restaurantList = new ArrayList<>();
        List<Restaurant> targetRestaurantList = new ArrayList<>();
        // Text made only of spaces counts as empty and shows everything. Any other query is
        // matched untrimmed and case-sensitively, so "Pizza" matches "Pizza Hut" but "pizza" does
        // not.
        if (!TextUtils.isEmpty(query.trim())) {
            int size = restaurantList.size();

            for (int i = 0; i < size; i++) {
                Restaurant restaurant = restaurantList.get(i);
                List<LongName> longNames = restaurant.getLongNames();
                // A restaurant is kept when either its "zh" or its "en" name contains the query.
                if (Utils.getNameOfLocale(longNames, "zh").contains(query) || Utils.getNameOfLocale(longNames, "en").contains(query)) {
                    targetRestaurantList.add(restaurantList.get(i));
                }
            }
        } else {
            targetRestaurantList.addAll(restaurantList);
        }

        // An empty result puts an empty-message fragment into fl_contain, and a result with rows
        // takes it away. commitAllowingStateLoss lets this run even after the state has been saved.
        if (!targetRestaurantList.isEmpty()) {
            restaurantAdapter.setNewData(targetRestaurantList);
            restaurantAdapter.loadMoreEnd();
            Fragment message = getSupportFragmentManager().findFragmentByTag("message");
            if (message != null) {
                getSupportFragmentManager().beginTransaction().remove(message).commitAllowingStateLoss();
            }
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_contain,
                    EmptyMessageFragment.newInstance(R.string.empty_restaurants), "message").commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // If a MainActivity is still open, this goes back normally. Otherwise there is nothing
            // underneath to return to, so the login screen opens instead.
            if (ActivityManager.getInstance().getActivity(MainActivity.class).size() > 0) {
                onBackPressed();
            } else {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Without a current restaurant, switch to the first one listed before leaving
        if (TextUtils.isEmpty(AuthService.getInstance().getUser().getCurrent_restaurant_id())) {
            switchRestaurants();
        } else {
            finish();
        }
    }

    private void switchRestaurants() {
        // With nothing listed there is no restaurant to switch to, so the screen simply closes.
        if (restaurantAdapter.getData() == null || restaurantAdapter.getData().isEmpty()) {
            finish();
            return;
        }
        uiHelper.showDarkProgress();
        // Takes the first item of the list currently shown, which may be a filtered subset.
        final Restaurant restaurant = restaurantAdapter.getData().get(0);
        HttpClient.getInstance().oauthApiService.switchRestaurant(AuthService.getInstance().getUser().getId(), restaurant.get_id())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
                uiHelper.hideDarkProgress();
                Utils.toast(getString(R.string.switch_restaurant_name, Utils.getRealName(restaurant.getLongNames())));
                // Local state changes only after the server confirms the switch; the event then
                // tells subscribers about the new restaurant.
                AuthService.getInstance().getUser().setCurrent_restaurant_id(restaurant.get_id());
                AuthService.getInstance().setCurrentRestaurant(restaurant);
                EventBus.getDefault().post(new SwitchRestaurantEvent(restaurant));
                ChangeRestaurantsActivity.this.finish();
            }

            @Override
            public void onError(Throwable e) {
                // The screen also closes on failure, leaving the current restaurant unset.
                uiHelper.hideDarkProgress();
                Utils.toast(R.string.switch_restaurant_failed);
                ChangeRestaurantsActivity.this.finish();
            }

            @Override
            public void onNext(Object o) {

            }
        });
    }
}
