/*
 * String helpers for joining non-empty parts with a separator, testing for null or empty, and
 * making random strings of digits and lowercase letters.
 */
package velbeto.fandine.basis.utils;

import java.util.Random;

public class StringUtils {

    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";

    /**
     * Null and empty parts are skipped, so concatenate(", ", "a", null, "b") gives "a, b", and
     * all-empty input gives "".
     */
    public static String concatenate(String symbol, String ...strings) {
        StringBuilder sb = new StringBuilder();

        for (String mString : strings) {
            if (!isNullOrEmpty(mString)) {
                sb.append(mString);
                sb.append(symbol);
            }

        }

        // Drops the trailing symbol, whatever its length.
        if (sb.length() != 0) {
            sb.setLength(sb.length() - String.valueOf(symbol).length());
        }
        return sb.toString();
    }

    public static boolean isNullOrEmpty(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * The length is drawn from 0 to maxLength - 1, so maxLength 1 always yields ""; non-positive
     * input returns "" without creating a Random.
     */
    public static String getRandomString(int maxLength) {
        if (maxLength <= 0) {
            return "";
        }
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        int length = random.nextInt(maxLength);
        for (int i = 0; i < length; i++) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return sb.toString();
    }
}
