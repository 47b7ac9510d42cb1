package velbeto.fandine.basis.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Signed-in user of the older app version, read by Gson from the oauth service and kept on disk
 * through Java serialization. Roles are keyed "D-" + restaurant id and hold ChatRole names.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 5207624914361823741L;

    private String id;
    private String dispName;
    private String email;
    private String avatarPath;
    private String invitationCode;
    private Map<String, String[]> roles;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDispName() {
        return dispName;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public Map<String, String[]> getRoles() {
        return roles;
    }
}
