/*
 * Hosts the child list of one course-data folder and lets the user copy chosen resources into
 * another of their courses. onCreate reads a CourseArgs parcelable from the intent, sets up the
 * toolbar and the quote button, and places a teacher or student data fragment in the frame. It
 * also asks MyCourseManager to refresh the user's courses and listens for the result, refilling
 * courseList with Course objects. Tapping quote opens ResourceChooser; the chosen resources are
 * stored and a dialog lists courseList to pick a target course. Confirming sends a copy request
 * built from that course, the joined data ids and an MD5 digest, and a toast reports the result.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ResourceChooser;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import api.service.CourseApi;
import app.config.DomainConfig;
import app.book.Md5Util;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.content.GsonHolder;
import network.ResponseConverter;
import okhttp3.ResponseBody;
import com.yanzhenjie.recyclerview.OnItemClickListener;

/**
 * 文件夹二级目录
 */
@NBSInstrumented
public class FolderChildListActivity extends BaseActivity {
    /**
     * onActivityResult checks for this code. A RESULT_OK with it can close this screen.
     */
    public static final int REQUEST_CODE_SELECT_COURSE = 34406;
    public String rootId;
    public String courseId;
    public String clazzId;
    public String personId;
    public int clazzState;

    public CToolbar toolbar;
    public String title;
    public TextView quoteButton;
    public CourseArgs courseArgs;
    public View loadingView;
    public boolean isTeacher;
    /**
     * Passed to the student fragment as its search key. It starts empty.
     */
    public String searchKey = "";
    /**
     * The default is overwritten from CourseArgs in initView. In loadDataFragment, 1 selects the
     * teacher show branch, and onActivityResult finishes only when it is non-zero.
     */
    public int justShow = 1;
    /**
     * The default is replaced by the CourseArgs value in initView. onActivityResult compares it
     * with 36865.
     */
    public int selectMode = 36864;
    /**
     * Filled from ResourceChooser's result. Their data ids, joined by joinDataIds, are sent in the
     * copy request.
     */
    public List<Resource> selectedResources = new ArrayList<>();

    public String unitId;
    public String courseName;
    public boolean isBusiness;
    public int mappingCourse;
    /**
     * A new adapter is created each time the select dialog is set up. copyDataToCourse reads the
     * picked course from it, so a copy needs the dialog to have been built first.
     */
    public CourseListAdapter adapter;

    public int isMirror;

    /**
     * The user's courses as parsed from MyCourseManager. While this list is empty, the quote flow
     * shows the no-course dialog instead of the picker.
     */
    public List<Course> courseList = new ArrayList<>();
    public boolean showQuoteButton = false;

    public NBSTraceUnit _nbs_trace;


    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // Only the left toolbar action is handled, and it acts as back.
            if (view == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };


    public View.OnClickListener quoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // The quote flow starts only when the clicked view is the quote button.
            if (v.getId() == R.id.btn_quote) {
                callChooseCourses(FolderChildListActivity.this);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    public MyCourseManager.CourseLoadListener resourceListener = new MyCourseManager.CourseLoadListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onCoursesLoaded(List<Resource> courseList) {
            // The list is cleared first, so each load replaces the old courses instead of
            // appending to them.
            FolderChildListActivity.this.courseList.clear();
            // The callback's own argument is ignored, and the manager's full list is read again.
            // Entries that do not parse to a Course are dropped.
            for (Resource resource : MyCourseManager.getInstance().getCourseList()) {
                Object course = ResourceClassBridge.parseContentByCataid(resource);
                if (course instanceof Course) {
                    FolderChildListActivity.this.courseList.add((Course) course);
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after the listener is registered, so the
        // measured span covers layout, view setup and fragment creation.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_child_layout);
        initView();
        // Starts a course refresh and subscribes to its results. courseList stays empty until a
        // load is delivered.
        registerResourceListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        toolbar = findViewById(R.id.toolBar);
        quoteButton = findViewById(R.id.btn_quote);
        loadingView = findViewById(R.id.loading_view);
        // Every following field comes from the "courseArgs" extra, so the launching intent must
        // carry it.
        courseArgs = getIntent().getParcelableExtra("courseArgs");
        courseId = courseArgs.getCourseId();
        clazzId = courseArgs.getClazzId();
        clazzState = courseArgs.getClazzState();
        rootId = courseArgs.getRootId();
        personId = courseArgs.getPersonId();
        title = courseArgs.getTitle();
        isTeacher = courseArgs.isTeacher();
        justShow = courseArgs.getJustShow();
        selectMode = courseArgs.getSelectMode();
        showQuoteButton = courseArgs.isShowQuoteButton();
        isMirror = courseArgs.getIsMirror();
        isBusiness = courseArgs.isBusiness();
        mappingCourse = courseArgs.getMappingCourse();
        unitId = courseArgs.getUnitId();
        // The quote button is visible and clickable only when CourseArgs asks for it.
        if (showQuoteButton) {
            quoteButton.setVisibility(View.VISIBLE);
            quoteButton.setOnClickListener(quoteClickListener);
        } else {
            quoteButton.setVisibility(View.GONE);
        }
        // Teachers get no toolbar, and courseName is filled only on this path for later use by the
        // chooser. Students see the folder title in the toolbar.
        if (isTeacher) {
            courseName = courseArgs.getCourseName();
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.getTitleView().setText(title);
        }
        toolbar.getLeftAction().setContentDescription(getString(R.string.accessibility_back_content_description));
        toolbar.setOnActionClickListener(toolbarActionListener);
        loadDataFragment();
    }

    public final void loadDataFragment() {
        Fragment fragment = null;
        if (isTeacher) {
            // With justShow 1, the teacher fragment gets a reset root id, an empty search key,
            // page 1 and the quote-button flag. It also gets both select mode and justShow.
            if (justShow == 1) {
                courseArgs.setRootId(rootId);
                courseArgs.setSearchKey("");
                courseArgs.setmNextPage(1);
                courseArgs.setShowQuoteButton(showQuoteButton);
                fragment = TeacherCourseDataFragment.newInstance(courseArgs);
                ((TeacherCourseDataFragment) fragment).setSelectMode(selectMode);
                ((TeacherCourseDataFragment) fragment).setJustShow(justShow);
            } else {
                // Any other justShow also forwards unitId and the mirror flag. The business flag
                // is true when either input is set, so isBusiness false and isMirror 1 give true.
                courseArgs.setRootId(rootId);
                courseArgs.setSearchKey("");
                courseArgs.setmNextPage(1);
                courseArgs.setUnitId(unitId);
                courseArgs.setIsMirror(isMirror);
                courseArgs.setBusiness(isBusiness || isMirror == 1);
                fragment = TeacherCourseDataFragment.newInstance(courseArgs);
                ((TeacherCourseDataFragment) fragment).setSelectMode(selectMode);
            }
        } else {
            // The student fragment is built from plain values, starting at page 1.
            fragment = StudentCourseDataFragment.newInstance(courseId, clazzId, rootId, searchKey, 1, personId, clazzState);
        }
        // replace keeps a single data fragment in frameLayout.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
    }


    public void setQuoteEnabled(boolean enabled) {
        // Disabling also removes the click listener, so a greyed button ignores taps. Enabling
        // attaches the quote listener again.
        if (enabled) {
            quoteButton.setTextColor(getResources().getColor(R.color.white));
            quoteButton.setBackgroundColor(getResources().getColor(R.color.elnoren_blue));
            quoteButton.setOnClickListener(quoteClickListener);
        } else {
            quoteButton.setTextColor(getResources().getColor(com.gartetor.R.color.gray_b2b2b2));
            quoteButton.setBackgroundColor(getResources().getColor(com.gartetor.R.color.bg_color_f5f6f8));
            quoteButton.setOnClickListener(null);
        }
    }

    /**
     * 引用动作调用方法
     */
    public static void callChooseCourses(FolderChildListActivity activity) {
        // Static entry point that forwards to the instance's chooser.
        activity.openResourceChooser();
    }

    public final void openResourceChooser() {
        // Opens the chooser with this folder's root id, course id and course name plus the fixed
        // arguments shown. The result arrives in the callback below.
        ResourceChooser.startChooser(this, rootId,
                courseId, courseName, true, "资料", 1,
                36865, false, isMirror,
                new ResourceChooser.ChooserCallback() {

                    @Override
                    public void onResourcesChosen(List<Resource> resources) {
                        // The new choice replaces any earlier one instead of being added to it.
                        selectedResources.clear();
                        selectedResources.addAll(resources);
                        // The course picker opens right after resources are chosen. If courseList
                        // is still empty, the no-course message shows instead.
                        callShowSelectDialog(FolderChildListActivity.this);
                    }
                });
    }

    public static void callShowSelectDialog(FolderChildListActivity activity) {
        activity.showSelectDialog();
    }

    public final void showNoCourseDialog() {
        // The message shows only when no course was loaded.
        if (courseList.isEmpty()) {
            CustomerDialog dialog = new CustomerDialog(this);
            dialog.setTitleText("未检测到引用课程，请至首页课程模块新建课程");
            dialog.setPositiveButton("确定", null);
            dialog.show();
        }
    }

    public final void showSelectDialog() {
        // An empty course list shows the no-course message instead of an empty picker.
        if (courseList.isEmpty()) {
            showNoCourseDialog();
        } else {
            CustomerDialog dialog = new CustomerDialog(FolderChildListActivity.this);
            View contentView = LayoutInflater.from(FolderChildListActivity.this).inflate(R.layout.dialog_select_course_content_view, null, false);
            setupSelectDialog(contentView, dialog);
            dialog.setContentView(contentView);
            dialog.show();
        }
    }

    public final void setupSelectDialog(View contentView, final CustomerDialog dialog) {
        // The picker title is set on this activity's toolbar, not on the dialog.
        toolbar.getTitleView().setText("选择课程");
        Button ok = contentView.findViewById(R.id.btnOk);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The copy starts before the dialog closes. If no course is checked,
                // copyDataToCourse returns without a request and the dialog still closes.
                callCopyData(FolderChildListActivity.this);
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        Button cancel = contentView.findViewById(R.id.btnCancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Cancel clears both the chooser's stored selection and the local list, so the
                // next quote starts from nothing.
                ResourceChooser.clearSelected();
                selectedResources.clear();
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        SwipeRecyclerView rvCourse = contentView.findViewById(R.id.rv_course);
        rvCourse.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares courseList, and its selection decides the target course in
        // copyDataToCourse.
        adapter = new CourseListAdapter(this, courseList);
        rvCourse.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a row flips its checkbox, so the whole row works as the selector.
                CheckBox checkBox = view.findViewById(R.id.cb_selector);
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        rvCourse.setAdapter(adapter);
    }

    public static List getSelectedResources(FolderChildListActivity activity) {
        // Returns the activity's own list object, so changes through it affect the activity.
        return activity.selectedResources;
    }

    public static List getCourseList(FolderChildListActivity activity) {
        return activity.courseList;
    }

    public final void registerResourceListener() {
        MyCourseManager.getInstance().refreshCourses(this);
        MyCourseManager.getInstance().addCourseLoadListener(resourceListener);
    }

    public static void callCopyData(FolderChildListActivity activity) {
        activity.copyDataToCourse();
    }

    public final void copyDataToCourse() {
        // Only the single course picked in the adapter is used. Null means nothing is checked, and
        // no request is sent.
        final BaseGearBean course = adapter.getSelectedCourse();
        if (course == null) {
            return;
        }
        // The digest input is the target course id, "&", the current user's puid and a constant
        // suffix. Its MD5 hex string is sent with the request.
        String md5Str = course.id + "&" + AccountManager.getInstance().getAccount().getPuid() + "SIGN_KEY_PLACEHOLDER";
        // The Retrofit instance reads each response body as a string and parses it with Gson into
        // a CourseBaseResponse.
        CourseApi courseApi = RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody body) throws IOException {
                        String node = body.string();
                        return GsonHolder.gson().fromJson(node, CourseBaseResponse.class);
                    }
                })
                .build(DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);

        // Sends the target course id, the user's puid, the comma-joined data ids, the digest and
        // the literal "copyData".
        LiveData<Resource2<CourseBaseResponse>> mLiveData2 = courseApi.copyCourseSingle(course.id,
                AccountManager.getInstance().getAccount().getPuid(),
                joinDataIds(),
                Md5Util.md5Hex(md5Str),
                "copyData");


        // This activity is the lifecycle owner, so updates stop being delivered once it is
        // destroyed.
        mLiveData2.observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResponse) {
                // Loading shows the spinner. Success hides it and toasts either the success text
                // or the server's message, with no toast when data is null. An error only hides
                // the spinner.
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (apiResponse.data != null && apiResponse.data.isStatus()) {
                        CxToast.makeText(FolderChildListActivity.this, "引用成功！\n可至引用课程的资料模块查看").show();
                    } else if (apiResponse.data != null) {
                        CxToast.makeText(FolderChildListActivity.this, apiResponse.data.getMsg()).show();
                    }
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events go to gesture instrumentation first; normal dispatch and its return value
        // come from super.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final String joinDataIds() {
        // Builds a comma-separated list with no trailing comma, so data ids 5, 9 and 12 give
        // "5,9,12". An empty selection gives "".
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < selectedResources.size(); i++) {
            if (i == selectedResources.size() - 1) {
                ids.append(selectedResources.get(i).getDataId() + "");
            } else {
                ids.append(selectedResources.get(i).getDataId() + ",");
            }
        }
        return ids.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen finishes with RESULT_OK only when the code and result match, selectMode is
        // 36865 and justShow is non-zero. Otherwise it stays open.
        if (requestCode == REQUEST_CODE_SELECT_COURSE && resultCode == RESULT_OK) {
            if (selectMode == 36865) {
                if (justShow != 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops the shared manager from keeping a reference to this
        // destroyed activity and calling back into it.
        MyCourseManager.getInstance().removeCourseLoadListener(resourceListener);
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int i, KeyEvent e) {
        return super.onKeyDown(i, e);
    }

    @Override
    public void onRestart() {
        /**
         * 监控页面的生命周期
         */
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        // The begin and end calls wrap super.onRestart, so the measured span covers the superclass
        // work.
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        /**
         * 监控页面的生命周期
         */
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        // Resume timing is measured in the same way, around super.onResume.
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        /**
         * 监控页面的生命周期
         */
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        // The start is reported before super.onStart, and its end mark comes after it.
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        /**
         * 监控页面的生命周期
         */
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        // The stop is reported before super.onStop, with no matching end call.
        super.onStop();

    }
}
