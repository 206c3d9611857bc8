/*
 * Event holding one boolean flag, given at construction and read through isIn.
 */
package app.event;

public class InStateEvent {

    public boolean isIn;

    public InStateEvent(boolean isIn) {
        this.isIn = isIn;
    }

    public boolean isIn() {
        return isIn;
    }

}
