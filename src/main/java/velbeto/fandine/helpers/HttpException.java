/*
 * Checked exception holding a Retrofit response or a message; each constructor sets at most one
 * field.
 */
package velbeto.fandine.helpers;

import retrofit2.Response;

public class HttpException extends Exception {
    private Response<?> response;
    private String errorMessage;

    public HttpException() {
    }

    public HttpException(Response<?> response) {
        super();
        this.response = response;
    }

    public HttpException(String message) {
        // The message is not passed to super, so getMessage() stays null.
        this.errorMessage = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Response<?> getResponse() {
        return this.response;
    }
}
