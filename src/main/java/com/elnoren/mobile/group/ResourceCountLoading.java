/*
 * Runs as a short-lived activity that fetches fresh group data and returns it to its caller.
 * onCreate takes a Group from the "group" intent extra and calls startGroupLoading. That method
 * builds the request URL and starts a DataLoader under REQUEST_GROUP_LOADER. When loading
 * finishes, the loader is destroyed and finishWithResult puts the parsed Group, if any, into the
 * result intent and closes the activity. The lifecycle overrides only wrap the superclass calls
 * with NBS instrumentation.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 加载资源统计页面
 *
 * 资源成员相关统计属组织属性，因此资源成员统计实际是组织变量的请求
 */
@NBSInstrumented
public class ResourceCountLoading extends BaseActivity {
	/**
	 * One id ties together startGroupLoading, onCreateLoader, the completion listener and
	 * onLoadFinished. Each of them ignores any other id.
	 */
	public static final int REQUEST_GROUP_LOADER = 2552;
	/**
	 * Set only from the launching intent in onCreate. startGroupLoading dereferences it, so it
	 * must be non-null by then.
	 */
	public Group group;

	/**
	 * Passes the loader result to DataParser.parseObject with Group.class before delivery.
	 * finishWithResult then casts result.getData() to Group, so that data must be a Group by the
	 * time it arrives.
	 */
	public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
		public void onCompleteInBackground(Context context, int id, Result result) {
			if (id == REQUEST_GROUP_LOADER) {
				DataParser.parseObject(context, result, Group.class);
			}
		}
	};

	/**
	 * Status 1 is treated as success. Any other status leaves the intent without a "group" extra.
	 * RESULT_OK is set in both cases, so the caller has to check whether the extra is present.
	 */
	public final void finishWithResult(Result result) {
		Group groupData = null;
		if (result.getStatus() == 1) {
			groupData = (Group) result.getData();
		} else {
			groupData = null;
		}
		Intent data = new Intent();
		if (groupData != null) {
			data.putExtra("group", groupData);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	public final void startGroupLoading() {
		final int loaderId = REQUEST_GROUP_LOADER;
		// The URL combines the group's id and bbsid, the current account's puid, and the literal
		// 256.
		String apiUrl = ApiUrls.getCircleUrl(group.getId(), group.getBbsid(), AccountManager.getInstance()
				.getAccount().getPuid(), 256);
		Bundle args = new Bundle();
		args.putString("apiUrl", apiUrl);
		// initLoader reuses a live loader with the same id and ignores the new args, so destroying
		// it first forces a new DataLoader with this apiUrl.
		getSupportLoaderManager().destroyLoader(loaderId);
		getSupportLoaderManager().initLoader(loaderId, args, new ResultLoaderCallbacks());
	}

	public final class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			// Any id other than REQUEST_GROUP_LOADER yields a null loader.
			Loader<Result> result = null;
			switch (id) {
			case REQUEST_GROUP_LOADER:
				DataLoader loader = new DataLoader(ResourceCountLoading.this, args);
				loader.setOnCompleteListener(completeListener);
				result = loader;
				break;
			default:
				break;
			}
			return result;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			final int loaderId = loader.getId();
			// Destroying the loader before handling the result keeps the LoaderManager from
			// holding it or redelivering this result later.
			getSupportLoaderManager().destroyLoader(loaderId);
			switch (loaderId) {
			case REQUEST_GROUP_LOADER:
				finishWithResult(result);
				break;

			default:
				break;
			}
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}
	}
	/**
	 * Trace handle used by the NBS instrumentation agent.
	 */
	public NBSTraceUnit _nbs_trace;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and is closed by activityCreateEndIns after the
		// load has been started.
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_count_loading);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// When no extras are present, group stays null before startGroupLoading runs.
			group = extras.getParcelable("group");
		}
		startGroupLoading();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates to the superclass, so key handling is unchanged.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onRestart() {
		// Each lifecycle hook brackets the superclass call with NBS begin and end markers for this
		// class name.
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}
}
