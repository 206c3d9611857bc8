/*
 * Fourteen constants naming popup menu buttons; they carry no data or behavior.
 */
package com.elnoren.mobile.chat;

public enum PopupItemButton {
    BUTTON_SAVE_TO_CLOUD,
    BUTTON_FORWARD,
    BUTTON_COPY,
    BUTTON_DELETE,
    BUTTON_WITHDRAW,
    BUTTON_TODO,
    BUTTON_TO_TEXT,
    BUTTON_MULTI_SELECT,
    BUTTON_EDIT,
    BUTTON_REPLY,
    BUTTON_MUTE,
    BUTTON_REPLY_PERSON,
    BUTTON_SELECT_ALL,
    BUTTON_REPORT
}
