package velbeto.fandine.ui.activities;

import velbeto.fandine.helpers.UIHelper;
import velbeto.fandine.managers.ActivityManager;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's activities: registers each one with ActivityManager, gives it a UIHelper for
 * progress dialogs and makes the action bar's home-up item act as back.
 */
public class BaseActivity extends AppCompatActivity {

    protected UIHelper uiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHelper = UIHelper.attachToActivity(this);
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        uiHelper.destroy();
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
