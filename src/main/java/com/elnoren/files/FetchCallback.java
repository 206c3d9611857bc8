/*
 * Holds a mutable enabled flag and a label, both public fields that also have getters.
 */
package com.elnoren.files;

public class FetchCallback {

    public boolean enabled;
    public String label;

    public FetchCallback(boolean enabled, String label) {
        this.enabled = enabled;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
