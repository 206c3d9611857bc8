/*
 * Shows a fixed list of time-limit options, lets the user pick one and saves it to the server
 * through a loader, then returns the saved value to the caller. Rows are inflated from the
 * note_time_limit string array, and each is tagged with the matching entry of limitValues. The
 * starting choice comes from the defaultLimit intent extra. selectedLimit tracks the tapped row
 * and originalLimit the starting value, and confirm is enabled only while the two differ.
 * Confirming starts a DataLoader request. On status 1 the activity finishes with RESULT_OK and a
 * setLimitTime extra; otherwise a toast shows the error.
 */
package com.elnoren.mobile.main.branch;

import android.app.Activity;
import androidx.loader.app.LoaderManager;
import android.content.Intent;
import androidx.loader.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class SetNoteLimitActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 返回按钮
	 */
	public Button leftButton;
	/**
	 * 标题文字
	 */
	public TextView titleView;
	/**
	 * 完成按钮
	 */
	public Button rightButton;

	/**
	 * 时间限制选项容器，由LinearLayout动态添加item 调整位置
	 */
	public LinearLayout itemContainer;

	public View loadingView;

	public Activity hostActivity;
	/**
	 * 选项的值存储，存储“选项View”对象，方便调整选项位置
	 */
	public int[] limitValues = { 0, 183, 30 };
	/**
	 * Rows in the same order as limitValues. populateLimitItems fills the array, and both
	 * selection methods scan it.
	 */
	public View[] limitItemViews;
	/**
	 * 选中的时间限制值
	 */
	public int selectedLimit = 0;
	/**
	 * The starting value from the intent. It is compared with selectedLimit to decide whether
	 * confirm is enabled.
	 */
	public int originalLimit = 0;

	public LoaderManager loaderManager;
	/**
	 * A fixed id, so submitLimit can destroy a previous request before starting a new one.
	 */
	public static final int LOADER_ID = 65473;

	public NBSTraceUnit _nbs_trace;


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_note_limit);
		hostActivity = this;
		loaderManager = getSupportLoaderManager();
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	public final void initView() {
		leftButton = (Button) findViewById(R.id.btnLeft);
		titleView = (TextView) findViewById(R.id.tvTitle);
		rightButton = (Button) findViewById(R.id.btnRight);
		rightButton.setText(R.string.oprate_ok);
		rightButton.setVisibility(View.VISIBLE);
		itemContainer = (LinearLayout) findViewById(R.id.llItemContainer);
		loadingView = findViewById(R.id.vLoading);
		// 初始化选项及默认选择值
		populateLimitItems();
		// Rows must exist before highlightDefaultLimit scans them, so populateLimitItems runs
		// first. The intent must carry extras because the bundle is used directly. A missing
		// defaultLimit key falls back to limitValues[0], which is 0.
		Bundle bundle = getIntent().getExtras();
		int defaultLimit = bundle.getInt("defaultLimit", limitValues[0]);
		selectedLimit = defaultLimit;
		originalLimit = defaultLimit;
		// For example, defaultLimit 30 checks the third row, tagged 30, while a value that matches
		// no tag leaves every row unchecked. Only the icon is set here; the text color stays as
		// the layout defines it.
		highlightDefaultLimit(defaultLimit);
		// 设置标题
		titleView.setText(R.string.setting_note_time_limit);
		// 设置点击事件
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// Starts disabled, because selectedLimit equals originalLimit at this point.
		updateConfirmButton();
	}

	public final void highlightDefaultLimit(int defaultLimit){
		for (int i = 0; i < limitItemViews.length; i++) {
			View item = limitItemViews[i];
			ImageView ivSelect = (ImageView) item.findViewById(R.id.ivlimit);
			// Each tag holds the Integer set in populateLimitItems, so the cast unboxes the stored
			// limit.
			if (defaultLimit == (Integer) item.getTag()) {
				ivSelect.setVisibility(View.VISIBLE);
			} else {
				ivSelect.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 静态列表项，在此填充
	 */
	public final void populateLimitItems() {
		String[] limitOptions = getResources().getStringArray(R.array.note_time_limit);
		limitItemViews = new View[limitOptions.length];
		// One row per option string. The row at index i carries limitValues[i] as its tag, so the
		// string array and limitValues must match in length and order.
		for (int i = 0; i < limitOptions.length; i++) {
			View item = LayoutInflater.from(this).inflate(R.layout.item_note_time_limit, null);
			item.setTag(i < limitOptions.length ? limitValues[i] : 0);
			TextView tvName = (TextView) item.findViewById(R.id.tvLimit);
			tvName.setText(limitOptions[i]);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v);
					// The selection is updated before the button check, so updateConfirmButton
					// compares the new selectedLimit.
					updateLimitSelection(v);
					updateConfirmButton();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			itemContainer.addView(item);
			limitItemViews[i] = item;
		}
	}

	/**
	 * 更新TimeLimitItem选中状态：蓝色高亮，出现打钩图标 view为被选中的时间限制选项
	 */
	public final void updateLimitSelection(View view) {
		if (view == null){
			return;
		}

		for (int i = 0; i < limitItemViews.length; i++) {
			View item = limitItemViews[i];
			ImageView ivSelect = (ImageView) item.findViewById(R.id.ivlimit);
			TextView tvName = (TextView) item.findViewById(R.id.tvLimit);
			if (item == view) {
				ivSelect.setVisibility(View.VISIBLE);
				tvName.setTextColor(Color.parseColor("#0099FF"));
				// The stored limit comes from the tapped row's tag, not from its position.
				selectedLimit = (int) view.getTag();
			} else {
				tvName.setTextColor(Color.parseColor("#333333"));
				ivSelect.setVisibility(View.GONE);
			}
		}
	}

	public final void updateConfirmButton(){
		// For example, with an original limit of 0, tapping the row tagged 183 enables confirm,
		// and tapping the row tagged 0 again disables it.
		if (originalLimit == selectedLimit){
			rightButton.setTextColor(Color.parseColor("#999999"));
			rightButton.setEnabled(false);
		} else{
			rightButton.setTextColor(Color.parseColor("#0099FF"));
			rightButton.setEnabled(true);
		}
	}

	/**
	 * 上传时间限制到服务器，保存时间限制成功则退出该activity 并将时间限制返回给调用方
	 */
	public final void submitLimit(){
		// 先清除上次的loader
		loaderManager.destroyLoader(LOADER_ID);
		loadingView.setVisibility(View.VISIBLE);
		// The URL carries the account's puid and the chosen limit.
		String setLimitUrl = ApiUrls.getSetActivityTimeLimitUrl(AccountManager.getInstance().getAccount().getPuid(), selectedLimit);
		Bundle bundle = new Bundle();
		bundle.putString("apiUrl", setLimitUrl);
		// initLoader reuses an existing loader with the same id, so the destroy above is what
		// makes this request use the new URL in the bundle.
		loaderManager.initLoader(LOADER_ID, bundle, new TimeLimitLoaderCallbacks());
	}

	/**
	 * 服务端请求回调及反馈信息
	 */
	public class TimeLimitLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(hostActivity, args);
			loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
				@Override
				public void onCompleteInBackground(int id, Result result) {
					// Hands the Result to DataParser on the loader's background thread, before it
					// is delivered to onLoadFinished.
					DataParser.parseResultStatus(hostActivity, result);
				}
			});
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result data) {
			// 关闭loader
			loaderManager.destroyLoader(loader.getId());
			// 关闭加载进度框
			loadingView.setVisibility(View.GONE);
			// Only status 1 counts as success. The chosen limit is returned under setLimitTime
			// before the activity finishes.
			if (data.getStatus() == 1) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("setLimitTime", selectedLimit);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				hostActivity.finish();
			} else {
				String res = data.getMessage();
				// A blank server message is replaced by the generic set_data_fail string. The
				// activity stays open, and confirm remains enabled.
				if (StringUtils3.isBlank(res)) {
					res = getString(R.string.set_data_fail);
				}
				CxToast.makeText(hostActivity, res).show();
			}
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// 返回键 关闭该activity
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			// 保存 并关闭该activity
			submitLimit();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * onKeyDown only passes through, and the lifecycle overrides below only wrap the base calls
	 * with the tracing agent's hooks.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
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
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
