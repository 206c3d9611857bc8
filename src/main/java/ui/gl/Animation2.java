package ui.gl;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * An animation of a GL shape. Each drawn frame calls {@link #update}, which turns the time since
 * the first frame into a fraction of the duration and applies it to the shape; the owner hears of
 * the start and of the end.
 */
public abstract class Animation2 {
    public interface AnimationListener {
        void onAnimationStart(Animation2 animation);

        void onAnimationEnd(Animation2 animation);
    }

    public long duration = 300;
    public long startTime;
    public boolean fillEnabled = true;
    public boolean initialized;
    public Interpolator interpolator = new AccelerateDecelerateInterpolator();
    public AnimationListener owner;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** Whether the shape keeps the end state after the run. */
    public void setFillEnabled(boolean fillEnabled) {
        this.fillEnabled = fillEnabled;
    }

    public void setOwner(AnimationListener owner) {
        this.owner = owner;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Takes the shape's start values; runs once per animation object. */
    public void initialize(GLShape shape) {
        initialized = true;
    }

    public abstract void applyTransformation(float px, GLShape shape);

    /** Stops the run; the next update starts it again from the beginning. */
    public void cancel() {
        startTime = 0;
    }

    /** Advances to the given time; false once the animation has ended. */
    public boolean update(long now, GLShape shape) {
        if (startTime == 0) {
            startTime = now;
            if (owner != null) {
                owner.onAnimationStart(this);
            }
        }
        float px = duration <= 0 ? 1f : Math.min(1f, Math.max(0f, (now - startTime) / (float) duration));
        applyTransformation(interpolator.getInterpolation(px), shape);
        if (px >= 1f) {
            if (owner != null) {
                owner.onAnimationEnd(this);
            }
            return false;
        }
        return true;
    }
}
