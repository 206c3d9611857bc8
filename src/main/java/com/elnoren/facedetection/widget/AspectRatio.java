/*
 * Holds a width:height ratio reduced by its greatest common divisor, so ratios compare by value
 * and camera sizes can be matched against it.
 */
package com.elnoren.facedetection.widget;

/** A width to height ratio kept in lowest terms, so 16:9 and 1280:720 are equal. */
public class AspectRatio {
    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        // 1280:720 has gcd 80 and becomes 16:9; 0:0 has gcd 0 and is kept as given, since dividing
        // by it would throw.
        int gcd = gcd(Math.abs(x), Math.abs(y));
        if (gcd == 0) {
            return new AspectRatio(x, y);
        }
        return new AspectRatio(x / gcd, y / gcd);
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public float toFloat() {
        return (float) x / y;
    }

    /** Whether a size (as the camera gives it, either way round) has this ratio. */
    public boolean matches(int width, int height) {
        // Both sides are put long side first, so 720x1280, 1280x720 and 9:16 all equal 16:9.
        AspectRatio other = of(Math.max(width, height), Math.min(width, height));
        return other.equals(of(Math.max(x, y), Math.min(x, y)));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AspectRatio)) {
            return false;
        }
        AspectRatio other = (AspectRatio) o;
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        // Uses the same reduced fields as equals, so equal ratios hash alike.
        return x * 31 + y;
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }
}
