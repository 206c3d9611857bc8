/*
 * Lets the user drag the player around its FrameLayout parent by rewriting its left and top
 * margins on each move, keeping them between zero and the given maxima. The press records where
 * the finger sits relative to the view's corner, and each move reuses that offset. The release
 * reports whether the gesture moved far enough to count as a drag.
 */
package player.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;

public class PlayerDragListener implements View.OnTouchListener {
    public int downRawX, downRawY;
    public int touchOffsetX, touchOffsetY;
    public int maxTopMargin;

    public ABSBaseVideoPlayer player;
    public int maxLeftMargin;

    public PlayerDragListener(ABSBaseVideoPlayer player, int maxLeftMargin, int maxTopMargin) {
        this.maxLeftMargin = maxLeftMargin;
        this.maxTopMargin = maxTopMargin;
        this.player = player;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int curRawX = (int) event.getRawX();
        int curRawY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downRawX = curRawX;
                downRawY = curRawY;
                // The cast requires the player to sit in a FrameLayout; other layout params throw
                // ClassCastException. The offset keeps the grab point fixed under the finger: raw
                // x 300 on a view at left margin 100 gives an offset of 200.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) (player.getLayoutParams());
                touchOffsetX = curRawX - layoutParams.leftMargin;
                touchOffsetY = curRawY - layoutParams.topMargin;
                break;

            case MotionEvent.ACTION_MOVE:
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) (player.getLayoutParams());
                // Continuing the example, raw x 350 minus the offset of 200 puts the left margin
                // at 150.
                params.leftMargin = curRawX - touchOffsetX;
                params.topMargin = curRawY - touchOffsetY;

                if (params.leftMargin >= maxLeftMargin) {
                    params.leftMargin = maxLeftMargin;
                }
                if (params.topMargin >= maxTopMargin) {
                    params.topMargin = maxTopMargin;
                }
                // The zero floor is applied after the maximum, so a negative maximum still ends at
                // 0.
                if (params.leftMargin <= 0) {
                    params.leftMargin = 0;
                }
                if (params.topMargin <= 0) {
                    params.topMargin = 0;
                }
                player.setLayoutParams(params);
                break;
            case MotionEvent.ACTION_UP://consume the release after a drag so it is not handled as a click
                return Math.abs(
                        downRawY - curRawY
                ) >= 5 ||
                        Math.abs(
                                downRawX - curRawX
                        ) >= 5;
            default:
                break;
        }
        return false;
    }
}
