/*
 * Carries a list of active tables; ActiveTableFragment posts it after a push-triggered reload
 * returns a non-empty list.
 */
package velbeto.fandine.event;

import velbeto.fandine.model.ActiveTable;

import java.util.List;

public class RefreshActiveTablesEvent {
    private List<ActiveTable> activeTables;

    public List<ActiveTable> getActiveTables() {
        return activeTables;
    }

    public void setActiveTables(List<ActiveTable> activeTables) {
        this.activeTables = activeTables;
    }
}
