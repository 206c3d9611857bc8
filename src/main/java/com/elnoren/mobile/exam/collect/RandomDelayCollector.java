/*
 * Schedules face collection through FaceCollectManager.startCollect, run on the Handler's thread,
 * either at a fixed period or at random whole-minute gaps. In random mode each tick collects,
 * stops the current timer and starts a new one whose first delay is freshly drawn, so consecutive
 * gaps differ. Only one timer exists at a time: every start method does nothing while one is set,
 * which is why the reschedule calls stop first.
 */
package com.elnoren.mobile.exam.collect;

import android.os.Handler;

import com.elnoren.android.log.LogFacade;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RandomDelayCollector {
    private static RandomDelayCollector instance;
    private Timer timer;
    private CollectTask task;
    private class CollectTask extends TimerTask{
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FaceCollectManager.getInstance().startCollect();
                }
            });
        }
    }

    private Handler handler = new Handler();

    public static RandomDelayCollector getInstance() {
        if (instance == null) {
            instance = new RandomDelayCollector();
        }
        return instance;
    }

    public void start(long period){
        schedule(1500, period);
    }

    public void schedule(long delay, long period){
        if (period > 0 && timer == null){
            timer = new Timer();
            task = new CollectTask();
            timer.schedule(task, delay,period);
        }
    }

    public void startRandomized(int minutesMin, int minutesMax) {
        if (timer == null) {
            timer = new Timer();
            // Arguments are passed max first to match the constructor order; delay 0 makes the
            // first collection immediate.
            task = new RandomCollectTask(minutesMax, minutesMin);
            timer.schedule(task, 0, randomDelayMillis(minutesMin, minutesMax));
        }
    }

    public void startRandomizedWithDelay(int delayMillis, int minutesMin, int minutesMax) {
        // Logs the delay and config even when a timer is already running and nothing gets
        // scheduled.
        LogFacade.createWriter().d("face_collect","delay_"+delayMillis);
        FaceCollectManager.getInstance().logRandomConfig(delayMillis, minutesMin,minutesMax);
        if (timer == null) {
            timer = new Timer();
            task = new RandomCollectTask(minutesMax, minutesMin);
            timer.schedule(task, delayMillis, randomDelayMillis(minutesMin, minutesMax));
        }
    }

    public class RandomCollectTask extends CollectTask {
        int randomMax;
        int randomMin;

        public RandomCollectTask(int randomMax, int randomMin) {
            this.randomMax = randomMax;
            this.randomMin = randomMin;
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FaceCollectManager.getInstance().startCollect();
                    // Stop must come before the restart, since startRandomizedWithDelay schedules
                    // nothing while timer is set.
                    stop();
                    // Reschedule with a freshly drawn random delay
                    RandomDelayCollector.this.startRandomizedWithDelay(randomDelayMillis(randomMin, randomMax), randomMin, randomMax);
                }
            });
        }
    }

    // Random whole number of minutes in [min, max], converted to milliseconds
    private int randomDelayMillis(int min, int max) {
        // nextInt needs max >= min or it throws; min 5 and max 10 draw 0..5, add 5 and yield
        // 300000 to 600000 ms. Ranges past about 35791 minutes overflow int.
        return (new Random().nextInt(max - min + 1) + min) * 60 * 1000;
    }

    public void stop(){
        if (task != null){
            task.cancel();
            task = null;
        }
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

}
