/*
 * Shows a course's teaching team in a swipeable list and lets the current user view a teacher's
 * profile, add members, open per-teacher settings or delete a teacher. On create, the course
 * arrives as a Parcelable extra; the views and adapter are built around the shared items list, and
 * then the authority and the teacher list are fetched through the view model's LiveData. The swipe
 * menu creator and the menu click handler both branch on course.role and the row teacher's role,
 * and they must agree: the settings button is always added first, at menu position 0, and the
 * delete button second. Loading the list, returning from the add-member screen with RESULT_OK, and
 * a successful delete all end in loadTeachers, which replaces the contents of items and refreshes
 * the adapter.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.viewmodel.CourseTeacherListModel;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.notify.ui.SelReceiverModuleActivity;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.CommonReceiver;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.api2.ApiUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class CourseTeacherListActivity extends BaseActivity {
    /**
     * Obtained from ViewModelProvider in onCreate; every remote call in initData, deleteTeacher
     * and loadTeachers goes through it.
     */
    private CourseTeacherListModel viewModel;

    private CToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private View loadingView;

    /**
     * Read from the "course" extra in onCreate; its id, role and isMirror decide which requests
     * are made, which swipe buttons appear and which settings screen opens.
     */
    private Course course;
    /**
     * Stays null until the authority observer fires; while it is null the swipe menu creator does
     * not return early on the getCourseset check.
     */
    private CourseAuthority authority;
    /**
     * The adapter is constructed with this same list object, so loadTeachers fills it in place
     * with clear and addAll instead of assigning a new list.
     */
    private List<CourseManageItem> items = new ArrayList<>(); // 列表数据
    private CourseManageAdapter adapter;

    /**
     * Shared by addTeacherCommon and openAddMember, so onActivityResult reloads the list whichever
     * of the two screens returns RESULT_OK.
     */
    public static final int REQUEST_CODE_ADD_TEACHER = 8345;
    public NBSTraceUnit traceUnit;
    /**
     * 创建建菜单：
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // Called for each row position; leaving both menus empty means that row cannot be swiped
        // open.
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            // 仅老师条目有侧滑菜单
            if (adapter.getItemViewType(position) == CourseManageAdapter.ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal()) {
                // When authority has loaded and getCourseset is not 1, no row gets buttons; when
                // authority is still null this check is skipped.
                if (authority != null && authority.getCourseset() != 1) {
                    return;
                }
                CourseManageItem item = items.get(position);
                CourseTeacher courseTeacher = item.getCourseTeacher();
                // The code's own comment marks current-user role 3 as assistant; such a user gets
                // no buttons on any teacher row.
                if (course.role == 3) { // 当前老师是助教
                    return;
                }
                if (course.role == 1) {//主讲老师
                    // For a current-user role of 1, a teacher row with role 0 gets only the
                    // settings button and any other teacher role gets settings plus delete, in
                    // that order, which handleMenuClick expects.
                    if (courseTeacher.getRole() == 0) {
                        // 1个按钮
                        SwipeMenuItem item_setting = createMenuItem(getString(R.string.common_setting),
                                getResources().getColor(R.color.common_stick)); // 修改
                        swipeRightMenu.addMenuItem(item_setting);

                    } else {
                        // 2个按钮
                        SwipeMenuItem item_setting = createMenuItem(getString(R.string.common_setting),
                                getResources().getColor(R.color.common_stick)); // 修改
                        swipeRightMenu.addMenuItem(item_setting);

                        SwipeMenuItem item_delete = createMenuItem(getString(R.string.delete_resource),
                                getResources().getColor(R.color.common_delete));
                        swipeRightMenu.addMenuItem(item_delete);
                    }
                } else if (course.role == 2) {
                    // For a current-user role of 2: a teacher row with role 0 gets nothing, role 3
                    // gets settings and delete, and any other role gets settings only on the row
                    // whose userId equals the logged-in puid.
                    if (courseTeacher.getRole() == 0) {
                        // 都是空的
                        return;
                    }
                    if (courseTeacher.getRole() == 3) {
                        //2个按钮
                        SwipeMenuItem item_setting = createMenuItem(getString(R.string.common_setting),
                                getResources().getColor(R.color.common_stick)); // 修改
                        swipeRightMenu.addMenuItem(item_setting);

                        SwipeMenuItem item_delete = createMenuItem(getString(R.string.delete_resource),
                                getResources().getColor(R.color.common_delete));
                        swipeRightMenu.addMenuItem(item_delete);

                    } else {
                        // 仅本人展示修改按钮
                        String puid = AccountManager.getInstance().getAccount().getPuid();
                        if (Objects.equals(puid, courseTeacher.getUserId())) {
                            // 1个按钮
                            SwipeMenuItem item_setting = createMenuItem(getString(R.string.common_setting),
                                    getResources().getColor(R.color.common_stick)); // 修改
                            swipeRightMenu.addMenuItem(item_setting);
                        }
                    }
                }

            }
        }
    };
    /**
     * Reused by createMenuItem purely to measure button text; its text size is reset on each call
     * before measuring.
     */
    private Paint paint = new Paint();
    private CourseManageAdapter.OnItemOperationListener adapterListener = new CourseManageAdapter.OnItemOperationListener() {

        @Override
        public void onSwitchChanged(boolean isHasClass) {

        }

        // Invoked by the adapter for add-member rows; it goes straight to the contact picker
        // rather than to openAddMember.
        @Override
        public void onItemClicked(CourseManageItem item) {
            // 添加老师
            addTeacherCommon(item);
        }
    };
    /**
     * OnItemClickListener
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // Drops rapid repeated taps so one tap does not start the profile screen twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            CourseManageItem item = items.get(position);
            // Only rows of type 17925 react to a plain tap; taps on any other row type are ignored
            // here.
            if (item.getType() == 17925) {
                showTeacherInfo(item);
            }
        }
    };
    /**
     * OnItemMenuClickListener
     */
    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            // The button index within the swipe menu: 0 is always the settings button, and 1 is
            // delete when the row has two buttons.
            int menuPosition = menuBridge.getPosition();
            // The menu is closed before handling, so the row is already back in place when a
            // dialog or new screen appears.
            menuBridge.closeMenu();
            CourseManageItem item = adapter.getItem(position);
            handleMenuClick(menuPosition, item);
        }
    };
    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            // Only the left toolbar action is handled, and it behaves like the system back button.
            if (action == CourseTeacherListActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /**
     * The course is put under the "course" key, the same key onCreate reads with
     * getParcelableExtra.
     */
    public static void start(Activity activity, Course course) {
        Intent intent = new Intent(activity, CourseTeacherListActivity.class);
        intent.putExtra("course", (Parcelable) course);
        activity.startActivity(intent);
    }

    /**
     * 添加老师
     *
     * @param item
     */
    private void addTeacherCommon(CourseManageItem item) {
        LogFacade.createWriter().logger().log("addTeacherCommon....");
        // The Intent only collects extras; its Bundle from getExtras is what gets passed to
        // SelReceiverModuleActivity.start.
        Intent intent = new Intent();
        JSONObject jsonObject = new JSONObject();
        intent.putExtra("onlyChoicePerson", true);
        // If any put fails, the exception is only logged and the picker still opens with whatever
        // keys were set before the failure.
        try {
            jsonObject.put("showContact", 1);
            jsonObject.put("showStructures", 1);
            jsonObject.put("choosePerson", 1);
            jsonObject.put("multiple", 1);
            jsonObject.put("fid", AccountManager.getInstance().getAccount().getFid());
            jsonObject.put("courseId", course.id);
        } catch (Exception e) {
            LogFacade.createWriter().logger().log("-addTeacherCommon-e" + e);
        }
        // memberType is 1 for type 17922 and 2 for type 17923; for any other item type the extra
        // is left out entirely.
        if (item.getType() == 17922) {
            intent.putExtra("memberType", 1);

        } else if (item.getType() == 17923) {
            intent.putExtra("memberType", 2);
        }
        intent.putExtra("jsonValue", jsonObject.toString());
        intent.putExtra("fromCourseAddMember", true);
        intent.putExtra("fid_mu", AccountManager.getInstance().getAccount().getFid());
        SelReceiverModuleActivity.start(this, intent.getExtras(), REQUEST_CODE_ADD_TEACHER);
    }

    /**
     * 添加教师列表
     *
     * @param item
     */
    private void openAddMember(CourseManageItem item) {

        // Builds the same memberType mapping as addTeacherCommon but starts AddStudentActivity
        // with an empty classId and verification turned off.
        Bundle args = new Bundle();
        args.putString("courseId", course.id);
        args.putString("classId", "");
        if (item.getType() == 17922) {
            args.putInt("memberType", 1);
        } else if (item.getType() == 17923) {
            args.putInt("memberType", 2);
        }
        args.putBoolean("needVerification", false);
        args.putString("title", getResources().getString(R.string.pcenter_notes_group_new_member));

        Intent intent = new Intent(CourseTeacherListActivity.this, AddStudentActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_CODE_ADD_TEACHER);

    }

    private void initData() {
        // Shown here and hidden only by the teacher-list observer in loadTeachers; the authority
        // observer leaves it as it is.
        loadingView.setVisibility(View.VISIBLE);

        // If the request needs verification, the callback runs initData again, which repeats both
        // the authority request and loadTeachers.
        viewModel.getAuthority(course.id, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                initData();
            }
        }).observe(this, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority courseAuthority) {
                updateAuthority(courseAuthority);
            }
        });
        // Called right after the authority request is made and without waiting for it, so the list
        // and the authority can arrive in either order; updateAuthority refreshes the adapter
        // whichever comes last.
        loadTeachers();
    }

    private void initView() {
        toolbar = findViewById(R.id.titleBar);
        toolbar.getTitleView().setText(getResources().getString(R.string.course_teachers_team_manage));
        toolbar.setOnActionClickListener(toolbarListener);
        recyclerView = findViewById(R.id.rv_teachers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before initData runs, because both updateAuthority and
        // loadTeachers call notifyDataSetChanged on it.
        adapter = new CourseManageAdapter(items, this);
        adapter.setListener(adapterListener);
        adapter.setCourse(course);
        adapter.setHideDivider(true);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        recyclerView.setAdapter(adapter);
        loadingView = findViewById(R.id.loading_view);
        // Starts hidden; initData, called next from onCreate, immediately makes it visible again
        // for the first load.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 查看个人信息
     *
     * @param item
     */
    private void showTeacherInfo(CourseManageItem item) {
        PersonActivityLauncher.startPersonActivityByPuid(this, item.getCourseTeacher().getUserId());
    }

    private void openTeacherSetting(CourseManageItem item) {
        CourseTeacher teacher = item.getCourseTeacher();

        // When isMirror is 1 the settings are shown as a web page built from the course id and the
        // teacher's personId; otherwise the native CourseAuthoritySettingActivity receives the
        // course and teacher objects.
        if (course.isMirror == 1) {//克隆课程使用webview h5页面设置
            String url = ApiUrls.coursePermissionUrl(course.id, teacher.getPersonId());
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setUseClientTool(1);
            params.setToolbarType(2);

            Intent intent = new Intent(this, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CourseAuthoritySettingActivity.class);
            intent.putExtra("course", (Parcelable) course);
            intent.putExtra("teacher", teacher);
            startActivity(intent);
        }
    }

    /**
     * 角色管理选项
     * menuPosition 判断点击的是"修改" 还是“删除”
     *
     * @param menuPosition
     */
    private void handleMenuClick(int menuPosition, CourseManageItem item) {
        CourseTeacher teacher = item.getCourseTeacher();
        // The checks here follow the same role matrix as swipeMenuCreator, so menuPosition means
        // the same button that the creator placed there.
        if (course.role == 3) {//当前角色为助教，无法对老师做出修改和删除
            return;
        }
        if (course.role == 1) {//主讲老师
            // For a current-user role of 1, a teacher row with role 0 has only one button, so any
            // press opens the settings.
            if (teacher.getRole() == 0) {
                openTeacherSetting(item);
            } else {
                if (menuPosition == 0) {
                    // 点击的是修改
                    openTeacherSetting(item);
                } else {
                    // 点击的是删除
                    showDeleteDialog(item);
                }

            }
        } else if (course.role == 2) {//协同老师
            // Teacher role 0 does nothing here, which matches the creator giving that row no
            // buttons under current-user role 2.
            if (teacher.getRole() == 0) {
            } else {
                if (teacher.getRole() == 3) {
                    // 3是助教
                    // 点击删除和修改
                    if (menuPosition == 0) {
                        // 点击的是修改
                        openTeacherSetting(item);
                    } else {
                        // 点击的是删除
                        showDeleteDialog(item);
                    }
                } else {
                    // 判断用户的id值
                    String puid = AccountManager.getInstance().getAccount().getPuid();
                    // For other teacher roles only the logged-in user's own row has a settings
                    // button, so the puid check repeats that condition.
                    if (Objects.equals(puid, teacher.getUserId())) {
                        openTeacherSetting(item);
                    }
                }
            }
        }
    }

    /**
     * 弹出删除确认对话框
     *
     * @param item
     */
    private void showDeleteDialog(final CourseManageItem item) {
        CustomerDialog dialog = new CustomerDialog(this);
        // Teacher role 1 gets one confirmation message; every other role, including the role 3
        // rows that can be deleted, gets the second message.
        dialog.addMessage(item.getCourseTeacher().getRole() == 1 ? getResources().getString(R.string.delete_course_teacehr) :
                getResources().getString(R.string.delete_course_assistant));

        dialog.setPositiveButton(getString(com.gartetor.R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed before the delete request starts; deleteTeacher then
                // shows the loading view itself.
                deleteTeacher(item);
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
     * 删除老师
     *
     * @param item
     */
    private void deleteTeacher(final CourseManageItem item) {
        loadingView.setVisibility(View.VISIBLE);
        CourseTeacher courseTeacher = item.getCourseTeacher();
        // The request is made with the course id and the teacher's id; after verification the
        // callback retries the whole delete for the same item.
        viewModel.getCourseBase(course.id, courseTeacher.getId(), this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                deleteTeacher(item);
            }
        }).observe(this, new Observer<CourseBaseResponse>() {
            @Override
            public void onChanged(@Nullable CourseBaseResponse courseBaseResponse) {
                loadingView.setVisibility(View.GONE);
                // A null response only hides the loading view, with no message and no reload.
                if (courseBaseResponse == null) {
                    return;
                }
                // On success the list is fetched again so the removed teacher disappears; on
                // failure the server's message is shown as a toast and the list stays as it is.
                if (courseBaseResponse.isStatus()) {
                    loadTeachers();
                } else {
                    CxToast.makeText(CourseTeacherListActivity.this, courseBaseResponse.getMsg()).show();
                }
            }
        });
    }

    /**
     * 根据列表中的老师生成接收者列表
     *
     * @param item
     * @return
     */
    private ArrayList<CommonReceiver> getSelectedReceivers(CourseManageItem item) {
        // Walks every entry in items and turns each non-null teacher into a receiver that carries
        // only its userId; rows without a teacher are skipped, and the item argument does not
        // change the result.
        ArrayList<CommonReceiver> receiverArrayList = new ArrayList<>();
        if (items != null) {
            if (item.getType() == 17922) {

            } else if (item.getType() == 17923) {

            }
            for (CourseManageItem item1 : items) {
                if (item1 != null && item1.getCourseTeacher() != null) {

                    LogFacade.createWriter().logger().log("getSelectTeach = "+item1.getCourseTeacher().getUserId());

                    CommonReceiver receiver = new CommonReceiver();
                    receiver.setId(item1.getCourseTeacher().getUserId());
                    receiverArrayList.add(receiver);
                }
            }
        }
        return receiverArrayList;
    }

    private void loadTeachers() {
        // On verification the callback calls loadTeachers again, so the request is retried with
        // the same course id.
        viewModel.getManageItems(course.id, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadTeachers();
            }
        }).observe(this, new Observer<List<CourseManageItem>>() {
            @Override
            public void onChanged(@Nullable List<CourseManageItem> courseManageItems) {
                loadingView.setVisibility(View.GONE);
                // A null result keeps the current rows and only hides the loading view.
                if (courseManageItems == null) {
                    return;
                }
                items.clear();
                items.addAll(courseManageItems);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void updateAuthority(CourseAuthority authority) {
        // Stored both here, for the swipe menu creator's getCourseset check, and in the adapter,
        // then the list is redrawn so rows reflect the new permissions.
        this.authority = authority;
        adapter.setAuthority(authority);
        adapter.notifyDataSetChanged();
    }

    /**
     * 创建侧滑按钮：
     *
     * @param item_name         文字
     * @param item_back_ground_color 按钮背景色
     * @return
     */
    private SwipeMenuItem createMenuItem(String item_name, int item_back_ground_color) {
        // The text is measured at 16sp, the same size later given to the button, so the width fits
        // the label.
        paint.setTextSize(DimensionUtils.spToPx(this, 16.0F));
        // Width is the measured text width plus 24dp of padding; for example, a label measuring
        // 64px on a screen where 24dp is 48px gives a button 112px wide.
        int width = (int) ((int) paint.measureText(item_name) + DimensionUtils.dpToPx(this, 24.0F));
        return new SwipeMenuItem(this)
                .setBackgroundColor(item_back_ground_color)
                .setText(item_name)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch event is passed to the gesture instrumentation before normal dispatch, and the
        // result of super is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        //添加老师
        if (requestCode == REQUEST_CODE_ADD_TEACHER && resultCode == RESULT_OK) {
            loadTeachers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the matching end call comes only after
        // initData has started the first load.
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_teacher_list);
        // viewModel and course must be set before initView and initData, since both use course and
        // initData uses viewModel.
        viewModel = new ViewModelProvider(this).get(CourseTeacherListModel.class);
        course = getIntent().getParcelableExtra("course");
        // initView has to run before initData because initData uses loadingView and the adapter
        // created there.
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are passed through unchanged to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets its super call with the matching instrumentation begin
        // and end hooks.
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
        com.networkbench.agent.impl.background.NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());

        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported to the application state monitor before the base class handles it.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());

        super.onStop();
    }
}
