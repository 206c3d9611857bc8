/*
 * Fetches link entries over HTTP, parses them from JSON and chooses which result to hand back
 * through the Intent given to produceResult. onCreate builds the empty infoList and calls
 * startLoading; produceResult checks the network, fills infoList via loadInfoList, then puts
 * either one entry's url and title or the whole list into the Intent. Failures become message
 * codes for BorrowingInformationLoadingHandler, which shows them as toasts. The exiting flag is
 * set by a back press or onStop and cleared by onRestart; while it is set, produceResult returns 0
 * after the load.
 */
package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import app.util4.CommonUtils2;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.PersonalCenterInfo;
import com.elnoren.mobile.R;
import com.elnoren.pathserver.LoadingActivity;
import com.gartetor.util.HttpUtil2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class BorrowingInformationLoading extends LoadingActivity {

	public boolean exiting = false;
	/**
	 * Codes read by BorrowingInformationLoadingHandler through the static getters below; they must
	 * stay distinct.
	 */
	public int emptyMessageWhat = 1;
	public int noNetworkMessageWhat = 2;
	public Handler messageHandler;
	public ArrayList<PersonalCenterInfo> infoList;
	public int loadedCount;
	public NBSTraceUnit traceUnit;

	public BorrowingInformationLoading() {
		super();
		messageHandler = new BorrowingInformationLoadingHandler(this);
	}

	public static int getEmptyMessageWhat(BorrowingInformationLoading loading) {
		return loading.emptyMessageWhat;
	}

	public static int getNoNetworkMessageWhat(BorrowingInformationLoading loading) {
		return loading.noNetworkMessageWhat;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	// Returns 0 when nothing is shown, 1 for a single entry, 2 for several entries.
	@Override
	public int produceResult(Intent data) {
		if (!CommonUtils2.isNetworkAvailable(this)) {
			messageHandler.sendEmptyMessage(noNetworkMessageWhat);
			return 0;
		}

		// Only the number of entries added to infoList decides the outcome below, not the returned
		// result field.
		loadedCount = loadInfoList(
				ApiUrls2.OPAC_LINK_URL,
				infoList);
		if (exiting)
			return 0;

		// Example: two parsed entries put the whole list under the pcInfo extra and return 2; no
		// entries post the empty message and return 0.
		if (infoList.size() > 0) {
			if (infoList.size() == 1) {
				PersonalCenterInfo pcInfo = infoList.get(0);
				data.putExtra("url", pcInfo.getOpaclendurl());
				data.putExtra("title", pcInfo.getShowName());
				return 1;
			} else if (infoList.size() > 1) {
				data.putParcelableArrayListExtra("pcInfo", infoList);
				return 2;
			}
		} else {
			messageHandler.sendEmptyMessage(emptyMessageWhat);
		}

		return 0;

	}

	/**
	 * Appends one entry per object in the opacUrl array and returns the top-level result integer.
	 * A null response returns 0; an unparsable body or a missing opacUrl array throws before
	 * anything is added, so the list is untouched and 0 is returned. Non-object items are skipped,
	 * and missing fields become empty strings.
	 */
	public static int loadInfoList(String url,
			List<PersonalCenterInfo> infoList) {
		String result = HttpUtil2.get(url);
		if (result == null) {
			return 0;
		}
		int rs = 0;
		try {
			JSONObject object = new JSONObject(result);

			JSONArray jArray = object.getJSONArray("opacUrl");
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObj = jArray.optJSONObject(i);
				if (jObj != null) {
					PersonalCenterInfo pcInfo = new PersonalCenterInfo();
					pcInfo.setOpaclendurl(jObj.optString("opaclendurl"));
					pcInfo.setShowName(jObj.optString("showName"));
					infoList.add(pcInfo);
				}
			}
			// Read after the array, so a missing or non-numeric result yields 0 even when entries
			// were added.
			rs = object.optInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rs;
	}

	@Override
	public void onBackPressed() {
		exiting = true;
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);

		infoList = new ArrayList<PersonalCenterInfo>();
		TextView tvLoading = (TextView) findViewById(R.id.tvLoading);
		tvLoading.setText(R.string.loading_data_please_wait);

		startLoading();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		// Undoes the flag that onStop set; without this every later load would return 0.
		exiting = false;

		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();

		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(
				getClass().getName());
		super.onStart();

		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(
				getClass().getName());
		super.onStop();
		exiting = true;
	}

}
