package velbeto.fandine.model;

/**
 * Body of the logout call: the tokens the server is to revoke.
 */
public class LogoutTicketDTO {
    private String access_token;
    private String refresh_token;

    public LogoutTicketDTO(String access_token, String refresh_token) {
        this.access_token = access_token;
        this.refresh_token = refresh_token;
    }
}
