/*
 * Contract for anything that can report its size as a long.
 */
package cache;

public interface SizeProvider {
    long getSize();
}
