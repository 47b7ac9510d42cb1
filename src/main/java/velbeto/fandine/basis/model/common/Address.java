package velbeto.fandine.basis.model.common;

import java.io.Serializable;

/**
 * A restaurant's address as Gson reads it; none of its fields is read by the app.
 */
public class Address implements Serializable {
    private static final long serialVersionUID = 2338520846306619525L;
}
