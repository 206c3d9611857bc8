/*
 * Empty event type with no fields or behaviour beyond a no-argument constructor.
 */
package app.event;

public class BaseEvent {
    public BaseEvent() {
    }
}
