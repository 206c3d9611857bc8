/*
 * Immutable holder for one pushing state, readable through the field or isPushing.
 */
package app.push4;

public final class PushingFlag {

    public final boolean pushing;

    public PushingFlag(boolean pushing) {
        this.pushing = pushing;
    }

    public boolean isPushing() {
        return pushing;
    }
}
