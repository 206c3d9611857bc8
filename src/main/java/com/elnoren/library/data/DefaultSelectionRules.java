/*
 * Holds the mutable single/multiple flag and maximum count read through SelectionRules. It starts
 * as single with a limit of one, and both setters return this for chaining.
 */
package com.elnoren.library.data;

public class DefaultSelectionRules implements SelectionRules {

    private boolean single = true;
    private int maxCount = 1;

    @Override
    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public boolean isSingle() {
        return single;
    }

    @Override
    public DefaultSelectionRules setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    @Override
    public DefaultSelectionRules setSingle(boolean single) {
        this.single = single;
        return this;
    }
}
