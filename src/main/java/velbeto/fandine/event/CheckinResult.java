/*
 * Bus event that reports the outcome of a check-in at one restaurant through an integer error
 * code.
 */
package velbeto.fandine.event;

public class CheckinResult extends BaseEvent {

    /**
     * EC_SUCCESS is zero and EC_CHECKEDIN_ELSEWHERE is negative, so a receiver can compare
     * errorCode against these constants to tell success from a check-in elsewhere.
     */
    public static final int EC_SUCCESS = 0;
    public static final int EC_CHECKEDIN_ELSEWHERE = -1;

    String restaurantId;

    int errorCode;

    public CheckinResult(String restaurantId, int errorCode) {
        this.restaurantId = restaurantId;
        this.errorCode = errorCode;
    }

    public String getRestaurantId() {
        return this.restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
