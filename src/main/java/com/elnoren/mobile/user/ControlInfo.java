/*
 * Serializable carrier for two int settings, initializedRole and selected, read and written
 * through plain accessors; both are 0 until their setters run.
 */
package com.elnoren.mobile.user;

import java.io.Serializable;

public class ControlInfo implements Serializable{
    private int initializedRole;
    private int selected;

    public int getInitializedRole() {
        return initializedRole;
    }

    public int getSelected() {
        return selected;
    }

    public void setInitializedRole(int initializedRole) {
        this.initializedRole = initializedRole;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
