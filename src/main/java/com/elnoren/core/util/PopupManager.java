/*
 * Holds one shared instance, created when the class loads, with a set of dialogs and a set of
 * popup windows. Of its adding methods, only addPopup() stores its argument. add, addDialog,
 * register, registerPopup, track, show and addWindow forward to trackDialog() or
 * trackPopupWindow(), whose bodies are empty.
 */
package com.elnoren.core.util;

import android.app.Dialog;
import android.widget.PopupWindow;

import java.util.HashSet;
import java.util.Set;

/**
 * 弹出框管理，持有对话框和弹出窗口的集合。
 * 
 */
public class PopupManager {

    public static final int WINDOW_TYPE = 7003;

    public void trackDialog(Dialog dialog) {
        // do nothing
    }

    public void trackPopupWindow(PopupWindow popupWindow) {
        // do nothing
    }

    public static PopupManager instance;
    static {
        // Eager creation in the static block means getInstance() needs no locking.
        instance = new PopupManager();
    }

    public static PopupManager getInstance() {
        return instance;
    }

    public final Set<Dialog> dialogs;
    public final Set<PopupWindow> popupWindows;

    public PopupManager() {
        dialogs = new HashSet<Dialog>();
        popupWindows = new HashSet<PopupWindow>();
    }

    public Set<Dialog> getDialogs() {
        // Returns the backing set itself, so changes made by callers change the manager's
        // contents.
        return dialogs;
    }

    public void addPopup(PopupWindow popupWindow) {
        popupWindows.add(popupWindow);
    }

    public Set<PopupWindow> getPopupWindows() {
        // Like getDialogs(), hands out the backing set rather than a copy.
        return popupWindows;
    }


    // trackDialog / trackPopupWindow under the names other callers use.

    public void add(Dialog dialog) {
        trackDialog(dialog);
    }

    public void addDialog(Dialog dialog) {
        trackDialog(dialog);
    }

    public void add(PopupWindow popupWindow) {
        trackPopupWindow(popupWindow);
    }

    public void addPopupWindow(PopupWindow popupWindow) {
        trackPopupWindow(popupWindow);
    }

    public void register(PopupWindow popupWindow) {
        trackPopupWindow(popupWindow);
    }

    public void registerPopup(PopupWindow popupWindow) {
        trackPopupWindow(popupWindow);
    }

    public void track(PopupWindow popupWindow) {
        trackPopupWindow(popupWindow);
    }

    public void show(PopupWindow popupWindow) {
        trackPopupWindow(popupWindow);
    }

    public void addWindow(PopupWindow popupWindow) {
        trackPopupWindow(popupWindow);
    }
}
