/*
 * Mutable pair of public int fields with no accessors; both start at zero.
 */
package app.book3;

public class IntPair {
	public int first;
	public int second;
}
