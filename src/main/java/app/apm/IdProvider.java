/*
 * Single-method callback through which the host supplies an id string on demand.
 */
package app.apm;

public interface IdProvider {
    String provideId();
}
