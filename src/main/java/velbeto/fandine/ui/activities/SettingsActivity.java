/*
 * Settings screen whose rows open the restaurant switcher, printer settings and sound settings, or
 * log the user out. It also shows the app version name with a "V" in front. Every row shares the
 * single onClick switch, which routes by view id.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.R;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_switch_restaurant;
    private TextView btn_logout;
    private TextView tv_version_name;
    private LinearLayout ll_printer_setting;
    private RelativeLayout ll_sound_setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ll_switch_restaurant = (LinearLayout) findViewById(R.id.ll_switch_restaurant);
        ll_printer_setting = (LinearLayout) findViewById(R.id.ll_printer_setting);
        ll_sound_setting = (RelativeLayout) findViewById(R.id.ll_sound_setting);
        btn_logout = (TextView) findViewById(R.id.btn_logout);
        tv_version_name = (TextView) findViewById(R.id.tv_version_name);
        // The label is built in two steps, "V" followed by the version name from
        // Utils.getPackageVersionName.
        tv_version_name.setText("V");
        tv_version_name.append(Utils.getPackageVersionName());

        ll_switch_restaurant.setOnClickListener(this);
        ll_printer_setting.setOnClickListener(this);
        ll_sound_setting.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_switch_restaurant:
                goToActivity(ChangeRestaurantsActivity.class);
                break;
            case R.id.btn_logout:
                // Logout is handed entirely to AuthService; this screen neither finishes nor
                // navigates after the call.
                AuthService.getInstance().logout();
                break;
            case R.id.ll_printer_setting:
                goToActivity(PrinterSettingActivity.class);
                break;
            case R.id.ll_sound_setting:
                goToActivity(SoundSettingActivity.class);
                break;
        }
    }

    /**
     * Starts the given activity with a plain explicit intent that carries no extras.
     */
    private void goToActivity(Class activity) {
        startActivity(new Intent(this, activity));
    }
}
