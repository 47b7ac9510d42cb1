/*
 * Base for menu items. It holds lists of short names, long names, descriptions and photos, plus a
 * none-selected flag. The single-value getters read only the first element of each list, so
 * callers see one name or description even when several are stored.
 */
package velbeto.fandine.basis.model.common;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseItem implements Serializable {
	
	private static final long serialVersionUID = 2786736487265605136L;
	
	private ArrayList<Name> shortNames;
	private ArrayList<Name> longNames;
	private ArrayList<Description> descriptions;
	private ArrayList<Photo> photos;

	private boolean noneSelectedItem;
	
	/**
	 * Returns null when the list is null or empty; otherwise it returns the first entry's name.
	 * getLongName below follows the same rule.
	 */
	public String getShortName() {
		return shortNames != null && shortNames.size() > 0 ? shortNames.get(0).getName() : null;
	}
	
	public String getLongName() {
		return longNames != null && longNames.size() > 0 ? longNames.get(0).getName() : null;
	}
	
	public ArrayList<Name> getShortNames() {
		return shortNames;
	}

	public void setShortNames(ArrayList<Name> shortNames) {
		this.shortNames = shortNames;
	}

	public ArrayList<Name> getLongNames() {
		return longNames;
	}

	
	public void setLongNames(ArrayList<Name> longNames) {
		this.longNames = longNames;
	}

	public ArrayList<Description> getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(ArrayList<Description> descriptions) {
		this.descriptions = descriptions;
	}

	public boolean isNoneSelectedItem() {
		return noneSelectedItem;
	}

	public void setNoneSelectedItem(boolean noneSelectedItem) {
		this.noneSelectedItem = noneSelectedItem;
	}

	/**
	 * Prefers the first short name and falls back to the first long name. It returns the literal
	 * No Name when both lists are null or empty. For example, an empty shortNames with longNames
	 * holding Soup gives Soup.
	 */
	public String getName() {
        return shortNames != null && shortNames.size() > 0 ? shortNames.get(0).getName() : longNames != null && longNames.size() > 0 ? longNames.get(0).getName() : "No Name";
	}
	
	/**
	 * Reads the first description through its getName accessor. It also falls back to No Name when
	 * no description exists.
	 */
	public String getDescription() {
		return descriptions != null && descriptions.size() > 0 ? descriptions.get(0).getName() : "No Name";
	}

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }
}
