/*
 * Teacher-side course management screen. It reads a course and an optional authority from the
 * launch intent, shows the course name and logo, and shows or hides a column of rows according to
 * authority flags, the course role and several server replies. onCreate binds the views, fires the
 * view model requests, then registers one observer per LiveData. LiveData hands its latest value
 * to an observer once it becomes active, so replies posted before registration are still
 * delivered. The observers write shared fields (course, authority, cloneJson, publishStatus) and
 * refresh views, while a single click listener routes row taps to navigation methods or dialogs.
 */
package com.elnoren.mobile.course.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.api2.ApiUrls;
import app.cloudlog.CourseNavTracker;
import app.course.api.CourseUrls;
import app.util4.ImageUrlUtils;

import api.service.CourseUrlsKt;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.ui.course.CourseArgs;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseDataActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.course.viewmodel.CourseManageViewModel;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.TeacherCourseManageResponse;
import com.elnoren.mobile.fanya.ui.CourseClazzListActivity;
import com.elnoren.mobile.fanya.ui.CourseTeacherListActivity;
import com.elnoren.mobile.fanya.ui.CourseWeightActivity;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.webkit.WebLink;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.kyleduo.switchbutton.SwitchButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import ui.bottomoptions.BottomOptionsWindow;

import web.launcher.WebBridgeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 老师端-课程管理
 */
@NBSInstrumented
public class CourseManageActivity extends BaseActivity {

    public NBSTraceUnit traceUnit;

    /**
     * 删除课程
     */
    private Observer<Result> deleteObserver = new Observer<Result>() {
        // Handles the delete reply from runAction. A null result is ignored. Status 1 refreshes
        // the cached course list, shows a toast and finishes with RESULT_OK. Any other status
        // shows a fixed error toast and keeps the screen open.
        @Override
        public void onChanged(@Nullable Result result) {
            if (result != null) {
                if (result.getStatus() == 1) {
                    MyCourseManager.getInstance().fetchCourses(CourseManageActivity.this, CourseManageActivity.this);
                    CxToast.makeText(CourseManageActivity.this, getResources().getString(R.string.show_delete_course_in_end)).show();
                    //删除课程成功
                    Intent intent = new Intent();
                    // The caller can tell a deletion from a back press by this extra, because
                    // onBackPressed returns RESULT_CANCELED with a course extra instead.
                    intent.putExtra("deleteCourse", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    CxToast.makeText(CourseManageActivity.this, "删除课程出错了").show();
                }
            }
        }
    };

    /**
     * Clone payload from the teacher-manage reply. It is null until a reply with result 1 arrives,
     * and it is handed unchecked to both clone paths.
     */
    private CourseCloneJson cloneJson;

    private Observer<TeacherCourseManageResponse> teacherManageObserver = new Observer<TeacherCourseManageResponse>() {
        @Override
        public void onChanged(@Nullable TeacherCourseManageResponse data) {
            // The weight row is shown only when the authority allows score-weight management and
            // the reply's course weight is 1. For example, scoreWeightManage 1 with courseWeight 0
            // hides it. updateAllViews also sets the weight and clone rows from the authority
            // alone, so their final state depends on which reply is handled last.
            if (data.getResult() == 1) {
                cloneJson = data.getCloneJson();
                if (data.getData() != null) {
                    if (authority != null && authority.getScoreWeightManage() == 1) {
                        setCourseWeightVisible(data.getData().getCourseWeight());
                    } else {
                        setCourseWeightVisible(0);
                    }
                }
                // A clonecourse value of 1 still defers to the authority check in
                // updateCloneVisibility; any other value hides the clone row outright.
                if (data.getClonecourse() == 1) {
                    updateCloneVisibility();
                } else {
                    hideCloneLayout();
                }
                // Import and export are offered only to the course creator.
                if (data.getIsCreater() == 1) {
                    importLayout.setVisibility(View.VISIBLE);
                    exportLayout.setVisibility(View.VISIBLE);
                } else {
                    importLayout.setVisibility(View.GONE);
                    exportLayout.setVisibility(View.GONE);
                }
            } else {
                // A failed reply only hides the weight row; the clone, import and export rows keep
                // their current state.
                setCourseWeightVisible(0);
            }
        }
    };

    /**
     * 课程logo
     */
    private Observer<Result> hiddenCoverObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result data) {
            String s;
            // On success the server message is shown as is, even if empty. The first setting's
            // flag is then flipped so the local course matches the switch the user just toggled.
            if (data.getStatus() == 1) {
                s = data.getMessage();
                CxToast.makeText(CourseManageActivity.this, s).show();
                if (course.coursesetting != null && course.coursesetting.getData() != null && !course.coursesetting.getData().isEmpty()) {
                    CourseSetting.Setting setting = course.coursesetting.getData().get(0);
                    if (setting != null) {
                        // 1 becomes 0, and 0 or any other value becomes 1.
                        setting.setHiddencoursecover(setting.getHiddencoursecover() == 1 ? 0 : 1);
                    }
                }
            } else {
                String message = data.getMessage();
                // Falls back to the "设置失败" text when the server sends no message.
                s = StringUtils3.isEmpty(message) ? "设置失败" : message;
                CxToast.makeText(CourseManageActivity.this, s).show();
            }
        }
    };


    /**
     * 课程同步
     */
    private Observer<Result> settingResultObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            // Reply to the task-sync toggle. Only a toast is shown; the switch state is not
            // touched.
            if (result != null) {
                String msg = result.getMessage();
                if (result.getStatus() == 1) {
                    if (StringUtils3.isEmpty(msg)) {
                        msg = "设置成功";
                    }
                } else {
                    if (StringUtils3.isEmpty(msg)) {
                        msg = "设置失败";
                    }
                }
                CxToast.makeText(CourseManageActivity.this, msg).show();
            }
        }
    };

    private Observer<Result> publishStatusObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            if (result != null) {
                if (result.getStatus() == 1) {
                    if (result.getData() != null) {
                        // The payload must be an Integer. The cast unboxes it, and any other type
                        // throws ClassCastException.
                        int status = (int) result.getData();
                        // Rebinding also reattaches the switch listener, so toggles after this
                        // point send updateSetting requests.
                        bindTaskSyncSwitch(status);
                    }
                } else {
                    CxToast.makeText(CourseManageActivity.this, result.getMessage()).show();
                }
            }
        }
    };

    /**
     * -1 默认展示  未设置过
     */
    private int publishStatus = -1;

    private Observer<Result> publishModeObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            if (result != null) {
                if (result.getStatus() == 1) {
                    // Stored before the text update so that later menu taps compare against the
                    // server's value. Codes other than 1 and 2 are stored but leave the label text
                    // unchanged.
                    publishStatus = (int) result.getData();
                    setPublishText(publishStatus);
                } else {
                    CxToast.makeText(CourseManageActivity.this, result.getMessage()).show();
                }
            }
        }
    };


    private Observer<CourseAuthority> authorityObserver = new Observer<CourseAuthority>() {
        @Override
        public void onChanged(@Nullable CourseAuthority courseAuthority) {
            // A null authority is ignored, so the previous one stays in effect. Each non-null
            // value reapplies every authority-driven visibility rule.
            if (courseAuthority != null) {
                authority = courseAuthority;
                updateAllViews();
            }
        }
    };


    private Observer courseObserver = new Observer<Course>() {
        @Override
        public void onChanged(@Nullable Course course) {
            // Replaces the whole course with the server copy and then re-runs both the name/logo
            // binding and the cover-switch binding.
            if (course != null) {
                // 保留本地的 infocontent，不使用后台返回的值
                course.infocontent = CourseManageActivity.this.course.infocontent;
                CourseManageActivity.this.course = course;
                updateCourseInfo();
                bindCourseSetting();
            }
        }
    };

    private CourseManageViewModel viewModel;
    /**
     * Passed to the class list screen; onActivityResult does not handle this code.
     */
    public final static int REQUEST_CLAZZ_LIST = 0x6930;
    /**
     * Used when starting the course editor; its result is handled in onActivityResult.
     */
    public final static int REQUEST_EDIT_COURSE = 0x6931;

    private CToolbar toolbar;
    private View courseLayout;
    private RoundedImageView logoView;
    private TextView nameText;
    private View courseSetLayout;
    private View clazzManageLayout;
    private View courseWeightLayout;
    private View teamManageLayout;
    private View restartLayout;
    private View cloneLayout;
    private View logoSwitchLayout;
    private SwitchButton logoSwitchButton;
    private View taskSyncLayout;
    private SwitchButton taskSyncSwitch;
    private View taskPublishLayout;
    private TextView publishText;
    private View importLayout;
    private View exportLayout;
    private View deleteView;
    private View loadingView;

    /**
     * Starts as the intent extra and is replaced by courseObserver and by the editor result. Every
     * navigation method reads this field.
     */
    private Course course;
    /**
     * A null value means no authority was supplied. The course-set and clone rows treat null as
     * allowed, while class management, team management, score weight and the name arrow treat it
     * as denied.
     */
    private CourseAuthority authority;
    //下面为课程资源相关view
    private View resourceLayout;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // initView must run before initData, because initData may call updateAllViews, which
        // touches the views found there. Observers are registered last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_mange);
        viewModel = new ViewModelProvider(this).get(CourseManageViewModel.class);
        course = getIntent().getParcelableExtra("course");
        authority = getIntent().getParcelableExtra("authority");
        initView();
        initData();
        observeViewModel();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 权限有变化需要更新
     */
    private void updateAllViews() {
        // Runs for the intent authority and for each new authority reply. The task-publish and
        // resource rows are always hidden here, whatever the authority says.
        updateTaskSyncVisibility();
        updateCloneVisibility();
        updateCourseSetVisibility();
        hideTaskPublish();
        updateClazzManageVisibility();
        updateTeamManageVisibility();
        updateScoreWeight();
        updateRightArrow();
        hideResourceLayout();
    }

    private void observeViewModel() {
        // Each LiveData is bound to this activity's lifecycle, so replies arriving while the
        // screen is stopped are delivered when it becomes active again.
        viewModel.getCourseInfoLiveData().observe(this, courseObserver);
        viewModel.getAuthorityLiveData().observe(this, authorityObserver);
        viewModel.getTaskPublishLiveData().observe(this, publishModeObserver);
        viewModel.getTaskSaveLiveData().observe(this, publishStatusObserver);
        viewModel.getSettingLiveData().observe(this, settingResultObserver);
        viewModel.getToggleLiveData().observe(this, hiddenCoverObserver);
        viewModel.getTeacherManageLiveData().observe(this, teacherManageObserver);
        viewModel.getActionLiveData().observe(this, deleteObserver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor result is handled. The returned course replaces the current one, and the
        // clazz extra is read but not applied. If no course extra comes back, course becomes null
        // and updateCourseInfo shows an empty name and the default logo.
        if (requestCode == REQUEST_EDIT_COURSE) {
            if (resultCode == RESULT_OK && data != null) {
                Course c = data.getParcelableExtra("course");
                Clazz clazz = data.getParcelableExtra("clazz");
                CourseManageActivity.this.course = c;
                updateCourseInfo();
            }
        }
    }

    private void initView() {
        toolbar = findViewById(R.id.titleBar);
        // The toolbar's right action is the online-service entry; toolbarListener routes it to
        // openServiceOnline.
        toolbar.getRightAction().setText(R.string.service_online);
        toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setText(getResources().getString(R.string.title_course_manage));

        courseLayout = findViewById(R.id.rl_course);
        logoView = findViewById(R.id.logo);
        nameText = findViewById(R.id.tv_name);
        courseSetLayout = findViewById(R.id.ll_course_set);
        clazzManageLayout = findViewById(R.id.ll_clazz_mange);
        courseWeightLayout = findViewById(R.id.ll_course_weight);
        teamManageLayout = findViewById(R.id.team_manage_view);
        restartLayout = findViewById(R.id.rl_restart);
        cloneLayout = findViewById(R.id.rl_clone);
        logoSwitchLayout = findViewById(R.id.rl_course_logo_switch);
        logoSwitchButton = findViewById(R.id.logo_switch_button);
        taskSyncLayout = findViewById(R.id.rl_course_task_sync);
        taskSyncSwitch = findViewById(R.id.task_sync_switch_button);
        taskPublishLayout = findViewById(R.id.rl_task_publish);
        publishText = findViewById(R.id.tv_publish);
        importLayout = findViewById(R.id.rl_import_course);
        exportLayout = findViewById(R.id.rl_export_course);
        deleteView = findViewById(R.id.tv_delete);
        loadingView = findViewById(R.id.loading_view);
        // All tappable rows share one listener, which tells them apart by comparing view identity.
        courseLayout.setOnClickListener(clickListener);
        clazzManageLayout.setOnClickListener(clickListener);
        courseWeightLayout.setOnClickListener(clickListener);
        teamManageLayout.setOnClickListener(clickListener);
        restartLayout.setOnClickListener(clickListener);
        cloneLayout.setOnClickListener(clickListener);
        importLayout.setOnClickListener(clickListener);
        exportLayout.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);

        resourceLayout = findViewById(R.id.ll_course_resource);
        resourceLayout.setOnClickListener(clickListener);
        // The resource row starts hidden, and updateAllViews hides it again, so openCourseData is
        // not reachable through it while it stays hidden.
        resourceLayout.setVisibility(View.GONE);

        // Runs last because it writes to nameText, logoView, restartLayout and deleteView, which
        // must already be assigned.
        updateCourseInfo();
    }

    private void initData() {
        // Issues all startup requests. When no authority came with the intent it is fetched,
        // otherwise it is applied at once from the extra.
        viewModel.loadCourseInfo(this, course);
        if (authority == null) {
            reloadCourse();
        } else {
            updateAllViews();
        }
        viewModel.publishCourse(this, course);
        viewModel.saveCourse(this, course);
        viewModel.loadTeacherManage(this, course);
    }

    private void reloadCourse() {
        // After verification completes, the callback calls reloadCourse again, which repeats the
        // authority request with a fresh callback of its own.
        viewModel.loadAuthority(this, course, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                reloadCourse();
            }
        });
    }

    private void updateCourseInfo() {
        nameText.setText(course == null ? "" : course.name);
        // A blank image URL falls back to the default drawable. Otherwise a 120-pixel square
        // variant of the URL is loaded, with the default drawable used as both placeholder and
        // error image.
        if (course != null && !StringUtils3.isBlank(course.imageurl)) {
            String imageurl = ImageUrlUtils.squareUrl(course.imageurl, 120);
            ImageLoader2.loadImage(CourseManageActivity.this, imageurl, logoView, R.drawable.ic_default_image, R.drawable.ic_default_image);
        } else {
            logoView.setImageResource(R.drawable.ic_default_image);
        }
        // Both rows depend on the course role, so they are refreshed whenever the course changes.
        updateRestartVisibility();
        updateDeleteVisibility();
    }

    /**
     * 关闭顶部logo
     */
    public void bindCourseSetting() {
        // Checked means the cover is shown: a hidden flag of 1 unchecks the switch, and any other
        // value checks it. A missing coursesetting unchecks it, while an empty list or a null
        // first setting leaves the switch as it was.
        if (course != null && course.coursesetting != null) {
            if (course.coursesetting.getData() != null && !course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting setting = course.coursesetting.getData().get(0);
                if (setting != null) {
                    if (setting.getHiddencoursecover() == 1) {
                        logoSwitchButton.setChecked(false);
                    } else {
                        logoSwitchButton.setChecked(true);
                    }
                }
            }
        } else {
            logoSwitchButton.setChecked(false);
        }
        // The listener is attached only after the state is set. Each toggle then sends the new
        // checked value to updateToggle, and the reply goes to hiddenCoverObserver.
        logoSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewModel.updateToggle(CourseManageActivity.this, course, isChecked);
            }
        });

    }


    private void bindTaskSyncSwitch(int syncMode) {
        // Only mode 1 counts as synced; 0, -1 or any other value leaves the switch off.
        boolean checked = syncMode == 1 ? true : false;
        taskSyncSwitch.setChecked(checked);
        taskSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewModel.updateSetting(CourseManageActivity.this, course, isChecked);
            }
        });

    }

    private void setPublishText(int status) {
        if (publishText != null) {
            // Codes other than 1 and 2, including the initial -1, keep whatever text the label
            // already has.
            if (status == 1) {
                publishText.setText(getResources().getString(R.string.course_task_publish_to_student));
            } else if (status == 2) {
                publishText.setText(getResources().getString(R.string.course_task_publish_qr_code));
            }
        }

    }

    private void updateRestartVisibility() {
        // Shown only when the role is 1 and app is not 2. For example, role 1 with app 2 hides the
        // row.
        if (course != null && course.role == 1 && course.app != 2) {
            restartLayout.setVisibility(View.VISIBLE);
        } else {
            restartLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 只有课程管理展示
     */
    private void updateRightArrow() {
        // The arrow appears only when startEditCourseInstance would actually open the editor, that
        // is when courseManage is 1.
        if (authority != null && authority.getCourseManage() == 1) {
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
        } else {
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * 同步多班级课程的任务
     */
    private void updateTaskSyncVisibility() {
        if (course != null && course.clazzList != null) {
            // Shown only when the course has more than one class; a null list or a single class
            // hides it.
            if (course.clazzList.size() > 1) {
                taskSyncLayout.setVisibility(View.VISIBLE);

            } else {
                taskSyncLayout.setVisibility(View.GONE);
            }
        } else {
            taskSyncLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 克隆
     */
    public void updateCloneVisibility() {
        if (cloneLayout != null) {
            // Without an authority the clone row is shown; with one, it is shown only when
            // courseset is 1.
            if (authority == null) {
                cloneLayout.setVisibility(View.VISIBLE);
            } else {
                if (authority != null && authority.getCourseset() == 1) {
                    cloneLayout.setVisibility(View.VISIBLE);
                } else {
                    cloneLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Used when the teacher-manage reply reports clonecourse other than 1, overriding the
     * authority check.
     */
    public void hideCloneLayout() {
        if (cloneLayout != null) {
            cloneLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 课程设置
     */
    private void updateCourseSetVisibility() {
        // Without an authority the course-set row is shown; with one, only when courseset is 1.
        if (authority != null) {
            if (authority.getCourseset() == 1) {
                courseSetLayout.setVisibility(View.VISIBLE);
            } else {
                courseSetLayout.setVisibility(View.GONE);
            }
        } else {
            courseSetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideTaskPublish() {
        taskPublishLayout.setVisibility(View.GONE);
    }

    /**
     * 班级管理
     */
    private void updateClazzManageVisibility() {
        // Unlike the course-set row, a null authority hides class management.
        if (authority != null && authority.getClazzManage() == 1) {
            clazzManageLayout.setVisibility(View.VISIBLE);
        } else {
            clazzManageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 教师管理
     */
    private void updateTeamManageVisibility() {
        if (authority != null && authority.getTeamteacherManage() == 1) {
            teamManageLayout.setVisibility(View.VISIBLE);
        } else {
            teamManageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Decides from the authority alone and ignores the course weight from the teacher-manage
     * reply.
     */
    private void updateScoreWeight() {
        if (authority != null && authority.getScoreWeightManage() == 1) {
            setCourseWeightVisible(1);
        } else {
            setCourseWeightVisible(0);
        }
    }

    /**
     * Only the value 1 shows the row; 0 or any other int hides it. Null-guarded because observers
     * may call it at any time.
     */
    private void setCourseWeightVisible(int visible) {
        if (courseWeightLayout != null) {
            if (visible == 1) {
                courseWeightLayout.setVisibility(View.VISIBLE);
            } else {
                courseWeightLayout.setVisibility(View.GONE);
            }
        }
    }

    public void updateDeleteVisibility() {
        if (deleteView != null) {
            // Deletion is offered only for role 1, the same role check used for the restart row.
            if (course != null && course.role == 1) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
        }
    }

    private void hideResourceLayout() {
        resourceLayout.setVisibility(View.GONE);
    }

    /**
     * 跳转教师列表
     */
    public void openTeacherList() {
        CourseTeacherListActivity.start(this, course);
    }

    /**
     * The course is deleted only after the positive button is pressed. runAction's reply reaches
     * deleteObserver, which closes the screen on success.
     */
    private void showDeleteDialogInstance() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(getResources().getString(R.string.delete_course));
        dialog.setPositiveButton(getString(com.gartetor.R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                viewModel.runAction(CourseManageActivity.this, course);
            }
        });
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Started without a result, so changes made on that screen do not flow back into this
     * activity's course.
     */
    public void openCreateCourse() {
        Intent intent = new Intent(CourseManageActivity.this, CreateCourseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 30724);
        bundle.putParcelable("course", course);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 课程编辑
     */
    private void startEditCourseInstance() {
        // A courseset of 0 gets a toast. The editor then opens only when courseManage is 1, so a
        // null authority, or courseset 1 with courseManage 0, does nothing and shows no message.
        if (authority != null && authority.getCourseset() == 0) {
            CxToast.makeText(this, getString(R.string.no_permission)).show();
            return;
        }
        if (authority != null && authority.getCourseManage() == 1) {
            Intent intent = new Intent(CourseManageActivity.this, CreateCourseActivity.class);
            intent.putExtra("mode", 30722);
            intent.putExtra("course", (Parcelable) course);
            // The edited course comes back through onActivityResult under REQUEST_EDIT_COURSE.
            startActivityForResult(intent, REQUEST_EDIT_COURSE);
        }
    }


    /**
     * 跳转班级列表
     */
    public void openClazzList() {
        CourseClazzListActivity.start(CourseManageActivity.this, course.id, course.role, REQUEST_CLAZZ_LIST);
    }

    /**
     * 跳转课程权重
     */
    public void openCourseWeight() {
        // With no classes, an information dialog explains that weights need a class. Otherwise the
        // weight screen receives the result of CourseHelper.copyCourseFull rather than this field
        // itself.
        if (course.clazzList == null || course.clazzList.isEmpty()) {
            CustomerDialog dialog = new CustomerDialog(CourseManageActivity.this);
            dialog.addMessage(getString(R.string.course_weight_no_class_tips));
            dialog.setNeutralButton(getResources().getString(R.string.common_dialog_know), null);
            dialog.show();
        } else {
            Course copyCourse = CourseHelper.copyCourseFull(this.course);
            Intent intent = new Intent(CourseManageActivity.this, CourseWeightActivity.class);
            intent.putExtra("course", (Parcelable) copyCourse);
            startActivity(intent);
        }
    }

    /**
     * 跳转课程数据web
     */
    private void openCourseData() {
        // A course with isMirror 1 opens the class-data web page with an empty title. Every other
        // course opens the native data screen.
        if (course.isMirror == 1) {
            //镜像课程跳转web
            WebAppLauncher.launchWithTitle(CourseManageActivity.this, "",
                    CourseUrls.getClassDataUrl(course.id, "", "t"));
        } else {
            Intent intent = new Intent(CourseManageActivity.this, TeacherCourseDataActivity.class);

            CourseArgs courseArgs = new CourseArgs();
            courseArgs.setCourseId(course.id);
            courseArgs.setMappingCourse(course.mappingcourseid);
            courseArgs.setCourseName(course.name);
            courseArgs.setPersonId(course.personid);
            courseArgs.setIsMirror(course.isMirror);
            // In this branch isMirror is never 1, so the business flag is always false here.
            courseArgs.setBusiness(course.isMirror == 1);
            courseArgs.setCourseAuthority(authority);

            intent.putExtra("courseArgs", courseArgs);
            startActivity(intent);
        }
    }

    /**
     * 跳转课程导出页面
     */
    public void openCourseInfoWeb() {
        // The export page URL is built from the course id only.
        String url = CourseUrlsKt.authorizeUrl(course.id);
        WebBridgeManager.getInstance().getHandler().open(CourseManageActivity.this,
                new WebLink()
                        .setUrl(url));
    }

    /**
     * 跳转课程导入页面
     */
    public void openCourseWebLink() {
        String url = CourseUrlsKt.importCoursePageUrl(course.id);
        WebBridgeManager.getInstance().getHandler().open(CourseManageActivity.this,
                new WebLink()
                        .setUrl(url));
    }

    /**
     * 跳转联系客服
     */
    private void openServiceOnline() {
        String url = ApiUrls.robotChatUrl();
        // The robot chat URL is used as a format string with the course id as its only argument.
        // If the template has no specifier, String.format returns it unchanged.
        url = String.format(url, course.id);
        WebBridgeManager.getInstance().getHandler().open(CourseManageActivity.this,
                new WebLink()
                        .setToolbarType(2)
                        .setUrl(url));
    }

    /**
     * 跳转克隆课程其他班级
     */
    private void cloneCourseOtherInstance() {
        // cloneJson is null if no successful teacher-manage reply has arrived yet.
        ForwardAttachmentFactory.startCourseCloneForward(CourseManageActivity.this, course, cloneJson, 0);
    }

    /**
     * 跳转复制课程副本
     */
    private void createCourseCopy() {
        Intent intent = new Intent(CourseManageActivity.this, CreateCourseActivity.class);
        Bundle bundle = new Bundle();
        // Carries both the course and the clone payload so the create screen can prefill the copy.
        bundle.putInt("mode", 30723);
        bundle.putParcelable("course", course);
        bundle.putParcelable("cloneData", cloneJson);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void showCloneMenuInstance() {
        final BottomOptionsWindow instance = new BottomOptionsWindow();
        List<String> options = new ArrayList();
        // The listener matches menu taps by exact title text, so the entries in this array must
        // equal the string resources checked in cloneMenuListener.
        options.addAll(Arrays.asList(getResources().getStringArray(R.array.course_clone_menu)));
        instance.show(this, options);
        instance.setOptionsClickListener(cloneMenuListener);
        instance.showAtBottom(getWindow().getDecorView());

    }

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // The left action goes through onBackPressed so that the course result is set before
            // the screen closes.
            if (v == CourseManageActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == CourseManageActivity.this.toolbar.getRightAction()) {
                openServiceOnline();
            }

        }
    };


    @Override
    public void onBackPressed() {
        // setResult must come before super.onBackPressed, which finishes the activity. The course
        // is returned even though the result is RESULT_CANCELED, so the caller can pick up edits.
        Intent intent = new Intent();
        intent.putExtra("course", (Parcelable) course);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The enter and exit calls wrap every branch, so an exception inside a branch would
            // skip the exit call.
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v == courseLayout) {
                // The first five rows each report a tracker event before navigating; clone,
                // import, export, delete and resource rows do not.
                CourseNavTracker.reportEvent5109();
                startEditCourseInstance();
            } else if (v == clazzManageLayout) {
                CourseNavTracker.reportEvent5110();
                openClazzList();
            } else if (v == courseWeightLayout) {
                CourseNavTracker.reportEvent5111();
                openCourseWeight();
            } else if (v == teamManageLayout) {
                CourseNavTracker.reportEvent5112();
                openTeacherList();
            } else if (v == restartLayout) {
                CourseNavTracker.reportEvent5113();
                openCreateCourse();
            } else if (v == cloneLayout) {
                showCloneMenuInstance();
            } else if (v == importLayout) {
                openCourseWebLink();
            } else if (v == exportLayout) {
                openCourseInfoWeb();
            } else if (v == deleteView) {
                showDeleteDialogInstance();
            } else if (v == resourceLayout) {
                openCourseData();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private BottomOptionsWindow.BottomOptionsClickListener cloneMenuListener = new BottomOptionsWindow.BottomOptionsClickListener() {
        @Override
        public void onTitleClick(String title) {
            // Each tapped title is compared with the resource strings in order. A title matching
            // none of them does nothing.
            if (StringUtils3.isEqual(title, getString(R.string.course_clone_self))) {
                createCourseCopy();

            } else if (StringUtils3.isEqual(title, getString(R.string.course_clone_other))) {
                cloneCourseOtherInstance();
            } else if (StringUtils3.isEqual(title, getString(R.string.course_task_publish_to_student))) {
                // Skips the request when this mode is already active. With the initial -1 neither
                // check matches, so the first choice always sends a request.
                if (publishStatus == 1) {
                    return;
                }
                // The new mode comes back through the view model; publishModeObserver updates
                // publishStatus and the label only if that reply is posted to the task-publish
                // LiveData.
                viewModel.publishTask(CourseManageActivity.this, course, 1);
            } else if (StringUtils3.isEqual(title, getString(R.string.course_task_publish_qr_code))) {
                if (publishStatus == 2) {
                    return;
                }
                viewModel.publishTask(CourseManageActivity.this, course, 2);
            }
        }

        @Override
        public void onCancel() {

        }

    };

    @Override
    public void onStart() {
        // The state monitor is notified before super.onStart, and the start-end hook runs after
        // it.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Reports the stop before the framework's own handling.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }


    @Override
    public void onRestart() {
        String name = this.getClass().getName();
        // The begin and end hooks bracket super.onRestart so the restart is timed around it.
        NBSAppInstrumentation.activityRestartBeginIns(name);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    public void onResume() {
        String name = this.getClass().getName();
        // The begin and end hooks bracket super.onResume in the same way as onRestart.
        NBSAppInstrumentation.activityResumeBeginIns(name);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Adds nothing; key handling is left entirely to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch event is recorded before normal dispatch, and the base dispatch result is
        // returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
