/*
 * Lists the entries passed in through the "pcInfo" intent extra and opens the chosen one in
 * BorrowingInformationWebViewer. onCreate builds an empty dataList, binds a SimpleAdapter to that
 * same list, and then fillDataList turns each PersonalCenterInfo into a row map holding its
 * display name and URL. A row tap reads that map back by position to build the viewer intent, and
 * the done button and the back key both close the screen with a slide-down animation.
 */
package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.mobile.PersonalCenterInfo;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心
 */
@NBSInstrumented
public class PersonalCenter extends DefaultActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Row maps with keys "name", shown in tvName, and "url"; the adapter reads this exact list
	 * object, so it has to exist before the adapter is built.
	 */
	public List<Map<String, Object>> dataList;
	public List<PersonalCenterInfo> infoList;

	public SimpleAdapter adapter;
	public ListView listView;
	public TextView titleView;
	public ImageView doneButton;
	public NBSTraceUnit traceUnit;

	/**
	 * Appends one map per entry in order, so row i matches infoL index i. infoL must not be null,
	 * and an empty list leaves the screen with no rows. No notifyDataSetChanged is called; this
	 * works because onCreate fills the list before the first layout pass.
	 */
	public final void fillDataList(List<PersonalCenterInfo> infoL) {
		for (int i = 0; i < infoL.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			PersonalCenterInfo info = infoL.get(i);

			map.put("name", info.getShowName());
			map.put("url", info.getOpaclendurl());
			this.dataList.add(map);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);

		return super.dispatchTouchEvent(ev);
	}

	public final void initView() {
		this.titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("借阅信息");
		this.doneButton = (ImageView) findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);
		this.listView = (ListView) findViewById(R.id.lvContent);
	}

	@Override
	public void onBackPressed() {
		finish();
		// Runs after finish so the exit animation applies to this activity: no animation for the
		// screen underneath and a slide out to the bottom for this one.
		overridePendingTransition(com.elnoren.android.res.R.anim.cx_empty, R.anim.slide_out_bottom);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		if (v.equals(doneButton)) {
			onBackPressed();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);

		this.dataList = new ArrayList<Map<String, Object>>();
		initView();
		// A missing extra leaves infoList null, which fillDataList cannot handle.
		this.infoList = this.getIntent().getParcelableArrayListExtra("pcInfo");
		this.adapter = new SimpleAdapter(this, this.dataList, com.gartetor.R.layout.list_item_only_text,
				new String[] {"name"}, new int[] {R.id.tvName});

		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
		this.fillDataList(this.infoList);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// Position indexes dataList directly because the list view has no header rows and the
		// adapter maps dataList one to one.
		Map<String, Object> map = this.dataList.get(position);
		Intent intent = new Intent(this, BorrowingInformationWebViewer.class);
		intent.putExtra("url", (String) map.get("url"));
		// The row's display name doubles as the viewer's title.
		intent.putExtra("title", (String) map.get("name"));
		startActivity(intent);
		// Mirrors the close animation: the viewer slides in from the bottom while this screen
		// stays still.
		overridePendingTransition(R.anim.slide_in_bottom, com.elnoren.android.res.R.anim.cx_empty);
		NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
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
