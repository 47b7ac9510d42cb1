package velbeto.fandine.push;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push registration of the older app version. That registration went to an
 * outside push service (Baidu push, whose ids WebService.registerBDPush would hand to the
 * server), which this build does not have; so nothing is registered and the older version gets
 * its live updates over ChatService only.
 */
public class PushManager {

    private static final String TAG = PushManager.class.getSimpleName();

    public static void init(Context context) {
        Log.i(TAG, "no push service in this build; push registration skipped");
    }
}
