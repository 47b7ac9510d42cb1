/*
 * Receives one contact's details as a list of strings.
 */
package velbeto.fandine.helpers;

import java.util.ArrayList;

public interface ContactInterface {

    void callback(ArrayList<String> contactDetails);
}
