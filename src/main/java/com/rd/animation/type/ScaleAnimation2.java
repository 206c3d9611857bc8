/*
 * Animates a rectangle from one center to another in two halves. configure builds an AnimatorSet
 * of two sequential integer animators, each taking half of animationDuration; the first moves one
 * edge and the second moves the other. Every frame passes through forwardUpdate to applyValue,
 * which writes the value into the shared valueHolder and notifies the listener. progress seeks the
 * set by hand. Set duration before configure, because the child durations are fixed when the set
 * is built.
 */
package com.rd.animation.type;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;

import java.util.List;

import controller.AnimationHost;
import values.AnimValueHolder;

public class ScaleAnimation2 extends BaseAnimation<AnimatorSet> {

    /**
     * Both children share this holder, so each update carries the edge just moved and the edge the
     * other child left in place.
     */
    public AnimValueHolder valueHolder = new AnimValueHolder();

    /**
     * left and right are center minus radius and center plus radius; center and start keep the
     * left and right arguments of the last configure call.
     */
    public int left;
    public int start;
    public int right;
    public int center;
    public int radius;
    public boolean reverse;

    public ScaleAnimation2(@NonNull AnimationHost.UpdateListener listener) {
        super(listener);
    }

    @Override
    @NonNull
    public AnimatorSet createAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }

    @NonNull
    public ScaleAnimation2.Bounds calculateBounds(boolean reverse) {
        int startLeft;
        int startRight;
        int endLeft;
        int endRight;

        // Example with center 100, start 200 and radius 10: forward gives 90 to 190, then 110 to
        // 210; reverse gives 110 to 210, then 90 to 190.
        if (reverse) {
            startLeft = center + radius;
            endLeft = center - radius;

            startRight = start + radius;
            endRight = start - radius;

        } else {
            startLeft = center - radius;
            endLeft = center + radius;

            startRight = start - radius;
            endRight = start + radius;
        }
        return new ScaleAnimation2.Bounds(startLeft, startRight, endLeft, endRight);
    }

    public ValueAnimator createValueAnimator(int from, int to, long duration, boolean reverse, AnimValueHolder holder) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // This reverse is the child's own flag, false for the first animator and true for
                // the second, not the field of the same name.
                forwardUpdate(ScaleAnimation2.this, holder, animation, reverse);
            }
        });

        return valueAnimator;
    }

    @Override
    public ScaleAnimation2 duration(long duration) {
        super.duration(duration);
        return this;
    }

    /**
     * Compares against center and start, which hold the raw arguments, not the radius-offset left
     * and right fields.
     */
    public boolean hasChanged(int left, int right, int radius, boolean reverse) {
        if (this.center != left) {
            return true;
        }
        if (this.start != right) {
            return true;
        }
        if (this.radius != radius) {
            return true;
        }
        if (this.reverse != reverse) {
            return true;
        }

        return false;
    }

    public static void forwardUpdate(ScaleAnimation2 receiver, AnimValueHolder value, ValueAnimator animation, boolean reverse) {
        receiver.applyValue(value, animation, reverse);
    }

    public final void applyValue(@NonNull AnimValueHolder value, @NonNull ValueAnimator animation, boolean reverse) {
        int position = (int) animation.getAnimatedValue();
        // In forward mode the first animator drives rect start and the second drives rect end;
        // reverse mode swaps them, matching the bounds from calculateBounds.
        if (this.reverse) {
            if (!reverse) {
                value.setRectEnd(position);
            } else {
                value.setRectStart(position);
            }
        } else {
            if (!reverse) {
                value.setRectStart(position);
            } else {
                value.setRectEnd(position);
            }
        }

        if (listener != null) {
            listener.onValueUpdated(value);
        }
    }

    @Override
    public ScaleAnimation2 progress(float progress) {
        if (animator != null) {
            // Example: duration 400 makes two 200 ms children; progress 0.75 gives 300, so the
            // first child is set to 200 and the second to 100. Any time left over after both
            // children is dropped.
            long playTime = (long) (animationDuration * progress);

            List<Animator> animatorList = animator.getChildAnimations();
            for (Animator childAnimator : animatorList) {
                ValueAnimator valueAnimator = (ValueAnimator) childAnimator;

                long duration = valueAnimator.getDuration();
                long currentPlayTime = playTime > duration ? duration : playTime;
                valueAnimator.setCurrentPlayTime(currentPlayTime);

                playTime = playTime - currentPlayTime;
            }
        }
        return this;
    }

    public ScaleAnimation2 configure(int left, int right, int radius, boolean reverse) {
        if (hasChanged(left, right, radius, reverse)) {
            // The set is rebuilt only when an argument differs; otherwise the existing children
            // and their durations are kept.
            animator = createAnimator();

            this.center = left;
            this.start = right;
            this.radius = radius;
            this.reverse = reverse;

            this.left = left - radius;
            this.right = left + radius;
            // Seeds both edges, so frames of the first animator report the other edge at its
            // starting place.
            this.valueHolder.setRectStart(this.left);
            this.valueHolder.setRectEnd(this.right);
            ScaleAnimation2.Bounds bounds = calculateBounds(reverse);
            // Integer division: an odd duration loses one millisecond overall.
            long duration = this.animationDuration / 2;
            ValueAnimator left2RightAnimator = createValueAnimator(bounds.startX, bounds.startY, duration, false, valueHolder);
            ValueAnimator right2LeftAnimator = createValueAnimator(bounds.endX, bounds.endY, duration, true, valueHolder);
            animator.playSequentially(left2RightAnimator, right2LeftAnimator);
        }

        return this;
    }


    public class Bounds {
        public final int startX;
        public final int startY;
        public final int endX;
        public final int endY;

        public Bounds(int startX, int startY, int endX, int endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }
}
