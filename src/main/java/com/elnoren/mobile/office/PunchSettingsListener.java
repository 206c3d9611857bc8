/*
 * Callback for changes to the two automatic-punch flags, with a second variant that also carries a
 * message for the finish setting.
 */
package com.elnoren.mobile.office;

public interface PunchSettingsListener {
    void onAutoPunchSettingChanged(boolean autoPunching, boolean autoPunchingFinish);

    void onPunchSettingChangedWithMessage(boolean autoPunching, boolean autoPunchingFinish, String messageForFinish);
}
