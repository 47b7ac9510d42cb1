/*
 * Declares a Serializable type whose only member is its fixed serialization version number.
 */
package velbeto.fandine.basis.model.restaurant;

import java.io.Serializable;

public class Cuisine implements Serializable {
    private static final long serialVersionUID = -1572621102595052306L;
}
