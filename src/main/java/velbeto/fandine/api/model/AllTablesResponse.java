/*
 * Gson fills tables from the answer's "tables" key, and leaves it null when that key is missing.
 */
package velbeto.fandine.api.model;

import velbeto.fandine.model.Table;

import java.util.List;

public class AllTablesResponse {
    private List<Table> tables;

    public List<Table> getTables() {
        return tables;
    }
}
