/*
 * Shows the recycle bin files in a checkable list where the user picks files and then restores or
 * permanently deletes them. The file list and the selection set live in a CloudRecycleBinViewModel
 * scoped to the host activity. Checkbox events go through selectionListener into that view model,
 * and updateBatchEditState then sets the toolbar select-all label and shows the bottom action bar
 * only while something is selected. Delete asks for confirmation first; restore runs at once. A
 * successful result shown from the mirror response triggers a reload, and the reloaded files reach
 * the adapter through the file-list observer.
 */
package com.elnoren.mobile.dalnetia.recyclebin.edit;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.CloudBatchEditAdapter;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.viewmodel.CloudRecycleBinViewModel;
import com.elnoren.mobile.study.home.mainpage2.widget.MainSwipeRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;

import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;

@NBSInstrumented
public class CloudRecycleBinBatchEditFragment extends BaseFragment
        implements OnItemClickListener, CToolbar.OnActionClickListener, View.OnClickListener {
    public CToolbar toolbar;
    public MainSwipeRecyclerView recyclerView;
    public CloudBatchEditAdapter adapter;
    /**
     * Bottom bar that holds the delete and restore buttons; it is visible only while at least one
     * file is selected.
     */
    public View batchEditLayout;
    public TextView deleteButton;
    public TextView rollbackButton;
    public CloudRecycleBinViewModel viewModel;
    public NBSTraceUnit traceUnit;

    public static CloudRecycleBinBatchEditFragment newInstance() {
        return new CloudRecycleBinBatchEditFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Scoped to the host activity, so the files and the selection are shared with that
        // activity's other fragments and outlive this view, which is why onDestroyView resets
        // them.
        viewModel = new ViewModelProvider(getActivity()).get(CloudRecycleBinViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.dalnetia.recyclebin.edit.CloudRecycleBinBatchEditFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_cloud_recycle_bin_batch_edit, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.dalnetia.recyclebin.edit.CloudRecycleBinBatchEditFragment");
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        batchEditLayout = view.findViewById(R.id.ll_batch_edit);
        // Hidden at start because nothing is selected when the screen opens; updateBatchEditState
        // toggles it after that.
        batchEditLayout.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.rv_cloud);
        deleteButton = view.findViewById(R.id.tv_batch_delete);
        rollbackButton = view.findViewById(R.id.tv_batch_rollback);
        toolbar.setOnActionClickListener(this);
        deleteButton.setOnClickListener(this);
        rollbackButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar.setTitle(R.string.common_batch_edit);
        // Order matters: setupRecyclerView creates the adapter, and the file-list observer
        // registered next calls into that adapter.
        setupRecyclerView();
        observeViewModel();
        initData();
    }

    public final void observeViewModel() {
        // Both observers are tied to the view lifecycle, so they stop with the view and are
        // registered again when a new view is created.
        viewModel.getMirrorResponse().observe(getViewLifecycleOwner(), response);
        viewModel.getFileList().observe(getViewLifecycleOwner(), new Observer<List<DalneTiaFile1>>() {
            @Override
            public void onChanged(@Nullable List<DalneTiaFile1> dalneTiaFiles) {
                // A null list is ignored, so the adapter keeps its current rows; an empty list
                // clears them.
                if (dalneTiaFiles != null) {
                    adapter.updateList(dalneTiaFiles);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public final void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAutoLoadMore(false);
        recyclerView.setOnItemClickListener(this);
        adapter = new CloudBatchEditAdapter(getContext());
        // Seeds the rows from the view model's current files, so the list is filled before any
        // LiveData update arrives.
        adapter.updateList(viewModel.getAllFiles());
        adapter.setSortable(false);
        // Checked state is not kept in the adapter; it is read from and written to the view model
        // through selectionListener.
        adapter.setSelectListener(selectionListener);
        recyclerView.setAdapter(adapter);
    }

    public final void initData() {
    }

    public final void showDeleteDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(getResources().getString(R.string.cloud_delete));
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(com.gartetor.R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion runs only after this confirmation, while the restore button acts
                // without one.
                performDelete();
            }
        });
        dialog.show();
    }

    public final void performDelete() {
        // Acts on the selection held in the view model, not on anything the adapter tracks.
        viewModel.deleteSelected();
    }

    public final void rollbackSelected() {
        viewModel.restoreSelected();
    }

    public final void refreshData(boolean isSuccess) {
        // Called only with true, after a successful operation; the reloaded files come back
        // through the getFileList observer.
        viewModel.loadFiles(isSuccess);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // A throttled tap returns early but still calls onClickEventExit, so every enter call is
        // matched by an exit.
        if (CommonUtils2.isClickThrottled()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (v == deleteButton) {
            showDeleteDialog();
        } else if (v == rollbackButton) {
            rollbackSelected();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Toasts the message for any non-null response, success or failure, and reloads only when
     * getResult is true; a null value does nothing.
     */
    public final Observer<CloudBaseResponse> response = new Observer<CloudBaseResponse>() {
        @Override
        public void onChanged(@Nullable CloudBaseResponse cloudBaseResponse) {
            if (cloudBaseResponse != null) {
                CxToast.makeText(getContext(), cloudBaseResponse.getMsg()).show();
                if (cloudBaseResponse.getResult()) {
                    refreshData(true);
                }
            }
        }
    };

    @Override
    public void onItemClick(View itemView, int position) {
    }

    public final void updateBatchEditState() {
        // Example: with 3 files all selected the toggle reads cancel-select-all; unchecking one
        // leaves 2 of 3, so it reads select-all while the bar stays visible; unchecking the rest
        // hides the bar.
        if (viewModel.isAllSelected()) {
            toolbar.getLeftAction2().setText(getString(com.gartetor.R.string.public_cancel_select_all));
        } else {
            toolbar.getLeftAction2().setText(getString(com.gartetor.R.string.public_select_all));
        }
        toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
        toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        int selectedCount = viewModel.getSelectedFiles().size();
        if (selectedCount > 0) {
            // The GONE check only skips a redundant show; hiding below happens every time.
            if (batchEditLayout.getVisibility() == View.GONE) {
                batchEditLayout.setVisibility(View.VISIBLE);
            }
        } else {
            batchEditLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Bridges adapter checkboxes to the view model, which is the single source of truth for what
     * is selected.
     */
    public final CloudBatchEditAdapter.DalneTiaSelectionListener selectionListener = new CloudBatchEditAdapter.DalneTiaSelectionListener() {
        @Override
        public void onItemTouch(RecyclerView.ViewHolder viewHolder) {
        }

        @Override
        public void onItemChecked(boolean isChecked, DalneTiaFile1 file) {
            // The view model is updated first so that updateBatchEditState counts the new
            // selection.
            viewModel.setFileSelected(isChecked, file);
            updateBatchEditState();
        }

        @Override
        public boolean isSelected(DalneTiaFile1 file) {
            // contains compares with DalneTiaFile1's equals, so a row shows as checked when an
            // equal file object is in the selection.
            return viewModel.getSelectedFiles().contains(file);
        }
    };

    @Override
    public void onActionClick(CToolbar toolbar, View child) {
        // The first left action leaves through the activity's back handling; the second is the
        // select-all toggle.
        if (child == toolbar.getLeftAction()) {
            getActivity().onBackPressed();
        } else if (child == toolbar.getLeftAction2()) {
            if (viewModel.isAllSelected()) {
                // This changes the selection directly, so no per-row callbacks fire; the
                // notifyDataSetChanged below makes every row read isSelected again.
                viewModel.getSelectedFiles().clear();
            } else {
                // Clearing first means the selection ends up holding exactly the current file list
                // and nothing left over.
                viewModel.getSelectedFiles().clear();
                viewModel.getSelectedFiles().addAll(viewModel.getAllFiles());
            }
            adapter.notifyDataSetChanged();
            updateBatchEditState();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The activity-scoped view model outlives this view, so the selection is emptied here;
        // otherwise files would show as already checked the next time the screen opens.
        viewModel.getSelectedFiles().clear();
        viewModel.getOperationResponse().postValue(null);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // The begin and end tracing calls wrap the super call, so the measured span covers the
        // framework's own resume work.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.dalnetia.recyclebin.edit.CloudRecycleBinBatchEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.dalnetia.recyclebin.edit.CloudRecycleBinBatchEditFragment");
    }

    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.dalnetia.recyclebin.edit.CloudRecycleBinBatchEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.dalnetia.recyclebin.edit.CloudRecycleBinBatchEditFragment");
    }
}
