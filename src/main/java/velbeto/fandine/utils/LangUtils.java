/*
 * Turns an array of pairs into a HashMap, with elem[0] as key and elem[1] as value.
 */
package velbeto.fandine.utils;

import java.util.HashMap;
import java.util.Map;

public class LangUtils {
    public static Map<String, String> fromArray(String[][] array) {
        Map<String, String> map = new HashMap<>(array.length);
        for (String[] elem : array) {
            // A later duplicate key overwrites an earlier one, extra elements are ignored, and a
            // pair shorter than two throws.
            map.put(elem[0], elem[1]);
        }
        return map;
    }
}
