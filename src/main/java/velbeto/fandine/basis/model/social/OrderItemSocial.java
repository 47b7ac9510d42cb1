/*
 * Holds one ordered menu item from social data (its menu item id, name, rating, order item id, one
 * comment and photos) and implements MealInterface so code written against that interface can use
 * it. Only getMealId, getTitle and getImageUrl map onto stored data. The remaining interface
 * methods return null, zero or false whatever the item holds, so callers must handle those
 * results.
 */
package velbeto.fandine.basis.model.social;

import velbeto.fandine.basis.model.MealInterface;
import velbeto.fandine.basis.model.common.Photo;
import velbeto.fandine.basis.model.menu.Allergy;
import velbeto.fandine.basis.model.menu.Component;
import velbeto.fandine.basis.model.menu.MoneySchema;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

;

public class OrderItemSocial implements MealInterface {

    private static final long serialVersionUID = -2368996527135831247L;

    @SerializedName("menu_item_id")
    private String menuItemId;
    @SerializedName("menu_item_name")
    private String menuItemName;
    /**
     * This float rating is not what getMealRating reports; that method returns 0 regardless.
     */
    @SerializedName("menu_item_rating")
    private float menuItemRating;
    @SerializedName("order_item_id")
    private String orderItemId;
    /**
     * The JSON key is plural, but Gson maps it onto one Comment object.
     */
    @SerializedName("comments")
    private Comment comment;
    private ArrayList<Photo> photos;

    public String getMenuItemName() {
        return menuItemName;
    }

    public void setMenuItemName(String menuItemName) {
        this.menuItemName = menuItemName;
    }

    public float getMenuItemRating() {
        return menuItemRating;
    }

    public void setMenuItemRating(float menuItemRating) {
        this.menuItemRating = menuItemRating;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public String getMenuItemId() {
        return menuItemId;
    }

    public void setMenuItemId(String menuItemId) {
        this.menuItemId = menuItemId;
    }

    @Override
    public String getMealId() {
        return menuItemId;
    }

    @Override
    public String getTitle() {
        return menuItemName;
    }

    /**
     * No description is stored, so this returns null and callers must check for it.
     */
    @Override
    public String getMealDescription() {
        return null;
    }

    /**
     * Returns the first photo's path, or an empty string when photos is null or empty; for photos
     * [a, b] it yields a's path, which may itself be null.
     */
    @Override
    public String getImageUrl() {
        String url = "";
        ArrayList<Photo> photos = getPhotos();
        if (photos != null && photos.size() > 0) {
            url = photos.get(0).getPath();
        }
        return url;
    }

    public String getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    /**
     * No price is stored, so this returns 0 and getPrice returns null for every item.
     */
    @Override
    public double getMealPrice() {
        return 0;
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
        return null;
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
    public String getCatalogueName() {
        return null;
    }

    @Override
    public ArrayList<Component> getComponents() {
        return null;
    }

    /**
     * Returns false, consistent with getComponents returning null.
     */
    @Override
    public boolean hasComponents() {
        return false;
    }
}
