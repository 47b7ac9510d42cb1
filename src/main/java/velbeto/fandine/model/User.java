/*
 * Serializable employee record. Id, display name, avatar path and invitation code are read-only,
 * while the current restaurant id has a setter, so it can change without replacing the object.
 */
package velbeto.fandine.model;

import java.io.Serializable;

/**
 * Signed-in employee (login current_user) and an order's server.
 */
public class User implements Serializable {
    private String id;
    private String dispName;
    private String avatarPath;
    private String invitationCode;
    private String current_restaurant_id;

    public String getId() {
        return id;
    }

    public String getDispName() {
        return dispName;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public String getCurrent_restaurant_id() {
        return current_restaurant_id;
    }

    public void setCurrent_restaurant_id(String current_restaurant_id) {
        this.current_restaurant_id = current_restaurant_id;
    }
}
