/*
 * Declares an empty class with no fields, methods or constructors of its own.
 */
package velbeto.fandine.basis.model.restaurant;

public class ServiceCharge {
}
