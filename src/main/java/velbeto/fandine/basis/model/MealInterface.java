/*
 * Common read-only view of a menu entry, implemented by Combo, Dish and RestaurantMenuItem, so a
 * Catalogue can hold any of them in one list. It extends Serializable, so every implementation and
 * the non-transient objects it holds must be serializable too.
 */
package velbeto.fandine.basis.model;

import velbeto.fandine.basis.model.common.Photo;
import velbeto.fandine.basis.model.menu.Allergy;
import velbeto.fandine.basis.model.menu.Component;
import velbeto.fandine.basis.model.menu.MoneySchema;

import java.io.Serializable;
import java.util.ArrayList;

public interface MealInterface extends Serializable {

    String getMealId();

    String getTitle();

    String getMealDescription();

    String getImageUrl();

    double getMealPrice();

    int getMealRating();

    ArrayList<Allergy> getMealAllergies();

    ArrayList<Photo> getAttachments();

    String getType();

    MoneySchema getPrice();

    boolean isRecommended();

    ArrayList<Component> getComponents();

    /**
     * Lets callers test for components without handling the null that some implementations return
     * from getComponents.
     */
    boolean hasComponents();

    String getCatalogueName();
}
