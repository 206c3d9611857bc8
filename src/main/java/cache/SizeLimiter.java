/*
 * Contract for anything that accepts a size limit given as a long.
 */
package cache;

public interface SizeLimiter {
    void setSizeLimit(final long sizeLimit);
}
