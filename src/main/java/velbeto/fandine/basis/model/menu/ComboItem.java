package velbeto.fandine.basis.model.menu;

import java.io.Serializable;

/**
 * Gson target of the menu API; none of its fields is read by the app.
 */
public class ComboItem implements Serializable {
    private static final long serialVersionUID = 676175030151755186L;
}
