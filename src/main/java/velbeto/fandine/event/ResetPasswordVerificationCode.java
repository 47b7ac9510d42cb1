/*
 * Bus event for the verification-code step of a password reset. It carries the phone number, the
 * code and the user id given at construction, plus an optional VolleyError.
 */
package velbeto.fandine.event;

import com.android.volley.VolleyError;

public class ResetPasswordVerificationCode extends BaseEvent {

    String phoneNumber;

    String code;

    String userId;

    VolleyError error;

    public ResetPasswordVerificationCode(String phoneNumber, String code, String userId) {
        this.phoneNumber = phoneNumber;
        this.code = code;
        this.userId = userId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCode() {
        return this.code;
    }

    public String getUserId() {
        return this.userId;
    }

    public VolleyError getError() {
        return this.error;
    }

    /**
     * Returns this, so a caller can attach the error and post in one chained expression.
     */
    public ResetPasswordVerificationCode setError(VolleyError error) {
        this.error = error;
        return this;
    }
}
