/*
 * Plain data holder for a restaurant's identity, contact details, photos, names, service modes,
 * tax number, pickup places and liked flag. It only stores and returns what a caller or
 * deserializer sets, with no validation or derived values. Unlike Printer and SeatFee it is not
 * Serializable, so it cannot be passed where a Serializable is required.
 */
package velbeto.fandine.model;

import java.util.List;

public class Restaurant {

    private String _id;
    /**
     * Despite the plural name, this holds a single Address object.
     */
    private Address addresses;
    private String restaurant_name;
    private String officialPhone;
    /**
     * Each list field stays null until set, and each setter keeps the caller's list reference
     * rather than copying it.
     */
    private List<Photo> photos;
    private List<LongName> longNames;
    private List<String> mode;
    private String tax_number;
    /**
     * Defaults to false when never set.
     */
    private boolean liked;
    private List<PickUpPlace> pickup_places;

    public List<PickUpPlace> getPickup_places() {
        return pickup_places;
    }

    public void setPickup_places(List<PickUpPlace> pickup_places) {
        this.pickup_places = pickup_places;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public List<LongName> getLongNames() {
        return longNames;
    }

    public void setLongNames(List<LongName> longNames) {
        this.longNames = longNames;
    }

    public Address getAddresses() {
        return addresses;
    }

    public void setAddresses(Address addresses) {
        this.addresses = addresses;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public String getRestaurant_name() {
        return restaurant_name;
    }

    public void setRestaurant_name(String restaurant_name) {
        this.restaurant_name = restaurant_name;
    }

    public String getOfficialPhone() {
        return officialPhone;
    }

    public void setOfficialPhone(String officialPhone) {
        this.officialPhone = officialPhone;
    }

    public List<String> getMode() {
        return mode;
    }

    public void setMode(List<String> mode) {
        this.mode = mode;
    }

    public String getTax_number() {
        return tax_number;
    }

    public void setTax_number(String tax_number) {
        this.tax_number = tax_number;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
