/*
 * Shows the download tasks passed in the "lists" argument as a selectable list. The user can
 * select items one at a time or all at once, and delete the selection after a confirmation dialog.
 * The adapter reads the selection in selectedTasks back through listener callbacks, and each
 * change refreshes the select-all label and the bottom delete bar. Deleted tasks pile up in
 * removedTasks, and if any deletion happened, back hands them to the host as a RESULT_OK extra
 * "select". onCreateView must call initView, loadTasksFromArguments and setListeners in that
 * order, since each uses views or the adapter set by the one before.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.DownloadCenterEditorAdapter;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.ChapterDecoration;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

@NBSInstrumented
public class DownloadCenterEditorFragment extends BaseFragment implements BackPressHandler, View.OnClickListener {

    public Activity              activity;
    public Button                leftButton;
    public Button                selectAllButton;
    public TextView              titleView;
    public View                  bottomBarView;
    public TextView              deleteButton;
    public DownloadCenterEditorAdapter adapter;
    public RecyclerView          recyclerView;
    public ChapterDecoration     itemDecoration;
    public View                  emptyView;
    public NBSTraceUnit          traceUnit;

    /**
     * allTasks is the adapter's backing list, so removals here show after notifyDataSetChanged.
     * removedTasks grows across several deletions and is never cleared; dataChanged marks that at
     * least one deletion was confirmed.
     */
    public ArrayList<DownloadTask> allTasks      = new ArrayList<>();
    public ArrayList<DownloadTask> selectedTasks = new ArrayList<>();
    public boolean               dataChanged   = false;
    public ArrayList<DownloadTask> removedTasks  = new ArrayList<>();

    public static DownloadCenterEditorFragment newInstance(Bundle bundle) {
        DownloadCenterEditorFragment downloadCenterEditorFragment = new DownloadCenterEditorFragment();
        downloadCenterEditorFragment.setArguments(bundle);
        return downloadCenterEditorFragment;
    }

    public final void loadTasksFromArguments() {
        Bundle arguments = getArguments();
        // With no arguments at all, the method returns before the empty view is shown, so the
        // screen stays blank, with select-all still visible and no adapter.
        if (arguments == null) {
            return;
        }
        ArrayList<DownloadTask> allTasks = arguments.getParcelableArrayList("lists");
        if (allTasks != null && !allTasks.isEmpty()) {
            this.allTasks.addAll(allTasks);
            // The adapter gets this.allTasks itself, not the argument list, so later edits to
            // allTasks reach the adapter.
            adapter = new DownloadCenterEditorAdapter(activity, this.allTasks);
            recyclerView.setAdapter(adapter);
            return;
        }
        // A missing or empty list shows the empty view and hides select-all, and leaves adapter
        // null.
        emptyView.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.GONE);
    }

    public final void setListeners() {
        selectAllButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // No adapter is created when there are no tasks to edit
        if (adapter == null) {
            return;
        }
        adapter.setOnItemSelectListener(new DownloadCenterEditorAdapter.OnItemSelectListener() {
            @Override
            public void onItemUnselected(DownloadTask downloadTask) {
                // Entries are matched by getId(), not by object equality, because the task passed
                // in may be a different instance from the stored one.
                for (int i=0; i < selectedTasks.size(); i ++)
                {
                    DownloadTask selectedTask = selectedTasks.get(i);
                    if (selectedTask.getId().equals(downloadTask.getId())){
                        selectedTasks.remove(i);
                    }
                }
                updateSelectAllText();
                updateBottomBarVisibility();
            }

            @Override
            public void onItemSelected(DownloadTask downloadTask) {
                // This duplicate check uses contains, which relies on DownloadTask.equals, while
                // the other two callbacks compare ids.
                if (!selectedTasks.contains(downloadTask)) {
                    selectedTasks.add(downloadTask);
                    updateSelectAllText();
                    updateBottomBarVisibility();
                }
            }

            @Override
            public boolean isItemSelected(DownloadTask downloadTask) {
                // The adapter calls this to decide each row's checked state, by id.
                for (int i=0; i < selectedTasks.size(); i ++)
                {
                    DownloadTask selectedTask = selectedTasks.get(i);
                    if (selectedTask.getId().equals(downloadTask.getId())){
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // A result is set only after a confirmed deletion; otherwise the activity finishes with no
        // result set.
        if (dataChanged) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("select", removedTasks);
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            getActivity().finish();
        }
        // Returning false makes the hosting activity also call finish() and super.onBackPressed().
        return false;
    }

    @Override
    public void onClick(View view) {

NBSActionInstrumentation.onClickEventEnter(view);

        int viewId = view.getId();
        // btnLeft2 is the select-all button configured in initView, and btnLeft is the title bar's
        // back button.
        if (viewId == R.id.btnLeft2) {
            toggleSelectAll();
        } else if (viewId == R.id.btnLeft) {
            onBackPressed();
        } else if (viewId == R.id.tvDel) {
            showDeleteConfirm();
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),
            "com.elnoren.mobile.downloadcenter.ui.DownloadCenterEditorFragment");

        super.onResume();

            NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),
                "com.elnoren.mobile.downloadcenter.ui.DownloadCenterEditorFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());

        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),
            "com.elnoren.mobile.downloadcenter.ui.DownloadCenterEditorFragment", container);

        // With a null parent, the root layout's own layout params are dropped.
        View rootView = inflater.inflate(R.layout.fragment_downloadcenter_editor, null);
        initView(rootView);

        // This must follow initView because it uses recyclerView and emptyView, and setListeners
        // must come after it to see whether an adapter was created.
        loadTasksFromArguments();
        setListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),
            "com.elnoren.mobile.downloadcenter.ui.DownloadCenterEditorFragment");
        return rootView;
    }

    public final void removeSelectedTasks() {
        // For example, with 5 tasks and 2 selected, confirming leaves allTasks with 3 and adds 2
        // to removedTasks. It then clears the selection, resets the label to select all and hides
        // the bottom bar.
        removedTasks.addAll(selectedTasks);
        for (int i = 0; i < selectedTasks.size(); i++) {
            DownloadTask downloadTask = selectedTasks.get(i);
            // Removal uses DownloadTask.equals; selected entries are the same instances taken from
            // allTasks by the adapter or by toggleSelectAll.
            allTasks.remove(downloadTask);
        }
        selectedTasks.clear();
        updateSelectAllText();
        updateBottomBarVisibility();
        adapter.notifyDataSetChanged();
        // Deleting the last task switches to the same empty state used when no tasks were passed
        // in.
        if (allTasks.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.GONE);
        }
        dataChanged = true;
    }

    /**
     * activity is set in onAttach, which runs before onCreateView, and is needed here for the
     * layout manager and the divider color.
     */
    public final void initView(View view) {
        View titleBar = view.findViewById(R.id.viewTitleBar);
        leftButton = (Button) titleBar.findViewById(R.id.btnLeft);
        selectAllButton = (Button) titleBar.findViewById(R.id.btnLeft2);
        selectAllButton.setVisibility(View.VISIBLE);
        selectAllButton.setText(getString(R.string.downloadres_selectAll));
        selectAllButton.setTextColor(Color.parseColor("#0099FF"));
        titleView = (TextView) titleBar.findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.myfriend_multipartEdit));
        bottomBarView = view.findViewById(R.id.rlBottomOpt);
        bottomBarView.setVisibility(View.GONE);
        deleteButton = (TextView) view.findViewById(R.id.tvDel);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvLists);
        emptyView = view.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        itemDecoration = new ChapterDecoration();
        // Rows are separated by a 1-unit gray divider drawn by the decoration.
        itemDecoration.setColor(activity.getResources().getColor(R.color.gray_color));
        itemDecoration.setSize(1);
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void updateSelectAllText() {
        // For example, 5 of 5 selected shows the cancel label, 3 of 5 shows select all, and 0 of 0
        // also shows select all.
        if (selectedTasks.size() == allTasks.size() && !allTasks.isEmpty()) {
            selectAllButton.setText(getString(R.string.downloadres_cancle_selectAll));
        } else {
            selectAllButton.setText(getString(R.string.downloadres_selectAll));
        }
    }

    public final void toggleSelectAll() {
        // Sizes are compared, not contents. With 3 of 5 selected, a press selects all 5; with 5 of
        // 5, it clears the selection.
        if (selectedTasks.size() != allTasks.size()) {
            selectedTasks.clear();
            selectedTasks.addAll(allTasks);
        } else {
            selectedTasks.clear();
        }
        updateSelectAllText();
        updateBottomBarVisibility();
        adapter.notifyDataSetChanged();
    }

    public final void showDeleteConfirm() {
        CustomerDialog confirmDialog = new CustomerDialog(activity);
        confirmDialog.addMessage(getString(R.string.something_xuexitong_isdelete));
        confirmDialog.setNegativeButton(getString(R.string.something_xuexitong_cancle),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener closes over the dialog local, which is effectively final.
                    confirmDialog.dismiss();
                }
            });

        confirmDialog.setPositiveButton(getString(R.string.something_xuexitong_ok),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the confirm button deletes; cancel leaves the selection as it was.
                    removeSelectedTasks();
                }
            });
        confirmDialog.show();
    }

    public void updateBottomBarVisibility() {
        // The delete bar is shown only while at least one task is selected.
        if (selectedTasks.isEmpty()) {
            bottomBarView.setVisibility(View.GONE);
        } else {
            bottomBarView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is stored for use in initView, for the adapter and for the dialog's context.
        this.activity = activity;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().
            fragmentSessionStarted(this.
                    getClass().getName(),
            "com.elnoren.mobile.downloadcenter.ui.DownloadCenterEditorFragment",
            this);

        super.onStart();

            NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),
                "com.elnoren.mobile.downloadcenter.ui.DownloadCenterEditorFragment");
    }

    @Override
    public void onPause() {
        // The pause is reported to the instrumentation session before the superclass handles it.
        NBSFragmentSession.getInstance()
            .fragmentSessionPause(this.getClass().getName(), this);

        super.onPause();
    }
}
