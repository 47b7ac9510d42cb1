/*
 * Read-only view of a name, phone number and avatar path; nothing in the class assigns them, so
 * unset values read as null.
 */
package velbeto.fandine.model;

import java.io.Serializable;

/**
 * The consumer who placed an order.
 */
public class Customer implements Serializable {
    private String user_name;
    private String mobile;
    private String avatar_path;

    public String getUser_name() {
        return user_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar_path() {
        return avatar_path;
    }
}
