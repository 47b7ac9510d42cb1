/*
 * Contract for binding a model of type T, then refreshing through update.
 */
package velbeto.fandine.model;

public interface IViewBinder<T> {
    public void bind(T model);
    public void update();
}
