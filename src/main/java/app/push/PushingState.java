/*
 * Immutable wrapper around one boolean that isPushing returns, fixed at construction.
 */
package app.push;

public final class PushingState {
    public final boolean pushing;

    public PushingState(boolean pushing) {
        this.pushing = pushing;
    }

    public boolean isPushing() {
        return pushing;
    }
}
