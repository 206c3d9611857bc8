/*
 * Two JsInterfaceCreator implementations that keep an object name and use it to build a new bridge
 * for the given activity on each createEditor call. forViewJs returns an HtmlJsCreator, which
 * builds NoteEditorJsBridge, and forHtmlJs returns a ViewJsCreator, which builds CommonJsBridge.
 */
package app.url;

import android.app.Activity;

import com.elnoren.libhtmleditor.ui.CommonJsBridge;
import com.elnoren.libhtmleditor.ui.JsBridgeBase;
import com.elnoren.libhtmleditor.ui.NoteEditorJsBridge;

public class JsInterfaceCreators {
    public static JsInterfaceCreator forViewJs(String objectName) {
        return new HtmlJsCreator(objectName);
    }

    public static JsInterfaceCreator forHtmlJs(String objectName) {
        return new ViewJsCreator(objectName);
    }

    public static class HtmlJsCreator implements JsInterfaceCreator {
        /**
         * Public and mutable, so a change made before createEditor applies to the next bridge
         * built.
         */
        public String objectName;

        public HtmlJsCreator(String objectName) {
            this.objectName = objectName;
        }

        @Override
        public JsBridgeBase createEditor(Activity activity) {
            return new NoteEditorJsBridge(activity, objectName);
        }
    }

    public static class ViewJsCreator implements JsInterfaceCreator {
        public String objectName;

        public ViewJsCreator(String objectName) {
            this.objectName = objectName;
        }

        @Override
        public JsBridgeBase createEditor(Activity activity) {
            return new CommonJsBridge(activity, objectName);
        }
    }
}
