/*
 * Integer codes for single-page and double-page modes.
 */
package bookmodel;

public class PageMode2 {
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;
}
