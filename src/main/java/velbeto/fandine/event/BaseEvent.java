/*
 * Posts the event itself to the default EventBus when post() is called.
 */
package velbeto.fandine.event;

import de.greenrobot.event.EventBus;

public class BaseEvent {
    public void post() {
        EventBus.getDefault().post(this);
    }
}
