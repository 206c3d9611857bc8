/*
 * Builds a JsBridgeBase bridge for a given activity.
 */
package app.url;

import android.app.Activity;

import com.elnoren.libhtmleditor.ui.JsBridgeBase;

public interface JsInterfaceCreator {
    JsBridgeBase createEditor(Activity activity);
}
