/*
 * The field keeps the JSON key print_tasks as its name so that Gson can match it; the list stays
 * null when the key is absent.
 */
package velbeto.fandine.api.model;

import velbeto.fandine.model.PrintTask;

import java.util.List;

public class GetPrintTaskResponse {
    private List<PrintTask> print_tasks;

    public List<PrintTask> getPrint_tasks() {
        return print_tasks;
    }
}
