/*
 * Single-method callback that receives an int position when invoked.
 */
package velbeto.fandine.helpers;

public interface TabChangedListener {
    void onChanged(int position);
}
