/*
 * Callback contract with three outcome hooks: primary, secondary and dismiss.
 */
package com.elnoren.mobile.activity;

public interface BlockIntentListener {
    void onPrimary();

    void onSecondary();

    void onDismiss();
}
