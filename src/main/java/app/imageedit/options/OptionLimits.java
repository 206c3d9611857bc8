/*
 * Holds two public integer constants, 30 and 12, named as caps on item count and label length.
 */
package app.imageedit.options;

public class OptionLimits {

    public static final int MAX_ITEMS = 30;
    public static final int MAX_LABEL_LENGTH = 12;

}
