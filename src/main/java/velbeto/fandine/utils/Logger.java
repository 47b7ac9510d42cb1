/*
 * Both methods take a tag and a message and produce no output.
 */
package velbeto.fandine.utils;

public class Logger {
    public static void debug(String TAG, String message) {
    }

    public static void error(String TAG, String message) {
    }
}
