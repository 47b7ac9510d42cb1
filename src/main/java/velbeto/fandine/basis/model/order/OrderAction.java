/*
 * Declares a public class with no fields, methods or explicit constructor.
 */
package velbeto.fandine.basis.model.order;

public class OrderAction {}
