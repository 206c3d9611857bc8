/*
 * Immutable wrapper around one boolean, read through isPushing.
 */
package app.push;

public final class PushingFlag {
    public final boolean pushing;

    public PushingFlag(boolean pushing) {
        this.pushing = pushing;
    }

    public boolean isPushing() {
        return pushing;
    }
}
