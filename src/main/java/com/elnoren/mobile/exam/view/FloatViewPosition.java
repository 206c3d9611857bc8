/*
 * Holds the floating preview's last window origin in process-wide volatile statics. A value of -1
 * marks it as unset, and reset restores that.
 */
package com.elnoren.mobile.exam.view;

public class FloatViewPosition {

    public static volatile int x = -1;

    public static volatile int y = -1;

    public static void reset() {
        x = -1;
        y = -1;
    }


    public static int getX() {
        return x;
    }


    public static int getY() {
        return y;
    }

    public static void setX(int x) {
        FloatViewPosition.x = x;
    }

    public static void setY(int y) {
        FloatViewPosition.y = y;
    }

    /**
     * Any negative coordinate counts as unset, so the origin 0,0 is still a valid saved position.
     */
    public static boolean isValid() {
        return x >= 0 && y >= 0;
    }
}
