/*
 * Runs the fragment's recording countdown. Each message carrying the fragment's countdown code
 * lowers the fragment's countdown field by one. If seconds remain, it shows them and reposts
 * itself one second later; otherwise it hides the timer and ends the recording. The fragment posts
 * the first message.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class CountdownHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    final VoiceInput4LessonCourseFragment fragment;

    public CountdownHandler(VoiceInput4LessonCourseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        super.handleMessage(msg);
        if (msg.what == 0x77) {
            fragment.countdown--;
            // Starting from 5, the ticks show 4s, 3s, 2s and 1s. The fifth tick, about five
            // seconds after the first post, brings the value to 0, takes this branch and calls
            // finishRecording through onCountdownFinished.
            if (fragment.countdown <= 0) {
                VoiceInput4LessonCourseFragment.getHandler(fragment).removeMessages(0x77, 1000);
                VoiceInput4LessonCourseFragment.getTimeText(fragment).setVisibility(View.GONE);
                VoiceInput4LessonCourseFragment.onCountdownFinished(fragment);
            } else {
                VoiceInput4LessonCourseFragment.getTimeText(fragment).setText(fragment.countdown + "s");
                VoiceInput4LessonCourseFragment.getTimeText(fragment).setVisibility(View.VISIBLE);
                VoiceInput4LessonCourseFragment.getHandler(fragment).sendEmptyMessageDelayed(0x77, 1000);
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
