/*
 * Plain mutable bean pairing a user id with a display name; the no-argument constructor leaves
 * both null until the setters run.
 */
package velbeto.fandine.basis.model.order;

/**
 * A user who joined an order.
 */
public class Customer {

    private String userId;
    private String userName;

    public Customer() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
