package velbeto.fandine.api.model;

/**
 * Answer whose content nobody reads.
 */
public class ResponseApi {
}
