/*
 * Holds four integer status codes as compile-time constants for use elsewhere in the app.
 */
package app.codes;

public class CodeConstants {

    public static final int STATUS_TWO = 2;

    public static final int STATUS_THIRTY_FOUR = 34;

    public static final int STATUS_SEVENTEEN = 17;

    public static final int STATUS_THIRTY_SEVEN = 37;

}
