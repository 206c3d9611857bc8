/*
 * Link movement method that passes a click to the TextView's parent when a touch release hits no
 * link. One shared instance is created on the first getInstance call.
 */
package app.text;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

public class ClickableLinkMovement extends LinkMovementMethod {
    public static ClickableLinkMovement INSTANCE;

    public static ClickableLinkMovement getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ClickableLinkMovement();
        }
        return INSTANCE;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // The parent click fires only when the superclass did not handle the event and the event
        // is ACTION_UP. The parent must be a ViewGroup, and the returned value stays false.
        boolean result = super.onTouchEvent(widget, buffer, event);
        // 如果没有url 把CLICK事件分发到父view上
        if (!result && event.getAction() == MotionEvent.ACTION_UP) {
            ViewParent container = widget.getParent();
            if (container instanceof ViewGroup) {
                ((ViewGroup) container).performClick();
            }
        }

        return result;
    }
}
