package velbeto.fandine.basis.model.restaurant;

import java.io.Serializable;

/**
 * Gson target of the restaurant API; none of its fields is read by the app.
 */
public class AvailableHour implements Serializable {
    private static final long serialVersionUID = 97285732861510658L;
}
