/*
 * A generic task that returns a value of type E and may throw any Throwable.
 */
package app.util4;

public interface ResultCallable<E> {
    E run() throws Throwable;
}
