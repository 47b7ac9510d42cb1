/*
 * Models a restaurant as Gson and Java serialization see it: an id, barcode, address, catalogues,
 * menu, menu items, regular hours, tax data, tables and a set of amenity and payment flags. Apart
 * from the constructors and getMeals, each method reads or writes exactly one field. getMeals
 * exposes the menu items as a fresh list of MealInterface, and sharedServerMode has a getter but
 * no setter. Fields without @SerializedName take their JSON key from the field name itself, so
 * renaming such a field changes which JSON key fills it.
 */
package velbeto.fandine.basis.model.restaurant;

import velbeto.fandine.basis.model.MealInterface;
import velbeto.fandine.basis.model.common.Address;
import velbeto.fandine.basis.model.common.BaseItem;
import velbeto.fandine.basis.model.menu.Catalogue;
import velbeto.fandine.basis.model.menu.Menu;
import velbeto.fandine.basis.model.menu.MoneySchema;
import velbeto.fandine.basis.model.menu.RestaurantMenuItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

;

/**
 * Java serialization writes every non-transient field, including inherited state and the values in
 * taxationRule and serviceCharge, so a non-serializable object in any of them makes writing a
 * Restaurant throw NotSerializableException.
 */
public class Restaurant extends BaseItem implements Serializable {

    /**
     * Changing this number makes previously serialized Restaurant streams fail to read back with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -2489294430751799587L;

    /**
     * Gson fills this from the JSON key "_id"; the constructor and accessors call it restaurantId.
     */
    @SerializedName("_id")
    private String restaurantId;
    private String restaurantBarCode;
    private Address addresses;
    private ArrayList<Catalogue> catalogues;

    private boolean freeWifi;
    /**
     * Because the field keeps the "is" prefix, Gson reads it from the key "isChain", while the
     * setter drops the prefix; the same holds for isGoodForGroup and isGoodForLunch.
     */
    private boolean isChain;
    private boolean hasTV;
    private boolean takeReservation;
    private boolean delivery;
    private boolean takeout;
    private boolean outdoorSeating;
    private boolean isGoodForGroup;
    private boolean isGoodForLunch;
    private boolean acceptCreditCard;
    private boolean waiterService;
    private boolean dogAllowed;
    private boolean alcohol;

    private boolean allowChat;
    /**
     * Here the JSON key keeps the "is" prefix that the field name drops.
     */
    @SerializedName("isOnlinePayment")
    private boolean onlinePayment;

    /**
     * Filled from the snake_case key "is_stripe_payment" and read back through isStripeEnabled.
     */
    @SerializedName("is_stripe_payment")
    private boolean stripeEnabled;

    private float rating;

    /**
     * Package-private, unlike most fields, so code in this package can read or replace the array
     * directly; its JSON key is "tables" and it is null until set or parsed.
     */
    Table[] tables;

    /**
     * With no setter, only deserialization or code in this package can change it; it stays false
     * by default.
     */
    boolean sharedServerMode;

    /**
     * Returns the stored array itself, so writing to its slots changes this restaurant's tables.
     */
    public Table[] getTables() {
        return tables;
    }

    public void setTables(Table[] tables) {
        this.tables = tables;
    }

    private float discountPercentage;
    private MoneySchema averagePricePerPerson;
    private Menu menu;

    /**
     * Typed as Object, so Gson fills it with a generic structure such as a map for a JSON object,
     * and callers must inspect or cast it; serviceCharge works the same way.
     */
    private Object taxationRule;
    private Object serviceCharge;
    private ArrayList<Tax> tax;

    private ArrayList<RestaurantMenuItem> menuItems;

    /**
     * Leaves every reference field null, every flag false and every number zero.
     */
    public Restaurant(){}

    /**
     * Sets only the id; every other field keeps its default value.
     */
    public Restaurant(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    /**
     * Each entry pairs a weekday string with its hours; null when the JSON omits the key.
     */
    private ArrayList<RegularHour> regularHours;

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getRestaurantBarCode() {
        return restaurantBarCode;
    }

    public void setRestaurantBarCode(String restaurantBarCode) {
        this.restaurantBarCode = restaurantBarCode;
    }

    public Address getAddresses() {
        return addresses;
    }

    public void setAddresses(Address addresses) {
        this.addresses = addresses;
    }

    /**
     * Returns the stored list itself, not a copy, so edits through it change this restaurant.
     */
    public ArrayList<Catalogue> getCatalogues() {
        return catalogues;
    }

    public void setCatalogues(ArrayList<Catalogue> catalogues) {
        this.catalogues = catalogues;
    }

    public Object getTaxationRule() {
        return taxationRule;
    }

    public void setTaxationRule(Object taxationRule) {
        this.taxationRule = taxationRule;
    }

    public Object getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(Object serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public ArrayList<Tax> getTax() {
        return tax;
    }

    public void setTax(ArrayList<Tax> tax) {
        this.tax = tax;
    }

    public boolean isChain() {
        return isChain;
    }

    public void setChain(boolean isChain) {
        this.isChain = isChain;
    }

    public boolean isTakeReservation() {
        return takeReservation;
    }

    public void setTakeReservation(boolean takeReservation) {
        this.takeReservation = takeReservation;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public boolean isTakeout() {
        return takeout;
    }

    public void setTakeout(boolean takeout) {
        this.takeout = takeout;
    }

    public boolean isOutdoorSeating() {
        return outdoorSeating;
    }

    public void setOutdoorSeating(boolean outdoorSeating) {
        this.outdoorSeating = outdoorSeating;
    }

    public boolean isGoodForGroup() {
        return isGoodForGroup;
    }

    public void setGoodForGroup(boolean isGoodForGroup) {
        this.isGoodForGroup = isGoodForGroup;
    }

    public boolean isGoodForLunch() {
        return isGoodForLunch;
    }

    public void setGoodForLunch(boolean isGoodForLunch) {
        this.isGoodForLunch = isGoodForLunch;
    }

    public boolean isAcceptCreditCard() {
        return acceptCreditCard;
    }

    public void setAcceptCreditCard(boolean acceptCreditCard) {
        this.acceptCreditCard = acceptCreditCard;
    }

    public boolean isWaiterService() {
        return waiterService;
    }

    public void setWaiterService(boolean waiterService) {
        this.waiterService = waiterService;
    }

    public boolean isDogAllowed() {
        return dogAllowed;
    }

    public void setDogAllowed(boolean dogAllowed) {
        this.dogAllowed = dogAllowed;
    }

    public boolean isHasTV() {
        return hasTV;
    }

    public void setHasTV(boolean hasTV) {
        this.hasTV = hasTV;
    }

    public boolean isFreeWifi() {
        return freeWifi;
    }

    public void setFreeWifi(boolean freeWifi) {
        this.freeWifi = freeWifi;
    }

    public boolean isAlcohol() {
        return alcohol;
    }

    public void setAlcohol(boolean alcohol) {
        this.alcohol = alcohol;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public float getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(float discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public MoneySchema getAveragePricePerPerson() {
        return averagePricePerPerson;
    }

    public void setAveragePricePerPerson(MoneySchema averagePricePerPerson) {
        this.averagePricePerPerson = averagePricePerPerson;
    }

    public ArrayList<RestaurantMenuItem> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(ArrayList<RestaurantMenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    /**
     * Copies menuItems into a new list typed as MealInterface, which compiles because each
     * RestaurantMenuItem is a MealInterface. A null field gives an empty list, so this method
     * never returns null; three menu items give a three-element list. Adding to or removing from
     * the result leaves menuItems untouched, though both lists share the same item objects.
     */
    public ArrayList<MealInterface> getMeals(){
        return menuItems == null ? new ArrayList<>() : new ArrayList<>(menuItems);
    }

    public boolean isOnlinePayment() {
        return onlinePayment;
    }

    public void setOnlinePayment(boolean onlinePayment) {
        this.onlinePayment = onlinePayment;
    }

    public boolean isStripeEnabled() {
        return stripeEnabled;
    }

    public void setStripeEnabled(boolean stripeEnabled) {
        this.stripeEnabled = stripeEnabled;
    }

    public ArrayList<RegularHour> getRegularHours() {
        return regularHours;
    }

    public void setRegularHours(ArrayList<RegularHour> regularHours) {
        this.regularHours = regularHours;
    }

    public boolean isAllowChat() {
        return allowChat;
    }

    public void setAllowChat(boolean allowChat) {
        this.allowChat = allowChat;
    }

    /**
     * Reports the flag that only deserialization or code in this package can set.
     */
    public boolean isSharedServerMode() {
        return sharedServerMode;
    }

}
