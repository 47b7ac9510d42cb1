package velbeto.fandine.basis.model.social;

import velbeto.fandine.basis.model.common.Photo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's comment on a dish; users are given as userId and userName, hence CommentUser.
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = -2716609937124381552L;

    private CommentUser user;
    private ArrayList<CommentUser> alreadyReadBy;
    private ArrayList<Photo> commentAttachments;

    public CommentUser getUser() {
        return user;
    }

    public ArrayList<CommentUser> getAlreadyReadBy() {
        return alreadyReadBy;
    }

    public ArrayList<Photo> getCommentAttachments() {
        return commentAttachments;
    }
}
