package velbeto.fandine.activities;

import velbeto.fandine.event.FragmentInteractionEvent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import de.greenrobot.event.EventBus;

/**
 * Base of the old screens: registers each activity on the EventBus for its lifetime, so the
 * FragmentInteractionEvents its fragments post (and any other onEvent* method of the subclass)
 * reach it, and tracks whether any of these screens is in the foreground.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * True while no BaseActivity is resumed; the next activity resumes after the previous one
     * pauses, so switching screens leaves it false.
     */
    static boolean inBackground = true;

    public static boolean isInBackground() {
        return inBackground;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        inBackground = true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public abstract void onEventMainThread(FragmentInteractionEvent event);
}
