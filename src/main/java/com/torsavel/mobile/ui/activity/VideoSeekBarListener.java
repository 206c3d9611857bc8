/*
 * Drives seeking from the video screen's seek bar. Moving the thumb updates the position label,
 * and starting a drag records the current progress and sets a seeking flag. On release, the new
 * position is sent over UDP only when it lies more than 1000 from the start, and the flag is
 * cleared either at once or one second later.
 */
package com.torsavel.mobile.ui.activity;

import android.widget.SeekBar;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.torsavel.mobile.utils.LogHelper;
import app.control.ClientApplication;

public class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayVideoActivity activity;
    public VideoSeekBarListener(PlayVideoActivity playVideoActivity) { this.activity = playVideoActivity; }

    /**
     * fromUser is not checked, so this runs for changes made in code as well as for drags, and the
     * label always matches the bar.
     */
    @Override public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) { PlayVideoActivity.getSeekBarPositionTextView(activity).setText(activity.timeFormat.format(progress)); }
    @Override public void onStartTrackingTouch(SeekBar bar) { PlayVideoActivity.setSeekTarget(activity, PlayVideoActivity.getCurrentProgress(activity)); PlayVideoActivity.setSeeking(activity, true); }
    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        PlayVideoActivity.setLastPosition(activity, bar.getProgress());
        // For example, a drag from 5000 to 5800 gives 800 and sends nothing, while a drag from
        // 5000 to 9000 gives 4000 and sends 9000.
        int difference = Math.abs(PlayVideoActivity.getLastPosition(activity) - PlayVideoActivity.getSeekTarget(activity));
        LogHelper.logFormattedWithCaller("changedPreValue=%s,changedAfterValue=%s,offest=%s",PlayVideoActivity.getSeekTarget(activity),PlayVideoActivity.getLastPosition(activity), difference);
        // Drags of 1000 units or less count as no seek; the seeking flag is then cleared at once by
        // this method.
        if (difference <= 1000) {PlayVideoActivity.setSeeking(activity, false); return;}
        LogHelper.logErrorFormat("changedAfterValue=" + PlayVideoActivity.getLastPosition(activity) );
        ClientApplication.getInstance().udpService.sendMoviePos(PlayVideoActivity.getLastPosition(activity));
        // Release the seeking flag after a short delay
        PlayVideoActivity.runDelayed(activity, new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override public void run() { NBSRunnableInstrumentation.preRunMethod(this); PlayVideoActivity.setSeeking(activity, false); NBSRunnableInstrumentation.sufRunMethod(this); }
        }, 1000);
    }
}
