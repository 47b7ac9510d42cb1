/*
 * Checks and filters restaurant photos, and turns a restaurant's "medium" photos into a list of
 * their paths.
 */
package velbeto.fandine.basis.utils;

import velbeto.fandine.basis.model.common.Photo;
import velbeto.fandine.basis.model.restaurant.Restaurant;

import java.util.ArrayList;

public class PhotoUtils {

    public static boolean isRestaurantPhotosEmpty(Restaurant restaurant) {
        return restaurant.getPhotos() == null || restaurant.getPhotos().size() == 0;
    }

    /**
     * A null list gives null; sizeToFind must be non-null since equals is called on it, while
     * photos with a null size just don't match.
     */
    public static ArrayList<Photo> getPhotosOfExactSize(String sizeToFind, ArrayList<Photo> photos) {
        if (photos == null) {
            return null;
        }
        ArrayList<Photo> filteredPhotos = new ArrayList<>();
        for (Photo photo : photos) {
            if (sizeToFind.equals(photo.getSize())) {
                filteredPhotos.add(photo);
            }
        }
        return filteredPhotos;
    }

    /**
     * Returns null when the restaurant has no photos, but an empty list when photos exist and none
     * has size "medium".
     */
    public static ArrayList<String> getPhotoUrls(Restaurant restaurant) {
        ArrayList<String> urls = new ArrayList<>();

        if (isRestaurantPhotosEmpty(restaurant)) {
            return null;
        }

        for (Photo photo : getPhotosOfExactSize("medium", restaurant.getPhotos())) {
            urls.add(photo.getPath());
        }

        return urls;
    }


}
