package velbeto.fandine.basis.model.restaurant;

import java.io.Serializable;

/**
 * Gson target of the restaurant API; none of its fields is read by the app.
 */
public class Tax implements Serializable {
    private static final long serialVersionUID = 464195303185020466L;
}
