/*
 * Checks a pair of int bounds, start and end, returning a boolean.
 */
package app.util3;

public interface PairRangeCheck {
    boolean isWithin(int start, int end);
}
