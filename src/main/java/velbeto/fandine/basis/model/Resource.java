/*
 * Model class with no fields or methods; its instances carry no data.
 */
package velbeto.fandine.basis.model;

public class Resource {
}
