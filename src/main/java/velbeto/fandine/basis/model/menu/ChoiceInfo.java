package velbeto.fandine.basis.model.menu;

import java.io.Serializable;

/**
 * Gson target of the menu API; none of its fields is read by the app.
 */
public class ChoiceInfo implements Serializable {
    private static final long serialVersionUID = 788341705105095174L;
}
