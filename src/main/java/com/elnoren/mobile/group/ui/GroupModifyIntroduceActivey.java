/*
 * Edits a group's introduction and saves it to the server. onCreate reads the group from the
 * launching intent, fills the input with its current text and binds the buttons and the text
 * watcher. Saving checks the trimmed input, then requestUpdate builds the update URL from the
 * group's bbsid or id plus the text and starts a loader. On success IntroduceLoaderCallbacks
 * clears the group cache, writes the text into the group and returns it with RESULT_OK; cancelling
 * returns RESULT_CANCELED.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *  修改小组信息的Activity
 */
@NBSInstrumented
public class GroupModifyIntroduceActivey extends BaseActivity implements
		View.OnClickListener {

	public EditText introduceInput;
	public ImageButton clearButton;
	public Button cancelButton;
	public Button saveButton;
	public TextView titleView;

	public InputMethodManager inputMethodManager;
	public Context context;
	/**
	 * On success this same object gets the new text and is sent back to the caller.
	 */
	public Group group;
	public View waitView;
	/**
	 * Only one update loader exists at a time; requestUpdate and onLoadFinished both destroy it by
	 * this id before or after use.
	 */
	public static final int LOADER_ID = 0XFF01;
	public NBSTraceUnit _nbs_trace;


	/**
	 * setContentView must come before initView so the views can be found, and initView before
	 * initData, which writes into introduceInput. The watcher is attached last, so the initial
	 * text does not pass through afterTextChanged.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
			NBSTraceEngine.startTracing(this.getClass().getName());
	  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyintroduce);
		context = this;
		initView();
		initData();
		bindListeners();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	public final void initView() {
		introduceInput = (EditText) findViewById(R.id.groupIntroduct);
		clearButton = (ImageButton) findViewById(R.id.introductBtn_clear);
		// 左上部取消按钮
		cancelButton = (Button) findViewById(R.id.btnLeft);
		cancelButton.setText("取消");
		cancelButton.setTextSize(16);
		cancelButton.setTextColor(getResources().getColor(R.color.account_gray));
		// Removing the compound drawables drops the layout's icon so the cancel button shows only
		// text.
		cancelButton.setCompoundDrawables(null, null, null, null);
		// 右上部保存按钮
		saveButton = (Button) findViewById(R.id.btnRight);
		saveButton.setText(R.string.btn_right_save);
		saveButton.setTextColor(getResources().getColor(R.color.user_change_btn));
		saveButton.setTextSize(16);
		saveButton.setVisibility(View.VISIBLE);
		// 更换标题文字
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("小组简介");
		waitView = findViewById(R.id.pbWait);
		waitView.setVisibility(View.GONE);
	}

	public final void initData() {
		inputMethodManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Every null step in the intent, bundle or group chain only shows a toast. The
				// activity stays open with group null, and submitIntroduce then only shows the
				// toast again.
				group = bundle.getParcelable("group");
				if (group != null) {
					String Introduce = group.getIntroduce();
					// A blank stored introduction leaves the input as laid out.
					if (!StringUtils3.isBlank(Introduce)) {
						introduceInput.setText(Introduce);
					}

				} else {
					showLoadError();
				}
			} else {
				showLoadError();
			}
		} else {
			showLoadError();
		}
	}

	public final void showLoadError() {
		CxToast.makeText(this, "小组信息获取错误!!").show();
	}

	public final void bindListeners() {
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		introduceInput.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		int id = v.getId();
		if (id == R.id.btnLeft) {
			cancel();
		} else if (id == R.id.btnRight) {
			submitIntroduce();
		} else if (id == R.id.introductBtn_clear) {
			introduceInput.setText("");
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Checks run in order: a missing group shows the error; trimmed input equal to a non-blank
	 * stored introduction closes as a cancel with no request; blank input is refused with a toast;
	 * anything else is sent. Example: stored "abc" and input "  abc " trims to "abc", so the
	 * screen just closes.
	 */
	public final void submitIntroduce() {
		String introduce = introduceInput.getText().toString().trim();
		if (group == null) {
			showLoadError();
			return;
		}
		if (!StringUtils3.isBlank(group.getIntroduce())) {
			if (group.getIntroduce().equals(introduce)) {
				cancel();
				return;
			}
		}
		boolean flagIntroduce = StringUtils3.isBlank(introduce);
		if (flagIntroduce) {
			CxToast.makeText(context, "小组简介不能为空!!").show();
			return;
		}
		requestUpdate(introduce);
	}

	public TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Hides the clear button when the trimmed text is empty and shows it otherwise, so
			// input of only spaces also hides it.
			String source = s.toString().trim();
			if (StringUtils3.isEmpty(source)) {
				clearButton.setVisibility(View.GONE);
			} else {
				if (clearButton.getVisibility() == View.GONE) {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * The old loader is destroyed first so the new text and callbacks are used. A non-empty bbsid
	 * is sent in place of the group id, and submitIntroduce only calls this with a non-null group.
	 * All parameters, including the account puid, are encoded into a single URL passed as "url".
	 */
	public final void requestUpdate(String introduce) {
		getSupportLoaderManager().destroyLoader(LOADER_ID);
		waitView.setVisibility(View.VISIBLE);
		Bundle bundle = new Bundle();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		if (group != null) {
			String bbsid = null;
			if (!TextUtils.isEmpty(group.getBbsid())) {
				bbsid = group.getBbsid();
				params.add(new BasicNameValuePair("bbsid",bbsid));
			} else {
				params.add(new BasicNameValuePair("id",group.getId()));
			}
		}
		params.add(new BasicNameValuePair("introduce",introduce));
		params.add(new BasicNameValuePair("puid",AccountManager.getInstance().getAccount().getPuid()));
		bundle.putString("url",ApiUrls.updateCircleWithParamsUrl(params));
		getSupportLoaderManager().initLoader(LOADER_ID, bundle, new IntroduceLoaderCallbacks(introduce));

	}
	/**
	 * The keyboard is hidden before finish so it does not stay over the previous screen.
	 */
	public void cancel() {
		setResult(RESULT_CANCELED);
		hideKeyboard();
		finish();
	}
	public void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(introduceInput.getWindowToken(), 0);
	}
	public class IntroduceLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<TData<String>> {
		/**
		 * The submitted text is kept so success writes exactly what was sent, even if the input
		 * changed meanwhile.
		 */
		public final String introduce;

		public IntroduceLoaderCallbacks(String introduce) {
			this.introduce = introduce;
		}

		@Override
		public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
			if (id == LOADER_ID) {
				return new DepDataLoader<String>(GroupModifyIntroduceActivey.this, args, String.class);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TData<String>> arg0, TData<String> data) {
			getSupportLoaderManager().destroyLoader(LOADER_ID);
			// On failure the activity stays open with the input untouched, so the user can save
			// again.
			waitView.setVisibility(View.GONE);

			if (data.getResult() == 1) {
				// 在此刷新所有小组缓存数据
				GroupCacheManager.getInstance().clearCache();
				CxToast.makeText(context, data.getMsg()).show();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The group goes back under "group" inside a nested bundle stored as the "data"
				// extra, which the caller must unwrap in that order.
				group.setIntroduce(introduce);
				bundle.putParcelable("group", group);
				intent.putExtra("data", bundle);
				hideKeyboard();
				setResult(RESULT_OK, intent);
				finish();
			} else {
				String msg = data.getErrorMsg();
				msg = StringUtils3.isEmpty(msg) ? "抱歉，小组简介修改失败~~(>_<)~~，请稍后再试" : msg;
				CxToast.makeText(context, msg).show();
			}

		}

		@Override
		public void onLoaderReset(Loader<TData<String>> arg0) {

		}
	}

	/**
	 * These overrides only delegate to super, wrapped with tracing hooks; onKeyDown adds no
	 * behaviour.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

    @Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}


	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();

		NBSAppInstrumentation.activityResumeEndIns();
	}


	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();

		NBSAppInstrumentation.activityRestartEndIns();
	}


	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
