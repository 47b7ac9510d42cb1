/*
 * Login network-result event that declares a type parameter User and adds no members.
 */
package velbeto.fandine.event;

public class LoginResult<User> extends NetworkResultEvent {
}
