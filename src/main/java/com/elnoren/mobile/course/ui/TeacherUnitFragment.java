/*
 * Shows a teacher's view of one course: a list of classes and units held by
 * TeacherUnitCourseViewModel, plus a cover image, a search bar, a toolbar and a screen-cast
 * control. onCreateView builds the view model from the "course" and "from" arguments, wires the
 * views and listeners, starts the authority load, sets up the shake sensor and then observes the
 * view model's LiveData. The loads form a chain: an authority update reloads course data, a
 * non-null course with a role other than 4 refreshes the header and loads units, and a unit list
 * redraws the adapter and folds the units. Each load given a VerificationCallback gets one that
 * reruns the calling method once verification is done. Activity results and EventBus events either
 * reload the class list or update the course held in the view model.
 */
package com.elnoren.mobile.course.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.view.ClassQrCodeDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.gartetor.to.TData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.course.CourseAssistantManager;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.course.ui.adapter.TeacherUnitCourseAdapter;
import com.elnoren.mobile.course.viewmodel.TeacherUnitCourseViewModel;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.ui.ClazzEditEvent;
import com.elnoren.mobile.recent.RecentResourceManager;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.ProgressListener;
import com.elnoren.study.screencast.ScreenCastCallback;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net2.Resource2;
import app.resource.db.ResourceLogDao;
import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;
import ui.bottomoptions.BottomOptionsWindow;
import database.ClassInfo;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 教师课程 - 单元/任务
 */
@NBSInstrumented
public class TeacherUnitFragment extends BaseFragment {

    /**
     * Request codes handed to the view model's open methods and matched in onActivityResult.
     * REQUEST_ADD_CLAZZ is also used for class sorting and search, so a return from any of those
     * screens reloads the class list.
     */
    public static final int REQUEST_ADD_CLAZZ = 14711; // 新建班级;
    public static final int REQUEST_EDIT_COURSE = 14712; // 编辑课程;
    public static final int REQUEST_NEW_UNIT = 14713; // 新建单元;
    public static final int REQUEST_EDIT_UNIT = 14720;
    public static final int REQUEST_PACKAGE_UNIT = 14721;
    /**
     * Value of screenStatus that means casting is on. The cast button then asks before closing,
     * and the control label shows its close state.
     */
    public static final int CONTROL_ON = 1;

    /**
     * The adapter is built over getDisplayItems(), and the code follows each change to that list
     * with notifyDataSetChanged.
     */
    public TeacherUnitCourseViewModel viewModel;
    public TeacherUnitCourseAdapter adapter;
    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public TextView deleteTipText;
    public StiffSearchBar searchBar;
    public View progressBar;
    public View castButton;
    public TextView screenControlText;
    /**
     * Value of the "from" argument. A value of 1 hides the toolbar, search bar and cover, and the
     * value is also passed on as the view model mode and the adapter edit mode.
     */
    public int fromSource = 0;
    /**
     * Last cast status stored from ClassCastScreenManager. It is -1 until the first report, and it
     * is passed back into fetchStatus on each request.
     */
    public int screenStatus = -1;
    public View coverView;
    public ImageView coverImage;
    public ImageView videoPlayButton;
    /**
     * Set when the course observer first runs. After that, refreshCourseData reloads without
     * showing the progress bar.
     */
    public boolean loaded = false;
    /**
     * Last keyword passed to filterByKeyword. onSearch skips a repeat of it.
     */
    public String keyword = "";
    /**
     * Created on first use and then reused, so editClassName can rename the class in a dialog that
     * is already showing.
     */
    public ClassQrCodeDialog qrDialog;
    public NBSTraceUnit traceUnit;

    public CourseAssistantManager courseManager;
    /**
     * Shake detection state set in initSensor. The listener is registered in onResume and removed
     * in onPause.
     */
    public SensorManager sensorManager;
    public Sensor sensor;
    public SensorListener sensorListener;

    /**
     * Reacts to each course value. A course with role 4 gets the no-authority tip, has its manage
     * action hidden and is passed to the resource log and recent-record managers under "tea_" plus
     * its id. Any other role syncs class ids, refreshes the header and loads units. A null value
     * makes the same manager calls for the course still in the view model and closes the activity.
     */
    public Observer<Course> courseObserver = new Observer<Course>() {
        @Override
        public void onChanged(@Nullable Course course) {
            // These run before any branch, so every delivery, null included, ends the first-load
            // state.
            progressBar.setVisibility(View.GONE);
            loaded = true;
            if (course != null) {
                if (course.role == 4) {
                    deleteTipText.setVisibility(View.VISIBLE);
                    deleteTipText.setText(getResources().getString(R.string.course_delete_no_authority));
                    toolbar.getRightAction().setVisibility(View.GONE);
                    // 删除前台/最近打开
                    ResourceLogDao.getInstance(getContext()).deleteByKey(AccountManager.getInstance().getAccount().getUid(), "100000002", "tea_" + course.id);
                    RecentResourceManager.getInstance().addRecentRecord("100000002", "tea_" + course.id);
                } else {
                    viewModel.syncClazzIds();
                    viewModel.getAuthority();
                    updateCourseInfo();
                    // Starts the unit load. Its result reaches unitListObserver, which hides the
                    // bar again.
                    showLoading();
                }
            } else {
                deleteTipText.setVisibility(View.GONE);
                deleteTipText.setText(getResources().getString(R.string.course_already_delete));
                // 删除前台
                ResourceLogDao.getInstance(getContext()).deleteByKey(AccountManager.getInstance().getAccount().getUid(), "100000002", "tea_" + viewModel.getCourse().id);
                RecentResourceManager.getInstance().addRecentRecord("100000002", "tea_" + viewModel.getCourse().id);
                getActivity().finish();
            }
        }
    };

    /**
     * Handles the result of the class delete started in deleteClazz. Loading states are skipped. A
     * response with status true shows a toast, refetches the course list, drops the current class
     * row and redraws. Status false shows the server message, and errors are left silent.
     */
    public Observer<Resource2<CourseBaseResponse>> apiObserver = new Observer<Resource2<CourseBaseResponse>>() {
        @Override
        public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResponse) {
            if (apiResponse.isLoading()) {
                return;
            }
            if (apiResponse.isSuccess()) {
                if (apiResponse.data != null) {
                    CourseBaseResponse response = apiResponse.data;
                    if (response.isStatus()) {
                        CxToast.makeText(getContext(), getResources().getString(R.string.teacher_course_delete_clazz)).show();
                        MyCourseManager.getInstance().fetchCourses(getContext(), TeacherUnitFragment.this);

                        // The row removed is the class that deleteClazz stored with setClazz just
                        // before the request.
                        viewModel.removeCurrentClazzItem();
                        adapter.notifyDataSetChanged();
                    } else {
                        CxToast.makeText(getContext(), response.getMsg()).show();
                    }
                }
            } else if (apiResponse.isError()) {
            }
        }
    };

    /**
     * Handles the QR code requested by switchClazz and shows it for viewModel.getClazz(), which is
     * the class set just before the request.
     */
    public Observer<Resource2<TData<CourseQrCode>>> qrObserver = new Observer<Resource2<TData<CourseQrCode>>>() {
        @Override
        public void onChanged(@Nullable Resource2<TData<CourseQrCode>> apiResponse) {
            if (apiResponse.isLoading()) {
                return;
            }
            if (apiResponse.isSuccess()) {
                progressBar.setVisibility(View.GONE);
                if (apiResponse.data != null && apiResponse.data.getData() != null) {
                    showQrCodeForClazz(apiResponse.data.getData(), viewModel.getClazz());
                }
            } else if (apiResponse.isError()) {
            }
        }
    };

    public Observer<com.elnoren.mobile.study.model.Data> dataObserver = new Observer<Data>() {
        @Override
        public void onChanged(@Nullable Data data) {
            // A null value or a result of 1 is silent. Any other result shows its error message.
            if (data != null && data.getResult() != 1) {
                CxToast.makeText(getContext(), data.getErrorMsg()).show();
            }
        }
    };

    /**
     * A non-null list redraws and folds the units. A null list only hides the progress bar.
     */
    public Observer<List<UnitCourseItem>> unitListObserver = new Observer<List<UnitCourseItem>>() {
        @Override
        public void onChanged(@Nullable List<UnitCourseItem> unitCourseItems) {
            progressBar.setVisibility(View.GONE);
            if (unitCourseItems != null) {
                adapter.notifyDataSetChanged();
                foldUnits();
            }
        }
    };

    /**
     * Each authority update passes the view model's authority to the adapter and then reloads the
     * course data.
     */
    public Observer<CourseAuthority> authorityObserver = new Observer<CourseAuthority>() {
        @Override
        public void onChanged(@Nullable CourseAuthority courseAuthority) {
            adapter.setAuthority(viewModel.getAuthority());
            refreshCourseData();
        }
    };

    /**
     * Passes every cloud media value, null included, to playCloudVideo together with the host
     * activity.
     */
    public Observer<CloudMediaResponse> cloudMediaObserver = new Observer<CloudMediaResponse>() {
        @Override
        public void onChanged(@Nullable CloudMediaResponse cloudMediaResponse) {
            viewModel.playCloudVideo(getActivity(), cloudMediaResponse);
        }
    };

    /**
     * Forwards adapter events. A class tap requests its QR code, add opens class creation, a unit
     * tap opens the bottom menu, a titled unit action goes through handleMenuAction, and fold
     * toggles go to onUnitFold.
     */
    public TeacherUnitCourseAdapter.OnUnitOperationListener unitAdapterListener = new TeacherUnitCourseAdapter.OnUnitOperationListener() {

        @Override
        public void onClazzClick(Clazz clazz) {
            switchClazz(clazz);
        }

        @Override
        public void onAddClick() { //添加班级
            viewModel.openCreateClass(getActivity(), REQUEST_ADD_CLAZZ);
        }

        @Override
        public void onUnitClick(CourseUnit unit) {
            showUnitMenu(unit);
        }

        @Override
        public void onUnitTitleSelected(CourseUnit unit, String title) {
            handleMenuAction(title, unit);
        }

        @Override
        public void onUnitFoldChanged(CourseUnit unit, boolean fold, int adapterPosition) {
            onUnitFold(unit, fold, adapterPosition);
        }
    };

    /**
     * Works from the display item at the adapter position, which must be a valid index into that
     * list. For a type 153 item it unfolds that unit if it is folded and lets the view model fold
     * the other units according to the flag. foldUnits then runs for every item type, so at most
     * one unit is left open.
     */
    public final void onUnitFold(CourseUnit unit, boolean expand, int position) {
        UnitCourseItem displayItem = viewModel.getDisplayItems().get(position);
        if (displayItem.getType() == 153) {
            if (displayItem.getUnit().isFold()) {
                displayItem.getUnit().setFold(false);
                adapter.notifyDataSetChanged();
            }

            viewModel.foldUnitsExcept(displayItem.getUnit(), expand);

            adapter.notifyDataSetChanged();

        }
        foldUnits();
    }

    /**
     * Only rows of type 256 react; they open the tasks of that row's class.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int adapterPosition) {
            int type = adapter.getItemViewType(adapterPosition);
            UnitCourseItem displayItem = viewModel.getDisplayItems().get(adapterPosition);
            if (type == 256) {
                viewModel.openClassTask(getActivity(), displayItem.getClazz());
            }
        }
    };

    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View v, int adapterPosition) {
            // Sorting by long press is offered only when the course role is 1. Other roles and
            // other row types are ignored.
            if (viewModel.getCourse() != null && viewModel.getCourse().role == 1) {
                int type = adapter.getItemViewType(adapterPosition);
                if (type == 256) {
                    viewModel.openClazzSort(TeacherUnitFragment.this, REQUEST_ADD_CLAZZ);
                }
            }
        }
    };

    /**
     * Swipe menu taps. The positions follow swipeMenuCreator: for role 1 they are sort, rename and
     * delete at 0, 1 and 2, and for any other role they are rename and delete at 0 and 1. For
     * example, with role 3 a tap at position 1 asks to delete. Rapid repeat taps are dropped.
     */
    public OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            int type = adapter.getItemViewType(adapterPosition);
            UnitCourseItem displayItem = viewModel.getDisplayItems().get(adapterPosition);
            if (type == 256) {
                if (viewModel.getCourse() != null && viewModel.getCourse().role == 1) {
                    if (menuBridge.getPosition() == 0) {
                        viewModel.openClazzSort(TeacherUnitFragment.this, REQUEST_ADD_CLAZZ);
                    } else if (menuBridge.getPosition() == 1) {
                        viewModel.openEditClazz(getActivity(), displayItem.getClazz());
                    } else if (menuBridge.getPosition() == 2) {
                        confirmDelete(displayItem.getClazz());
                    }
                } else {
                    if (menuBridge.getPosition() == 0) {
                        viewModel.openEditClazz(getActivity(), displayItem.getClazz());
                    } else if (menuBridge.getPosition() == 1) {
                        confirmDelete(displayItem.getClazz());
                    }
                }
                // The menu is closed only after a type 256 row has been handled.
                menuBridge.closeMenu();
            }
        }
    };

    /**
     * Builds the right-swipe menu. Sort is added only for role 1, followed by rename and delete,
     * and this order has to match the positions handled in itemMenuClickListener.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            if (adapter.getItemViewType(viewType) == 256) {
                if (viewModel.getCourse() != null && viewModel.getCourse().role == 1) {
                    swipeRightMenu.addMenuItem(createMenuItem(getResources().getString(R.string.clazz_option_sort), ContextCompat.getColor(getActivity(), R.color.public_swipe_menu_blue)));
                }
                swipeRightMenu.addMenuItem(createMenuItem(getString(R.string.common_rename), ContextCompat.getColor(getActivity(), R.color.public_swipe_menu_orange)));
                swipeRightMenu.addMenuItem(createMenuItem(getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getActivity(), R.color.public_swipe_menu_red)));
            }
        }
    };

    /**
     * Shared by createMenuItem only to measure title widths at the menu text size.
     */
    public Paint paint = new Paint();

    /**
     * The cast button asks for confirmation before closing an active cast; otherwise it starts a
     * cast, after a 300 ms repeat-tap guard. The search bar opens search with REQUEST_ADD_CLAZZ,
     * and the play button loads cloud media, whose result arrives in cloudMediaObserver.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();

            if (id == R.id.ll_screen_cast) {
                if (screenStatus == CONTROL_ON) {
                    showCloseDialog();
                } else {
                    if (CommonUtils.isFastClick(300)) {
                        // The exit call has to come before the early return so that every enter
                        // call is paired with an exit.
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    castScreen(false);
                }
            } else if (v == searchBar) {
                viewModel.openSearch(getActivity(), REQUEST_ADD_CLAZZ);
            } else if (id == R.id.video_play) {
                viewModel.loadCloudMedia();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };


    /**
     * The left action acts as back. The right action opens course management, whose result returns
     * under REQUEST_EDIT_COURSE.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == TeacherUnitFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (action == TeacherUnitFragment.this.toolbar.getRightAction()) {
                viewModel.openCourseManage(TeacherUnitFragment.this, REQUEST_EDIT_COURSE);
            }
        }
    };

    public ProgressListener screenCastListener = new ProgressListener() {

        @Override
        public void onTick(int status) {
            // The status is stored before the label refresh, because updateScreenControl reads the
            // field.
            screenStatus = status;
            updateScreenControl();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.course.ui.TeacherUnitFragment", container);
        LayoutInflater newInflater = LayoutInflater.from(getContext());
        // The view is inflated without a parent, so the container plays no part in the root's
        // layout parameters.
        View view = newInflater.inflate(R.layout.fragment_teacher_unit, null);
        // The order matters. initViewModel sets the course that initView reads for the title and
        // the adapter list, initView creates the views that bindListeners wires, and observers are
        // attached last; LiveData still delivers the latest value once a load finishes.
        initViewModel();
        initView(view);
        bindListeners();
        loadCourseData();
        initSensor();
        observeViewModel();
        View retView = view;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.course.ui.TeacherUnitFragment");
        return retView;
    }

    /**
     * Tied to the view lifecycle, so the observers stop at onDestroyView and are not doubled when
     * the view is created again.
     */
    public final void observeViewModel() {
        viewModel.getCourseLiveData().observe(getViewLifecycleOwner(), courseObserver);
        viewModel.getUnitItemsLiveData().observe(getViewLifecycleOwner(), unitListObserver);
        viewModel.getQrLiveData().observe(getViewLifecycleOwner(), qrObserver);
        viewModel.getBaseLiveData().observe(getViewLifecycleOwner(), apiObserver);
        viewModel.getAuthorityLiveData().observe(getViewLifecycleOwner(), authorityObserver);
        viewModel.getCloudMediaLiveData().observe(getViewLifecycleOwner(), cloudMediaObserver);
        viewModel.getDataLiveData().observe(getViewLifecycleOwner(), dataObserver);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the EventBus registration in bindListeners and with the cast listener added
        // in onResume.
        EventBus.getDefault().unregister(this);
        ClassCastScreenManager.getInstance().removeListener(screenCastListener);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        // While paused, the float window is hidden and shake detection stops, so shakes in the
        // background do nothing.
        courseManager.hideFloatWindow();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener, sensor);
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.course.ui.TeacherUnitFragment");
        super.onResume();
        // Status is fetched on every resume. Passing true means a status of 2 does not open the
        // web viewer from here.
        ClassCastScreenManager.getInstance().addLifecycleListener(this, screenCastListener);
        castScreen(true);
        if (sensorManager != null) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.course.ui.TeacherUnitFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.course.ui.TeacherUnitFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.course.ui.TeacherUnitFragment");
    }

    /**
     * For REQUEST_EDIT_COURSE, both cancelled and OK results that carry data bring back an edited
     * course. The objectid and mappingcourseid of the held course are copied onto it, its
     * coursesetting is copied onto the held course, and it is then stored and the header
     * refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_COURSE) {
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                Course changedCourse = data.getParcelableExtra("course");
                boolean deleteCourse = data.getBooleanExtra("deleteCourse", false);
                if (deleteCourse) {
                    getActivity().finish();
                }

                Course course = viewModel.getCourse();
                changedCourse.objectid = course.objectid;
                course.coursesetting = changedCourse.coursesetting;
                changedCourse.mappingcourseid = course.mappingcourseid;
                viewModel.setCourse(changedCourse);
                updateCourseInfo();
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                boolean deleteCourse = data.getBooleanExtra("deleteCourse", false);
                if (deleteCourse) {
                    getActivity().finish();
                } else {
                    Course course = (Course) data.getParcelableExtra("course");
                    Course mCourse = viewModel.getCourse();
                    course.objectid = mCourse.objectid;
                    mCourse.coursesetting = course.coursesetting;
                    course.mappingcourseid = mCourse.mappingcourseid;
                    viewModel.setCourse(course);
                }
                updateCourseInfo();
            }
        } else if (requestCode == REQUEST_NEW_UNIT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Existing units are folded before the new unit is inserted.
                CourseUnit unit = data.getParcelableExtra("unit");
                foldUnits();
                viewModel.insertUnit(unit);
            }
        } else if (requestCode == REQUEST_PACKAGE_UNIT) {
            if (resultCode == Activity.RESULT_OK) {
                // Any OK result from the package screen reloads the units and refreshes them
                // through openCloudMedia.
                openCloudMedia();
            }
        } else if (requestCode == REQUEST_EDIT_UNIT) {
            // The edited unit list replaces the display items whatever the result code is, as long
            // as data and the "list" extra are present.
            if (data != null) {
                ArrayList<UnitCourseItem> units = data.getParcelableArrayListExtra("list");
                if (units != null) {
                    viewModel.initUnitItems(units);
                    adapter.notifyDataSetChanged();
                    foldUnits();
                }
            }
        } else if (requestCode == REQUEST_ADD_CLAZZ) {
            // Any return under this code reloads the class list, whatever the result.
            refreshUnits();
        }
    }

    /**
     * Runs on the main thread for class events posted to EventBus. Events without a class id are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateClazz(ClassInfo classInfo) {
        if (classInfo.getClazzId() == null) {
            return;
        }

        refreshUnits();
    }

    public final void refreshUnits() {
        // Reloads the class list. After verification the whole method runs again.
        viewModel.loadClazzList(this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                refreshUnits(); // Try again.
            }
        });
    }

    public final void initViewModel() {
        // Scoped to this fragment. The arguments must be present and hold "course", while "from"
        // falls back to 0.
        viewModel = new ViewModelProvider(this).get(TeacherUnitCourseViewModel.class);
        Course course = getArguments().getParcelable("course");
        fromSource = getArguments().getInt("from", 0);
        viewModel.setMode(fromSource);
        viewModel.setCourse(course);
    }

    public final void initView(View view) {
        toolbar = view.findViewById(R.id.toolBar);
        // Reads the course set in initViewModel, so that method has to run first.
        toolbar.getTitleView().setText(viewModel.getCourse().name);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setActionIcon(toolbar.getIconMore());
        deleteTipText = view.findViewById(R.id.tv_delete_tip);
        deleteTipText.setVisibility(View.GONE);
        searchBar = view.findViewById(R.id.search_bar);
        searchBar.setHint(getString(R.string.search_clazz));
        coverView = view.findViewById(R.id.rl_cover);
        videoPlayButton = view.findViewById(R.id.video_play);
        coverImage = view.findViewById(R.id.iv_cover);
        // The cover starts hidden, and updateCourseInfo later decides from the course settings.
        coverView.setVisibility(View.GONE);
        if (fromSource == 1) {
            toolbar.setVisibility(View.GONE);
            searchBar.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.VISIBLE);
        }

        recyclerView = view.findViewById(R.id.rv_unit);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);

        castButton = view.findViewById(R.id.ll_screen_cast);
        screenControlText = view.findViewById(R.id.tv_screen_control);

        progressBar = view.findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);

        // Built over the view model's display list; every later change to that list is followed by
        // notifyDataSetChanged.
        adapter = new TeacherUnitCourseAdapter(getContext(), viewModel.getDisplayItems());
        adapter.setEditMode(fromSource);
        adapter.setListener(unitAdapterListener);

        recyclerView.setAdapter(adapter);


    }

    public final void bindListeners() {
        // Pairs with the unregistration in onDestroyView. EventBus rejects a second registration
        // of the same subscriber.
        EventBus.getDefault().register(this);
        toolbar.setOnActionClickListener(toolbarActionListener);
        castButton.setOnClickListener(clickListener);
        searchBar.setOnClickListener(clickListener);
        videoPlayButton.setOnClickListener(clickListener);
    }

    public final void initSensor() {
        // The assistant window is shown at once when isAssistantEnabled returns false. The
        // listener is created only once and is reused if the view is created again.
        courseManager = CourseAssistantManager.getInstance();
        if (!courseManager.isAssistantEnabled(getContext())) {
            courseManager.showForActivity(requireActivity());
        }

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensorListener == null)
            sensorListener = new SensorListener();
    }

    /**
     * The positive button calls castScreen(false) to change the cast state. The negative button
     * only dismisses the dialog.
     */
    public final void showCloseDialog() { //关闭投屏
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(getResources().getString(R.string.close_ppt))
                .setPositiveButton(getResources().getString(R.string.screen_cast_status), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { // 执行关闭投屏
                        castScreen(false);
                    }
                })
                .setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * Starts the load chain. The authority result reaches authorityObserver, which calls
     * refreshCourseData.
     */
    public final void loadCourseData() {
        viewModel.loadAuthority(this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadCourseData();
            }
        });
    }

    /**
     * The progress bar shows only before the first course has arrived, so later refreshes run
     * without it.
     */
    public final void refreshCourseData() {
        if (loaded) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        viewModel.loadCourseData(this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                refreshCourseData();
            }
        });
    }

    /**
     * The bar is shown every time and is hidden by unitListObserver.
     */
    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        viewModel.loadUnits(this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                showLoading();
            }
        });
    }

    /**
     * The three titles are matched by string in UnitMenuListener, so each title here must stay the
     * same resource used there.
     */
    public final List<BottomItem> createBottomItems() {
        List<BottomItem> items = new ArrayList<>();

        BottomItem item = new BottomItem();
        item.setTitle(getResources().getString(R.string.teacher_course_new_unit));
        items.add(item);

        item = new BottomItem();
        item.setTitle(getResources().getString(R.string.new_unit_from_teach_package));
        items.add(item);

        item = new BottomItem();
        item.setTitle(getResources().getString(R.string.edit));
        items.add(item);

        return items;
    }

    /**
     * A null QR code is skipped. The dialog is reused, and every field is set again on each call
     * so it shows the class just chosen with the course name hidden.
     */
    public final void showQrCodeForClazz(CourseQrCode qrCode, Clazz clazz) {
        if (qrCode == null) return;
        if (qrDialog == null) {
            qrDialog = new ClassQrCodeDialog(getActivity());
        }
        qrDialog.setQrCode(qrCode);
        qrDialog.setClazzId(clazz.id);
        qrDialog.setClazzName(clazz.name);
        qrDialog.setCourseName(viewModel.getCourse().name);
        qrDialog.setCourse(viewModel.getCourse());
        qrDialog.setCourseNameVisible(false);
        qrDialog.show();
    }

    /**
     * Runs on the main thread. The open QR dialog is renamed only when the event's class id
     * matches its class and the new name is not empty; the class list reloads in every case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClazzEditEvent event) {//修改班级名称
        if (qrDialog != null && qrDialog.isShowing()) {
            String clazzIdEdit = event.getClazzId();
            String clazzNameEdit = event.getClazzName();
            if (!StringUtils3.isEmpty(clazzNameEdit) && StringUtils3.isEqual(clazzIdEdit, qrDialog.getClazzId())) {
                qrDialog.setClazzName(clazzNameEdit);
            }
        }
        refreshUnits();
    }

    /**
     * Stores the class as current before the request, so apiObserver removes that row on success.
     * After verification both steps run again.
     */
    public final void deleteClazz(Clazz clazz) {
        viewModel.setClazz(clazz);
        viewModel.loadClazzBase(clazz.id, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                deleteClazz(clazz);
            }
        });
    }

    /**
     * The delete only starts from the positive button; cancel just closes the dialog.
     */
    public final void confirmDelete(Clazz clazz) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(getString(R.string.course_delete_message))
                .setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteClazz(clazz);

                    }
                }).setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Accelerometer readings are in m/s² and include gravity of about 9.8, so passing 17 on any
     * one axis takes a firm shake. For example, x = -18 gives 18 > 17 and shows the window if it
     * is hidden.
     */
    public class SensorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = sensorEvent.values[0];
                float y = sensorEvent.values[1];
                float z = sensorEvent.values[2];
                // A strong shake brings up the assistant window when it is hidden
                if ((Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17)) {
                    if (!courseManager.isFloatWindowShowing()) {
                        courseManager.showForActivity(requireActivity());
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * A fresh menu is built on each tap, with a listener bound to the tapped unit, and it is shown
     * at the bottom of the activity's decor view.
     */
    public final void showUnitMenu(CourseUnit unit) {
        BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        List<BottomItem> bottomItems = createBottomItems();
        bottomOptionsWindow.setupWindow(getContext(), bottomItems, "", true);
        bottomOptionsWindow.setOptionsClickListener(new UnitMenuListener(unit));
        bottomOptionsWindow.showAtBottom(getActivity().getWindow().getDecorView());
    }

    public final SwipeMenuItem createMenuItem(String title, int bgColor) {
        // The width is the title measured at 16 sp plus 24 dp of padding. For example, a title
        // measuring 90 px with dpToPx giving 72 px results in a width of 162 px.
        paint.setTextSize(DimensionUtils.spToPx(getActivity(), 16));
        int width = (int) ((int) paint.measureText(title) + DimensionUtils.dpToPx(getActivity(), 24));
        return new SwipeMenuItem(getActivity())
                .setBackgroundColor(bgColor)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * A status of 2 opens the web viewer only when the flag is false and the fragment is attached,
     * and that status is not stored. Any other status is stored. The label is refreshed on every
     * progress report; onFinished disables the control text and onError enables it again.
     */
    public final void castScreen(boolean fromOnPause) {
        ClassCastScreenManager.getInstance().fetchStatus(getContext(), "", fromOnPause, screenStatus, new ScreenCastCallback() {
            @Override
            public void onProgress(int status) {
                if (status == 2) {
                    if (!fromOnPause && isAdded())
                        viewModel.openWebViewer(getActivity());
                } else {
                    screenStatus = status;
                }
                updateScreenControl();
            }

            @Override
            public void onFinished() {
                screenControlText.setEnabled(false);
                screenControlText.setClickable(false);
            }

            @Override
            public void onError(String error) {
                screenControlText.setEnabled(true);
                screenControlText.setClickable(true);
            }
        });
    }

    public final void updateScreenControl() {
        // Cast callbacks can arrive after the fragment has detached, and getResources would then
        // fail, hence the isAdded check.
        if (isAdded()) {
            if (screenStatus == CONTROL_ON) {
                screenControlText.setText(getResources().getString(R.string.mission_control_close));
                screenControlText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
                screenControlText.setTextColor(getResources().getColor(R.color.color_screen_close));
            } else {
                screenControlText.setText(getResources().getString(R.string.mission_control_open));
                screenControlText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
                screenControlText.setTextColor(getResources().getColor(R.color.elnoren_blue));
            }
        }
    }

    public final void openCloudMedia() {
        // Reloads the units through the activity. After verification the method runs again.
        viewModel.loadUnitsAndRefresh(getActivity(), new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                openCloudMedia();
            }
        });
    }

    /**
     * Holds the unit whose menu was opened. Only the edit action uses it; new unit and package
     * unit open screens without it.
     */
    public class UnitMenuListener implements BottomOptionsWindow.BottomOptionsClickListener {

        public CourseUnit unit;

        public UnitMenuListener(CourseUnit unit) {
            this.unit = unit;
        }

        @Override
        public void onTitleClick(String title) {
            // The tapped title is compared with the same strings that createBottomItems used.
            if (StringUtils3.isEqual(title, getString(R.string.teacher_course_new_unit))) { // 新建单元
                viewModel.openAddUnit(TeacherUnitFragment.this, REQUEST_NEW_UNIT);
            } else if (StringUtils3.isEqual(title, getString(R.string.new_unit_from_teach_package))) { // 从教学包新建单元
                viewModel.openWebCommonViewer(TeacherUnitFragment.this, REQUEST_PACKAGE_UNIT);
            } else if (StringUtils3.isEqual(title, getString(R.string.edit))) { // 单元管理
                viewModel.openEditUnit(TeacherUnitFragment.this, unit, REQUEST_EDIT_UNIT);
            }
        }

        @Override
        public void onCancel() {
        }
    }

    public void onSearch(String s) {
        // Empty or repeated keywords are ignored; for an empty box the search screen shows its
        // history instead of this list.
        if (StringUtils3.isEmpty(s) || StringUtils3.isEqual(keyword, s)) {
            return;
        }

        // The keyword is stored before filtering, so the same text is not filtered twice in a row.
        keyword = s;
        viewModel.filterByKeyword(s);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    // Keeps only the first expanded unit open and folds all the others
    public final void foldUnits() {
        // Becomes true at the first unit that is not folded; every unit after that is folded. For
        // example, A open, B open, C folded ends as A open, B folded, C folded. Items not of type
        // 153 are skipped.
        boolean push = false;
        for (UnitCourseItem item : viewModel.getDisplayItems()) {
            if (item.getType() == 153) {
                if (item.getUnit().isFold() || push) {
                    item.getUnit().setFold(true);
                    adapter.notifyDataSetChanged();

                } else {
                    push = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public final void switchClazz(Clazz clazz) {
        // Requests the class's QR code; qrObserver shows it once it arrives.
        progressBar.setVisibility(View.GONE);
        viewModel.setClazz(clazz);
        viewModel.loadQrCode(clazz, viewModel.getCourse().getId());
    }

    public final void addUnit(final CourseUnit unit) {
        // Loads the flag. After verification the method runs again, which replaces the observer
        // once more.
        viewModel.loadFlag(getActivity(), new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                addUnit(unit);
            }
        });
        // Earlier observers are removed before a new one is added, so a single flag change
        // opens the forum only once.
        viewModel.getFlagLiveData().removeObservers(this);
        // Observed with the fragment as owner, so the observer stays until it is replaced here or
        // the fragment is destroyed.
        viewModel.getFlagLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean ok) {
                // A null value is treated as false.
                if (Boolean.TRUE.equals(ok)) {
                    viewModel.openBbs(getActivity(), unit);
                }
            }
        });
    }

    /**
     * A blank bbsid stops with a toast. With no classes the forum opens only after the flag check
     * in addUnit; otherwise it opens directly.
     */
    public final void openDiscussion(CourseUnit unit) {
        if (StringUtils3.isBlank(viewModel.getCourse().bbsid)) {
            CxToast.makeText(getActivity(), "课程bbsid不能为空").show();
            return;
        }
        if (viewModel.getCourse().clazzList == null || viewModel.getCourse().clazzList.isEmpty()) {
            addUnit(unit);
        } else {
            viewModel.openBbs(getActivity(), unit);
        }
    }

    /**
     * Maps a localized action title to its screen or dialog. Titles that match none of them are
     * ignored.
     */
    public final void handleMenuAction(String title, CourseUnit unit) {
        if (StringUtils3.isEqual(getResources().getString(R.string.course_ppt), title)) {
            viewModel.openClassPpt(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_chapter), title)) {
            viewModel.openKnowledge(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_resource), title)) {
            viewModel.openCourseData(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_notice), title)) {
            viewModel.openNotices(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_homework), title)) {
            viewModel.showInfoDialog(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_exam), title)) {
            viewModel.showPublishDialog(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_discuss), title)) {
            openDiscussion(unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_statistic), title)) {
            viewModel.showStatistics(getActivity(), unit);
        }
    }

    public final void updateCourseInfo() {
        Course course = viewModel.getCourse();
        // A course with no setting shows the cover unless it came from source 1. Having
        // settings but an empty data list leaves the visibility as it is.
        if (course.coursesetting != null) {
            // When the settings hold data, only the first entry decides: a hiddencoursecover of 1
            // hides the cover, and otherwise it is shown unless the source is 1.
            if (course.coursesetting.getData() != null && !course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting setting = course.coursesetting.getData().get(0);
                if (setting != null) {
                    if (setting.getHiddencoursecover() == 1) {
                        coverView.setVisibility(View.GONE);
                    } else if (fromSource == 1) {
                        coverView.setVisibility(View.GONE);
                    } else {
                        coverView.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            coverView.setVisibility(fromSource == 1 ? View.GONE : View.VISIBLE);
        }

        String imageUrl = course.imageurl;

        // The image URL is sized to the screen width and a 202 dp height, with a default drawable
        // used while it loads or if it fails.
        imageUrl = ImageUrlUtils.shapedUrl(imageUrl,
                ScreenUtil.getScreenSize(requireActivity()).getWidth(),
                (int) DimensionUtils.dpToPx(getContext(), 202),
                1);
        ImageLoader2.loadImage(getContext(), imageUrl, coverImage, R.drawable.ic_default_image_bg);
        // The play button appears only when the course has an objectid. The manage action is
        // always made visible here.
        videoPlayButton.setVisibility(CommonUtils2.isBlank(course.objectid)?View.GONE:View.VISIBLE);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
    }
}
