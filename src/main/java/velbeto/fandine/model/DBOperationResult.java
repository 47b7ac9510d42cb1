/*
 * An event carrying an integer serial number together with a success flag, so a receiver can tell
 * which database operation the outcome belongs to.
 */
package velbeto.fandine.model;

import velbeto.fandine.event.BaseEvent;

public class DBOperationResult extends BaseEvent {
    int serialNo;
    boolean succeeded;

    public DBOperationResult(int sNo, boolean is) {
        serialNo = sNo;
        succeeded = is;
    }

    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }
}
