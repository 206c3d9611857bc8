/*
 * Screen that creates, clones, restarts for a new semester, or edits a course, chosen by the
 * "mode" extra read in onCreate. initView lays out the form for that mode, and the toolbar's right
 * action calls one validateAnd… method. That method checks the name, turns any picked cover into a
 * Base64 string through buildCoverUriLiveData, and hands it to the matching request… method. Each
 * request posts form fields through CourseApi, parses the reply with its own parse…Json method
 * into a Result, and passes it to an apply…Result method that stores, broadcasts and finishes. The
 * fields uri, semesterJson, selectedUnit and course are filled by pickers, onActivityResult and
 * onReceiveMessage before the save tap reads them.
 */
package com.elnoren.mobile.resource.ui;

import events.CourseChangedEvent;
import events.ResourceChangedEvent;

import app.livedata.EventBus2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.CropConfig;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.async2.CallData;
import com.gartetor.to.TData;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.chat.manager.ChatCourseManager;
import com.elnoren.mobile.course.ui.CourseUnitListActivity;
import com.elnoren.mobile.fanya.ui.EditCourseIntroduceActivity;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceRefreshNotifier;
import com.elnoren.mobile.resource.bean.CourseUnitDataList;
import com.elnoren.mobile.resource.home.HomeResource;
import com.elnoren.mobile.resource.viewmodel.CreateCourseViewModel;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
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

import api.service.CourseApi;
import api.service.CourseUrlsKt;

import app.cloudlog.CourseNavTracker;
import app.config.DomainConfig;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.resource.db.CourseResourceDao;
import app.resource.db.HomeResourceDao;
import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;
import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;
import app.util7.HexUtils;
import app.content.GsonHolder;
import app.content.ImageUtils;

import asynctask.AsyncTasks;
import asynctask.BackgroundCallable;

import network.HttpClientBuilder;

import ui.bottomoptions.BottomOptionsWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick handles the cover, the clear buttons, the resource library row, the semester text and
 * the unit text.
 */
@NBSInstrumented
public class CreateCourseActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * The request codes are compared with == in onActivityResult, so every request code must
     * differ from the others.
     */
    public static final int REQUEST_CODE_CAMERA = 0x7701;// 请求码：拍照
    public static final int REQUEST_CODE_ALBUM = 0x7702;//  请求码：从手机中选取
    public static final String FUN_TAG_EXTRA = "funTag";

    /**
     * mode holds one of these values. initView and the toolbar listener treat any value other than
     * create, clone and restart like MODE_EDIT.
     */
    public static final int MODE_CREATE = 0x7801; //创建课程
    public static final int MODE_EDIT = 0x7802; //编辑课程
    public static final int MODE_CLONE = 0x7803;//复制课程
    public static final int MODE_RESTART = 0x7804;  //启用新学期课程

    /**
     * Request codes for the introduction editor, the resource library web page and the unit list;
     * onActivityResult routes on them.
     */
    public static final int REQUEST_CODE_INTRODUCE = 0x7805;
    public static final int REQUEST_CODE_RESOURCE_LIB = 0x7806; //请求码：资源库页面
    public static final int REQUEST_CODE_UNIT = 0x7807; //请求码：选择单位

    //封面裁剪宽高比
    public static int aspectRatioY = 3, aspectRatioX = 5;

    public CToolbar toolbar;
    public ImageView coverClearButton;
    public ImageView teacherClearButton;
    public EditText courseNameEdit;
    public EditText teacherEdit;
    public TextView uploadPicText;
    public View teacherLayout;
    public View coverClickView;
    public ImageView coverImage;
    public View loadingOverlay;
    /**
     * clazz and course come from the intent. course must be non-null in every mode except
     * MODE_CREATE, because initView reads course.name for those modes.
     */
    public Clazz clazz;
    public Course course;
    public EditText descriptionEdit;
    public View descriptionRow;
    public View resourceLibRow;
    public TextView semesterText;
    public TextView unitText;
    /**
     * Unit whose fid and personId go into the create request; while it is null neither key is
     * sent. It is set by bindCourseUnit or by the unit list result.
     */
    public CourseUnitDataList.CourseUnit selectedUnit;
    /**
     * Catalog the new course goes into. It is sent as catalogId only when above zero, and it is
     * always passed into the resource library URL.
     */
    public long folderId;
    public int mode;
    /**
     * Supplies the URL for the clone request and is read only on the clone path.
     */
    public CourseCloneJson cloneData;
    public TextView loadingText;

    /**
     * Cover picked from the camera or the album. It stays null until one is chosen, and while it
     * is null every request goes out without a cover value.
     */
    public Uri uri;
    /**
     * Created on the thread that constructs the activity, which is the main thread, so the delayed
     * finish calls below run there.
     */
    public Handler handler = new Handler();
    /**
     * Read from FUN_TAG_EXTRA. A value of 1 stops the new course from being opened after creation
     * and selects the other resource library URL builder.
     */
    public int funTag = 0;
    /**
     * The info object last sent by the semester page through onReceiveMessage, kept as a JSON
     * string. It is sent with create and restart requests and back to the semester page, and left
     * out while it is blank.
     */
    public String semesterJson;

    /**
     * Key of the EventBus2 LiveData channel on which both applyCreateResult and onReceiveMessage
     * publish the new course's Resource.
     */
    public static final String EVENT_CREATE_COURSE_SUCCESS = "create_course_success";

    /**
     * Shows the clear button for the name field, the one onClick uses to empty courseNameEdit,
     * only while the name holds non-blank text. It then refreshes the toolbar action's colour.
     */
    public TextWatcher courseNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils3.isBlank(s.toString())) {
                coverClearButton.setVisibility(View.GONE);
            } else {
                coverClearButton.setVisibility(View.VISIBLE);
            }
            refreshSaveButtonState();
        }
    };

    /**
     * Holds the course unit list loaded in MODE_CREATE; showUnitPicker and syncUnitCheckedState
     * read its current value.
     */
    public CreateCourseViewModel viewModel;
    public NBSTraceUnit _nbs_trace;

    /**
     * Handed to the response parser as its retry action. Rerunning the whole validate step rereads
     * the form, so edits made since the first attempt are sent again, with a freshly encoded
     * cover.
     */
    private void retryCloneCourse() {
        validateAndCloneCourse();
    }

    /**
     * Posts to the URL supplied by cloneData. coverUrl holds the Base64 cover from
     * buildCoverUriLiveData, or null, and each field is left out when blank, so a clone without a
     * new cover sends only the name. The action is re-enabled on a network error, on an exception
     * while building the call, or by applyCloneResult on a failed status.
     */
    private void requestCloneCourse(String courseName, String coverUrl) {
        try {
            toolbar.getRightAction().setEnabled(false);
            Map<String, String> params = new HashMap<>();
            if (!StringUtils3.isBlank(coverUrl)) {
                params.put("imageData", coverUrl);
            }
            if (!StringUtils3.isBlank(courseName)) {
                params.put("courseName", courseName);
            }

            String url = cloneData.getCloneCourseUrl();
            new HttpClientBuilder()
                    .setJsonConverter(new VerifiedResponseParser<Result>(this, () -> retryCloneCourse()) {
                        @Override
                        public Result convert(String responseData) throws IOException {
                            return parseCloneResultJson(responseData);
                        }
                    })
                    .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                    .create(CourseApi.class)
                    .postUrlEntries(url, params)
                    .observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> apiResponse) {
                    // Resource2 moves through loading, then success or error, and only success
                    // reaches applyCloneResult. On a successful finish the action stays disabled.
                    if (apiResponse.isLoading()) {
                        loadingOverlay.setVisibility(View.VISIBLE);
                    } else if (apiResponse.isSuccess()) {
                        loadingOverlay.setVisibility(View.GONE);
                        applyCloneResult(apiResponse.data);
                    } else if (apiResponse.isError()) {
                        loadingOverlay.setVisibility(View.GONE);
                        toolbar.getRightAction().setEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
            toolbar.getRightAction().setEnabled(true);
            e.printStackTrace();
        }
    }

    private void retryUpdateCourse() {
        validateAndUpdateCourse();
    }

    /**
     * Used on the restart path through startCourseAgain. The name, the Base64 cover under
     * destImgUrl, the course id and, once the semester page has reported one, semesterJson are
     * sent. Each value is left out when blank.
     */
    private void requestUpdateCourse(String courseName, String coverUrl) {
        try {
            toolbar.getRightAction().setEnabled(false);
            Map<String, String> params = new HashMap<>();
            if (!StringUtils3.isBlank(coverUrl)) {
                params.put("destImgUrl", coverUrl);
            }
            if (!StringUtils3.isBlank(courseName)) {
                params.put("courseName", courseName);
            }
            if (!StringUtils3.isBlank(course.id)) {
                params.put("courseId", course.id);
            }
            if (CommonUtils2.isNotBlank(semesterJson)) {
                params.put("semesterJson", semesterJson);
            }

            new HttpClientBuilder()
                    .setJsonConverter(new VerifiedResponseParser<Result>(this, () -> retryUpdateCourse()) {
                        @Override
                        public Result convert(String responseData) throws IOException {
                            return parseUpdateResultJson(responseData);
                        }
                    })
                    .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                    .create(CourseApi.class)
                    .startCourseAgain(params)
                    .observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> apiResponse) {
                    if (apiResponse.isLoading()) {
                        loadingOverlay.setVisibility(View.VISIBLE);
                    } else if (apiResponse.isSuccess()) {
                        loadingOverlay.setVisibility(View.GONE);
                        applyUpdateResult(apiResponse.data);
                    } else if (apiResponse.isError()) {
                        toolbar.getRightAction().setEnabled(true);
                        loadingOverlay.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            toolbar.getRightAction().setEnabled(true);
            e.printStackTrace();
        }
    }

    private void retryCreateCourse() {
        validateAndCreateCourse();
    }

    /**
     * Fills the map created in validateAndCreateCourse. Example: folderId 12, no cover, and a
     * chosen unit with a blank personId give catalogId "12", name, teacher, fid, personId "", plus
     * the fixed isInterface and opertaion entries.
     */
    private void requestCreateCourse(Map<String, String> params, String courseName, String teachers, String coverUrl) {
        try {
            if (folderId > 0) {
                params.put("catalogId", "" + folderId);
            }
            if (!StringUtils3.isBlank(coverUrl)) {
                params.put("coverLandUrl", "" + coverUrl);
            }
            if (!StringUtils3.isBlank(courseName)) {
                params.put("name", courseName);
            }
            // The account's display name is sent as the teacher. With a blank display name no
            // teacher is sent.
            if (!StringUtils3.isBlank(AccountManager.getInstance().getDisplayName())) {
                params.put("teacher", AccountManager.getInstance().getDisplayName());
            }
            if (CommonUtils2.isNotBlank(semesterJson)) {
                params.put("semesterJson", semesterJson);
            }
            // Whenever a unit is selected, both fid and personId are sent, as empty strings when
            // blank. With no unit, neither key is present.
            if (selectedUnit != null) {
                params.put("fid", HexUtils.isBlank(selectedUnit.getFid()) ? "" : selectedUnit.getFid());
                params.put("personId", HexUtils.isBlank(selectedUnit.getPersonId()) ? "" : selectedUnit.getPersonId());
            }
            params.put("isInterface", "true");
            params.put("opertaion", "createCourse");

            new HttpClientBuilder()
                    .setJsonConverter(new VerifiedResponseParser<Result>(this, () -> retryCreateCourse()) {
                        @Override
                        public Result convert(String responseData) throws IOException {
                            // MODE_CREATE replies are parsed into a Resource. Any other mode is
                            // parsed into a Clazz carrying its Course by parseCourseCreateJson,
                            // and applyCreateResult reads the data only in MODE_CREATE.
                            if (mode == MODE_CREATE) {
                                return parseCreateResultJson(responseData);
                            } else {
                                return parseCourseCreateJson(responseData);
                            }
                        }
                    })
                    .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                    .create(CourseApi.class)
                    .createPhoneCourse(params)
                    .observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> apiResponse) {
                    // Unlike the other requests, the action is disabled again on loading and on
                    // success. After success it stays disabled, since the screen finishes.
                    if (apiResponse.isLoading()) {
                        toolbar.getRightAction().setEnabled(false);
                        loadingOverlay.setVisibility(View.VISIBLE);
                    } else if (apiResponse.isSuccess()) {
                        toolbar.getRightAction().setEnabled(false);
                        loadingOverlay.setVisibility(View.GONE);
                        applyCreateResult(apiResponse.data);
                    } else if (apiResponse.isError()) {
                        toolbar.getRightAction().setEnabled(true);
                        loadingOverlay.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.getRightAction().setEnabled(true);
        }
    }

    private void retrySaveCourse() {
        validateAndSaveCourse();
    }

    /**
     * Edit-mode save through updateCourseCover. Without a new cover, coverLandUrl is sent as
     * "noChange" instead of being left out. schools comes from the introduction field and is sent
     * as "" when blank, while teachers and courseId are always sent.
     */
    private void requestSaveCourse(String courseName, String schools, String teachers, String coverUrl) {
        try {
            toolbar.getRightAction().setEnabled(false);
            Map<String, String> params = new HashMap<>();
            if (!StringUtils3.isBlank(coverUrl)) {
                params.put("coverLandUrl", coverUrl);
            } else {
                params.put("coverLandUrl", "noChange");
            }

            if (!StringUtils3.isBlank(courseName)) {
                params.put("name", courseName);
            }
            params.put("schools", StringUtils3.isBlank(schools) ? "" : schools);
            params.put("teachers", teachers);
            params.put("courseId", course.id);
            new HttpClientBuilder()
                    .setJsonConverter(new VerifiedResponseParser<Result>(this, () -> retrySaveCourse()) {
                        @Override
                        public Result convert(String responseData) throws IOException {
                            return parseSaveResultJson(responseData);
                        }
                    })
                    .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                    .create(CourseApi.class)
                    .updateCourseCover(params)
                    .observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> apiResponse) {
                    if (apiResponse.isLoading()) {
                        loadingOverlay.setVisibility(View.VISIBLE);
                    } else if (apiResponse.isSuccess()) {
                        loadingOverlay.setVisibility(View.GONE);
                        applySaveResult(apiResponse.data);
                    } else if (apiResponse.isError()) {
                        // The save button is re-enabled here, as in the other requests, so the
                        // user can try again after a network error.
                        // A failed status from the server re-enables it in applySaveResult.
                        toolbar.getRightAction().setEnabled(true);
                        loadingOverlay.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            toolbar.getRightAction().setEnabled(true);
            e.printStackTrace();
        }
    }


    /**
     * mode defaults to MODE_CREATE when the extra is missing. The extras must be read before
     * initView, which lays out the form by mode and reads course. initData then starts the unit
     * load that observeCourseUnit listens for, and LiveData hands its latest value to that
     * observer once the activity is started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_course);
        viewModel = new ViewModelProvider(this).get(CreateCourseViewModel.class);

        folderId = getIntent().getLongExtra("folderId", 0);
        mode = getIntent().getIntExtra("mode", MODE_CREATE);
        course = getIntent().getParcelableExtra("course");
        clazz = getIntent().getParcelableExtra("clazz");
        cloneData = getIntent().getParcelableExtra("cloneData");
        funTag = getIntent().getIntExtra(FUN_TAG_EXTRA, 0);
        initView();
        initData();
        observeCourseUnit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Units are loaded only in MODE_CREATE, and the reply reaches bindCourseUnit through
     * observeCourseUnit. Other modes leave the unit row as initView set it.
     */
    public final void initData() {
        if (mode == MODE_CREATE) {
            viewModel.loadCourseUnits(this);
        }
    }

    /**
     * Finds the views and wires the listeners, then shows only the rows the mode uses. Creation
     * shows the resource library and semester rows; cloning shows only the name and cover.
     * Restarting adds the semester row, and every other mode shows the teacher and introduction
     * and fills all fields from course. Every mode except creation preloads the name with the
     * cursor at its end and loads the current cover through ImageUrlUtils.squareUrl.
     */
    public final void initView() {
        toolbar = findViewById(R.id.viewTitleBar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        courseNameEdit = findViewById(R.id.et_course_name);
        courseNameEdit.requestFocus();
        teacherEdit = findViewById(R.id.et_teacher);
        teacherEdit.addTextChangedListener(teacherWatcher);
        courseNameEdit.addTextChangedListener(courseNameWatcher);
        coverClickView = findViewById(R.id.cover);
        coverClickView.setOnClickListener(this);
        coverImage = findViewById(R.id.iv_cover);
        loadingOverlay = findViewById(R.id.loading_transparent);
        loadingOverlay.setVisibility(View.GONE);
        loadingText = findViewById(R.id.tvLoading);
        teacherLayout = findViewById(R.id.ll_teacher);
        uploadPicText = findViewById(R.id.tv_upload_pic);
        coverClearButton = findViewById(R.id.iv_delete);
        teacherClearButton = findViewById(R.id.iv_delete_teacher);
        teacherClearButton.setOnClickListener(this);
        teacherClearButton.setVisibility(View.GONE);
        coverClearButton.setVisibility(View.GONE);
        coverClearButton.setOnClickListener(this);
        descriptionRow = findViewById(R.id.rl_description);
        descriptionEdit = findViewById(R.id.tv_description);
        descriptionRow.setOnClickListener(this::onClick);
        resourceLibRow = findViewById(R.id.rl_resource_lib);
        resourceLibRow.setOnClickListener(this);
        semesterText = findViewById(R.id.tv_semester);
        semesterText.setOnClickListener(this::onClick);
        unitText = findViewById(R.id.tv_unit);

        if (mode == MODE_CREATE) {
            toolbar.getTitleView().setText(getString(R.string.create_course));
            teacherLayout.setVisibility(View.GONE);
            descriptionRow.setVisibility(View.GONE);
            descriptionEdit.setVisibility(View.GONE);
            resourceLibRow.setVisibility(View.VISIBLE);
            semesterText.setVisibility(View.VISIBLE);
        } else if (mode == MODE_CLONE) {
            toolbar.getTitleView().setText(R.string.create_course);
            courseNameEdit.setText(course.name);
            courseNameEdit.setSelection(courseNameEdit.getText().length());
            teacherLayout.setVisibility(View.GONE);
            ImageLoader2.loadImage(this, ImageUrlUtils.squareUrl(course.imageurl, 120), coverImage, R.drawable.ic_course_cover_select);
            descriptionRow.setVisibility(View.GONE);
            descriptionEdit.setVisibility(View.GONE);
            resourceLibRow.setVisibility(View.GONE);
            semesterText.setVisibility(View.GONE);
            unitText.setVisibility(View.GONE);
        } else if (mode == MODE_RESTART) {
            toolbar.getTitleView().setText(R.string.course_restart);
            courseNameEdit.setText(course.name);
            courseNameEdit.setSelection(courseNameEdit.getText().length());
            teacherLayout.setVisibility(View.GONE);
            ImageLoader2.loadImage(this, ImageUrlUtils.squareUrl(course.imageurl, 120), coverImage, R.drawable.ic_course_cover_select);
            descriptionRow.setVisibility(View.GONE);
            descriptionEdit.setVisibility(View.GONE);
            resourceLibRow.setVisibility(View.GONE);
            semesterText.setVisibility(View.VISIBLE);
            unitText.setVisibility(View.GONE);
        } else {
            resourceLibRow.setVisibility(View.GONE);
            semesterText.setVisibility(View.GONE);
            unitText.setVisibility(View.GONE);
            toolbar.getTitleView().setText(R.string.fanya_course_info);
            teacherLayout.setVisibility(View.VISIBLE);
            courseNameEdit.setText(course.name);
            courseNameEdit.setSelection(courseNameEdit.getText().length());
            teacherEdit.setText(course.teacherfactor);
            teacherEdit.setSelection(teacherEdit.getText().length());
            uploadPicText.setText(getResources().getString(R.string.edit_course_cover));
            ImageLoader2.loadImage(this, ImageUrlUtils.squareUrl(course.imageurl, 120), coverImage, R.drawable.ic_course_cover_select);
            // Edit mode also shows the introduction, filled from course.schools when present.
            toggleIntroduceSection(true);
        }
        // Sets the action's text and colour for the preloaded name; from then on the two watchers
        // keep it current.
        refreshSaveButtonState();
    }

    /**
     * Only a reply whose result is 1 is bound. A null value or any other result leaves the unit
     * row as it was.
     */
    public final void observeCourseUnit() {
        viewModel.getCourseUnits().observe(this, new Observer<TData<CourseUnitDataList>>() {
            @Override
            public void onChanged(TData<CourseUnitDataList> courseUnits) {
                if (courseUnits != null && courseUnits.getResult() == 1) {
                    bindCourseUnit(courseUnits);
                }
            }
        });
    }

    /**
     * Edit path. The name and the teacher must both be non-blank by isBlank, so whitespace-only
     * input gets a toast and nothing is sent. The introduction text goes as schools, and the
     * request waits for the cover LiveData, which emits null at once when no new cover was picked.
     */
    public final void validateAndSaveCourse() {
        loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        String courseName = courseNameEdit.getText().toString();
        String teacher = teacherEdit.getText().toString();
        String schools = descriptionEdit.getText().toString();
        if (StringUtils3.isBlank(courseName)) {
            CxToast.makeText(this, getString(R.string.create_course_tips_noname)).show();
            return;
        }
        if (StringUtils3.isBlank(teacher)) {
            CxToast.makeText(this, getString(R.string.create_course_tips_no_teacher)).show();
            return;
        }

        // Each tap observes a fresh LiveData that emits once, so one tap leads to one request.
        LiveData<String> coverLiveData = buildCoverUriLiveData(this, uri);
        coverLiveData.observe(this, coverUrl -> {
            requestSaveCourse(courseName, schools, teacher, coverUrl);
        });
    }

    /**
     * 将课程资源保存到本地
     */
    public final void saveResourceLocally(Resource resource) {
        // cpi is taken from whichever of Course, Clazz or FolderInfo the contents are, and stays
        // "" for any other type. The row is inserted, owned by the current user, only when no row
        // exists for that user, cataid, key and cpi, so storing the same course twice keeps one
        // row.
        CourseResourceDao courseResourceDao = CourseResourceDao.getInstance(this);
        String cpi = "";
        Object contents = resource.getContents();
        if (contents instanceof Course) {
            cpi = ((Course) contents).cpi;
        } else if (contents instanceof Clazz) {
            cpi = ((Clazz) contents).cpi;
        } else if (contents instanceof FolderInfo) {
            cpi = ((FolderInfo) contents).getCpi();
        }
        if (!courseResourceDao.exists(AccountManager.getInstance().getAccount().getUid(),
                resource.getCataid(),
                resource.getKey(),
                cpi)) {
            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            courseResourceDao.insertResource(resource);
        }
    }

    /**
     * Same as courseNameWatcher, but for the teacher field and its clear button. The toolbar
     * refresh still looks only at the course name.
     */
    public TextWatcher teacherWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils3.isBlank(s.toString())) {
                teacherClearButton.setVisibility(View.GONE);
            } else {
                teacherClearButton.setVisibility(View.VISIBLE);
            }
            refreshSaveButtonState();
        }
    };

    /**
     * The picture comes back under REQUEST_CODE_CAMERA. onActivityResult keeps only the first
     * image URI, and only when the result's opt mode is 1.
     */
    public final void launchCameraPicker() {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withCaptureType(1);
        builder.withStatus(257);
        JCameraConfig cameraConfig = builder.build();
        JCameraActivity.startFromActivity(this, cameraConfig, REQUEST_CODE_CAMERA);
    }


    /**
     * Turns the picked cover into the value the requests send. With a null uri it posts null at
     * once. Otherwise a parallel background task compresses the activity's uri field to a JPEG
     * file and Base64-encodes it. It posts null when compression yields a blank path or the call
     * data is null, and postValue delivers on the main thread to the validate methods' observers.
     */
    public final LiveData<String> buildCoverUriLiveData(Context context, Uri uri) {
        MediatorLiveData<String> liveData = new MediatorLiveData<>();
        if (uri == null) {
            liveData.postValue(null);
        } else {
            Context appContext = context.getApplicationContext();
            LiveData<CallData<String>> call = AsyncTasks.executeParallel(new BackgroundCallable<String>() {
                @Override
                public String doInBackground() throws Throwable {
                    // 读取当前选中的封面并转为 Base64
                    String filePath = ImageUtils.compressUriToJpeg(appContext, CreateCourseActivity.this.uri);
                    return CommonUtils2.isNotBlank(filePath) ? VideoUploadHelper.encodeFileToBase64(filePath) : null;
                }
            }).execute();
            liveData.addSource(call, new Observer<CallData<String>>() {
                @Override
                public void onChanged(@Nullable CallData<String> data) {
                    liveData.postValue(data != null ? data.getData() : null);
                }
            });
        }
        return liveData;
    }

    /**
     * Returns silently until units have loaded with a non-null list. The list is copied into an
     * ArrayList for CourseUnitListActivity.start, and the chosen unit returns under
     * REQUEST_CODE_UNIT.
     */
    public final void showUnitPicker() {
        if (viewModel.getCourseUnits().getValue() == null ||
                viewModel.getCourseUnits().getValue().getData() == null ||
                viewModel.getCourseUnits().getValue().getData().getSelectlist() == null) {
            return;
        }
        ArrayList<CourseUnitDataList.CourseUnit> units = new ArrayList<CourseUnitDataList.CourseUnit>();
        units.addAll(viewModel.getCourseUnits().getValue().getData().getSelectlist());
        CourseUnitListActivity.start(units, this, REQUEST_CODE_UNIT);
    }

    /**
     * Marks as checked every unit whose fid equals selectedUnit's, using Objects.equals, so two
     * null fids also match, and unchecks the rest. It then shows the unit's school name. It needs
     * the view model to hold a value whenever selectedUnit is non-null, and both places that set
     * selectedUnit run only after units have arrived.
     */
    public final void syncUnitCheckedState() {
        if (selectedUnit == null) {
            return;
        }
        if (viewModel.getCourseUnits().getValue().getData() != null &&
                viewModel.getCourseUnits().getValue().getData().getSelectlist() != null) {
            for (CourseUnitDataList.CourseUnit unit : viewModel.getCourseUnits().getValue().getData().getSelectlist()) {
                if (Objects.equals(selectedUnit.getFid(), unit.getFid())) {
                    unit.setChecked(true);
                } else {
                    unit.setChecked(false);
                }
            }
        }
        unitText.setText(selectedUnit.getSchoolName());
    }

    /**
     * When data is missing or showunit is not 1, the row is hidden and selectedUnit keeps its
     * value. Otherwise the listed unit matching the top-level fid becomes selected; with several
     * matches the last wins, and with none selectedUnit is unchanged. Without a list, a unit is
     * built from the top-level fid, personid and school name.
     */
    public final void bindCourseUnit(TData<CourseUnitDataList> courseUnits) {
        if (courseUnits.getData() == null || courseUnits.getData().getShowunit() != 1) {
            unitText.setVisibility(View.GONE);
        } else {
            if (courseUnits.getData().getSelectlist() != null) {
                for (CourseUnitDataList.CourseUnit unit : courseUnits.getData().getSelectlist()) {
                    if (Objects.equals(courseUnits.getData().getFid(), unit.getFid())) {
                        selectedUnit = unit;
                        syncUnitCheckedState();
                    }
                }
            } else {
                selectedUnit = new CourseUnitDataList.CourseUnit();
                selectedUnit.setChecked(true);
                selectedUnit.setFid(courseUnits.getData().getFid());
                selectedUnit.setPersonId(courseUnits.getData().getPersonid());
                selectedUnit.setSchoolName(courseUnits.getData().getSchoolName());
            }

            // The row gets a click listener and an arrow only when there are at least two units;
            // with one unit there is nothing to choose.
            if (courseUnits.getData().getSelectlist() != null && courseUnits.getData().getSelectlist().size() > 1) {
                unitText.setOnClickListener(this::onClick);
                unitText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, com.gartetor.R.drawable.arrow_right, 0);
            } else {
                unitText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }

            // The row shows the top-level school name, not the selected unit's, and hides when
            // that name is blank.
            if (HexUtils.isBlank(courseUnits.getData().getSchoolName())) {
                unitText.setVisibility(View.GONE);
            } else {
                unitText.setVisibility(View.VISIBLE);
                unitText.setText(courseUnits.getData().getSchoolName());
            }
        }
    }

    /**
     * 校验并复制课程
     */
    public final void validateAndCloneCourse() {
        // Cloning checks only the name; the cover is optional, and a null cover sends no
        // imageData.
        loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        String courseName = courseNameEdit.getText().toString();
        if (StringUtils3.isBlank(courseName)) {
            CxToast.makeText(this, getString(R.string.course_name_empty)).show();
            return;
        }
        LiveData<String> coverLiveData = buildCoverUriLiveData(this, uri);
        coverLiveData.observe(this, coverUrl -> {
            requestCloneCourse(courseName, coverUrl);
        });
    }

    /**
     * Restart path. As with cloning, only the name is checked before the cover is encoded and the
     * update is sent.
     */
    public final void validateAndUpdateCourse() {
        loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        String courseName = courseNameEdit.getText().toString();
        if (StringUtils3.isBlank(courseName)) {
            CxToast.makeText(this, getString(R.string.course_name_empty)).show();
            return;
        }
        LiveData<String> coverLiveData = buildCoverUriLiveData(this, uri);
        coverLiveData.observe(this, coverUrl -> {
            requestUpdateCourse(courseName, coverUrl);
        });
    }

    /**
     * The parameter map is created here and filled by requestCreateCourse, so a retry through this
     * method starts from a new map. The teacher field is hidden in this mode, so teachers is
     * normally empty.
     */
    public final void validateAndCreateCourse() {
        loadingText.setText("正在创建课程");
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        String courseName = courseNameEdit.getText().toString();
        String teachers = teacherEdit.getText().toString();
        Map<String, String> params = new HashMap<>();
        if (StringUtils3.isBlank(courseName)) {
            CxToast.makeText(this, getString(R.string.course_name_empty)).show();
            return;
        }
        LiveData<String> coverLiveData = buildCoverUriLiveData(this, uri);
        coverLiveData.observe(this, coverUrl -> {
            requestCreateCourse(params, courseName, teachers, coverUrl);
        });
    }

    /**
     * show sets both views first, but the later branch makes descriptionEdit visible either way,
     * so false hides only descriptionRow. With course.schools present, the text is shown in the
     * dark colour with the cursor at its end. Otherwise the field shows the introduction hint in
     * the light colour.
     */
    public final void toggleIntroduceSection(boolean show) {
        if (show) {
            descriptionRow.setVisibility(View.VISIBLE);
            descriptionEdit.setVisibility(View.VISIBLE);
        } else {
            descriptionRow.setVisibility(View.GONE);
            descriptionEdit.setVisibility(View.GONE);
        }
        if (course != null && !StringUtils3.isEmpty(course.schools)) {
            descriptionEdit.setText(course.schools);
            descriptionEdit.setVisibility(View.VISIBLE);
            descriptionEdit.setTextColor(getResources().getColor(R.color.color_333333));
            int cursorIndex = CommonUtils2.isNotBlank(descriptionEdit.getText()) ? descriptionEdit.getText().length() : 0;
            descriptionEdit.setSelection(cursorIndex);
        } else {
            descriptionEdit.setHintTextColor(getResources().getColor(R.color.color_cccccc));
            descriptionEdit.setHint(getResources().getString(R.string.course_introduce));
            descriptionEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 打开课程简介
     */
    public final void openIntroduceEditor() {
        // The editor returns a whole course under "course", which onActivityResult stores back
        // into the course field.
        Intent intent = new Intent(this, EditCourseIntroduceActivity.class);
        intent.putExtra("course", (Parcelable) course);
        startActivityForResult(intent, REQUEST_CODE_INTRODUCE);
    }

    /**
     * 打开学期管理页面
     */
    public final void openSemesterPage() {
        // Opens the semester web page with a POST of courseId and, if present, the previous
        // semesterJson. courseId is "0" when there is no course, as in MODE_CREATE. The page is
        // started without a request code, so its answer arrives through onReceiveMessage.
        WebViewerParams webViewerParams = new WebViewerParams();
        String url = ApiUrls.semesterListUrl();
        webViewerParams.setUrl(url);
        webViewerParams.setToolbarType(2);
        HashMap<String, String> postFields = new HashMap<>();
        if (CommonUtils2.isNotBlank(semesterJson)) {
            postFields.put("semesterJson", semesterJson);
        }
        String courseId = "0";
        if (course != null) {
            courseId = course.id;
        }
        postFields.put("courseId", courseId);
        webViewerParams.setPostFields(postFields);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    /**
     * Camera and album results keep only the first image and go through loadCoverImage, which sets
     * uri. A RESULT_OK from the resource library is relayed unchanged to this screen's caller
     * before finishing. A unit result replaces selectedUnit and resyncs the list's checked marks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                JCameraResult cameraResult = data.getParcelableExtra("data");
                // Results with any other opt mode are ignored, and so is an empty image list.
                if (cameraResult != null && cameraResult.getOptMode() == 1) {
                    List<Uri> list = cameraResult.getImageUris();
                    if (list == null || list.isEmpty()) return;
                    Uri uri = list.get(0);
                    loadCoverImage(uri);
                }
            }
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                AlbumResult result = AlbumSelector.getResult(data);
                List<Uri> list = result.getSelectedList();
                if (!list.isEmpty()) {
                    Uri uri = list.get(0);
                    loadCoverImage(uri);
                }
            }

        } else if (requestCode == REQUEST_CODE_INTRODUCE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Replaces the whole course with the editor's copy before redrawing the
                // introduction.
                course = data.getParcelableExtra("course");
                toggleIntroduceSection(true);
            }
        } else if (requestCode == REQUEST_CODE_RESOURCE_LIB) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_UNIT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                selectedUnit = data.getParcelableExtra("unitData");
                syncUnitCheckedState();
            }
        }
    }

    /**
     * 显示封面选取页面
     */
    public final void showCoverSourceDialog() {
        // The chosen option is matched by its displayed text, so buildPickerOptions and this
        // listener must use the same two string resources.
        BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        bottomOptionsWindow.show(this, buildPickerOptions());
        bottomOptionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String itemText) {
                if (StringUtils3.isEqual(itemText, getResources().getString(R.string.choose_camera))) {
                    launchCameraPicker();
                } else if (StringUtils3.isEqual(itemText, getResources().getString(R.string.choose_pick))) {
                    openAlbumPicker();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        bottomOptionsWindow.showAtBottom(toolbar);
    }

    /**
     * 加载封面预览
     */
    public final void loadCoverImage(Uri uri) {
        // Stores the URI for buildCoverUriLiveData before showing the preview. Glide decodes it
        // only for display, and the upload rereads uri at save time.
        CreateCourseActivity.this.uri = uri;
        RequestOptions options =
                new RequestOptions().placeholder(R.drawable.ic_course_cover_select);
        Glide.with(this)
                .asBitmap()
                .load(uri)
                .apply(options)
                .into(coverImage);
    }

    public final List<String> buildPickerOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.choose_camera));
        options.add(getResources().getString(R.string.choose_pick));
        return options;
    }

    /**
     * 刷新保存按钮的文字和颜色
     */
    public final void refreshSaveButtonState() {
        // Only MODE_EDIT gets the save wording. The colour follows the raw length, so a name of
        // only spaces turns the action blue although validation rejects it. In both cases the
        // action stays visible and is not disabled.
        if (mode == MODE_EDIT) {
            toolbar.getRightAction().setText(R.string.course_edit_save);
        } else {
            toolbar.getRightAction().setText(R.string.oprate_ok);
        }
        if (courseNameEdit.getText().length() > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }

    }

    /**
     * 拼接课程数据
     */
    public final String buildCourseJson(Clazz clazz, Course course) {
        // Returns "" when course has no id. Otherwise it builds {id, bbsid, name, course: {data:
        // [{id, name, imageurl, isMirror}]}}, taking the class fields from the clazz argument and
        // the course fields from the activity's course field.
        if (StringUtils3.isEmpty(course.id)) {
            return "";
        }

        JSONObject jsonClazzAndCourse = new JSONObject();
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                jsonClazzAndCourse.put("id", clazz.id);
                jsonClazzAndCourse.put("bbsid", clazz.bbsid);
                jsonClazzAndCourse.put("name", clazz.name);

                JSONArray jsonArray = new JSONArray();
                JSONObject jsonData = new JSONObject();
                jsonData.put("id", CreateCourseActivity.this.course.id);
                jsonData.put("name", CreateCourseActivity.this.course.name);
                jsonData.put("imageurl", CreateCourseActivity.this.course.imageurl);
                jsonData.put("isMirror", CreateCourseActivity.this.course.isMirror);
                jsonArray.put(jsonData);

                JSONObject jsonCourse = new JSONObject();
                jsonCourse.put("data", jsonArray);
                jsonClazzAndCourse.put("course", jsonCourse);
            }
        });

        return jsonClazzAndCourse.toString();
    }

    /**
     * On status 1 the new course is cached for the home list, the course list is refetched, and
     * the QR code screen opens with the resource. This screen then finishes 500 ms later. Any
     * other status re-enables the action and toasts the server message.
     */
    public final void applyCloneResult(Result result) {
        if (result.getStatus() == 1) {
            Resource resource = (Resource) result.getData();
            saveHomeResource(resource);
            MyCourseManager.getInstance().fetchCourses(CreateCourseActivity.this, CreateCourseActivity.this);
            Intent intent = new Intent(this, CourseQrCodeActivity.class);
            intent.putExtra("resource", resource);
            startActivity(intent);
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    finish();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 500);
        } else {
            toolbar.getRightAction().setEnabled(true);
            CxToast.makeText(CreateCourseActivity.this, result.getMessage()).show();
        }
    }

    /**
     * In MODE_CREATE a successful reply is stored in both local tables and triggers a course
     * refetch. It opens the course unless funTag is 1, and is published on the create-success
     * channel and as a ResourceChangedEvent. Every success finishes after 500 ms; a failure
     * re-enables the action and shows the message.
     */
    public final void applyCreateResult(Result result) {
        if (result.getStatus() == 1) {
            if (mode == MODE_CREATE) {
                Resource resource = (Resource) result.getData();
                saveResourceLocally(resource);
                saveHomeResource(resource);
                MyCourseManager.getInstance().fetchCourses(CreateCourseActivity.this, CreateCourseActivity.this);
                if (funTag != 1) {
                    new ResourceOpener()
                            .openWithLoginCheck(this, this, resource);
                }
                EventBus2.getLiveDataFor(EVENT_CREATE_COURSE_SUCCESS, Resource.class).postValue(resource);
                EventBus.getDefault().post(new ResourceChangedEvent(resource));
            }
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    finish();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 500);
        } else {
            toolbar.getRightAction().setEnabled(true);
            CxToast.makeText(CreateCourseActivity.this, result.getMessage()).show();
        }
    }

    /**
     * On success the local course takes the typed name and teacher, the server's cover only if
     * non-blank, and the server's schools. Cached chat info for the course is dropped, a
     * CourseChangedEvent is posted, and the resource row is updated with the current user as
     * owner. The caller receives course and, when present, clazz with RESULT_OK, and the screen
     * finishes at once.
     */
    public final void applySaveResult(Result result) {
        if (result.getStatus() == 1) {
            course.teacherfactor = teacherEdit.getText().toString();
            course.name = courseNameEdit.getText().toString();
            if (result.getData() != null) {
                Resource resource = (Resource) result.getData();
                if (resource != null) {
                    if (resource.getContents() instanceof Course) {
                        Course _course = (Course) resource.getContents();
                        if (!StringUtils3.isBlank(_course.imageurl)) {
                            course.imageurl = _course.imageurl;
                        }
                        course.schools = _course.schools;
                        ChatCourseManager.getInstance(this).removeChatInfoByCourse(_course.getId());
                        EventBus.getDefault().post(new CourseChangedEvent(_course.id, course.name));
                    }
                    resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                    CourseResourceDao courseResourceDao = new CourseResourceDao(this);
                    courseResourceDao.updateResource(resource);
                }
                MyCourseManager.getInstance().fetchCourses(CreateCourseActivity.this, CreateCourseActivity.this);
            }
            Intent intent = new Intent();
            intent.putExtra("course", (Parcelable) course);
            if (clazz != null) {
                intent.putExtra("clazz", (Parcelable) clazz);
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            CxToast.makeText(CreateCourseActivity.this, result.getMessage()).show();
            toolbar.getRightAction().setEnabled(true);
        }
    }

    /**
     * Restart replies carry no data, so success only refetches the course list and finishes after
     * 500 ms.
     */
    public final void applyUpdateResult(Result result) {
        if (result.getStatus() == 1) {
            MyCourseManager.getInstance().fetchCourses(CreateCourseActivity.this, CreateCourseActivity.this);
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    finish();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 500);
        } else {
            toolbar.getRightAction().setEnabled(true);
            CxToast.makeText(CreateCourseActivity.this, result.getMessage()).show();
        }
    }

    /**
     * The left action closes without a result. The right action dispatches by mode, and any mode
     * other than create, clone and restart takes the edit-save path.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == CreateCourseActivity.this.toolbar.getLeftAction()) {
                finish();
            } else if (v == CreateCourseActivity.this.toolbar.getRightAction()) {
                dismissKeyboard();
                if (mode == MODE_CREATE) {
                    validateAndCreateCourse();
                } else if (mode == MODE_CLONE) {
                    validateAndCloneCourse();
                } else if (mode == MODE_RESTART) {
                    validateAndUpdateCourse();
                } else {
                    validateAndSaveCourse();
                }
            }
        }
    };

    /**
     * 隐藏软键盘
     */
    public final void dismissKeyboard() {
        KeyboardUtils.hideSoftInput(getCurrentFocus());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gives the gesture instrumentation each touch before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final void openAlbumPicker() {
        // Picks a single image with cropping fixed at aspectRatioX by aspectRatioY, 5 by 3 unless
        // those public statics are changed, such as 1000 by 600 pixels. The result arrives under
        // REQUEST_CODE_ALBUM.
        AlbumSelector.newBuilder()
                .selectMode(0)
                .selectedMaxCount(1)
                .cropConfig(CropConfig.create(true)
                        .setSupportSettingSize(false)
                        .setAspectRatioX(aspectRatioX)
                        .setAspectRatioY(aspectRatioY)
                )
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithActivity(this, REQUEST_CODE_ALBUM);
    }

    /**
     * A funTag of 1 builds the URL with wfidIndexUrl and toolbar type 2; any other value uses
     * mobileIndexUrl and type 0. Both URLs carry funTag and folderId. The page is started for a
     * result so that a RESULT_OK can be relayed in onActivityResult.
     */
    public final void openResourceLibrary() {
        WebViewerParams webViewerParams = new WebViewerParams();
        if (funTag == 1) {
            webViewerParams.setUrl(CourseUrlsKt.wfidIndexUrl(
                    "1385",
                    funTag,
                    folderId + ""));
            webViewerParams.setToolbarType(2);
        } else {
            webViewerParams.setToolbarType(0);
            webViewerParams.setUrl(CourseUrlsKt.mobileIndexUrl("1385",
                    funTag,
                    folderId + ""));
        }
        webViewerParams.setUseClientTool(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivityForResult(intent, REQUEST_CODE_RESOURCE_LIB);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Taps that CommonUtils.isFastClick reports as repeated are dropped, and the
        // instrumentation exit call is still made on that path.
        if (CommonUtils.isFastClick()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        int id = v.getId();
        // The cover area and the cover image open the same picker and report the same event.
        if (id == R.id.cover) {
            dismissKeyboard();
            showCoverSourceDialog();
            CourseNavTracker.reportEvent5005();
        } else if (id == R.id.iv_cover) {
            dismissKeyboard();
            showCoverSourceDialog();
            CourseNavTracker.reportEvent5005();
        } else if (id == R.id.iv_delete) {
            // Emptying the field fires courseNameWatcher, which hides this button again.
            courseNameEdit.setText("");
        } else if (id == R.id.iv_delete_teacher) {
            teacherEdit.setText("");
        } else if (id == R.id.rl_resource_lib) {
            openResourceLibrary();
            CourseNavTracker.reportEvent5006();
        } else if (id == R.id.tv_semester) {
            openSemesterPage();
        } else if (id == R.id.tv_unit) {
            showUnitPicker();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Expects the data text to hold a "content" key whose value is a JSON object or JSON text. The
     * opt readers give "" for missing keys, and malformed input returns the partly filled Course
     * instead of null.
     */
    public final Course parseCourse(String jsonString) {
        Course course = new Course();
        try {
            JSONObject objectJson = new JSONObject(jsonString);
            JSONObject contentJson = new JSONObject(objectJson.optString("content"));
            course.id = contentJson.optString("id");
            course.imageurl = contentJson.optString("imageurl");
            course.name = contentJson.optString("name");
            return course;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }

    /**
     * Reads the same content object as parseCourse, but under the clazzId, clazzName and bbsid
     * keys.
     */
    public final Clazz parseClazz(String jsonString) {
        Clazz clazz = new Clazz();
        try {
            JSONObject objectJson = new JSONObject(jsonString);
            JSONObject contentJson = new JSONObject(objectJson.optString("content"));
            clazz.id = contentJson.optString("clazzId");
            clazz.name = contentJson.optString("clazzName");
            clazz.bbsid = contentJson.optString("bbsid");
            return clazz;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Status comes from the result key, the resource from data, and the failure text from
     * errorMsg. A blank body returns a Result holding only the raw text. data is parsed with Gson
     * before the status is checked, and Gson's own exceptions are not JSONException, so this
     * handler does not catch them.
     */
    public final Result parseSaveResultJson(String json) {
        Result result = new Result();
        result.setRawData(json);
        if (StringUtils3.isBlank(json)) {
            return result;
        }
        try {
            JSONObject root = new JSONObject(json);
            int status = root.optInt("result");
            String data = root.optString("data");
            Resource resource = GsonHolder.gson().fromJson(data, Resource.class);
            if (status == 1) {
                result.setStatus(1);
                result.setData(resource);
            } else {
                String errorType = root.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the status and msg keys and copies both whatever the status. The Resource is parsed
     * only when status is 1.
     */
    public final Result parseCloneResultJson(String json) {
        Result result = new Result();
        result.setRawData(json);
        if (StringUtils3.isBlank(json)) {
            return result;
        }
        try {
            JSONObject root = new JSONObject(json);
            int status = root.optInt("status");
            String msg = root.optString("msg");
            result.setStatus(status);
            result.setMessage(msg);
            String data = root.optString("data");
            if (status == 1) {
                Resource resource = GsonHolder.gson().fromJson(data, Resource.class);
                result.setData(resource);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads only status and msg; applyUpdateResult needs nothing else from a restart reply.
     */
    public final Result parseUpdateResultJson(String json) {
        Result result = new Result();
        result.setRawData(json);
        if (StringUtils3.isBlank(json)) {
            return result;
        }
        try {
            JSONObject root = new JSONObject(json);
            int status = root.optInt("status");
            String msg = root.optString("msg");
            result.setStatus(status);
            result.setMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Status comes from the result key. The message comes from msg on success and from errorMsg
     * otherwise, and only success parses data as a Resource.
     */
    public final Result parseCreateResultJson(String json) {
        Result result = new Result();
        result.setRawData(json);
        if (StringUtils3.isBlank(json)) {
            return result;
        }
        try {
            JSONObject root = new JSONObject(json);
            int status = root.optInt("result");
            String msg = root.optString("msg");
            String data = root.optString("data");
            if (status == 1) {
                result.setStatus(status);
                result.setMessage(msg);
                Resource resource = GsonHolder.gson().fromJson(data, Resource.class);
                result.setData(resource);
            } else {
                String errorType = root.optString("errorMsg");
                result.setStatus(status);
                result.setMessage(errorType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same keys as parseCreateResultJson, but success data becomes a Clazz holding its Course,
     * both read from the data's content object.
     */
    public final Result parseCourseCreateJson(String json) {
        Result result = new Result();
        result.setRawData(json);
        if (StringUtils3.isBlank(json)) {
            return result;
        }
        try {
            JSONObject root = new JSONObject(json);
            int status = root.optInt("result");
            String msg = root.optString("msg");
            String data = root.optString("data");
            if (status == 1) {
                result.setStatus(status);
                result.setMessage(msg);
                Clazz _clazz = parseClazz(data);
                _clazz.course = parseCourse(data);
                result.setData(_clazz);
            } else {
                String errorType = root.optString("errorMsg");
                result.setStatus(status);
                result.setMessage(errorType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Handles JSON messages whose typeflag names a web page event. A course-created message
     * publishes the resource on the create-success channel, opens it unless funTag is 1, then
     * finishes and consumes the message, even when info is missing. A semester message updates the
     * semester state and falls through to the base handler, and malformed value text is caught and
     * ignored.
     */
    @Override
    public boolean onReceiveMessage(int msgWhat, Bundle msg) {
        if (msg != null) {
            String value = msg.getString("value");
            try {
                JSONObject rootJson = new JSONObject(value);
                String msgTag = rootJson.optString("typeflag");
                if ("CXWEB_DATA_CREAT_COURSE".equals(msgTag)) {
                    JSONObject info = rootJson.optJSONObject("info");
                    if (info != null) {
                        String infoJson = info.toString();
                        Resource resource = GsonHolder.gson().fromJson(infoJson, Resource.class);
                        EventBus2.getLiveDataFor(EVENT_CREATE_COURSE_SUCCESS, Resource.class).postValue(resource);

                        if (funTag != 1) {
                            new ResourceOpener().openWithLoginCheck(this, this, resource);
                        }
                    }
                    finish();
                    return true;
                }
                if ("CXWEB_COURSE_SEMESTER_MANAGE".equals(msgTag)) {
                    JSONObject info = rootJson.optJSONObject("info");
                    if (info != null) {
                        String semesterName = info.optString("semesterName");
                        if (CommonUtils2.isNotBlank(semesterName)) {
                            semesterText.setText(semesterName);
                        }
                        // Stored even when semesterName is blank, so the next create, restart or
                        // semester page request still sends the chosen semester data.
                        semesterJson = info.toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return super.onReceiveMessage(msgWhat, msg);
    }

    @Override
    public void onStart() {
        // These lifecycle overrides only wrap the base calls with instrumentation hooks.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Writes a home-list entry for the current user, stamped with the current time, keyed by
     * cataid and key, and holding the whole resource as Gson JSON. It then asks
     * ResourceRefreshNotifier to notify its listeners. Unlike saveResourceLocally, it does not
     * check for an existing row first.
     */
    public final void saveHomeResource(Resource resource) {
        HomeResourceDao homeResourceDao = new HomeResourceDao(this);
        HomeResource homeResource = new HomeResource();
        homeResource.setUserId(AccountManager.getInstance().getAccount().getUid());
        homeResource.setUpdateTime(System.currentTimeMillis());
        homeResource.setCataid(resource.getCataid());
        homeResource.setKey(resource.getKey());
        homeResource.setResourceJson(GsonHolder.gson().toJson(resource));
        homeResourceDao.insertResource(homeResource);
        ResourceRefreshNotifier.getInstance().notifyRefresh();
    }
}
