package velbeto.fandine.basis.helpers;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one Serializable model per key in a private file of the app.
 */
public class SerializationHelper {

    private static final String TAG = SerializationHelper.class.getSimpleName();

    private static SerializationHelper instance;

    public static SerializationHelper getInstance() {
        if (instance == null) {
            instance = new SerializationHelper();
        }
        return instance;
    }

    public void serializeModel(Context context, String key, Object model) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
            out.writeObject(model);
        } catch (IOException e) {
            Log.e(TAG, "could not write " + key, e);
        }
    }

    /**
     * Returns null when nothing was stored under the key or it cannot be read back.
     */
    public Object getSerializedModel(Context context, String key) {
        Object model = null;
        try (FileInputStream file = context.openFileInput(key); ObjectInputStream in = new ObjectInputStream(file)) {
            model = in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.w(TAG, "could not read " + key + ": " + e);
        }
        return model;
    }
}
