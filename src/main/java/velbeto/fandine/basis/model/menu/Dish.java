/*
 * Deprecated dish model built on BaseItem that maps its fields to MealInterface. The id is read
 * from the JSON key _id, the title and description come from BaseItem, and the price comes from
 * the first sale-type price. When no sale-type price exists, getMealPrice falls back to a random
 * value drawn once per instance, while getPrice returns null. Image, catalogue name, components
 * and attachments are not supported and answer null or false; getType always gives dish.
 */
package velbeto.fandine.basis.model.menu;

import velbeto.fandine.basis.model.MealInterface;
import velbeto.fandine.basis.model.common.BaseItem;
import velbeto.fandine.basis.model.common.Photo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@Deprecated
public class Dish extends BaseItem implements Serializable, MealInterface {
    private static final long serialVersionUID = 6871073675527364449L;

    @SerializedName("_id")
    private String dishId;
    private ArrayList<Allergy> allergies;
    private List<DishAddon> dishAddons;
    private ArrayList<SaleTypePrice> saleTypePrice;

    @SerializedName("recommended")
    private boolean isRecommended;

    private boolean isEnabled;
    private float rating;
    private boolean hasPhotos;
    @Expose
    private double randomPrice;

    public Dish() {
        // Random value in [0, 100), used only as the fallback in getMealPrice.
        randomPrice = new Random().nextFloat() * 100;
    }

    public String getId() {
        return dishId;
    }

    public void setDishId(String id) {
        this.dishId = id;
    }

    public ArrayList<Allergy> getAllergies() {
        return allergies;
    }

    public void setAllergies(ArrayList<Allergy> allergies) {
        this.allergies = allergies;
    }

    public List<DishAddon> getDishAddons() {
        return dishAddons;
    }

    public void setDishAddons(List<DishAddon> dishAddons) {
        this.dishAddons = dishAddons;
    }

    public ArrayList<SaleTypePrice> getSaleTypePrice() {
        return saleTypePrice;
    }

    public void setSaleTypePrice(ArrayList<SaleTypePrice> saleTypePrice) {
        this.saleTypePrice = saleTypePrice;
    }

    @Override
    public boolean isRecommended() {
        return isRecommended;
    }

    public void setRecommended(boolean isRecommended) {
        this.isRecommended = isRecommended;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }


    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public boolean isHasPhotos() {
        return hasPhotos;
    }

    public void setHasPhotos(boolean hasPhotos) {
        this.hasPhotos = hasPhotos;
    }

    @Override
    public String getMealId() {
        return dishId;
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
        return null;
    }

    @Override public String getCatalogueName() {
        return null;
    }

    @Override public ArrayList<Component> getComponents() {
        return null;
    }

    @Override public boolean hasComponents() {
        return false;
    }

    @Override
    public double getMealPrice() {
        // Takes the amount of the first sale-type price; a first price of 12.5 gives 12.5. A null
        // or empty list gives the random fallback instead.
        return saleTypePrice != null && saleTypePrice.size() > 0 ? saleTypePrice.get(0).getPrice().getAmount() : randomPrice;
    }

    @Override
    public int getMealRating() {
        // The cast truncates toward zero, so a rating of 4.7 reports 4.
        return (int) rating;
    }

    @Override
    public ArrayList<Allergy> getMealAllergies() {
        // Returns the stored list itself, which may be null, unlike Combo, which returns an empty
        // list.
        return allergies;
    }

    @Override
    public ArrayList<Photo> getAttachments() {
        return null;
    }

    @Override
    public String getType() {
        return "dish";
    }

    @Override
    public MoneySchema getPrice() {
        return saleTypePrice != null && saleTypePrice.size() > 0 ? saleTypePrice.get(0).getPrice() : null;
    }
}
