package com.calvodor.foundation.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * One thread with a looper that runs the tasks given to it in order (the SIP engine's native thread, the call
 * state machine's event thread). requestStart starts it and returns once it takes tasks; execute runs a task at
 * once when called on that thread and queues it otherwise; asyExecute always queues it.
 */
public class LooperExecutor extends Thread implements Executor {
	private volatile CountDownLatch ready = new CountDownLatch(1);
	private volatile Thread looperThread = this;
	private volatile Handler handler;
	private boolean running;

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler(Looper.myLooper());
		ready.countDown();
		Looper.loop();
	}

	public synchronized void requestStart() {
		if (running) {
			return;
		}
		running = true;
		if (getState() == Thread.State.NEW) {
			start();
		} else {
			ready = new CountDownLatch(1);
			looperThread = new Thread(this);
			looperThread.start();
		}
		try {
			ready.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public synchronized void requestStop() {
		if (running && handler != null) {
			running = false;
			handler.getLooper().quit();
		}
	}

	public boolean checkOnLooperThread() {
		return Thread.currentThread() == looperThread;
	}

	@Override
	public void execute(Runnable runnable) {
		if (checkOnLooperThread()) {
			runnable.run();
		} else {
			asyExecute(runnable);
		}
	}

	public void asyExecute(Runnable runnable) {
		if (handler != null) {
			handler.post(runnable);
		}
	}
}
