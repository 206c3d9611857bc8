/*
 * Shows the loading layout, runs the subclass's produceResult on a shared executor, and then posts
 * back through the handler to set the result on this activity or its parent and finish. Back
 * presses are ignored, so the screen closes only when the work is done. Subclasses must call
 * startLoading to begin.
 */
package com.elnoren.pathserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.http4.HttpClientFactory;
import com.elnoren.android.os.LifecycleAwareHandler;
import com.elnoren.core.DefaultActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.concurrent.Executor;

public abstract class LoadingActivity extends DefaultActivity {

	public Executor executor = HttpClientFactory.getExecutor();
	
	public Handler handler = new LifecycleAwareHandler(this);

	public static Handler getHandler(LoadingActivity activity) {
		return activity.handler;
	}

	public void startLoading() {
		ResultTask resultTask = new ResultTask();
		executor.execute(resultTask);
	}

	@Override
	public void onBackPressed() {
		// ignore 'back'
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_path);
	}

	/**
	 * Runs on the executor thread; it fills dataOut and returns the result code.
	 */
	public abstract int produceResult(Intent dataOut);

	@NBSInstrumented
	public class ResultTask implements Runnable {
		public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

		private ResultTask() {
		}

		@Override
		public void run() {
			// Instrumentation hooks bracket the task body.
			NBSRunnableInstrumentation.preRunMethod(this);
			final Intent dataOut = new Intent();
			final int resultCode = produceResult(dataOut);
			// setResult and finish run through the handler rather than on the executor thread.
			// When the activity is embedded, the parent receives the result.
			getHandler(LoadingActivity.this).post(() -> {
				Activity parent = getParent();
				if (parent == null) {
					LoadingActivity.this.setResult(resultCode, dataOut);
				} else {
					parent.setResult(resultCode, dataOut);
				}
				LoadingActivity.this.finish();
			});
			NBSRunnableInstrumentation.sufRunMethod(this);
		}
	}

}
