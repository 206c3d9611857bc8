/*
 * Lists the courses the user has dropped and lets them rejoin one through a swipe menu. onCreate
 * gets a DropCourseListViewModel, passes it the Params from the launching Intent, wires the views,
 * list and adapter, starts loadDroppedCourses and then observes four LiveData values. A rejoin
 * goes swipe item, confirmation dialog, markCourseRejoin (view model calls plus a spinner), then
 * loadObserver hides the spinner and calls removeDroppedCourse. The other observers refill the
 * adapter, show or hide the reload button with a toast, and toggle the prompt text. Leaving by
 * back calls refreshResources before the activity finishes.
 */
package com.elnoren.mobile.resource.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.viewmodel.DropCourseListViewModel;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.loader.Result;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

/**
 * 已退课
 */
@NBSInstrumented
public class AlreadyDropClassActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate; every observer and action goes through it, so none of them may run
     * before onCreate.
     */
    public DropCourseListViewModel viewModel;

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public TextView promptView;
    public View reloadView;

    public DropClassAdapter adapter;
    public ListFooter footer;
    public NBSTraceUnit traceUnit;
    /**
     * Only the change event is used; updatePromptVisibility re-reads the status from the LiveData
     * instead of using the delivered value.
     */
    public Observer<Boolean> promptObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean aBoolean) {
            updatePromptVisibility();
        }
    };
    /**
     * Fires when the drop result changes after a rejoin request: it clears the spinner shown by
     * markCourseRejoin and then calls removeDroppedCourse. The delivered result itself is ignored.
     */
    public Observer<Result> loadObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            loadingView.setVisibility(View.GONE);
            reloadResources();
        }
    };
    /**
     * A null list is skipped; otherwise updateResourceList fills the adapter from the LiveData's
     * current value rather than from the argument.
     */
    public Observer<List<Resource>> listObserver = new Observer<List<Resource>>() {
        @Override
        public void onChanged(@Nullable List<Resource> resourceList) {
            if (resourceList != null) {
                updateResourceList();
            }
        }
    };
    /**
     * setRefresh(true) runs on every result. Status 1 is treated as success and hides the reload
     * button; any other status shows it and toasts the delivered result's message. The status
     * comes from the LiveData's current value, while the message comes from the argument.
     */
    public Observer<Result> reloadObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            viewModel.setRefresh(true);
            loadingView.setVisibility(View.GONE);
            if (viewModel.getResultLiveData().getValue()
                         .getStatus() == 1) {
                reloadView.setVisibility(View.GONE);
            } else {
                reloadView.setVisibility(View.VISIBLE);
                CxToast.makeText(AlreadyDropClassActivity.this, result.getMessage())
                       .show();
            }
        }
    };
    /**
     * Only the left toolbar action is handled, and it goes through onBackPressed so the view model
     * refresh happens there too.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == AlreadyDropClassActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /**
     * Each row gets one right-side item, the rejoin action, in the public swipe blue; viewType is
     * ignored, so all rows share this menu.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            rightMenu.addMenuItem(buildMenuItem(getString(R.string.rejoin_drop_courses),
                    ContextCompat.getColor(
                            AlreadyDropClassActivity.this,
                            R.color.public_swipe_menu_blue)));
        }
    };
    /**
     * Used only to measure menu titles in buildMenuItem, which sets its text size again on each
     * call.
     */
    public Paint textPaint = new Paint();
    /**
     * Position indexes the adapter. The menu closes before the dialog opens, so the row slides
     * back whether the user confirms or cancels.
     */
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            Resource resource = adapter.getItem(position);
            menuBridge.closeMenu();
            showRejoinDialog(resource);
        }
    };

    /**
     * Packs mode and currentShowMode into a Params extra. A requestCode of -1 means no result is
     * wanted, so startActivity is used: launch(f, 2, 0, -1) starts plainly, while launch(f, 2, 0,
     * 5) lets f receive request 5 in onActivityResult.
     */
    public static void launch(Fragment fragment, int mode, int currentShowMode, int requestCode) {
        Params params = new Params().setMode(mode).
                setCurrentShowMode(currentShowMode);
        Intent starter = new Intent(fragment.getActivity(), AlreadyDropClassActivity.class);
        starter.putExtra(EXTRA_PARAMS, params);
        if (requestCode != -1) {
            fragment.startActivityForResult(starter, requestCode);
        } else {
            fragment.startActivity(starter);
        }
    }

    /**
     * Intent key shared by launch and onCreate; both must use it for the Params to arrive.
     */
    public static final String EXTRA_PARAMS = "params";

    /**
     * The footer never triggers loading and always shows its end state; updateFooterState only
     * decides whether it is visible.
     */
    public final void initFooter() {
        footer = new ListFooter(this);
        footer.setLoadEnable(false);
        footer.showEndState();
        recyclerView.addFooterView(footer);
    }

    /**
     * Width is the title measured at 16sp plus 24dp of padding, so a longer title gives a wider
     * item. For example, a title measuring 120px plus 24dp at density 3 (72px) gives 192px. The
     * height fills the row.
     */
    public final SwipeMenuItem buildMenuItem(String title, int backgroundColor) {
        textPaint.setTextSize(DimensionUtils.spToPx(this, 16));
        int width = (int) textPaint.measureText(title);
        width = width + (int) DimensionUtils.dpToPx(this, 24);
        return new SwipeMenuItem(this)
                .setBackgroundColor(backgroundColor)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public final void reloadResources() {
        viewModel.removeDroppedCourse();
    }

    /**
     * Needs initView first, because it uses toolbar and recyclerView. The title comes from the
     * view model, which onCreate has already given its Params. The list is configured before the
     * adapter is attached.
     */
    public final void init() {
        toolbar.setTitle(viewModel.getTitleResId());
        setupList();
        setupAdapter();
    }

    /**
     * Looks up the views and hides the loading, prompt and reload views, which the observers later
     * show as needed. Only the reload view gets this activity as its click listener, and that is
     * the id onClick checks.
     */
    public final void initView() {
        toolbar = findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarListener);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        promptView = findViewById(R.id.tv_prompt_message);
        promptView.setVisibility(View.GONE);
        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(this);
        recyclerView = findViewById(R.id.lv_end_class);
    }

    /**
     * Also hides the spinner, so a list update clears the loading state set by markCourseRejoin.
     */
    public final void updateResourceList() {
        loadingView.setVisibility(View.GONE);
        adapter.setResources(viewModel.getResourceListLiveData().getValue());
    }

    /**
     * 设置列表
     */
    public final void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initFooter();
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        // Footer visibility is recomputed on each scroll state change, not on every scrolled
        // pixel.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView,
                        newState);
                updateFooterState();
            }
        });
    }

    /**
     * The cast relies on the LinearLayoutManager set in setupList. The footer shows only when more
     * items exist than the visible span and the last visible position is past 1. Example: 20 items
     * with positions 5 to 12 visible gives 19 > 7 and 12 > 1, so it shows; 6 items with positions
     * 0 to 5 visible gives 5 > 5, which is false, so it hides.
     */
    public final void updateFooterState() {
        LinearLayoutManager layoutManager =
                (LinearLayoutManager) recyclerView
                        .getLayoutManager();
        int lastVisibleItem = layoutManager
                .findLastVisibleItemPosition();
        int firstVisibleItem = layoutManager
                .findFirstVisibleItemPosition();
        if (recyclerView.getAdapter().getItemCount() - 1
                > lastVisibleItem - firstVisibleItem
                && lastVisibleItem > 1) {
            footer.show();
        } else {
            footer.hide();
        }
    }

    /**
     * Hands the course to the view model with setDropCourse and removeCourse, then shows the
     * spinner; loadObserver or updateResourceList hides it again.
     */
    public final void markCourseRejoin(Resource resource) {
        viewModel.setDropCourse(resource);
        viewModel.removeCourse(resource);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the prompt message while the status LiveData holds true and hides it otherwise.
     */
    public final void updatePromptVisibility() {
        if (viewModel.getStatusLiveData()
                     .getValue()) {
            promptView.setVisibility(View.VISIBLE);
        } else {
            promptView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * refreshResources is called before the activity finishes, for both the toolbar back action
     * and the system back key.
     */
    @Override
    public void onBackPressed() {
        viewModel.refreshResources();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A tap on the reload button asks the view model for the dropped course list again.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.reload) {
            viewModel.loadDroppedCourses();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    
    /**
     * Order matters here. The view model and its Params must exist before initView and init, and
     * loading starts before the observers attach. Because LiveData delivers its latest value to an
     * observer once it becomes active, a value posted before observeViewModel still reaches the
     * screen.
     */
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName()); 

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_end_class);
        viewModel = new ViewModelProvider(this).get(DropCourseListViewModel.class);
        // Params stays null when there is no Intent or the extra is absent, and setParams receives
        // that null as it is.
        Params params = null;
        if (getIntent() != null) {
            params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        }
        viewModel.setParams(params);
        initView();
        init();
        viewModel.loadDroppedCourses();
        observeViewModel();
        
        NBSAppInstrumentation.activityCreateEndIns();
    }

    
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName()); super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());;
        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName()); super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    public final void setupAdapter() {
        adapter = new DropClassAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Cancel only dismisses the dialog. Confirm dismisses it and then starts the rejoin, so
     * nothing changes without an explicit confirmation.
     */
    public final void showRejoinDialog(Resource resource) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(R.string.rejoin_drop_course_message);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.rejoin_drop_courses_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                markCourseRejoin(resource);
            }
        });
        dialog.show();
    }

    /**
     * All four observers are bound to this activity's lifecycle, so LiveData stops delivering to
     * them on destroy without any manual removal.
     */
    public final void observeViewModel() {
        viewModel.getResourceListLiveData().observe(this, listObserver);
        viewModel.getDropResultLiveData().observe(this, loadObserver);
        viewModel.getResultLiveData().observe(this, reloadObserver);
        viewModel.getStatusLiveData().observe(this, promptObserver);
    }

    /**
     * Carries the launch options through the Intent; the setters return this so launch can chain
     * them.
     */
    public static class Params implements Parcelable {

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        private int mode;
        private int currentShowMode;

        public Params() {

        }

        /**
         * Must read in the same order writeToParcel writes, mode then currentShowMode, or the two
         * values would swap.
         */
        public Params(Parcel in) {
            mode = in.readInt();
            currentShowMode = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getCurrentShowMode() {
            return currentShowMode;
        }

        public int getMode() {
            return mode;
        }

        public Params setCurrentShowMode(int currentShowMode) {
            this.currentShowMode = currentShowMode;
            return this;
        }

        public Params setMode(int mode) {
            this.mode = mode;
            return this;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mode);
            dest.writeInt(currentShowMode);
        }
    }

}
