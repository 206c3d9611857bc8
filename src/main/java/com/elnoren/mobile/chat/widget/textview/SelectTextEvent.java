/*
 * An event carrying one type string, set only in the constructor and read through getType.
 */
package com.elnoren.mobile.chat.widget.textview;

import java.io.Serializable;

public class SelectTextEvent implements Serializable {
    private String type;

    public SelectTextEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
