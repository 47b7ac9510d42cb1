/*
 * Deprecated combo meal built on BaseItem, which adapts its own fields to MealInterface. The title
 * and description come from BaseItem's first name and first description, the meal id from comboID,
 * and getPrice from the first sale-type price. getMealPrice returns a random value drawn once in
 * the constructor, not a stored price. Several getters return null, zero or an empty list, so
 * callers must allow for those. getType always answers combo.
 */
package velbeto.fandine.basis.model.menu;

import velbeto.fandine.basis.model.MealInterface;
import velbeto.fandine.basis.model.common.BaseItem;
import velbeto.fandine.basis.model.common.Photo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

@Deprecated
public class Combo extends BaseItem implements MealInterface, Serializable {
    private static final long serialVersionUID = 5611912656300310433L;
    private String comboID;
    private ArrayList<ComboItem> comboItems;
    private ArrayList<SaleTypePrice> saleTypePrice;
    private int comboItemsCount;

    @SerializedName("recommended")
    private boolean recommended;

    @Expose
    private double randomPrice;

    public Combo() {
        // nextFloat yields a value in [0, 1), so the price falls in [0, 100); for example, 0.42
        // becomes 42.0. Each new instance draws its own value.
        randomPrice = new Random().nextFloat() * 100;
    }

    public String getComboID() {
        return comboID;
    }

    public void setComboID(String comboID) {
        this.comboID = comboID;
    }

    public ArrayList<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(ArrayList<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public ArrayList<SaleTypePrice> getSaleTypePrice() {
        return saleTypePrice;
    }

    public void setSaleTypePrice(ArrayList<SaleTypePrice> saleTypePrice) {
        this.saleTypePrice = saleTypePrice;
    }

    public int getComboItemsCount() {
        return comboItemsCount;
    }

    public void setComboItemsCount(int comboItemsCount) {
        this.comboItemsCount = comboItemsCount;
    }

    @Override
    public boolean isRecommended() {
        return recommended;
    }

    /**
     * No catalogue name or components are kept, and hasComponents agrees by returning false.
     */
    @Override public String getCatalogueName() {
        return null;
    }

    @Override public ArrayList<Component> getComponents() {
        return null;
    }

    @Override public boolean hasComponents() {
        return false;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    @Override
    public String getMealId() {
        return comboID;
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

    @Override
    public double getMealPrice() {
        return randomPrice;
    }

    @Override
    public int getMealRating() {
        return 0;
    }

    @Override
    public ArrayList<Allergy> getMealAllergies() {
        // Returns a fresh empty list on every call, so anything added to it is not kept.
        return new ArrayList<>();
    }

    @Override
    public ArrayList<Photo> getAttachments() {
        return null;
    }

    @Override
    public String getType() {
        return "combo";
    }

    @Override
    public MoneySchema getPrice() {
        // Returns null when there are no sale-type prices; otherwise only the first one counts.
        return saleTypePrice != null && saleTypePrice.size() > 0 ? saleTypePrice.get(0).getPrice() : null;
    }
}
