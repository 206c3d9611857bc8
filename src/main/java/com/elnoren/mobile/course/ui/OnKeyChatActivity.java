/*
 * Lets the user create a group chat for a class in one step: the class name field is prefilled
 * from the clazz in the intent, and the toolbar's right action sends the trimmed name through
 * OneKeyChatViewModel.createChat. onCreate reads course and clazz first, then initData gives the
 * ViewModel the class id, course id and class name, so these are set before any request. A reply
 * whose result is 1 stores the returned group id on the clazz, posts the change on the EventBus,
 * opens the course chat screen and closes this one. The text watcher keeps the clear button and
 * the confirm action in step with the field.
 */
package com.elnoren.mobile.course.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.gartetor.to.TData;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.course.bean.CourseChat;
import com.elnoren.mobile.course.persistence.db.ClazzCacheDatabase;
import com.elnoren.mobile.course.persistence.db.dao.ClazzCacheDao;
import com.elnoren.mobile.course.viewmodel.OneKeyChatViewModel;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;

import org.greenrobot.eventbus.EventBus;

/**
 * 一键建群
 */
@NBSInstrumented
public class OnKeyChatActivity extends BaseActivity implements View.OnClickListener {
    private NBSTraceUnit _nbs_trace;
    private CToolbar toolbar;
    private EditText nameInput;
    private ImageView clearButton;
    private View loadingView;
    private ClazzCacheDao chatDao;
    private OneKeyChatViewModel viewModel;
    /**
     * Read from the intent extras in onCreate together with clazz; the screen finishes at once if
     * either is missing, so every later method treats both as non-null.
     */
    private Course course;
    private Clazz clazz;

    /**
     * Only afterTextChanged does work: on every edit it shows the clear button when the field
     * holds any text, hides it when empty, and re-evaluates whether confirm is enabled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils3.isEmpty(s.toString())) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            refreshConfirmState();
        }
    };

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {

        // The left action closes the screen without creating anything; the right action hides the
        // soft keyboard first so it is gone before the loading overlay and any toast appear.
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == OnKeyChatActivity.this.toolbar.getLeftAction()) {
                finish();
            } else if (v == OnKeyChatActivity.this.toolbar.getRightAction()) {
                KeyboardUtils.hideSoftInput(getCurrentFocus());
                createChat();
            }
        }
    };

    /**
     * The name is trimmed here but refreshConfirmState checks the raw length, so a field of only
     * spaces enables confirm yet stops at this check with the hint toast. Each call observes a new
     * LiveData from the ViewModel with this activity as lifecycle owner.
     */
    private void createChat() {
        String className = nameInput.getText().toString().trim();
        if (StringUtils3.isEmpty(className)) {
            CxToast.makeText(this, getResources().getString(R.string.course_chat_name)).show();
            return;
        }
        viewModel.createChat(className).observe(this, new Observer<Resource2<TData<CourseChat>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<CourseChat>> apiResponse) {
                // Loading shows the overlay; success and error both hide it. A success with null
                // data only hides the overlay, and a success whose result is not 1 shows the
                // server's error message instead of entering the chat.
                if (apiResponse.isLoading()){
                    loadingView.setVisibility(View.VISIBLE);
                }else if (apiResponse.isSuccess()){
                    if (apiResponse.data != null ){
                        if (apiResponse.data.getResult() == 1){
                            //进入群聊
                            CourseChat courseChat = apiResponse.data.getData();
                            enterChat(courseChat);
                        }else {
                            CxToast.makeText(OnKeyChatActivity.this,apiResponse.data.getErrorMsg()).show();
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                }else if (apiResponse.isError()){
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * A null courseChat returns without doing anything. Otherwise the group id is written into the
     * shared clazz before the EventBus post and before buildCourseChatInfo, so both receive the
     * clazz with its new chat id.
     */
    private void enterChat(CourseChat courseChat) {
        if (courseChat == null){
            return;
        }
        String chatid = courseChat.getGroupid();
        clazz.chatid = chatid;
        EventBus.getDefault().post(new ClazzWrapper(clazz));

        Intent intent = new Intent(this, CourseChatActivity.class);
        ChatCourseInfo chatCourseInfo = ChatManager.getInstance(this).buildCourseChatInfo(clazz, true);
        intent.putExtra("chatCourseInfo", chatCourseInfo);
        // The group name extra comes from the built info's chat id, not from the name the user
        // typed.
        intent.putExtra("imGroupName", chatCourseInfo.getChatid());
        intent.putExtra(CommonConstants.CHAT_TYPE_KEY, CommonConstants.CHAT_TYPE_COURSE);
        CourseChatActivity.launchCourseChat(this, intent);
        // Closing here means leaving the chat screen does not return to this form.
        finish();
    }

    /**
     * Enabled state follows the raw text length, so one space already enables confirm; the text
     * colour switches between the active and greyed colour together with the enabled flag.
     */
    private void refreshConfirmState() {
        if (nameInput.getText().length() > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setEnabled(true);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setEnabled(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Must run before any createChat call, because the request is built from these values in the
     * ViewModel.
     */
    private void initData() {
        viewModel.setClazzId(clazz.id);
        viewModel.setCourseId(course.id);
        viewModel.setClazzName(clazz.name);
    }

    private void initView() {
        toolbar = findViewById(R.id.topBar);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);
        nameInput = findViewById(R.id.et_class_name);
        // Focus goes to the name field so typing can start at once.
        nameInput.requestFocus();
        clearButton = findViewById(R.id.iv_delete);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        toolbar.getTitleView().setText(R.string.course_new_group_chat);
        toolbar.getRightAction().setText(R.string.course_teacher_new_class_ok);

        nameInput.setHint(R.string.course_chat_name);
        // The field starts with the current class name as the default group name.
        nameInput.setText(clazz.name);
        // Puts the cursor after the prefilled text, e.g. a 6-character name gives selection 6.
        nameInput.setSelection(nameInput.getText().length());

        // The watcher is added after the prefill, so that setText does not run it;
        // refreshConfirmState is therefore called by hand to set the first confirm state.
        nameInput.addTextChangedListener(textWatcher);
        refreshConfirmState();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Clearing the text runs the watcher, which hides this button again and disables confirm.
        if (v == clearButton) {
            nameInput.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tracing and instrumentation calls wrap each lifecycle callback in this class; the
        // callbacks otherwise only call through to super.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_one_key_chat);
        viewModel = new ViewModelProvider(this).get(OneKeyChatViewModel.class);
        chatDao = ClazzCacheDatabase.getInstance(this).getClazzCacheDao();
        Bundle data = getIntent().getExtras();
        if (data != null) {
            course = data.getParcelable("course");
            clazz = data.getParcelable("clazz");
        }
        // Both parcelables are required, since initData and enterChat read their fields without
        // null checks.
        if (course == null || clazz == null) {
            finish();
            return;
        }
        initData();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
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
}
