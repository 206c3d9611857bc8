/*
 * Immutable pair of automatic-punch flags: whether automatic punching is on and whether its finish
 * variant is on. Both are fixed at construction and read back through the getters.
 */
package com.elnoren.mobile.office;

public class AutoPunchSettings {
    public final boolean autoPunching;
    public final boolean autoPunchingFinish;

    public AutoPunchSettings(boolean autoPunching, boolean autoPunchingFinish) {
        this.autoPunching = autoPunching;
        this.autoPunchingFinish = autoPunchingFinish;
    }

    public boolean getAutoPunching() {
        return autoPunching;
    }

    public boolean getAutoPunchingFinish() {
        return autoPunchingFinish;
    }
}
