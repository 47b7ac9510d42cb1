/*
 * Exposes a choice, a component and an integer type for one entry.
 */
package velbeto.fandine.basis.model.menu;

public interface BaseComponentItem {
  Choice getChoice();
  Component getComponent();

  int getType();
}
