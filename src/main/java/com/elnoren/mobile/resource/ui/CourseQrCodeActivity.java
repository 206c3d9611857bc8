/*
 * Shows a class invitation code and its QR code image for a course, and lets the user copy the
 * code, share the QR code, rename the class or finish. onCreate reads the launch extras into
 * fields and may take the class id and name from the resource's JSON. It then starts loading the
 * course, binds the views and calls setupByFromType. Depending on the from-type, the QR code
 * either arrives in the extras or is fetched by requestQrCode. In both cases updateQrCode stores
 * it, and showQrCode downloads the image on a worker thread and draws it through the main-thread
 * handler.
 */
package com.elnoren.mobile.resource.ui;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import app.storage.ClipboardHelper;
import app.config.DomainConfig;
import database.ClassInfo;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;
import api.service.CourseApi;
import app.util4.CommonUtils2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.gartetor.to.TData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.gartetor.loader.Result;
import com.gartetor.util.HttpUtil2;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请码、二维码页面
 * 可展示或转发
 */
@NBSInstrumented
public class CourseQrCodeActivity extends BaseActivity {
    /**
     * Values of the "from" extra, which is read with a default of 0, so a launch without it is
     * treated as FROM_RESOURCE.
     */
    public static final int FROM_RESOURCE = 0;//从资源界面
    public static final int FROM_CREATE_CLASS = 1;//从创建班级界面
    public static final int FROM_COURSE_INVITE = 2;//从邀请学生界面
    public static final int FROM_GROUP_INVITE = 3;//群组邀请
    /**
     * Request code passed to startActivityForResult in startEditClassName and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_EDIT_CLASS_NAME = 0XFF00;//编辑班级名称
    /**
     * Compared with openMode; when they are equal, finishing after class creation opens the class
     * task list instead of only closing.
     */
    public static final int OPEN_MODE_CLASS_TASK = 0X7787;//跳转班级任务

    /**
     * Created while the activity is constructed, so it uses the main thread's looper; showQrCode
     * posts the downloaded image to it from its worker thread.
     */
    public Handler handler = new Handler();

    /**
     * Stays -1 when the launch intent carries no "openMode" extra.
     */
    public int openMode;
    public TextView titleView;
    public Button leftButton, rightButton;
    public Button finishButton;//完成

    public TextView inviteCodeView; //邀请码
    public ImageView qrCodeView;//二维码

    public View loadingView;

    public RelativeLayout container;
    public int fromType = FROM_RESOURCE;
    public Resource resource;
    /**
     * Filled from the extras or from the resource JSON; either may be null when neither source
     * supplies it.
     */
    public String clazzId, clazzName;//班级Id
    public String courseId;

    /**
     * Set from the extras or by updateQrCode; while it is null, shareQrCode does nothing.
     */
    public CourseQrCode qrCode;
    /**
     * Null until the observeCourse callback delivers a non-null course, so readers such as
     * startClassTaskActivity must handle null.
     */
    public Course course;
    public TextView inviteTipsView;
    public TextView createTipView;
    public TextView classNameView;//班级名称
    public TextView editNameView;//编辑班级名称
    public View editNameLayout;
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Reports each touch to the gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and is closed by activityCreateEndIns at the end of
        // this method.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_qr_code);
        Intent intent = getIntent();
        if (intent != null) {
            resource = intent.getParcelableExtra("resource");
            fromType = intent.getIntExtra("from", 0);
            openMode = intent.getIntExtra("openMode", -1);
            // The class id, course id, class name and ready-made QR code are read only for the
            // create and invite entry types; the resource type gets its ids from the resource
            // instead.
            if (fromType == FROM_CREATE_CLASS || fromType == FROM_COURSE_INVITE || fromType == FROM_GROUP_INVITE) {
                clazzId = intent.getStringExtra("clazzid");
                courseId = intent.getStringExtra("courseid");
                clazzName = intent.getStringExtra("clazzName");
                qrCode = intent.getParcelableExtra("ClassQRCode");
            }
        }

        if (fromType != FROM_CREATE_CLASS) {
            // For every type except class creation, a resource with content replaces courseId with
            // the id of the Course returned by getContents. The cast assumes the contents are a
            // Course.
            if (resource != null && !StringUtils3.isEmpty(resource.getContent())) {
                courseId = ((Course) resource.getContents()).id;
                parseResourceContent();
            }
        }

        if (CommonUtils2.isEmpty(courseId)) {
            finish();
        }
        // setupByFromType writes into views, so initView must run before it.
        observeCourse();
        initView();
        setupByFromType();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        // These lifecycle overrides only wrap the superclass call with instrumentation begin and
        // end markers.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds the views and listeners. The share button starts visible; setupByFromType or
     * updateQrCode hides it when no QR code exists. The class-name views stay hidden until
     * setupByFromType finds a name.
     */
    public final void initView() {
        titleView = findViewById(R.id.tvTitle);
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(clickListener);

        rightButton = findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.group_shared, 0, 0, 0);
        rightButton.setOnClickListener(clickListener);
        rightButton.setVisibility(View.VISIBLE);

        finishButton = findViewById(R.id.btn_finish); //完成
        finishButton.setOnClickListener(clickListener);

        inviteCodeView = findViewById(R.id.tv_invite_code); //邀请码
        inviteCodeView.setOnClickListener(clickListener);

        qrCodeView = findViewById(R.id.ivQRCode);

        loadingView = findViewById(R.id.loading);
        createTipView = findViewById(R.id.tvCreateTip);
        classNameView = findViewById(R.id.tvClassName);
        editNameView = findViewById(R.id.tvEditName);
        editNameView.setOnClickListener(clickListener);
        classNameView.setVisibility(View.GONE);
        editNameView.setVisibility(View.GONE);
        editNameLayout = findViewById(R.id.rl_edit_class_name);
        // The edit-name row is shown only for the resource entry type.
        if (fromType == FROM_CREATE_CLASS || fromType == FROM_COURSE_INVITE || fromType == FROM_GROUP_INVITE) {
            editNameLayout.setVisibility(View.GONE);
        } else {
            editNameLayout.setVisibility(View.VISIBLE);
        }
        inviteTipsView = findViewById(R.id.tv_invite_tips);
    }

    public final void observeCourse() {
        // The callback ignores null, so the last delivered course is kept. It sets the title to
        // the course name except for the invite types, which keep the title set in
        // setupByFromType.
        CourseHelper.loadCourseInfo(this, courseId, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course mCourse) {
                if (mCourse != null) {
                    course = mCourse;
                    if (fromType != FROM_COURSE_INVITE && fromType != FROM_GROUP_INVITE) {
                        titleView.setText(course.name);
                    }
                }
            }
        });
    }

    /**
     * Applies the class name and id together, and only when the id is non-blank. For example,
     * {"clazzId":"12","clazzName":"A"} sets both fields, while {"clazzName":"A"} changes nothing,
     * because optString yields "" for a missing key. Malformed JSON is caught and printed, leaving
     * the fields as they were.
     */
    public final void parseResourceContent() {
        String content = resource.getContent();
        if (StringUtils3.isBlank(content)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            String nameValueTemp = jsonObject.optString("clazzName");
            String idValueTemp = jsonObject.optString("clazzId");
            if (StringUtils3.isBlank(idValueTemp)) {
                return;
            }
            this.clazzName = nameValueTemp;
            this.clazzId = idValueTemp;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the screen content by entry type. Class creation shows the QR code from the extras and
     * a success tip. The invite types use a fixed label and title. Every other type fetches the
     * code from the server. All branches reveal the name row only when clazzName is non-empty.
     */
    public final void setupByFromType() {
        inviteTipsView.setText(getResources().getString(R.string.class_code));
        if (fromType == FROM_CREATE_CLASS) {
            if (!CommonUtils2.isEmpty(clazzName)) {
                titleView.setText(clazzName);
            }
            // No QR code in the extras means nothing can be shared, so the share button is hidden.
            if (qrCode != null) {
                updateQrCode(qrCode);
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }
            titleView.setText(clazzName);
            createTipView.setText(R.string.create_class_success);
            if (!CommonUtils2.isEmpty(clazzName)) {
                editNameView.setText(clazzName);
                classNameView.setVisibility(View.VISIBLE);
                editNameView.setVisibility(View.VISIBLE);
            }
        } else if (fromType == FROM_COURSE_INVITE || fromType == FROM_GROUP_INVITE) {
            // The invite types replace the class-code label set above with their own text.
            inviteTipsView.setText("邀请码： ");
            titleView.setText("群组");

            if (qrCode != null) {
                updateQrCode(qrCode);
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }
            createTipView.setText(R.string.create_course_group_success);
            if (!CommonUtils2.isEmpty(clazzName)) {
                editNameView.setText(clazzName);
                classNameView.setVisibility(View.VISIBLE);
                editNameView.setVisibility(View.VISIBLE);
            }
        } else {
            // The QR code arrives asynchronously, so the share button stays visible meanwhile.
            // Tapping it before the code arrives does nothing because qrCode is still null.
            requestQrCode();
            if (!CommonUtils2.isEmpty(clazzName)) {
                editNameView.setText(clazzName);
                classNameView.setVisibility(View.VISIBLE);
                editNameView.setVisibility(View.VISIBLE);
            }
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            int id = view.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                shareQrCode();
            } else if (id == R.id.btn_finish) {
                // After creating a class, a ClassInfo event carrying the id and name is posted on
                // the default EventBus before the screen moves on, so subscribers learn the new
                // class even when the class task list opens.
                if (fromType == FROM_CREATE_CLASS) {
                    EventBus.getDefault().post(new ClassInfo(clazzId, clazzName));
                    if (openMode == OPEN_MODE_CLASS_TASK) {
                        startClassTaskActivity();
                    } else {
                        finish();
                    }
                } else if (fromType == FROM_COURSE_INVITE || fromType == FROM_GROUP_INVITE) {
                    buildClazz();
                } else {
                    // For the resource type, finishing opens the resource and then closes this
                    // screen.
                    forwardResourceAndExit();
                }
            } else if (id == R.id.tv_invite_code) {
                copyInviteCode();
            } else if (id == R.id.tvEditName) {
                startEditClassName();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public final void copyInviteCode() {
        // Copies whatever the invite-code view currently shows, which is empty before a QR code
        // has been applied.
        ClipboardHelper.create(this).setPrimaryClip(ClipData.newPlainText(null, inviteCodeView.getText().toString()));
        CxToast.makeText(this, R.string.copy_tip).show();
    }

    /**
     * 编辑班级名称
     */
    public final void startEditClassName() {
        // Opens the class editor with the course id, class id and current name; the new name
        // returns through onActivityResult.
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        // This reads course.id once observeCourse has delivered a course; before that, course is
        // still null and the courseId field is used.
        bundle.putString("courseid", course != null ? course.id : courseId);
        bundle.putString("clazzid", clazzId);
        bundle.putString("clazzname", clazzName);
        bundle.putString("title", getString(R.string.teacher_class_name));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDIT_CLASS_NAME);
    }


    /**
     * finish() runs right after the open request, without waiting for the login check or for the
     * opened screen to report back.
     */
    public final void forwardResourceAndExit() {
        new ResourceOpener().openWithLoginCheck(this, this, resource);
        finish();
    }

    /**
     * 构造班级信息
     */
    public final void buildClazz() {
        // Copies clazzId and clazzName into a new Clazz.
        Clazz clazz = new Clazz();
        clazz.id = clazzId;
        clazz.name = clazzName;
    }

    /**
     * 打开班级任务列表
     */
    public final void startClassTaskActivity() {
        // Empty strings stand in for the course id and name when the course has not loaded yet.
        ClassTaskActivity.startWithCourseName(this, clazzId, course != null ? course.id : "", course != null ? course.name : "", 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries a Clazz updates the views; a cancelled edit leaves the
        // name unchanged.
        if (requestCode == REQUEST_EDIT_CLASS_NAME && resultCode == RESULT_OK && data != null) {
            Clazz clazz = data.getParcelableExtra("clazz");
            if (clazz != null) {
                editNameView.setText(clazz.name);
                titleView.setText(clazz.name);
            }
        }
    }

    public final void shareQrCode() {
        if (this.qrCode == null) {
            return;
        }
        // The course passed here may still be null if observeCourse has not delivered it.
        ForwardAttachmentFactory.startCourseQrCodeForward(this, course, qrCode);
    }

    /**
     * A null argument keeps any earlier qrCode and only hides the share button. A non-null one
     * replaces the field, redraws the image and reveals the button.
     */
    public final void updateQrCode(CourseQrCode qrCode) {
        if (qrCode != null) {
            this.qrCode = qrCode;
            showQrCode();
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * The image bytes are fetched off the main thread and handed to the main-thread handler for
     * drawing. isFinishing is checked before the download and again before drawing, so a closing
     * activity neither downloads nor loads into its view. A failed download is printed, and the
     * image view keeps its previous content.
     */
    public final void showQrCode() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                try {
                    // Reads the qrCode field when the thread runs, not when it was started, so a
                    // later updateQrCode call can change which URL is fetched.
                    final byte[] bytes = HttpUtil2.downloadBytes(qrCode.getCls2dbcurl());
                    handler.post(new Runnable() {
                        // Instrumentation state for this runnable; every exit path of run() calls
                        // sufRunMethod to close the preRunMethod call.
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            if (isFinishing()) {
                                NBSRunnableInstrumentation.sufRunMethod(this);
                                return;
                            }
                            // Disk and memory caching are both turned off, so each call decodes
                            // the freshly downloaded bytes instead of reusing an earlier image.
                            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true);
                            Glide.with(CourseQrCodeActivity.this)
                                    .applyDefaultRequestOptions(options)
                                    .load(bytes)
                                    .into(qrCodeView);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();

        // The invite code is shown at once on the calling thread, without waiting for the image
        // download.
        String code = qrCode.getInvitecode();
        inviteCodeView.setText(code);
    }

    public final void requestQrCode() {
        // Builds the API service on the default client and base URL, then calls it with the course
        // id, the class id and an empty third argument. The returned data is observed for this
        // activity's lifecycle.
        new HttpClientBuilder().build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class).getInvitationCode(courseId, clazzId, "").observe(this, new Observer<Resource2<TData<CourseQrCode>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<CourseQrCode>> listResource) {
                // Loading shows the spinner and success hides it. A success with data passes the
                // inner QR code to updateQrCode, where null hides the share button. An error only
                // hides the spinner.
                if (listResource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (listResource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (listResource.data != null) {
                        updateQrCode(listResource.data.getData());
                    }
                } else if (listResource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Always returns a Result holding the raw content. Empty content returns without a status. If
     * "data" is a non-empty array, its first element is parsed with Gson into a CourseQrCode and
     * the status is 1. A missing or empty array gives status 0 and an error message. Invalid JSON
     * is printed and the status is left unset.
     */
    public final Result parseQrCodeResponse(String content) {
        Result result = new Result();
        result.setRawData(content);
        if (StringUtils3.isEmpty(content)) {
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                // Only the first array element is used; for {"data":[a,b]}, b is ignored.
                CourseQrCode qrCode = GsonHolder.gson().fromJson(jsonArray.get(0).toString(), CourseQrCode.class);
                result.setStatus(1);
                result.setData(qrCode);
            } else {
                result.setStatus(0);
                result.setMessage("获取课程二维码出错");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
