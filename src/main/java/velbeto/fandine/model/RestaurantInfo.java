/*
 * Describes a restaurant and loads one by id from the datastore's restaurant table. Only the id,
 * name and shared-server flag are filled from storage; avatar, manager message and roles stay
 * unset unless callers use the setters.
 */
package velbeto.fandine.model;

import velbeto.fandine.datastore.DatastoreHelper;

import android.database.Cursor;

public class RestaurantInfo {
	String restaurantId;
	String name;
	String avatarUri;
	String managerMessage;
	String[] roles;
    boolean sharedServerMode;

	public String getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(String restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatarUri() {
		return avatarUri;
	}

	public void setAvatarUri(String avatarUri) {
		this.avatarUri = avatarUri;
	}

	public String getManagerMessage() {
		return managerMessage;
	}

	public void setManagerMessage(String managerMessage) {
		this.managerMessage = managerMessage;
	}

	public String[] getRoles() {
		return roles;
	}

	public void setRoles(String[] roles) {
		this.roles = roles;
	}

	public boolean isSharedServerMode() {
		return sharedServerMode;
	}

	public void setSharedServerMode(boolean sharedServerMode) {
		this.sharedServerMode = sharedServerMode;
	}

    /**
     * Returns null when the query gives no cursor or no matching row. Only the first row is used,
     * and the cursor is closed whenever one was returned.
     */
    public static RestaurantInfo getById(String id) {
        RestaurantInfo restaurantInfo = null;
        Cursor cursor = DatastoreHelper.getInstance().query("restaurant", null, "id=?", new String[]{id});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                restaurantInfo = RestaurantInfo.fromCursor(cursor);
            }
            cursor.close();
        }

        return restaurantInfo;
    }

    public static RestaurantInfo fromCursor(Cursor cursor) {
        RestaurantInfo info = new RestaurantInfo();
        // Id and name are read by column positions 1 and 2, so the restaurant table must keep them
        // there; sharedServerMode, by contrast, is looked up by name and is true only for 1.
        info.setRestaurantId(cursor.getString(1));
        info.setName(cursor.getString(2));
        info.setSharedServerMode(cursor.getInt(cursor.getColumnIndex("sharedServerMode")) == 1);
        return info;
    }
}
