package anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Draws the eye to a count whose text has just changed (attention, fans, likes on the "mine"
 * pages): the view swells a little and settles back.
 */
public class ViewAnimator2 {
    private static final long DURATION = 300L;

    public static void playChangeAnimation(View view) {
        if (view == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.2f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.2f, 1f));
        set.setDuration(DURATION);
        set.start();
    }
}
