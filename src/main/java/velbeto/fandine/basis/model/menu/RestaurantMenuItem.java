/*
 * A menu item read from JSON. It extends BaseItem with a restaurant id, catalogue name, category,
 * base price and optional components, and exposes them through MealInterface. Identity is the _id
 * field alone: equals and hashCode compare only ids, which lets Catalogue.addOrUpdateMeal replace
 * an existing item. Images come from PhotoUtils, which filters the photo list down to the medium
 * size. Price schema, type, allergies and recommendation are not carried and answer null or false.
 */
package velbeto.fandine.basis.model.menu;

import velbeto.fandine.basis.model.MealInterface;
import velbeto.fandine.basis.model.common.BaseItem;
import velbeto.fandine.basis.model.common.Photo;
import velbeto.fandine.basis.utils.PhotoUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RestaurantMenuItem  extends BaseItem implements MealInterface {

    private static final long serialVersionUID = 6161322112935165127L;

    public static final String CATEGORY_MENU_ITEM = "MENU_ITEM";

    @SerializedName("_id")
    private String id;

    private String restaurantId;

    private String catalogue;

    private String category;

    /**
     * The JSON key is the capitalized BasePrice, unlike the other fields.
     */
    @SerializedName("BasePrice")
    private float basePrice;

    private ArrayList<Component> components;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    @Override public String getCatalogueName() {
        return catalogue;
    }

    public void setCatalogue(String catalogue) {
        this.catalogue = catalogue;
    }

    public float getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(float basePrice) {
        this.basePrice = basePrice;
    }

    @Override
    public String getMealId() {
        return getId();
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getMealDescription() {
        return getDescription();
    }

    @Override
    public String getImageUrl() {
        ArrayList<Photo> photos = PhotoUtils.getPhotosOfExactSize("medium", getPhotos());
        // Returns an empty string, not null, when no medium photo is found; otherwise the path of
        // the first match.
        return photos == null ? "" : photos.size() > 0 ? photos.get(0).getPath() : "";
    }

    @Override
    public double getMealPrice() {
        // Widens the float base price to a double; no currency is attached, since getPrice returns
        // null.
        return basePrice;
    }

    @Override
    public int getMealRating() {
        return 0;
    }

    @Override
    public ArrayList<Allergy> getMealAllergies() {
        return null;
    }

    @Override
    public ArrayList<Photo> getAttachments() {
        return PhotoUtils.getPhotosOfExactSize("medium", getPhotos());
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public MoneySchema getPrice() {
        return null;
    }

    @Override
    public boolean isRecommended() {
        return false;
    }

    @Override
    public ArrayList<Component> getComponents() {
        return components;
    }

    @Override public boolean hasComponents() {
        // True only for a non-null, non-empty component list.
        return getComponents() != null && getComponents().size() > 0;
    }

    public void setComponents(ArrayList<Component> components) {
        this.components = components;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCatalogue() {
        return catalogue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RestaurantMenuItem)) {
            return false;
        }

        RestaurantMenuItem that = (RestaurantMenuItem) o;

        // Two items with null ids are equal, and so are two items with the same id even if every
        // other field differs.
        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
