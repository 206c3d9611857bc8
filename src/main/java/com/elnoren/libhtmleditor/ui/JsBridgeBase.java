/*
 * Holds the name under which a bridge is exposed to page JavaScript, plus an empty release hook.
 */
package com.elnoren.libhtmleditor.ui;

public class JsBridgeBase {

    public String interfaceName;

    public JsBridgeBase(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void release() {

    }

}
