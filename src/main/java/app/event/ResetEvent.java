/*
 * Event type with no fields and only a no-argument constructor.
 */
package app.event;

public class ResetEvent {

    public ResetEvent() {
    }
}
