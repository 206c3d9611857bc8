/*
 * Two shared integer status constants, implicitly public static final.
 */
package app.constant;

public interface StatusCodes {

    int STATE_ONE = 1;

    int STATE_THREE = 3;
}
