package velbeto.fandine.services.photos;

/**
 * Photo upload of the older app version; only its log tag is used, by WebService.uploadFile.
 */
public class UploadPhotoService {
    public static final String TAG = UploadPhotoService.class.getSimpleName();
}
