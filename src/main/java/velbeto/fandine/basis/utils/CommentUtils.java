/*
 * Static, null-tolerant checks on social comments: whether a user id is among a comment's readers,
 * whether an order item's comment was written by a given user, and whether a comment has no
 * attachments.
 */
package velbeto.fandine.basis.utils;

import velbeto.fandine.basis.model.User;
import velbeto.fandine.basis.model.social.Comment;
import velbeto.fandine.basis.model.social.OrderItemSocial;

public class CommentUtils {

    /**
     * Matches only by id equality, so a null userId or reader list gives false rather than
     * throwing, and a reader with a null id never matches.
     */
    public static boolean isCommentRead(Comment comment, String userId) {
        if (userId != null && comment.getAlreadyReadBy() != null) {
            for (User user : comment.getAlreadyReadBy()) {
                if (userId.equals(user.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isUserCommented(OrderItemSocial orderItem, String userId) {
        return orderItem.getComment() != null
                && orderItem.getComment().getUser() != null
                && userId != null && userId.equals(orderItem.getComment().getUser().getId());
    }

    public static boolean isCommentAttachmentsEmpty(Comment comment) {
        return comment.getCommentAttachments() == null || comment.getCommentAttachments().size() == 0;
    }

}
