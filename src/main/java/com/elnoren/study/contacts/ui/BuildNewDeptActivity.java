/*
 * Lets the user create a department under a parent or rename an existing one through a single name
 * field. onCreate reads the intent extras (parent id, a mode flag, an optional existing
 * department), and initView wires the field, the clear, cancel and confirm controls, and a watcher
 * that enables or greys the confirm button and cuts input to maxNameLength. Confirming runs
 * submitName, which either finishes unchanged or calls saveDept. saveDept asks the view model to
 * send the request and observes its result LiveData; processSaveResult then shows an error toast,
 * or sets the static changed flag and finishes, first opening the department QR code screen when
 * newTeamDept is 2. Tracing calls wrap the lifecycle, click and touch handlers.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.gartetor.R;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.book.ThrottleGate;
import app.content.GsonHolder;
import com.elnoren.library.helper.KeyboardUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 新建部门
 */
@NBSInstrumented
public class BuildNewDeptActivity extends BaseActivity implements View.OnClickListener {
    //最大限制字数
    public int maxNameLength = 16;
    /*
     * 为 2 时保存成功后打开部门二维码页面
     */
    public int newTeamDept = 0;

    /**
     * Request code passed to startFragmentForResult when openDeptQrCode launches the QR code
     * screen.
     */
    public final static int requestCode = 21;
    /**
     * Set to the name sent in rename mode; after a successful save it is copied into
     * BuildTeamDeptQRCodeFragment.pendingGroupName when deptInfo is non-null.
     */
    public String lastName = "";

    /**
     * Static, so it outlives this activity; set true after any successful save and not reset
     * anywhere in this class.
     */
    public static boolean changed = false;

    public EditText nameEdit;
    public ImageView clearButton;
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public View progressBar;
    public BuildDeptViewModel viewModel;
    public InputMethodManager inputMethodManager;
    /**
     * Comes from the "pid" extra, replaced by an empty string when absent, and is only sent in
     * create mode.
     */
    public String parentId;
    /**
     * Non-null means rename mode; it drives the title, the confirm button state and the branch
     * taken in submitName.
     */
    public ContactsDepartmentInfo deptInfo;
    public NBSTraceUnit _nbs_trace;

    /**
     * Mode 0 creates a department under parentId; any other mode renames the department deptid.
     * submitName only calls this with a trimmed, non-empty name.
     */
    public final void saveDept(final int mode, String deptName, String parentId, String deptid) {
        if (hasInvalidChar(deptName)) {
            CxToast.makeText(this, "部门名称不能包含表情字符").show();
            return;
        }
        // The progress bar is hidden only by the observer below when a new result arrives.
        progressBar.setVisibility(View.VISIBLE);
        String action = "";
        Map<String, String> params = new HashMap<String, String>();
        // Create sends pid and needCode=1; update sends deptid and records the plain name in
        // lastName before it is encoded.
        if (mode == 0) {
            action = "createDept";
            params.put("pid", parentId);
            params.put("needCode","1");
        } else {
            action = "updateDept";
            lastName = deptName;
            params.put("deptid", deptid);
        }
      
        try {
            // The name is URL-encoded as UTF-8, so "A B" becomes "A+B"; if encoding throws, the
            // raw name is sent.
            deptName = URLEncoder.encode(deptName,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // LiveData hands a newly registered observer its latest value, so the value held before
        // this request is kept for comparison in onChanged.
        final TData<String> staleResult = viewModel.getResultLiveData().getValue();
        viewModel.fetchDeptData(this, action, deptName, params);
        // Observers from earlier saves are removed first, so each result is handled once, and a
        // result left over from an earlier save is skipped.
        viewModel.getResultLiveData().removeObservers(this);
        viewModel.getResultLiveData().observe(
                this, new Observer<TData<String>>() {
                    @Override
                    public void onChanged(@Nullable TData<String> deptResult) {
                        // Reference comparison: only a different result object counts as the
                        // answer to this request.
                        if (deptResult == staleResult) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        hideInput();
                        // processSaveResult rereads the LiveData value instead of using
                        // deptResult.
                        processSaveResult(mode);
                    }
                });
    }

    /**
     * Maps a department JSON string to ContactsDepartmentInfo with the shared Gson instance.
     */
    public final ContactsDepartmentInfo parseDeptInfo(String json) {
        return GsonHolder.gson().fromJson(json, ContactsDepartmentInfo.class);
    }

    // 处理保存状态
    public final void processSaveResult(int mode) {
        // Result 1 is success; any other value is treated as failure and shown as a toast.
        TData<String> tData = viewModel.getResultLiveData().getValue();
        int interfaceResult = tData.getResult();
        if (interfaceResult == 1) {
            // 保存成功，打开二维码页面
            if (newTeamDept == 2) {
                // If the data is empty, openDeptQrCode returns early, but changed is still set and
                // the activity still finishes.
                openDeptQrCode(tData.getData());
                changed = true;
                finish();
            } else {
                changed = true;
                finish();
                if (deptInfo != null) {// 重命名，将部门名称返回显示
                    BuildTeamDeptQRCodeFragment.pendingGroupName = lastName;
                }
            }
        } else {
            String msg = tData.getErrorMsg();
            // Falls back to a create or rename message chosen by mode when the server gives no
            // error text.
            if (StringUtils3.isEmpty(msg)) {
                if (mode == 0) {
                    msg = "抱歉，创建部门失败~~(>_<)~~，请稍后再试";
                } else {
                    msg = "抱歉，部门重命名失败~~(>_<)~~，请稍后再试";
                }
            }
            CxToast.makeText(this, msg).show();
        }
    }

    /**
     * Passes both the parsed department and its raw JSON to the QR code fragment, and clears
     * BuildPersonActivity.hasResult before launching it.
     */
    public final void openDeptQrCode(String json) {
        // 打开二维码页面
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Bundle bundle = new Bundle();
        ContactsDepartmentInfo dept = parseDeptInfo(json);
        bundle.putParcelable("dept", dept);
        bundle.putString("deptJsonData",json);
        bundle.putInt("TeamCode", 2);
        bundle.putBoolean("showDeptList",true);
        bundle.putBoolean("showSearchHeader",true);
        bundle.putInt(CommonConstants.KEY_TYPE, CommonConstants.TYPE_DEPT);
        BuildPersonActivity.hasResult = false;
        FragmentLauncher.startFragmentForResult(this, BuildTeamDeptQRCodeFragment.class, bundle, requestCode);
    }

    public final void submitName() {
        // Trimmed before checking, so a name of only spaces counts as empty.
        String deptName = nameEdit.getText().toString().trim();
        if (StringUtils3.isEmpty(deptName)) {
            CxToast.makeText(BuildNewDeptActivity.this, "部门名不能为空").show();
        } else { // 部门不为空
            if (deptInfo == null) { // 新部门
                saveDept(0, deptName, parentId, "");
            } else { // 修改部门
                // In rename mode an unchanged name closes the screen without a request: with the
                // name "Sales", an input of " Sales " trims to "Sales" and finishes.
                if (deptName.equals(deptInfo.getName())) {
                    finish();
                } else {
                    saveDept(1, deptName, "", deptInfo.getId());
                }
            }
        }
    }

    public final void initView() {
        titleView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvTitle);
        // Default title; onCreate replaces it with the rename title when deptInfo is present.
        titleView.setText(R.string.pcenter_contents_team);

        nameEdit = (EditText) findViewById(com.elnoren.study.contacts.R.id.editName);
        nameEdit.requestFocus();

        clearButton = (ImageView) findViewById(com.elnoren.study.contacts.R.id.iv_delete);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);

        leftButton = (Button) findViewById(com.elnoren.study.contacts.R.id.btnLeft);
        leftButton.setOnClickListener(this);

        rightButton = (Button) findViewById(com.elnoren.study.contacts.R.id.btnRight);
        // 0xff0099ff is the active blue and 0xffb3b3b3 the grey used with setClickable(false) to
        // mark the button disabled.
        rightButton.setTextColor(0xff0099ff);
        rightButton.setTextSize(15);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(com.elnoren.study.contacts.R.string.ok_button));
        rightButton.setOnClickListener(this);

        progressBar = findViewById(com.elnoren.study.contacts.R.id.pbWait);
        progressBar.setVisibility(View.GONE);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon and disables confirm. Non-empty text shows it
                // and enables confirm, except in rename mode when the text equals the current
                // name.
                String text = s.toString().trim();
                if (StringUtils3.isEmpty(text)) {
                    clearButton.setVisibility(View.GONE);
                    rightButton.setTextColor(0xffb3b3b3);
                    rightButton.setClickable(false);
                } else {
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    rightButton.setTextColor(0xff0099ff);
                    rightButton.setClickable(true);
                    // 如果是修改
                    if (deptInfo != null) {
                        if (deptInfo.getName().equals(text)) {
                            rightButton.setTextColor(0xffb3b3b3);
                            rightButton.setClickable(false);
                        } else {
                            rightButton.setTextColor(0xff0099ff);
                            rightButton.setClickable(true);
                        }
                    }
                }
                // With maxNameLength 16, an 18-character entry shows the limit toast and deletes
                // characters 16 to 18; that edit fires this watcher again with 16 characters,
                // which passes.
                if (text.length() > maxNameLength) {
                    String maxRes = getResources().getString(com.elnoren.study.contacts.R.string.department_create);
                    CxToast.makeText(BuildNewDeptActivity.this, maxRes).show();
                    int edStart = maxNameLength;
                    int edEnd = text.length();
                    s.delete(edStart, edEnd);
                    s.toString().trim();
                }

            }
        });

        // The keyboard is requested 100 ms after layout starts, through showSoftInput, which skips
        // if the activity is finishing by then.
        nameEdit.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                showSoftInput(nameEdit);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100);
    }

    // 判断是否包含非法字符带Emoji表情
    public final boolean hasInvalidChar(String name) {
        // Returns true at the first character rejected by isValidXmlChar; an empty name returns
        // false.
        int len = name.length();
        for (int i = 0; i < len; i++) {
            char c = name.charAt(i);
            if (!isValidXmlChar(c)) {
                return true;
            }
        }
        return false;
    }

    // 代理项字符（表情等）以及除 \0、\t、\n、\r 之外的控制字符视为非法
    public final boolean isValidXmlChar(char ch) {
        // A Java char is one UTF-16 unit, so an emoji arrives as two surrogate units in 0xD800 to
        // 0xDFFF, and both fail these ranges. For example 'A' (0x41) passes, 0x1F fails, and
        // 0xFFFE fails.
        return (ch == 0x0 || ch == 0x9 || ch == 0xA || ch == 0xD
                || (ch >= 0x20 && ch <= 0xD7FF)
                || (ch >= 0xE000 && ch <= 0xFFFD)
                || (ch >= 0x10000 && ch <= 0x10FFFF));
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Cancel hides the keyboard and closes without saving.
        if (v.equals(leftButton)) {
            hideInput();
            finish();
        } else if (v.equals(rightButton)) {
            // Taps within 500 ms of the previous one are dropped; the exit call is made before
            // returning so every enter call is paired with an exit.
            if (ThrottleGate.isThrottled(500)) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            submitName();
        } else if (v.equals(clearButton)) {
            // Clearing the text also fires the watcher, which hides the clear icon.
            nameEdit.setText("");
            if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                rightButton.setTextColor(0xffB3B3B3);
                rightButton.setClickable(false);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(com.elnoren.study.contacts.R.layout.fragment_self_dept_edit);
        // The view model is obtained before initView, so it exists before any click can reach
        // saveDept.
        viewModel = new ViewModelProvider(this).get(BuildDeptViewModel.class);
        StatusBarUtils.setLightStatusBar(this);
        initView();
        inputMethodManager = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        parentId = getIntent().getStringExtra("pid");
        newTeamDept = getIntent().getIntExtra("newTeamDept", 0);
        if (parentId == null) {
            parentId = "";
        }
        // Setting the existing name fires the watcher, which greys confirm because the text equals
        // the name; the lines after this block grey it in both modes, so confirm is only enabled
        // once the user edits.
        deptInfo = getIntent().getParcelableExtra("dept");
        if (deptInfo != null) {
            titleView.setText(getString(R.string.common_rename));
            nameEdit.setText(deptInfo.getName());
            nameEdit.setSelection(deptInfo.getName().length());
        }
        rightButton.setTextColor(0xffB3B3B3);
        rightButton.setClickable(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key straight to the base class.
        return super.onKeyDown(keyCode, event);
    }

    public void showSoftInput(View view) {
        // Guards the delayed call posted in initView, which can run after the activity has begun
        // finishing.
        if (isFinishing()) {
            return;
        }
        KeyboardUtils.showSoftInput(view);
    }

    public void hideInput() {
        // Uses the name field's window token, so the field must already be attached to a window.
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }
	/**
	 * Restart, resume, start and stop only add tracing calls around the base class behaviour.
	 */
	public void onRestart() {NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
	NBSAppInstrumentation.activityRestartEndIns(); }
	public void onResume() {NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
	NBSAppInstrumentation.activityResumeEndIns(); }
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
    /**
     * Touch events are passed to the gesture tracer before normal dispatch, and the base class
     * result is returned unchanged.
     */
    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    /**dispatchTouchEvent 大部分的点击事件被拦截逻辑在此处添加埋点*/
        NBSGestureInstrument.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
}
