/*
 * Serializable type with no fields, so it carries no data of its own.
 */
package velbeto.fandine.model;

import java.io.Serializable;

public class Photo implements Serializable {
}
