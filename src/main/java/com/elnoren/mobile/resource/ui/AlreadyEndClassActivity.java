/*
 * Lists resources supplied by EndCourseListViewModel and lets the user open one, or in special
 * mode pick a chapter whose result is handed back to the caller, or swipe to recover or delete
 * courses whose roletype is 1. onCreate reads Params from the intent, gives them to the view
 * model, builds the views, starts the first load and then subscribes to four LiveData streams.
 * Recover and delete each go through a confirmation dialog, store the resource on the view model
 * and call performOperation. The resulting operation LiveData hides the loading view and calls
 * removeResource, while the result LiveData decides whether the reload view and an error toast
 * appear.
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

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.viewmodel.EndCourseListViewModel;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceOpener;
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

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

/**
 * 已结束班级列表
 */
@NBSInstrumented
public class AlreadyEndClassActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key under which start() stores the Params parcelable and onCreate reads it back.
     */
    public static final String EXTRA_PARAMS = "params";
    /**
     * Request code for the chapter selector; onActivityResult only acts when this code comes back
     * with RESULT_OK.
     */
    public static final int REQUEST_CODE_CHAPTER = 22403;
    public CToolbar toolbar;
    public View loadingView;
    public TextView promptMessage;
    public View reloadView;
    public SwipeRecyclerView recyclerView;
    public ListFooter footer;
    public EndCourseListViewModel viewModel;
    public EndClassAdapter adapter;
    public NBSTraceUnit traceUnit;

    /**
     * Ignores the value it is given and re-reads getEmpty from the view model, so the prompt
     * always follows the current stored value.
     */
    public Observer<Boolean> promptObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean aBoolean) {
            updatePromptVisibility();

        }
    };
    /**
     * Observes getOperationResult, so it fires after a recover or delete; it hides the loading
     * view those actions showed and then asks the view model to drop the stored resource.
     */
    public Observer<Result> refreshObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            loadingView.setVisibility(View.GONE);
            notifyListRefreshed();
        }
    };
    /**
     * A null list is ignored; a non-null one makes showCourseList pull the list from the view
     * model rather than use this argument.
     */
    public Observer<List<Resource>> listObserver = new Observer<List<Resource>>() {
        @Override
        public void onChanged(@Nullable List<Resource> resources) {
            if (resources != null) {
                showCourseList();
            }
        }
    };
    /**
     * Observes getResultLiveData; it marks the view model for refresh first, then a status of 1
     * hides the reload view, while any other status shows it and toasts the result message.
     */
    public Observer<Result> errorObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            viewModel.setRefresh(true);
            loadingView.setVisibility(View.GONE);
            if (viewModel.getResultLiveData().getValue().getStatus() == 1) {
                reloadView.setVisibility(View.GONE);
            } else {
                reloadView.setVisibility(View.VISIBLE);
                CxToast.makeText(AlreadyEndClassActivity.this, result.getMessage()).show();
            }
        }
    };
    /**
     * Only the left toolbar action is handled, and it goes through onBackPressed so
     * refreshIfNeeded still runs.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == AlreadyEndClassActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };
    /**
     * Menu index 0 is recover and 1 is delete, matching the order in which swipeMenuCreator adds
     * the items; the menu is closed first, and content that is not a Course just closes it.
     */
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            Resource resource = adapter.getItem(adapterPosition);
            Object content = ResourceClassBridge.parseContentByCataid(resource);
            menuBridge.closeMenu();
            if (content instanceof Course) {
                Course course = (Course) content;
                if (menuBridge.getPosition() == 0) {
                    //课程大厅已结束课程，点击恢复
                    showRecoverDialog(resource, course);

                } else if (menuBridge.getPosition() == 1) {
                    showDeleteDialog(resource, course);
                }
            }
        }
    };
    /**
     * Only Course items with roletype 1 get menu items; any other item gets an empty right menu.
     * Adding recover before delete fixes their indexes at 0 and 1.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            Resource resource = adapter.getItem(position);
            Object content = ResourceClassBridge.parseContentByCataid(resource);
            if (content instanceof Course) {
                Course course = (Course) content;
                if (course.roletype == 1) {
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_recovery), ContextCompat.getColor(AlreadyEndClassActivity.this, R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(createMenuItem(getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(AlreadyEndClassActivity.this, R.color.public_swipe_menu_red)));
                }
            }

        }
    };
    /**
     * Shared Paint used only to measure menu text; createMenuItem sets its text size on every call
     * before measuring.
     */
    public Paint textPaint = new Paint();

    /**
     * A requestCode of -1 means no result is wanted, so the activity is started with
     * startActivity; any other value uses startActivityForResult on the fragment.
     */
    public static void start(Fragment fragment, int mode, int currentShowMode, int requestCode) {
        Params params = new Params().setMode(mode).setCurrentShowMode(currentShowMode);
        Intent intent = new Intent(fragment.getActivity(), AlreadyEndClassActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        if (requestCode != -1) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivity(intent);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Loading from the footer is turned off and it only shows the end state; checkLoadMore later
     * shows or hides it on scroll.
     */
    public final void initFooter() {
        footer = new ListFooter(this);
        footer.setLoadEnable(false);
        footer.showEndState();
        recyclerView.addFooterView(footer);
    }

    /**
     * Must run after initView, since it uses toolbar and recyclerView; the title is a resource id
     * supplied by the view model. The recycler view is configured and the footer added before the
     * adapter is created and set.
     */
    public final void init() {
        toolbar.setTitle(viewModel.getFooterResId());
        initRecyclerView();
        initAdapter();
    }

    /**
     * The loading, prompt and reload views all start hidden; the observers and actions reveal them
     * later.
     */
    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarListener);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        promptMessage = findViewById(R.id.tv_prompt_message);
        promptMessage.setVisibility(View.GONE);
        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(this);
        recyclerView = findViewById(R.id.lv_end_class);

    }

    /**
     * Delete passes 1 as the third argument, where recover passes 0. The resource is stored on the
     * view model before the call, and the loading view stays visible until refreshObserver hides
     * it.
     */
    public final void deleteResource(Resource resource, Course course) {
        viewModel.setResource(resource);
        viewModel.performOperation(0, course.id, 1, resource.getCfid());
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Width is the text measured at 16sp plus 24dp of padding. For example, text measuring 64px
     * with 24dp equal to 72px gives 64 + 72 = 136px, and the height fills the row.
     */
    public final SwipeMenuItem createMenuItem(String menu, int color) {
        textPaint.setTextSize(DimensionUtils.spToPx(this, 16));
        int paintWidth = (int) textPaint.measureText(menu);
        Float paddingWidth = DimensionUtils.dpToPx(this, 24);
        int width = (int) (paintWidth + paddingWidth);
        return new SwipeMenuItem(this)
                .setBackgroundColor(color)
                .setText(menu)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Runs after every operation result delivered to refreshObserver.
     */
    public final void notifyListRefreshed() {
        viewModel.removeResource();
    }

    /**
     * Reads the list from the view model's LiveData instead of taking it as an argument.
     */
    public final void showCourseList() {
        loadingView.setVisibility(View.GONE);
        adapter.setResources(viewModel.getResources().getValue());
    }

    /**
     * Every scroll-state change re-runs checkLoadMore, so footer visibility is recomputed when
     * scrolling starts, settles or stops.
     */
    public final void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initFooter();
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                checkLoadMore();
            }
        });
    }

    /**
     * Fast repeat clicks, a null item and an item with null contents are all ignored. In special
     * mode the course comes straight from a Course, or from a Clazz's course field; any other type
     * leaves course null, and it is still passed to the chapter selector. Outside special mode the
     * resource is opened through ResourceOpener with a login check.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            Resource resource = adapter.getItem(position);
            if (resource == null) {
                return;
            }
            Object contents = resource.getContents();
            if (contents == null) {
                return;
            }
            if (viewModel.isSpecialMode()) {
                Course course = null;
                if (contents instanceof Course) {
                    course = (Course) contents;
                } else if (contents instanceof Clazz) {
                    Clazz clazz = (Clazz) contents;
                    course = clazz.course;
                }
                CourseChapterSelectorActivity.startForResult(AlreadyEndClassActivity.this, course, REQUEST_CODE_CHAPTER);
            } else {
                ResourceOpener opener = new ResourceOpener();
                opener.openWithLoginCheck(AlreadyEndClassActivity.this, AlreadyEndClassActivity.this, resource);
            }
        }
    };

    /**
     * Passes the chapter selector's data unchanged to this activity's caller, then finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHAPTER && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * refreshIfNeeded runs before super, so it happens before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        viewModel.refreshIfNeeded();
        super.onBackPressed();
    }

    /**
     * The reload view is the only view that registers this listener; tapping it starts a fresh
     * load.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.reload) {
            viewModel.loadResources();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The view model is created before initView and init because init reads its title id.
     * loadResources is called before observeViewModel, so the observers receive whatever values
     * exist once they subscribe.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_end_class);
        viewModel = new ViewModelProvider(this).get(EndCourseListViewModel.class);
        // Params stays null when there is no intent or no extra, and null is passed to the view
        // model as is.
        Params params = null;
        if (getIntent() != null) {
            params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        }
        viewModel.setParams(params);
        initView();
        init();
        viewModel.loadResources();
        observeViewModel();
        NBSAppInstrumentation.activityCreateEndIns();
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

    /**
     * The footer shows when the adapter count minus one is larger than the span of visible rows
     * and the last visible index is above 1. For example, with 20 items, first visible 0 and last
     * visible 8, 19 > 8 and 8 > 1, so it shows. With 5 items and rows 0 to 4 all visible, 4 > 4
     * fails and it hides.
     */
    public final void checkLoadMore() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        if (recyclerView.getAdapter().getItemCount() - 1
                > lastVisibleItemPosition - firstVisibleItemPosition
                && lastVisibleItemPosition > 1) {
            footer.show();
        } else {
            footer.hide();
        }
    }

    /**
     * Same as delete except that the third argument is 0.
     */
    public final void recoverResource(Resource resource, Course course) {
        viewModel.setResource(resource);
        viewModel.performOperation(0, course.id, 0, resource.getCfid());
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The prompt message shows exactly when getEmpty holds true.
     */
    public final void updatePromptVisibility() {
        boolean isEmpty = viewModel.getEmpty().getValue();
        if (isEmpty) {
            promptMessage.setVisibility(View.VISIBLE);
        } else {
            promptMessage.setVisibility(View.GONE);
        }
    }

    public final void initAdapter() {
        adapter = new EndClassAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Deletion only starts from the positive button; cancel just dismisses the dialog.
     */
    public final void showDeleteDialog(final Resource resource, final Course course) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(R.string.unrecoverable_after_deletion);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(com.gartetor.R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteResource(resource, course);
            }
        });
        dialog.show();
    }

    /**
     * Recovery only starts from the positive button; cancel just dismisses the dialog.
     */
    public final void showRecoverDialog(final Resource resource, final Course course) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(R.string.course_resume);

        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(getResources().getString(R.string.common_recovery), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                recoverResource(resource, course);
            }
        });

        dialog.show();
    }

    /**
     * All four observers are tied to this activity's lifecycle.
     */
    public final void observeViewModel() {
        viewModel.getResources().observe(this, listObserver);
        viewModel.getOperationResult().observe(this, refreshObserver);
        viewModel.getResultLiveData().observe(this, errorObserver);
        viewModel.getEmpty().observe(this, promptObserver);
    }

    /**
     * Carries two ints from start() to onCreate. writeToParcel and the Parcel constructor must
     * keep the same field order, mode then currentShowMode.
     */
    public static class Params implements Parcelable {
        private int mode;
        private int currentShowMode;

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        /**
         * Leaves both modes at 0 until the chained setters are called.
         */
        public Params() {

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
            dest.writeInt(this.mode);
            dest.writeInt(this.currentShowMode);
        }

        /**
         * Reads the fields in the same order writeToParcel writes them.
         */
        public Params(Parcel in) {
            this.mode = in.readInt();
            this.currentShowMode = in.readInt();
        }
    }

}
