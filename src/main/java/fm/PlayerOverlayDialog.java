package fm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A box shown over the video player while a gesture changes something (seek, brightness, volume):
 * laid over the player's area, without dimming, and letting touches through to the player so the
 * gesture goes on.
 */
abstract class PlayerOverlayDialog extends Dialog {

    PlayerOverlayDialog(Context context, int layoutRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /** Covers the player: its size and its place on the screen (getLocationOnScreen). */
    public void updateLocation(int width, int height, int[] location) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = location[0];
        params.y = location[1];
        params.width = width;
        params.height = height;
        window.setAttributes(params);
    }
}
