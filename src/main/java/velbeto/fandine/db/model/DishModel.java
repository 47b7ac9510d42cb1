/*
 * Holds one dish for local storage with LitePal, whose DataSupport base supplies the save and
 * query methods. Gson can also fill it from JSON, where the id arrives under "_id". After
 * longNames and catalogue_full are set, handleName copies the Chinese and English names out of
 * their locale-tagged lists into the flat name_* and catalogue_* fields. AddMealFragment queries
 * and searches on restaurantId, name_cn, name_en and menu_name_cn_shortcut.
 */
package velbeto.fandine.db.model;

import velbeto.fandine.model.LongName;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.litepal.crud.DataSupport;

public class DishModel extends DataSupport {
    @SerializedName("_id")
    private String dish_id;
    private double BasePrice;
    private List<LongName> longNames;

    private String restaurantId;

    private String name_cn;
    private String name_en;
    /**
     * AddMealFragment reads only the first character, and only if it is in 'a'..'z', to place the
     * dish in a side-bar section; anything else goes under '#'.
     */
    private String menu_name_cn_shortcut;// for indexBar
    private String catalogue_en;
    private String catalogue_cn;
    /**
     * Whenever longNames is non-null, handleName reads this object's catalogue_names list without
     * a null check, so both must be set before that call.
     */
    private Catalogue catalogue_full;

    public String getDish_id() {
        return dish_id;
    }

    public void setDish_id(String dish_id) {
        this.dish_id = dish_id;
    }

    public double getBasePrice() {
        return BasePrice;
    }

    public void setBasePrice(double basePrice) {
        BasePrice = basePrice;
    }

    public List<LongName> getLongNames() {
        return longNames;
    }

    public void setLongNames(List<LongName> longNames) {
        this.longNames = longNames;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getName_cn() {
        return name_cn;
    }

    public void setName_cn(String name_cn) {
        this.name_cn = name_cn;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getMenu_name_cn_shortcut() {
        return menu_name_cn_shortcut;
    }

    public void setMenu_name_cn_shortcut(String menu_name_cn_shortcut) {
        this.menu_name_cn_shortcut = menu_name_cn_shortcut;
    }

    public String getCatalogue_cn() {
        return catalogue_cn;
    }

    public void setCatalogue_cn(String catalogue_cn) {
        this.catalogue_cn = catalogue_cn;
    }

    public String getCatalogue_en() {
        return catalogue_en;
    }

    public void setCatalogue_en(String catalogue_en) {
        this.catalogue_en = catalogue_en;
    }

    public Catalogue getCatalogue_full() {
        return catalogue_full;
    }

    public void setCatalogue_full(Catalogue catalogue_full) {
        this.catalogue_full = catalogue_full;
    }

    /**
     * A null longNames returns at once and leaves all four derived fields unchanged. Locales are
     * matched with contains, and "zh" is tested first, so "zh_CN" sets name_cn, "en_US" sets
     * name_en, and null locales are skipped. When several entries match the same language, the
     * last one wins.
     */
    public void handleName() {
        if (longNames == null)
            return;
        for (LongName longName : longNames) {
            if (longName.getLocale() != null && longName.getLocale().contains("zh")) {
                name_cn = longName.getName();
            } else if (longName.getLocale() != null && longName.getLocale().contains("en")) {
                name_en = longName.getName();
            }
        }

        for (LongName longName : catalogue_full.getCatalogue_names()) {
            if (longName.getLocale() != null && longName.getLocale().contains("zh")) {
                catalogue_cn = longName.getName();
            } else if (longName.getLocale() != null && longName.getLocale().contains("en")) {
                catalogue_en = longName.getName();
            }
        }
    }


    /**
     * handleName reads only catalogue_names from this nested catalogue record.
     */
    class Catalogue {
        private String catalogueId;
        private String catalogueName;
        private List<LongName> catalogue_names;

        public String getCatalogueId() {
            return catalogueId;
        }

        public void setCatalogueId(String catalogueId) {
            this.catalogueId = catalogueId;
        }

        public String getCatalogueName() {
            return catalogueName;
        }

        public void setCatalogueName(String catalogueName) {
            this.catalogueName = catalogueName;
        }

        public List<LongName> getCatalogue_names() {
            return catalogue_names;
        }

        public void setCatalogue_names(List<LongName> catalogue_names) {
            this.catalogue_names = catalogue_names;
        }
    }
}
