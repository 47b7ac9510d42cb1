package velbeto.fandine.basis.model.social;

/**
 * Gson target for one entry of UserOrders; none of its fields is read by the app.
 */
public class OrderSocial {
}
