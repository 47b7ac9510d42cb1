/*
 * Single-method contract for handling one received Push message.
 */
package velbeto.fandine.push;

import velbeto.fandine.model.Push;

public interface IPushStrategy {
    void execute(Push push);
}
