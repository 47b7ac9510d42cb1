/*
 * A named group of meals, serialized with Gson under the keys catalogueName and catalogueId. The
 * meal list is created lazily, so getMeals and both add methods work when no list exists yet; the
 * remove methods simply do nothing in that case. Two catalogues are equal when their names match,
 * so a catalogue can be looked up by name in lists or hashed collections.
 */
package velbeto.fandine.basis.model.menu;

import velbeto.fandine.basis.model.MealInterface;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Catalogue implements Serializable {

    private static final long serialVersionUID = 6010647321453166293L;

    @SerializedName("catalogueName")
    private String name;

    @SerializedName("catalogueId")
    private String id;

    private ArrayList<MealInterface> meals;

    public Catalogue(String catalogueName) {
        this.name = catalogueName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<MealInterface> getMeals() {
        if (meals == null) {
            meals = new ArrayList<>();
        }
        return meals;
    }

    public void addOrUpdateMeal(MealInterface meal) {
        if (meals == null) {
            meals = new ArrayList<>();
        }
        // Matching uses the meals' own equals. For RestaurantMenuItem this means a meal with the
        // same id replaces the stored one at its position. addMeal, by contrast, appends
        // duplicates.
        int index = meals.indexOf(meal);
        if (index < 0) {
            meals.add(meal);
        } else {
            meals.set(index, meal);
        }
    }

    public void addMeal(MealInterface meal) {
        if (meals == null) {
            meals = new ArrayList<>();
        }
        meals.add(meal);
    }

    public void setMeals(ArrayList<MealInterface> meals) {
        this.meals = meals;
    }

    public void removeMeal(MealInterface meal) {
        if (meals != null) {
            meals.remove(meal);
        }
    }

    public void removeAll() {
        if (meals != null) {
            meals.clear();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Catalogue)) return false;
        Catalogue catalogue = (Catalogue) o;
        // A null name throws NullPointerException here and in hashCode.
        return name.equals(catalogue.name);
    }

    @Override public int hashCode() {
        return name.hashCode();
    }
}
