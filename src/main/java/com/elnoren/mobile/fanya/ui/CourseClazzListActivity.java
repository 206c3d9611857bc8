/*
 * Shows a teacher the classes of one course in a swipe-enabled list and runs per-class actions
 * from swipe menus. onCreate reads the course id and role from the Intent, builds the toolbar,
 * list and menu definitions, then loads classes through CourseRepository into the shared clazzes
 * list that backs the adapter. Swipe menus are built from normalMenuItems or filedMenuItems
 * depending on getIsFiled(), and a menu click is mapped back to an action by matching its title.
 * Returning screens, EventBus events and view model results all trigger loadClazzes again. The
 * item whose id is "-1000" works as a fold point: entries after it are moved into foldedClazzes
 * and brought back on toggle.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.course.file.ClazzMenuItem;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.course.ui.ClazzAssignSelectActivity;
import com.elnoren.mobile.course.ui.ClazzSortActivity;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.viewmodel.CourseClazzListModel;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.error.ErrorMessages;
import app.net2.Resource2;
import database.ClassInfo;
import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class CourseClazzListActivity extends BaseActivity {

    /**
     * Request codes for screens started for a result; onActivityResult reloads the list only for
     * these three, so they must stay distinct from each other.
     */
    public static final int REQUEST_EDIT_CLAZZ = 0x8930;
    public static final int REQUEST_ASSIGN_CLAZZ = 0x8931;
    public static final int REQUEST_SORT_CLAZZ = 0x8932;

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public CourseClazzAdapter adapter;
    /**
     * List handed to the adapter in initView; loadClazzes and foldClazzes change it in place and
     * then notify the adapter, and both click listeners index into it by adapter position.
     */
    public List<TeacherAssignClazz> clazzes = new ArrayList<>();
    public CourseClazzListModel viewModel;

    public String courseId;
    /**
     * Read from the "role" extra with default 0; only role 1 gets the allocation and sort menu
     * entries and the long-press sort shortcut.
     */
    public int role;
    public NBSTraceUnit traceUnit;
    /**
     * The order of entries in these two lists is the order of the swipe menu buttons, and
     * menuClickListener relies on that to turn a button position back into an entry.
     */
    public List<ClazzMenuItem> normalMenuItems = new ArrayList<>();
    public List<ClazzMenuItem> filedMenuItems = new ArrayList<>();
    /**
     * Holds the items taken out of clazzes by the last fold, so unfolding can append them again.
     */
    public List<TeacherAssignClazz> foldedClazzes = new ArrayList<>();

    /**
     * The extras use the keys "courseId" and "role", which onCreate reads back; other screens
     * opened from here use the lowercase key "courseid" instead.
     */
    public static void start(Activity activity, String courseId, int role, int requestCode) {
        Intent intent = new Intent(activity, CourseClazzListActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("role", role);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Any ClazzEditEvent reloads the list without showing the loading view; the event's contents
     * are not used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClazzEditEvent classInfo) {
        loadClazzes(false);
    }

    /**
     * Must run after courseId and role are set, because initNormalMenuItems reads role. The
     * listener fields are set at construction, so they already exist here.
     */
    public void initView() {
        toolbar = findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getTitleView().setText(getResources().getString(R.string.course_clazz_manage));
        toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.rv_clazz);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemLongClickListener(longClickListener);
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        adapter = new CourseClazzAdapter(this, clazzes);
        // Fold toggles from the adapter go straight to foldClazzes, which rebuilds clazzes and
        // notifies the adapter.
        adapter.setFoldListener(new CourseClazzAdapter.FoldClickListener() {
            @Override
            public void onFoldClick(boolean folded, int index) {
                foldClazzes(folded, index);
            }
        });
        recyclerView.setAdapter(adapter);

        loadingView = findViewById(R.id.loading_view);
        // Kept hidden until a load or operation explicitly shows it.
        loadingView.setVisibility(View.GONE);

        initNormalMenuItems();
        initFiledMenuItems();
    }

    /**
     * Started without a request code, so onActivityResult never reloads for it; only the EventBus
     * subscribers below can refresh the list afterwards.
     */
    public final void openCreateClazz() {
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", courseId);
        bundle.putString("title", getString(R.string.create_class_title));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void openClazzManager(TeacherAssignClazz clazz) {
        TeacherClassGroupManagerActivity.launch(this, clazz.getId(), courseId, clazz.getName(), 0);
    }

    public final void openAssignSelect(TeacherAssignClazz clazz) {
        Intent intent = new Intent(this, ClazzAssignSelectActivity.class);
        intent.putExtra("courseid", courseId);
        intent.putExtra("clazzid", clazz.getId());
        // Passes the class's current assignment ids under "selectids"; an OK result reloads the
        // list through onActivityResult.
        intent.putExtra("selectids", clazz.getAssignIds());
        startActivityForResult(intent, REQUEST_ASSIGN_CLAZZ);
    }

    public final void openSortClazz() {
        Intent intent = new Intent(this, ClazzSortActivity.class);
        intent.putExtra("courseid", courseId);
        startActivityForResult(intent, REQUEST_SORT_CLAZZ);
    }

    /**
     * Reuses the create screen with the class id, current name and a rename title, started for
     * REQUEST_EDIT_CLAZZ so an OK result reloads the list.
     */
    public final void openRenameClazz(TeacherAssignClazz clazz) {
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", courseId);
        bundle.putString("clazzid", clazz.getId());
        bundle.putString("clazzname", clazz.getName());
        bundle.putString("title", getString(R.string.teacher_class_name));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDIT_CLAZZ);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results, and unrelated request codes, leave the list as it is.
        if ((requestCode == REQUEST_EDIT_CLAZZ || requestCode == REQUEST_ASSIGN_CLAZZ || requestCode == REQUEST_SORT_CLAZZ) && resultCode == Activity.RESULT_OK) {
            loadClazzes(false);
        }
    }

    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            // An empty right menu means the row offers no swipe actions, which is what happens
            // when the position has no item.
            TeacherAssignClazz clazz = adapter.getItem(position);
            if (clazz == null) {
                return;
            }
            if (clazz.getIsFiled() == 1) {
                // A filed item with id "-1000" gets no buttons, while a non-filed item with that
                // id still gets the normal ones.
                if ("-1000".equals(clazz.getId())) {
                    return;
                }
                // Buttons are added in list order, so the bridge position reported on click
                // matches the index into the same list.
                for (ClazzMenuItem item : filedMenuItems) {
                    swipeRightMenu.addMenuItem(createMenuItem(item.title, getResources().getColor(item.color)));
                }
            } else {
                for (ClazzMenuItem item : normalMenuItems) {
                    swipeRightMenu.addMenuItem(createMenuItem(item.title, getResources().getColor(item.color)));
                }
            }
        }
    };

    /**
     * One Paint is reused to measure every menu title; it only serves text measurement and is
     * never drawn with.
     */
    public Paint textPaint = new Paint();

    // Menu item sized to its title text plus padding
    public final SwipeMenuItem createMenuItem(String title, int bgColor) {
        // Measured at 16sp to match setTextSize(16) on the item. Example: a title measuring 64px
        // plus 24dp of padding at a density of 2 (48px) gives a width of 112px.
        textPaint.setTextSize(DimensionUtils.spToPx(this, 16.0F));
        int width = (int) textPaint.measureText(title);
        width += DimensionUtils.dpToPx(this, 24.0F);
        return new SwipeMenuItem(this)
                .setBackgroundColor(bgColor)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public OnItemLongClickListener longClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View itemView, int position) {
            // Other roles get no long-press action.
            if (role == 1) {
                openSortClazz();
            }
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View itemView, int position) {
            // Taps that come too soon after the previous one are dropped, so a double tap cannot
            // open the manager twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            TeacherAssignClazz clazz = clazzes.get(position);
            // Filed classes do not respond to taps; they only offer their swipe actions.
            if (clazz.getIsFiled() == 1) {
                return;
            } else {
                openClazzManager(clazz);
            }
        }
    };

    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge bridge, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            TeacherAssignClazz clazz = clazzes.get(position);

            // Index of the tapped button within the right menu, which was filled from
            // filedMenuItems or normalMenuItems by the same getIsFiled() test as below.
            int menuPosition = bridge.getPosition();

            // The menu is closed before any dialog or screen opens.
            bridge.closeMenu();

            if (clazz.getIsFiled() == 1) {
                String title = filedMenuItems.get(menuPosition).title;
                // The action is picked by comparing the entry's title with the same string
                // resources used in initFiledMenuItems and initNormalMenuItems, so those texts
                // must match exactly.
                if (Objects.equals(getResources().getString(R.string.clazz_option_recover), title)) {
                    showRecoverDialog(clazz);
                } else if (Objects.equals(getResources().getString(R.string.clazz_option_real_delete), title)) {
                    showRealDeleteDialog(clazz);
                }
            } else {
                String title = normalMenuItems.get(menuPosition).title;
                // For a non-owner role the list holds only rename and delete, so position 0
                // resolves to rename rather than allocation.
                if (StringUtils3.isEqual(getResources().getString(R.string.clazz_option_allocation), title)) {
                    openAssignSelect(clazz);
                } else if (StringUtils3.isEqual(getResources().getString(R.string.clazz_option_sort), title)) {
                    openSortClazz();
                } else if (StringUtils3.isEqual(getString(R.string.common_rename), title)) {
                    openRenameClazz(clazz);
                } else if (StringUtils3.isEqual(getString(com.gartetor.R.string.common_delete), title)) {
                    showDeleteDialog(clazz);
                }
            }
        }
    };

    /**
     * Handles the view model's class operation result. A non-null result posts a DatabaseHelper
     * event and toasts its message. Whether the result is null or not, it hides the loading view
     * and reloads the list.
     */
    public Observer<CourseBaseResponse> operationObserver = new Observer<CourseBaseResponse>() {
        @Override
        public void onChanged(@Nullable CourseBaseResponse result) {
            if (result != null) {
                EventBus.getDefault().post(new DatabaseHelper());
                CxToast.makeText(CourseClazzListActivity.this, result.getMsg()).show();
            }
            loadingView.setVisibility(View.GONE);
            loadClazzes(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is covered;
        // activityCreateEndIns closes it at the end.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_clazz_list);
        // Registered before the first load so editClassName and refreshCreateClazz receive events
        // from the start; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The view model must exist before observeOperationResult attaches operationObserver.
        viewModel = new ViewModelProvider(this).get(CourseClazzListModel.class);
        // Both extras are read before initView because the menu entries depend on role.
        courseId = getIntent().getStringExtra("courseId");
        role = getIntent().getIntExtra("role", 0);
        initView();

        // The first load shows the loading view; later reloads pass false so the list refreshes
        // quietly.
        loadClazzes(true);

        observeOperationResult();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolBar, View view) {
            // The left action goes back; the right action, given the plus icon in initView, opens
            // class creation.
            if (view == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                openCreateClazz();
            }
        }
    };

    /**
     * Confirming runs deleteClazz; the cancel button has no listener of its own here.
     */
    public final void showDeleteDialog(TeacherAssignClazz clazz) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(getString(R.string.course_delete_message))
                .setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteClazz(clazz);
                    }
                })
                .setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }


    /**
     * Reached only from the filed-class menu; confirming runs deleteClazzPermanently.
     */
    public final void showRealDeleteDialog(TeacherAssignClazz clazz) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(getString(R.string.course_clazz_real_delete_message))
                .setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteClazzPermanently(clazz);
                    }
                })
                .setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Reached only from the filed-class menu; confirming runs recoverClazz.
     */
    public final void showRecoverDialog(TeacherAssignClazz clazz) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(getString(R.string.course_clazz_recover_message))
                .setPositiveButton(R.string.clazz_option_recover, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recoverClazz(clazz);
                    }
                })
                .setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    public final void observeOperationResult() {
        // Bound to this activity's lifecycle, so results are delivered only while it is started
        // and stop after it is destroyed.
        viewModel.getClazzResult().observe(this, operationObserver);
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
     * Each call observes a fresh LiveData from the repository. showLoading only decides whether
     * the loading state shows the view; every final state hides it.
     */
    public final void loadClazzes(boolean showLoading) {
        CourseRepository.getInstance()
                .loadTeacherClazzes(courseId, 1, Integer.MAX_VALUE)
                .observe(this, new Observer<Resource2<Result<List<TeacherAssignClazz>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result<List<TeacherAssignClazz>>> response) {
                        if (response.isLoading()) {
                            if (showLoading) {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (response.isSuccess()) {
                            Result<List<TeacherAssignClazz>> appResult = response.data;
                            // Only status 1 replaces the list; any other status keeps the current
                            // rows and shows nothing.
                            if (appResult.getStatus() == 1) {
                                clazzes.clear();
                                clazzes.addAll(appResult.getData());
                                // When the "-1000" item exists, the list starts folded. Example:
                                // with five items and "-1000" at index 2, items 3 and 4 move into
                                // foldedClazzes, three rows remain, and the adapter marks index 2
                                // as folded. The index stays 2 after folding because only later
                                // items are removed.
                                if (findDefaultClazzIndex() != -1) {
                                    foldClazzes(false, findDefaultClazzIndex());
                                    adapter.setFolded(findDefaultClazzIndex(), true);
                                } else {
                                    // Without the "-1000" item, nothing is folded and the whole
                                    // list is shown.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else if (response.isError()) {
                            CxToast.makeText(CourseClazzListActivity.this, ErrorMessages.getMessage(response.throwable)).show();
                        }
                    }
                });
    }

    public final void deleteClazz(TeacherAssignClazz clazz) {
        // The "1" argument is passed to the view model unchanged. If verification is needed, the
        // callback calls deleteClazz again, so the whole request is sent anew.
        viewModel.getClassCourse(courseId, clazz.getId(), "1", this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                deleteClazz(clazz);
            }
        }).observe(CourseClazzListActivity.this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> response) {
                if (response.isLoading()) {
                    return;
                } else if (response.isSuccess()) {
                    CourseBaseResponse baseResult = response.data;
                    if (baseResult.isStatus()) {
                        CxToast.makeText(CourseClazzListActivity.this, getResources().getString(R.string.teacher_course_delete_clazz)).show();
                        // This activity's own refreshCreateClazz also receives this ClassInfo and
                        // reloads when the id is non-null, in addition to the loadClazzes call
                        // below.
                        EventBus.getDefault().post(new ClassInfo(clazz.getId(), clazz.getName()));
                        MyCourseManager.getInstance().fetchCourses(CourseClazzListActivity.this, CourseClazzListActivity.this);
                        loadClazzes(false);
                    } else {
                        CxToast.makeText(CourseClazzListActivity.this, baseResult.getMsg()).show();
                    }
                } else if (response.isError()) {
                    CxToast.makeText(CourseClazzListActivity.this, ErrorMessages.getMessage(response.throwable)).show();
                }
            }
        });
    }

    public final void deleteClazzPermanently(TeacherAssignClazz clazz) {
        // Shown here and hidden by operationObserver when getClazzResult emits; a retry after
        // verification shows it again.
        loadingView.setVisibility(View.VISIBLE);
        viewModel.loadClazzResult(courseId, clazz, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                deleteClazzPermanently(clazz);
            }
        });
    }

    public final void recoverClazz(TeacherAssignClazz clazz) {
        loadingView.setVisibility(View.VISIBLE);
        // Same pattern as permanent deletion: show loading, then re-run this method if
        // verification completes.
        viewModel.refreshClazzResult(courseId, clazz, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                recoverClazz(clazz);
            }
        });
    }

    public final void initNormalMenuItems() {
        normalMenuItems.clear();
        // Role 1 gets four entries in the order allocation, sort, rename, delete; other roles get
        // only rename and delete.
        if (role == 1) {
            normalMenuItems.add(ClazzMenuItem.create(getResources().getString(R.string.clazz_option_allocation), R.color.color_commen_edit));
            normalMenuItems.add(ClazzMenuItem.create(getResources().getString(R.string.clazz_option_sort), R.color.color_commen_move));
        }
        normalMenuItems.add(ClazzMenuItem.create(getString(R.string.common_rename), R.color.color_commen_stick));
        normalMenuItems.add(ClazzMenuItem.create(getString(com.gartetor.R.string.common_delete), R.color.common_delete));
    }

    public final void initFiledMenuItems() {
        filedMenuItems.clear();
        // Filed classes always get exactly two entries: recover at position 0 and permanent delete
        // at position 1.
        filedMenuItems.add(ClazzMenuItem.create(getResources().getString(R.string.clazz_option_recover), R.color.color_commen_move));
        filedMenuItems.add(ClazzMenuItem.create(getResources().getString(R.string.clazz_option_real_delete), R.color.common_delete));
    }

    // Folding moves the items after the given position out of the list; unfolding appends them again
    public final void foldClazzes(boolean folded, int index) {
        // folded is the state before the toggle, so false means the list is expanded and must fold
        // now. The subList view is copied into foldedClazzes before removeAll, because removing
        // from clazzes while holding a live view of it would break the view. Example: for ten
        // items folded at index 3, items 4 to 9 move out.
        if (!folded) {
            foldedClazzes.clear();
            foldedClazzes.addAll(clazzes.subList(index + 1, clazzes.size()));
            clazzes.removeAll(foldedClazzes);
        } else {
            // Unfolding appends the saved items at the end of clazzes without clearing
            // foldedClazzes; the next fold replaces them.
            clazzes.addAll(foldedClazzes);
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateClazz(ClassInfo classInfo) {
        // Events without a class id are ignored and do not reload.
        if (classInfo.getClazzId() == null) {
            return;
        }
        loadClazzes(false);
    }

    // Position of the item with id "-1000", or -1 if there is none
    public int findDefaultClazzIndex() {
        // Returns -1 for a null list too, so callers only need to check for -1.
        if (clazzes == null) return -1;
        for (int i = 0; i < clazzes.size(); i++) {
            if ("-1000".equals(clazzes.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        // Unregistering matches the register call in onCreate, so no events reach this activity
        // after it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
