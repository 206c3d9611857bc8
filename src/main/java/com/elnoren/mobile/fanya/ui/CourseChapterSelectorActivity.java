/*
 * Shows the chapters of one course as a list, lets the user tick chapters, and hands the ticked
 * set on when the toolbar's done action is pressed. The course arrives as a Params parcel in the
 * launching intent. onCreate gives it to CourseChapterSelectViewModel, builds the views and
 * adapter, and asks the view model to load the course. It then observes the view model's chapter
 * list, loading, error and selection-changed LiveData to update the list, spinner, reload view and
 * toolbar. Selection state lives in the view model: the adapter reads and writes it through
 * adapterListener, and the row and toolbar listeners change it and then redraw the list and
 * toolbar labels.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.viewmodel.CourseChapterSelectViewModel;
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

@NBSInstrumented
public class CourseChapterSelectorActivity extends BaseActivity {

    /**
     * Looked up in initView, so these stay null until onCreate has called it.
     */
    public CToolbar toolbar;
    public View loadingView;
    public View reloadView;
    public SwipeRecyclerView recyclerView;

    /**
     * Created in initRecyclerView; it asks viewModel, through adapterListener, whether each
     * chapter is checked.
     */
    public CourseChapterSelectAdapter adapter;
    public CourseChapterSelectViewModel viewModel;
    public NBSTraceUnit _nbs_trace;

    /**
     * Key under which the three start methods store Params and onCreate reads them back.
     */
    public static final String EXTRA_PARAMS = "params";

    /**
     * Rows with layer 1 act as selectable entries, while rows of any other layer open the chapter
     * detail screen.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Knowledge chapter = (Knowledge) adapter.getItem(position);
            if (chapter.layer == 1) {
                // If the row has no cbSelector view, only the redraw and toolbar update happen.
                CheckBox cbSelector = (CheckBox) view.findViewById(R.id.cbSelector);
                if (null != cbSelector) {
                    cbSelector.setChecked(!cbSelector.isChecked());
                }
                // The whole list is redrawn so every row's checkbox matches the view model again.
                adapter.notifyDataSetChanged();
                updateActionButtons();
            } else {
                openChapterDetail(chapter);
            }
        }
    };
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar CToolbar, View actionView) {
            // The pressed action is found by comparing the view's identity with each of the
            // toolbar's action views.
            if (actionView == toolbar.getRightAction()) {
                int selectCount = viewModel.getSelectedChapters().size();
                // With nothing selected the done action does nothing, which matches the grey label
                // set in updateActionButtons.
                if (selectCount > 0) {
                    finishWithSelection();
                }
            } else if (actionView == toolbar.getLeftAction2()) {
                // Works as a toggle: if everything is already selected it clears, otherwise it
                // clears and selects all, and updateActionButtons then flips the label.
                if (viewModel.hasAllSelected()) {
                    viewModel.clearSelection();
                } else {
                    viewModel.clearAndSelectAll();
                }
                adapter.notifyDataSetChanged();
                updateActionButtons();
            } else if (actionView == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };
    /**
     * Bridges the adapter and the view model, so checked state is kept in one place for both row
     * drawing and the toolbar count.
     */
    public CourseChapterSelectAdapter.OnItemSelectedListener adapterListener = new CourseChapterSelectAdapter.OnItemSelectedListener() {
        @Override
        public boolean isItemChecked(Knowledge knowledge) {
            return viewModel.isSelected(knowledge);
        }

        @Override
        public void onItemChecked(boolean isChecked, Knowledge knowledge) {
            viewModel.onChapterSelected(isChecked, knowledge);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Starts without a result request; finishWithSelection still passes the selection to
     * ChapterSelectorManager.
     */
    public static void start(Activity activity, Course course) {
        Params params = new Params().setCourse(course);
        Intent intent = new Intent(activity, CourseChapterSelectorActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        activity.startActivity(intent);
    }

    public static void startForResult(Activity activity, Course course, int requestCode) {
        Params params = new Params().setCourse(course);
        Intent intent = new Intent(activity, CourseChapterSelectorActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The result comes back to the fragment's onActivityResult rather than to its host activity.
     */
    public static void startFromFragment(Fragment fragment, Course course, int requestCode) {
        Params params = new Params().setCourse(course);
        Intent intent = new Intent(fragment.getContext(), CourseChapterSelectorActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Reports each touch event to NBSGestureInstrument, then dispatches normally and returns the
     * super result unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace starts before anything else and activityCreateEndIns runs last, so together
        // they span the whole creation.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_selector);
        Params params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        viewModel = new ViewModelProvider(this).get(CourseChapterSelectViewModel.class);
        // Params must reach the view model before loadCourse and before any code reads
        // getParams().course, such as the title, the detail intent and finishWithSelection.
        viewModel.setParams(params);
        // initView must come before init, because initRecyclerView uses recyclerView and
        // updateActionButtons uses toolbar, both looked up in initView.
        initView();
        init();
        viewModel.loadCourse(this);
        // Observing after loadCourse still works: LiveData delivers its latest value once the
        // observer becomes active.
        observeViewModel();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the callback held by the shared ChapterSelectorManager instance when this screen
        // is destroyed.
        ChapterSelectorManager.getInstance().clearCallback();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Like the other lifecycle overrides, this wraps the super call with NBS begin and end
        // hooks.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    public final void init() {
        initRecyclerView();
        updateActionButtons();
    }

    public final void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CourseChapterSelectAdapter(this);
        adapter.setOnItemSelectedListener(adapterListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    public final void initView() {
        toolbar = findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.lv_chapter);
    }

    public final void openChapterDetail(Knowledge chapter) {
        // Layer-1 rows are for selection only, so nothing is opened for them.
        if (chapter.layer == 1) return;
        Intent intent = new Intent(this, ChapterDetailActivity.class);
        intent.putExtra("knowledgeId", chapter.id);
        intent.putExtra("courseId", viewModel.getParams().course.id);
        intent.putExtra("comefrom", "watch");
        intent.putExtra("singleBrowse", true);
        intent.putExtra("isMirror", viewModel.getParams().course.isMirror);
        startActivity(intent);
    }

    /**
     * Example: with 3 chapters selected but not all, the second left action shows the select-all
     * text and the right action shows the done text plus "(3)" in the same blue. With 0 selected,
     * it shows the done text alone in grey.
     */
    public final void updateActionButtons() {
        if (viewModel.hasAllSelected()) {
            toolbar.getLeftAction2().setText(getString(com.gartetor.R.string.public_cancel_select_all));
        } else {
            toolbar.getLeftAction2().setText(getString(com.gartetor.R.string.public_select_all));
        }
        toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
        toolbar.getLeftAction2().setVisibility(View.VISIBLE);

        if (viewModel.getSelectedChapters().size() > 0) {
            toolbar.getRightAction().setText(getString(R.string.comment_done) + "(" + viewModel.getSelectedChapters().size() + ")");
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
        } else {
            toolbar.getRightAction().setText(getString(R.string.comment_done));
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
        }
        toolbar.getRightAction().setVisibility(View.VISIBLE);
    }

    public final void finishWithSelection() {
        // The selection goes out through the manager singleton, and the result carries only
        // RESULT_OK with no data intent.
        ChapterSelectorManager.getInstance().deliverSelection(viewModel.getParams().course, viewModel.getSelectedChapters());
        setResult(Activity.RESULT_OK);
        finish();
    }

    public final void observeViewModel() {
        // Each LiveData drives one part of the screen: list content, loading overlay, reload view
        // and toolbar labels.
        viewModel.getChapterList().observe(this, this::onChaptersLoaded);
        viewModel.getLoading().observe(this, this::updateLoadingVisibility);
        viewModel.getErrorState().observe(this, this::updateReloadButton);
        viewModel.getSelectionChanged().observe(this, this::onSelectionChanged);
    }

    private void onChaptersLoaded(List<Knowledge> chapters) {
        // The title is set again from the course name each time a chapter list arrives.
        toolbar.getTitleView().setText(viewModel.getParams().course.name);
        adapter.replaceItems(chapters);
    }

    private void updateLoadingVisibility(Boolean isLoading) {
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void updateReloadButton(Boolean isError) {
        reloadView.setVisibility(isError ? View.VISIBLE : View.GONE);
        // The click listener is set again on each error-state change, and each click calls
        // loadCourse again.
        reloadView.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            viewModel.loadCourse(CourseChapterSelectorActivity.this);
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    /**
     * The Boolean value is ignored, so any emission refreshes the toolbar.
     */
    private void onSelectionChanged(Boolean changed) {
        updateActionButtons();
    }

    /**
     * Parcelable wrapper that carries only the course through the launching intent.
     */
    public static class Params implements Parcelable {
        private Course course;

        public Params() {
        }

        public Course getCourse() {
            return course;
        }

        /**
         * Returns this so the start methods can build and set it in one expression.
         */
        public Params setCourse(Course course) {
            this.course = course;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeToParcel and the Parcel constructor must handle fields in the same order; a
            // null course is written as null and read back as null.
            dest.writeParcelable(this.course, flags);
        }

        public Params(Parcel in) {
            // Course's class loader is passed so the nested Parcelable can be rebuilt.
            this.course = in.readParcelable(Course.class.getClassLoader());
        }

        /**
         * getParcelableExtra uses CREATOR to rebuild Params from the intent.
         */
        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }

}
