/*
 * Bus event for a password reset, carrying the phone number and the code passed to the
 * constructor, plus an optional VolleyError when the request failed.
 */
package velbeto.fandine.event;

import com.android.volley.VolleyError;

public class ResetPasswordEvent extends BaseEvent {

    String phoneNumber;

    String password;

    VolleyError error;

    public ResetPasswordEvent(String phoneNumber, String code) {
        this.phoneNumber = phoneNumber;
        this.password = code;
    }

    public String getCode() {
        return this.password;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public VolleyError getError() {
        return this.error;
    }

    /**
     * Returns this so the error can be attached in a chain before post().
     */
    public ResetPasswordEvent setError(VolleyError error) {
        this.error = error;
        return this;
    }
}
