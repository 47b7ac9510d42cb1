package velbeto.fandine.basis.model.common;

/**
 * Empty model class with no fields or behaviour.
 */
public class WorkingHours {
}
