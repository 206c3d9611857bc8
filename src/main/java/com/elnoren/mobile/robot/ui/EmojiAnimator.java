/*
 * Plays a Lottie emoji on a view and replays it every 5000 ms until stopped. showEmoji cancels any
 * pending replay, loads the file for the type, then starts the play-and-reschedule loop that
 * hideRunnable keeps going.
 */
package com.elnoren.mobile.robot.ui;

import com.airbnb.lottie.LottieAnimationView;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

public class EmojiAnimator {

    public LottieAnimationView animationView;

    public EmojiAnimator(LottieAnimationView emojiView) {
        animationView = emojiView;

    }

    public void showEmoji(int type) {
        stopEmoji();
        animationView.setAnimation(RobotConstants.EmojiAnimations.getFileName(type));
        playAndScheduleHide();
    }


    /** 播放并在5秒后重新播放 */
    public final void playAndScheduleHide() {
        animationView.playAnimation();
        // Removing before posting keeps at most one replay pending, so repeated calls do not stack
        // loops.
        animationView.removeCallbacks(hideRunnable);
        animationView.postDelayed(hideRunnable, 5000);
    }

    public void stopEmoji() {
        animationView.clearAnimation();
        animationView.removeCallbacks(hideRunnable);
    }


    public Runnable hideRunnable = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            // Despite its name, the runnable replays the animation and reposts itself, which keeps
            // the loop going.
            playAndScheduleHide();
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };
}
