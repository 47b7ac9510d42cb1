/*
 * Extends User so that getId and getDispName return this class's own userId and userName fields
 * instead of anything User stores.
 */
package velbeto.fandine.basis.model.social;

import velbeto.fandine.basis.model.User;

;

public class CommentUser extends User {

    private static final long serialVersionUID = -4903643963941028675L;

    protected String userId;

    protected String userName;

    @Override
    public String getId() {
        return userId;
    }

    @Override
    public String getDispName() {
        return userName;
    }
}
