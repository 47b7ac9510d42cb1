package velbeto.fandine.event;

import android.os.Bundle;

/**
 * Tells the hosting activity that a fragment did something, named by action; extra data is
 * optional.
 */
public class FragmentInteractionEvent extends BaseEvent {

    String action;

    Bundle extraData;

    public FragmentInteractionEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return this.action;
    }

    public Bundle getExtraData() {
        return this.extraData;
    }

    public void setExtraData(Bundle extraData) {
        this.extraData = extraData;
    }
}
