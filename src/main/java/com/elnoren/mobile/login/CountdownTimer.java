package com.elnoren.mobile.login;

import android.os.Handler;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * Counts remainingTime down by one per tick on the handler's thread and reports each step to the
 * listener; onFinish fires when the count reaches exactly 0.
 */
public class CountdownTimer {
    public interface TimeChangeListener {
        void onStart();

        void onTick(int remainingTime);

        void onFinish();
    }

    public Handler handler = new Handler();

    /*
     *每隔interval执行一次run
     */
    public CountdownRunnable runnable = new CountdownRunnable();

    public int interval = 1;//每次间隔时间 单位s

    public int remainingTime;//剩余时间

    public TimeChangeListener timeChangeListener;//时间变化时触发的回调
    
    public void setTimeChangeListener(TimeChangeListener timeChangeListener) {
        this.timeChangeListener = timeChangeListener;
    }

    /**
     * Every tick, the first included, waits interval * 1000 milliseconds. A time of 0 or
     * less never hits 0 on the way down, so the count keeps going.
     */
    public void start(int time, int interval) {
        this.remainingTime = time;
        this.interval = interval;
        runnable.stop = false;
        // The first tick is queued before onStart runs, so onStart always comes before any onTick.
        handler.postDelayed(runnable, interval * 1000);

        if (this.timeChangeListener != null) {
            this.timeChangeListener.onStart();
        }
    }

    /**
     * Removing the queued callback and setting the stop flag are both needed: the flag covers a
     * tick that is already running or gets posted again.
     */
    public void cancel() {
        handler.removeCallbacks(runnable);
        runnable.stop();
    }

    @NBSInstrumented
    public class CountdownRunnable implements Runnable {

        private boolean stop;
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        private CountdownRunnable() {}

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            // Once stopped, the runnable stays stopped; nothing here clears the flag, only a later
            // start does.
            if (stop) {
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }
            //倒计时剩余时间不为0之前 要取消就删除当前runnable stop置为true

            //当前时间减去一个间隔
            remainingTime--;

            //是否倒计时到最后
            boolean finish = remainingTime == 0;
            if (finish) {
                if (timeChangeListener != null) {
                    timeChangeListener.onFinish();
                }
            } else {
                //没到最后就一直计时
                handler.postDelayed(runnable, interval * 1000);
                if (timeChangeListener != null) {
                    timeChangeListener.onTick(remainingTime);
                }
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        //定时器停止，hander就停止
        public void stop() {
            stop = true;
        }
    }
}
