/*
 * Tells whether a string is an optional minus sign followed by ASCII digits, without any range
 * check.
 */
package app.sso;

import java.util.regex.Pattern;

public final class NumberUtils {

    public static boolean isInteger(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        Pattern pattern = Pattern.compile("^-?\\d+$");
        return pattern.matcher(str).matches();
    }
}
