/*
 * Hosts the restaurant list fragment and reacts to check-in results posted on the event bus. An
 * error code of zero opens the main screen and finishes this one. Code -1 shows a message that the
 * account is checked in elsewhere, and every other code shows a generic failure; in both cases the
 * user stays on this screen.
 */
package velbeto.fandine.activities;

import velbeto.fandine.R;
import velbeto.fandine.event.CheckinResult;
import velbeto.fandine.event.FragmentInteractionEvent;
import velbeto.fandine.fragments.RestaurantsFragment;
import velbeto.fandine.ui.activities.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

public class RestaurantsActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, RestaurantsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // Adds the fragment only on first creation, because the fragment manager restores it after
        // recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, RestaurantsFragment.newInstance("", ""))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onEventMainThread(FragmentInteractionEvent event) {

    }

    /**
     * Runs on the main thread for each CheckinResult. Zero means success, -1 means the account is
     * checked in elsewhere, and any other value is treated as a failed check-in.
     */
    public void onEventMainThread(CheckinResult result) {
        switch (result.getErrorCode()) {
            case 0:
                // Starts the main screen before finishing, so the app moves on instead of closing.
                MainActivity.launch(this, true);
                if(!isFinishing())
                    finish();
                break;
            case -1:
                Toast.makeText(this, "Your account is checked in elsewhere", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this, "Failed checkin", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
