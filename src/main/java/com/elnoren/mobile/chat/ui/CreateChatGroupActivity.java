/*
 * Lets the user type a name and create a new group chat with no members preselected. initView
 * wires the title bar buttons, the clear icon and a watcher that shows the clear icon only while
 * the trimmed name is non-empty. onCreate then fetches the input-method service that hideKeyboard
 * needs. Tapping the right button runs createGroup, which shows the progress overlay, hides the
 * keyboard and hands the trimmed name to CreateChatOrAddMemberManager; the activity closes when
 * the manager's callback reports completion. The left button hides the keyboard and closes without
 * creating anything.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.CreateChatOrAddMemberManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 类class描述：创建群聊页
 */
@NBSInstrumented
public class CreateChatGroupActivity extends BaseActivity implements View.OnClickListener{

    /**
     * 群名输入框
     */
    public EditText nameEdit;

    /**
     * 标题栏
     */
    public TextView titleView;
    public Button leftButton;
    public Button rightButton;

    //遮罩层等待菊花
    public View progressView;
    public ImageView clearIcon;

    public InputMethodManager inputMethodManager;

    public NBSTraceUnit traceUnit;

    /**
     * Must run after setContentView, because every view here is looked up in that layout; onClick
     * and the watcher rely on the fields it fills.
     */
    public final void initView() {

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("新建群聊");
        nameEdit = (EditText) findViewById(R.id.editName);
        clearIcon = (ImageView) findViewById(R.id.iv_delete);
        clearIcon.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(R.string.btn_right_save);
        rightButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        progressView = findViewById(R.id.pbWait);
        // The overlay starts hidden and is shown only by createGroup.
        progressView.setVisibility(View.GONE);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means a name of only spaces counts as empty, so the clear icon hides
                // for "   " as well as for "".
                if (StringUtils3.isEmpty(s.toString().trim())) {
                    clearIcon.setVisibility(View.GONE);
                } else {
                    // Only the change from GONE to VISIBLE is made; typing more characters into a
                    // non-empty name leaves the icon as it is.
                    if (clearIcon.getVisibility() == View.GONE) {
                        clearIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Depends on inputMethodManager, which onCreate assigns after initView; the window token comes
     * from the name field, so the keyboard attached to this window is closed.
     */
    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    public final void createGroup() {
        // A tap that CommonUtils.isFastClick reports as a rapid repeat returns here, before the
        // overlay or the manager is touched, so repeated taps do not start repeated creations.
        if (CommonUtils.isFastClick()) return;
        progressView.setVisibility(View.VISIBLE);
        hideKeyboard();
        // The name is trimmed before use, and nothing in this method rejects an empty result; it
        // is passed to the manager as it is.
        String groupName = nameEdit.getText().toString().trim();
        // An empty SelPersonInfo is passed because this screen collects only a group name, with no
        // people chosen.
        CreateChatOrAddMemberManager manager = new CreateChatOrAddMemberManager(this, new SelPersonInfo(), new TaskCallback() {
            @Override
            public void onPostExecute(Object object) {
                progressView.setVisibility(View.GONE);
                // The activity closes on completion whatever object the manager delivers; the
                // result value is not inspected.
                finish();
            }
        });
        manager.createGroup(groupName, true, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public int maxLength = 16;

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Views are compared with the fields set in initView, so those fields must be filled
        // before any click arrives.
        if (v.equals(leftButton)) {
            hideKeyboard();
            finish();
        } else if (v.equals(rightButton)) {
            createGroup();
        } else if (v.equals(clearIcon)) {
            // Clearing the field triggers the watcher, which hides the clear icon again.
            nameEdit.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_im_group_name_edit);
        initView();

        // Assigned before the user can tap either button, so hideKeyboard finds it set when called
        // from onClick or createGroup.
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
