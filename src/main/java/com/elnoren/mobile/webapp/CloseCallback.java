/*
 * Invoked when ActivityFinisher.closeAll closes its activity.
 */
package com.elnoren.mobile.webapp;

public interface CloseCallback {
    void onClose();
}
