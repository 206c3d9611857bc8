/*
 * Slides the reader's two bars off screen and back in 200 ms: hiding moves the top bar up and the
 * bottom bar down by their own heights and makes each GONE when its slide ends, and showing makes
 * them visible and slides them back to zero. toggleBars hides while either bar is still visible.
 */
package app.reader.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;

/** Slides the reader's top bar up and its bottom bar down out of sight, and back. */
public class ToolbarAnimator {

    private static final long DURATION = 200;

    private final View topBar;
    private final View bottomBar;

    public ToolbarAnimator(Activity activity, View topBar, View bottomBar) {
        this.topBar = topBar;
        this.bottomBar = bottomBar;
    }

    public void showBars() {
        show(topBar);
        show(bottomBar);
    }

    public void hideBars() {
        hide(topBar, -1);
        hide(bottomBar, 1);
    }

    public void toggleBars() {
        if (topBar.getVisibility() == View.VISIBLE || bottomBar.getVisibility() == View.VISIBLE) {
            hideBars();
        } else {
            showBars();
        }
    }

    private static void show(View bar) {
        // Cancelling can end a running hide, whose end listener sets GONE, so VISIBLE must be set
        // after the cancel.
        bar.animate().cancel();
        bar.setVisibility(View.VISIBLE);
        // The animator keeps its listener between runs, so it is cleared here or the hide listener
        // would make the bar GONE after this show.
        bar.animate().translationY(0).setDuration(DURATION).setListener(null).start();
    }

    private static void hide(final View bar, int direction) {
        if (bar.getVisibility() != View.VISIBLE) {
            return;
        }
        bar.animate().cancel();
        bar.animate().translationY(direction * bar.getHeight()).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bar.setVisibility(View.GONE);
                    }
                }).start();
    }
}
