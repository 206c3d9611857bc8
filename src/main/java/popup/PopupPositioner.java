/*
 * canShow guards every show. show measures the content's natural height and compares it with the
 * free space under the anchor. It flips the popup above the anchor only when the popup does not
 * fit below but fits above; otherwise it uses a plain drop-down. position is an alias for show.
 */
package popup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Shows a popup next to its anchor: below it when the popup fits under the anchor, otherwise above
 * it. Nothing is shown while the anchor is not attached to a live window (a finishing screen).
 */
public class PopupPositioner {

    public static boolean canShow(View anchor) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return false;
        }
        Context context = anchor.getContext();
        // Unwraps ContextWrapper layers to reach an Activity. When there is no Activity
        // underneath, the popup still counts as showable.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    public static void show(PopupWindow popup, View anchor) {
        show(popup, anchor, popup.getContentView());
    }

    /** The content view gives the height the popup needs. */
    public static void show(PopupWindow popup, View anchor, View content) {
        // A popup already showing is left where it is.
        if (!canShow(anchor) || popup.isShowing()) {
            return;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenHeight = anchor.getRootView().getHeight();
        int popupHeight = 0;
        if (content != null) {
            // UNSPECIFIED specs give the content's natural height. A null content leaves the
            // height at 0, which always takes the drop-down branch.
            content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            popupHeight = content.getMeasuredHeight();
        }
        // For example, root height 2000 with the anchor top at 1500 and height 100 gives below =
        // 400. A 500 px popup does not fit below, and 1500 ≥ 500, so it is shown at y = 1000.
        int below = screenHeight - location[1] - anchor.getHeight();
        if (popupHeight > below && location[1] >= popupHeight) {
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - popupHeight);
        } else {
            // Also reached when the popup fits neither below nor above.
            popup.showAsDropDown(anchor);
        }
    }

    public static void position(PopupWindow popup, View anchor) {
        show(popup, anchor);
    }

    public static void position(PopupWindow popup, View anchor, View content) {
        show(popup, anchor, content);
    }

    public static void showAsDropDown(PopupWindow popup, View anchor, int xOffset, int yOffset) {
        if (canShow(anchor) && !popup.isShowing()) {
            popup.showAsDropDown(anchor, xOffset, yOffset);
        }
    }
}
