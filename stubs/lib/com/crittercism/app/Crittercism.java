// Stand-in for the Crittercism crash-reporting SDK (com.crittercism.app.Crittercism), written for this project with
// only the members the app calls. Crash reporting is an outside service: this is a plain stand-in that sends nothing.
package com.crittercism.app;

public class Crittercism {

    private static String username;

    /**
     * Keeps the name that crash reports would be tagged with.
     */
    public static void setUsername(String username) {
        Crittercism.username = username;
    }
}
