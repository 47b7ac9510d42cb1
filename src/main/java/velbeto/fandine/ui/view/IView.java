package velbeto.fandine.ui.view;

/**
 Interface for MVP view.
 */
public interface IView {
}
