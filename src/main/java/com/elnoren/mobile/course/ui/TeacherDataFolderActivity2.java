/*
 * Creates a course resource folder, or renames an existing item, for a teacher, chosen by the
 * isRename extra. init copies the intent extras into the ViewModel's FolderParams and resets its
 * resource list; the adapter is built on that same list, so the ViewModel owns the rows and the
 * activity only tells the adapter which rows changed. onCreate must run init before initView and
 * observeViewModel, since both read viewModel. Create and update results arrive through LiveData
 * observers that show a toast, set the result and close the screen. When the open flag is "0", the
 * classes an item is shown to are picked in SelectClassFragment and come back through
 * onActivityResult.
 */
package com.elnoren.mobile.course.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.course.file.FolderParams;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.TeacherFolderResource;
import com.elnoren.mobile.course.ui.adapter.TeacherDataFolderAdapter;
import com.elnoren.mobile.course.viewmodel.TeacherDataFolderViewModel;
import com.elnoren.mobile.fanya.ui.SelectClassFragment;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TeacherDataFolderActivity2 extends BaseActivity implements CToolbar.OnActionClickListener,
        TeacherDataFolderAdapter.OnTeacherDataFolderListener {

    /**
     * Request code for the class picker; onActivityResult matches on it.
     */
    private static final int REQUEST_SELECT_CLAZZ = 1001;

    private NBSTraceUnit _nbs_trace;
    private CToolbar toolbar;
    private RecyclerView recyclerView;
    private TeacherDataFolderAdapter adapter;
    private TeacherDataFolderViewModel viewModel;
    private View loadingView;

    /**
     * Every screen argument is stored in FolderParams, so the values survive in the ViewModel
     * rather than in activity fields.
     */
    private void init() {
        viewModel = new ViewModelProvider(this).get(TeacherDataFolderViewModel.class);
        FolderParams params = viewModel.getParams();
        Intent intent = getIntent();
        params.setCourseId(intent.getStringExtra("courseId"));
        params.setCourseName(intent.getStringExtra("courseName"));
        params.setRootId(intent.getStringExtra("rootId"));
        params.setDataId(intent.getStringExtra("dataId"));
        params.setResource(intent.getParcelableExtra("currentResource"));
        // 重命名
        params.setRename(intent.getBooleanExtra("isRename", false));
        params.setName(intent.getStringExtra("name"));
        // 是否为文件夹
        params.setFolder(intent.getBooleanExtra("isFolder", false));
        // 单元ID
        params.setUnitId(intent.getStringExtra("unitId"));
        // The open flag is read only for folders; for other items it keeps whatever FolderParams
        // holds by default.
        if (params.isFolder()) {
            params.setOpenFlag(intent.getStringExtra("isOpen"));
        }
        // Runs after all params are set, once per onCreate.
        viewModel.resetResources();
    }

    /**
     * onNameChanged is called directly so the confirm action starts enabled or disabled according
     * to the name extra, before the user edits anything.
     */
    private void initView() {
        FolderParams params = viewModel.getParams();
        toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle(params.isRename() ?
                getResources().getString(R.string.common_modify) :
                getResources().getString(R.string.create_folder));
        onNameChanged(viewModel.getParams().getName());
        loadingView = findViewById(R.id.pbWait);
        recyclerView = findViewById(R.id.rv_teacher_data_folder);
        // A zero change duration makes rows redraw at once when notifyItemRangeChanged or
        // notifyDataSetChanged fires, with no change animation.
        recyclerView.getItemAnimator().setChangeDuration(0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the ViewModel's list itself, so every later list change in the
        // ViewModel needs a notify call here to appear.
        adapter = new TeacherDataFolderAdapter(this, viewModel.getResources());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Classes are fetched only when renaming an item whose open flag is "0"; in create mode or
     * with any other flag no class list is requested.
     */
    private void initData() {
        if (viewModel.getParams().isRename() && "0".equals(viewModel.getParams().getOpenFlag()))
            viewModel.loadClasses();
    }

    private void bindListeners() {
        toolbar.setOnActionClickListener(this);
        adapter.setListener(this);
    }

    /**
     * 创建或修改文件夹
     */
    private void onConfirmClick() {
        // The rename flag alone decides between update and create; the outcome arrives later
        // through the observers bound in observeViewModel.
        if (viewModel.getParams().isRename()) {
            viewModel.updateFolder();
        } else {
            viewModel.createFolder();
        }
    }

    /**
     * A null list, e.g. from a picker result without the selectedClazz extra, leaves the rows
     * unchanged; otherwise the classes are bound and the whole list is redrawn.
     */
    private void updateClazzList(List<Clazz> clazzList) {
        if (clazzList == null)
            return;
        viewModel.bindClasses(clazzList);
        adapter.notifyDataSetChanged();
    }

    /**
     * After a rename the local change broadcast is sent and only the new name is returned. After a
     * create the name is returned together with the currentResource extra that the screen was
     * opened with.
     */
    private void setResultAndFinish() {
        Intent intent = new Intent();
        if (viewModel.getParams().isRename()) {
            broadcastResourceChange();
            intent.putExtra("name", viewModel.buildDataName());
        } else {
            intent.putExtra("name", viewModel.buildDataName());
            intent.putExtra("currentResource",
                    viewModel.getParams().getResource());
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process get
     * it.
     */
    private void broadcastResourceChange() {
        Intent intent = new Intent("com.elnoren.teachercourse.resource.change");
        LocalBroadcastManager.getInstance(TeacherDataFolderActivity2.this).sendBroadcast(intent);
    }

    /**
     * Each observer is tied to this activity's lifecycle, so results that arrive while the screen
     * is stopped are delivered when it is visible again.
     */
    private void observeViewModel() {
        viewModel.getClazzList().observe(this, clazzListObserver);
        viewModel.getCreateResultLiveData().observe(this, createResultObserver);
        viewModel.getUpdateResultLiveData().observe(this, renameResultObserver);
        viewModel.getLoadingLiveData().observe(this, loadingObserver);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_data_folder2);
        init();
        initView();
        observeViewModel();
        bindListeners();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onActionClick(CToolbar toolbar, View v) {
        if (v == this.toolbar.getLeftAction()) {
            onBackPressed();
        } else if (v == this.toolbar.getRightAction()) {
            onConfirmClick();
        }
    }

    /**
     * Uses setClickable rather than setEnabled, with the blue or grey colour as the visible cue; a
     * null or empty name disables confirm.
     */
    @Override
    public void onNameChanged(String text) {
        if (!StringUtils3.isEmpty(text)) {
            toolbar.getRightAction().setClickable(true);
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        } else {
            toolbar.getRightAction().setClickable(false);
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.gray_999999));
        }
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Redraws from position 1 to the end, so row 0 is not refreshed; e.g. with 5 items, positions
     * 1 to 4 are redrawn.
     */
    @Override
    public void onItemClick(int position) {
        viewModel.selectResource(position);
        adapter.notifyItemRangeChanged(1, adapter.getItemCount() - 1);
    }

    /**
     * Removing a row shifts the later positions, so the whole list is redrawn instead of a range.
     */
    @Override
    public void onSubOptionClick(int position) {
        viewModel.removeResource(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Acts only when the open flag is "0". The Clazz objects held under the "public" resource are
     * collected as the current selection; an empty list is sent as selectedAll, otherwise the list
     * goes as selectedClazz, e.g. two bound classes give a two-entry list.
     */
    @Override
    public void onOptionClick() {
        String folderType = viewModel.getParams().getOpenFlag();
        if ("0".equals(folderType)) {
            Bundle bundle = new Bundle();
            bundle.putString("courseId", viewModel.getParams().getCourseId());
            bundle.putBoolean("singleChoose", false);
            List<TeacherFolderResource> folderResources =
                    (List<TeacherFolderResource>) viewModel.findResource("public").getData();
            ArrayList<Clazz> clazzList = new ArrayList<>();
            for (TeacherFolderResource resource : folderResources) {
                clazzList.add((Clazz) resource.getData());
            }
            if (clazzList.isEmpty()) {
                bundle.putBoolean("selectedAll", true);
            } else {
                bundle.putParcelableArrayList("selectedClazz", clazzList);
            }
            FragmentLauncher.startFragmentForResult(this, SelectClassFragment.class, bundle, REQUEST_SELECT_CLAZZ);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any returned intent with this request code updates
        // the list.
        if (requestCode == REQUEST_SELECT_CLAZZ && data != null) {
            updateClazzList(data.getParcelableArrayListExtra("selectedClazz"));
        }
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

    private Observer<List<Clazz>> clazzListObserver = new Observer<List<Clazz>>() {
        @Override
        public void onChanged(@Nullable List<Clazz> clazzList) {
            updateClazzList(clazzList);
        }
    };

    private Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isShow) {
            // A null value counts as hidden, the same as false.
            loadingView.setVisibility(isShow == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * The screen closes after either outcome, but returns RESULT_OK only when the create worked;
     * a null value counts as failure.
     */
    private Observer<Boolean> createResultObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isSuccess) {
            CxToast.makeText(TeacherDataFolderActivity2.this, isSuccess == Boolean.TRUE ?
                    getResources().getString(R.string.create_success) :
                    getResources().getString(R.string.create_failed)).show();
            if (isSuccess == Boolean.TRUE) {
                setResultAndFinish();
            } else {
                finish();
            }
        }
    };

    /**
     * Same as the create observer, but for updates, which also send the change broadcast before
     * finishing on success.
     */
    private Observer<Boolean> renameResultObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isSuccess) {
            CxToast.makeText(TeacherDataFolderActivity2.this, isSuccess == Boolean.TRUE ?
                    getResources().getString(R.string.rename_success) :
                    getResources().getString(R.string.rename_failed)).show();
            if (isSuccess == Boolean.TRUE) {
                setResultAndFinish();
            } else {
                finish();
            }
        }
    };
}
