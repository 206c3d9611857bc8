/*
 * Slides a top panel up and a bottom panel down off screen to hide them, and back into place to
 * show them, using translationY animators that are built on first use and then reused. show and
 * hide cancel the opposite animators first, and each start listener also cancels its opposite if
 * still running, so a show and a hide never run together on one view. hide animates only views
 * that are VISIBLE and show only views that are not. Slide distances are measured from the current
 * layout when each animator is first built, so the views should be laid out before the first call.
 */
package app.gallery3;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

public class PanelAnimator {

  public View topView;
  public View bottomView;

  public ObjectAnimator topShowAnimator;
  public ObjectAnimator topHideAnimator;
  public ObjectAnimator bottomShowAnimator;
  public ObjectAnimator bottomHideAnimator;

  public PanelAnimator(View topView, View bottomView) {
    this.topView = topView;
    this.bottomView = bottomView;
  }

  /**
   * Makes the view VISIBLE at the start so the slide-in can be seen, since a hidden panel is GONE.
   */
  public final Animator.AnimatorListener topShowListener = new EmptyAnimatorListener() {
    @Override
    public void onAnimationStart(Animator anim) {
      topView.setVisibility(View.VISIBLE);
      if (topHideAnimator != null && topHideAnimator.isRunning()) {
        topHideAnimator.cancel();
      }
    }

    @Override
    public void onAnimationEnd(Animator anim) {
      // Snaps translation to 0 at the end so the panel rests exactly in its layout position.
      topView.setTranslationY(0);
      topView.setVisibility(View.VISIBLE);
    }
  };

  public final Animator.AnimatorListener topHideListener = new EmptyAnimatorListener() {
    @Override
    public void onAnimationStart(Animator anim) {
      if (topShowAnimator != null && topShowAnimator.isRunning()) {
        topShowAnimator.cancel();
      }
    }

    @Override
    public void onAnimationEnd(Animator anim) {
      // Sets GONE first and then clears the offset, so the panel disappears without jumping back
      // on screen.
      topView.setVisibility(View.GONE);
      topView.setTranslationY(0);
    }
  };

  public final Animator.AnimatorListener bottomShowListener = new EmptyAnimatorListener() {
    @Override
    public void onAnimationStart(Animator anim) {
      bottomView.setVisibility(View.VISIBLE);
      if (bottomHideAnimator != null && bottomHideAnimator.isRunning()) {
        bottomHideAnimator.cancel();
      }
    }

    @Override
    public void onAnimationEnd(Animator anim) {
      bottomView.setTranslationY(0);
      bottomView.setVisibility(View.VISIBLE);
    }
  };

  public final Animator.AnimatorListener bottomHideListener = new EmptyAnimatorListener() {
    @Override
    public void onAnimationStart(Animator anim) {
      if (bottomShowAnimator != null && bottomShowAnimator.isRunning()) {
        bottomShowAnimator.cancel();
      }
    }

    @Override
    public void onAnimationEnd(Animator anim) {
      bottomView.setVisibility(View.GONE);
      bottomView.setTranslationY(0);
    }
  };

  /**
   * Cancelling the show animators first matters: on Android, a cancelled running animator still
   * calls onAnimationEnd, which leaves that view VISIBLE so the checks below slide it back out.
   */
  public void hide() {
    if (topShowAnimator != null) {
      topShowAnimator.cancel();
    }
    if (bottomShowAnimator != null) {
      bottomShowAnimator.cancel();
    }

    if (topView.getVisibility() == View.VISIBLE) {
      if (topHideAnimator == null) {
        // The view's bottom edge is the distance needed to move it fully above its parent. With
        // top 0 and height 150, it moves from 0 to -150 in 100 ms.
        int height = topView.getBottom();
        topHideAnimator = ObjectAnimator.ofFloat(topView, "translationY", 0, -height);
        topHideAnimator.setDuration(100);
        topHideAnimator.addListener(topHideListener);
      }
      // Skips restarting an animator that is already running, so repeated hide calls do not jump
      // the view back to the start.
      if (!topHideAnimator.isRunning()) {
        topHideAnimator.start();
      }
    }

    if (bottomView.getVisibility() == View.VISIBLE) {
      if (bottomHideAnimator == null) {
        ViewGroup parent = (ViewGroup) bottomView.getParent();
        // The gap from the view's top to the parent's bottom. With a parent height of 1920 and a
        // top of 1720, the view slides 200 pixels down in 200 ms.
        int height = parent.getHeight() - bottomView.getTop();
        bottomHideAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", 0, height);
        bottomHideAnimator.setDuration(200);
        bottomHideAnimator.addListener(bottomHideListener);
      }
      if (!bottomHideAnimator.isRunning()) {
        bottomHideAnimator.start();
      }
    }
  }

  /**
   * Cancelling a running hide delivers its end callback, which makes the view GONE, so the
   * visibility checks below then animate it back in.
   */
  public void show() {
    if (topHideAnimator != null) {
      topHideAnimator.cancel();
    }
    if (bottomHideAnimator != null) {
      bottomHideAnimator.cancel();
    }

    if (topView.getVisibility() != View.VISIBLE) {
      if (topShowAnimator == null) {
        // Height plus top equals the bottom edge, the same distance hide uses, so the panel enters
        // from just above the parent.
        int height = topView.getHeight() + topView.getTop();
        topShowAnimator = ObjectAnimator.ofFloat(topView, "translationY", -height, 0);
        topShowAnimator.setDuration(100);
        topShowAnimator.addListener(topShowListener);
      }
      if (!topShowAnimator.isRunning()) {
        topShowAnimator.start();
      }
    }

    if (bottomView.getVisibility() != View.VISIBLE) {
      if (bottomShowAnimator == null) {
        ViewGroup parent = (ViewGroup) bottomView.getParent();
        int height = parent.getHeight() - bottomView.getTop();
        bottomShowAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", height, 0);
        bottomShowAnimator.setDuration(200);
        bottomShowAnimator.addListener(bottomShowListener);
      }
      if (!bottomShowAnimator.isRunning()) {
        bottomShowAnimator.start();
      }
    }
  }

  /**
   * Hides both panels if either one is visible; for example, when only the bottom panel shows,
   * toggle hides it instead of showing the top.
   */
  public void toggle() {
    if (topView.getVisibility() == View.VISIBLE || bottomView.getVisibility() == View.VISIBLE) {
      hide();
    } else {
      show();
    }
  }

  /**
   * A no-op listener, so each panel listener overrides only start and end; cancel and repeat do
   * nothing.
   */
  public static class EmptyAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
  }
}
