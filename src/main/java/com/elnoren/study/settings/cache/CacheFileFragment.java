/*
 * Shows the files of one cache entry, lets the user tick files, and deletes the ticked ones
 * through a bound CacheService. The entry key arrives in the fragment arguments and is handed to
 * CacheFileViewModel in onActivityCreated. The service binder reaches the view model later, when
 * the connection arrives, and only then is the entry observed; that sets the toolbar title and
 * fills the adapter. The adapter's selected callback adds files to or removes them from the view
 * model's selection, and the toolbar's right action shows the selection count. Confirming the
 * clear dialog sends the selection to the binder, and the result resets the selection and asks the
 * binder to refresh.
 */
package com.elnoren.study.settings.cache;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util4.CommonUtils2;

import cache.ViewHolderChangeListener;
import cache.ViewHolderListener;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

@NBSInstrumented
public class CacheFileFragment extends BaseFragment{

    /**
     * Name of the cache entry key: onCreate reads it from the arguments, and
     * CacheFragment.openFileActivity writes it as an intent extra.
     */
    public static final String ARG_CACHE_ITEM_KEY = "cacheItemKey";
    
    /**
     * The bundle should carry ARG_CACHE_ITEM_KEY; without it cacheItemKey stays null, and that
     * null is passed on to the view model and from there to the binder.
     */
    public static CacheFileFragment newInstance(Bundle args){
        CacheFileFragment fragment = new CacheFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public CToolbar toolbar;
    public RecyclerView recyclerView;
    public CacheFileAdapter adapter;
    public View loadingView;

    public CacheFileViewModel viewModel;

    /**
     * Null until onServiceConnected, which also hands it to the view model; the view model's load
     * and clear calls need it.
     */
    public CacheService.CacheBinder cacheBinder;

    /**
     * True only when bindService returned true; onDestroyView reads it and clears it.
     */
    private boolean serviceBound;

    public String cacheItemKey;

    public final void bindCleanService() {
        Intent intent = new Intent(getContext(), CacheService.class);
        // BIND_AUTO_CREATE creates the service if it isn't running; the binder itself arrives
        // later, asynchronously, in serviceConnection.onServiceConnected.
        serviceBound = getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the selection outlives configuration changes for as long as
        // the fragment stays in its host.
        viewModel = new ViewModelProvider(this).get(CacheFileViewModel.class);
        // The key must reach the view model before the binder does, because observeCacheItem,
        // started on connection, loads by this key.
        viewModel.setCacheItemKey(cacheItemKey);

        // Binding here, after viewModel is assigned, means onServiceConnected always finds a view
        // model to hand the binder to.
        bindCleanService();

        // Observed with the view lifecycle, so the observer is removed together with the view.
        observeFiles();
    }

    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getString gives null when the key is absent, leaving cacheItemKey null.
            cacheItemKey = arguments.getString(ARG_CACHE_ITEM_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The NBSFragmentSession begin and end calls bracket the inflation.
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.study.settings.cache.CacheFileFragment", container);
        View inflate = inflater.inflate(R.layout.fragment_cache_file, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.study.settings.cache.CacheFileFragment");
        return inflate;
    }

    @Override
    public void onDestroyView() {
        // serviceBound is set once bindService succeeds, even before the connection arrives.
        // Unbinding a connection that never bound would throw, so this check guards against it.
        if (serviceBound) {
            getContext().unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.study.settings.cache.CacheFileFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.study.settings.cache.CacheFileFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.study.settings.cache.CacheFileFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.study.settings.cache.CacheFileFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        // viewModel is still null here, because onActivityCreated runs after onViewCreated, so
        // this first call shows the plain, unclickable clean button.
        updateCleanButton();
        toolbar.setOnActionClickListener(toolbarListener);

        recyclerView = view.findViewById(R.id.rv_cache_file);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new CacheFileAdapter();
        adapter.setItemClickListener(itemClickListener);
        adapter.setItemSelectedListener(itemCheckListener);
        adapter.setFilterCallback(selectableFilter);
        recyclerView.setAdapter(adapter);

        loadingView = view.findViewById(R.id.loading_view);
        // Shown only while a clear is running; see observeClearResult.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            // When CommonUtils2.isClickThrottled() reports true, the click is dropped before
            // either action runs.
            if (CommonUtils2.isClickThrottled()) {
                return;
            }
            // The two actions are told apart by identity against the toolbar's left and right
            // action views.
            if (actionView == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (actionView == toolbar.getRightAction()) {
                showClearConfirmDialog();
            }
        }
    };

    public ViewHolderListener itemClickListener = new ViewHolderListener() {
        @Override
        public void onViewHolder(RecyclerView.ViewHolder viewHolder) {
            // A row tap only flips the check box; adding to or removing from the selection is left
            // to itemCheckListener.
            CompoundButton checkBox = ((CacheFileAdapter.FileViewHolder) viewHolder).checkBox;
            checkBox.setChecked(!checkBox.isChecked());
        }
    };

    public ViewHolderChangeListener itemCheckListener = new ViewHolderChangeListener() {
        @Override
        public void onViewHolderChanged(RecyclerView.ViewHolder viewHolder, boolean checked) {
            // The file is looked up by the holder's current adapter position, so the adapter's
            // items must match the rows on screen.
            CacheFile file = adapter.getItem(viewHolder.getAdapterPosition());
            if (checked) {
                viewModel.addFile(file);
            } else {
                viewModel.removeFile(file);
            }
            // addFile and removeFile change the list in place without setting a new LiveData
            // value, so observeFiles gets no callback and the button must be refreshed here
            // directly.
            updateCleanButton();
        }
    };

    public CacheFileAdapter.FileFilter2 selectableFilter = new CacheFileAdapter.FileFilter2() {
        @Override
        public boolean accept(CacheFile file) {
            // Delegates to isFileSelected, which matches by path, so a different CacheFile object
            // with an equal path still counts as selected.
            return viewModel.isFileSelected(file);
        }
    };

    public final void observeClearResult() {
        // The clean action stays unclickable, and the loading view visible, until the clear result
        // arrives.
        toolbar.getRightAction().setClickable(false);
        loadingView.setVisibility(View.VISIBLE);
        // getClearResult calls binder.clearFiles again each time this runs, and the result is
        // observed with the fragment's lifecycle rather than the view's.
        viewModel.getClearResult().observe(CacheFileFragment.this, new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long aLong) {
                toolbar.getRightAction().setClickable(true);
                loadingView.setVisibility(View.GONE);
                // clearAll posts an empty selection, which reaches observeFiles and sets the
                // button back to its zero-count state, and then asks the binder to refresh its
                // items.
                viewModel.clearAll();
            }
        });
    }

    public final void observeCacheItem() {
        // Runs only from onServiceConnected, because loadCacheItem reads the binder, which is null
        // before that.
        viewModel.loadCacheItem().observe(this, new Observer<CacheItem>() {
            @Override
            public void onChanged(@Nullable CacheItem cacheItem) {
                toolbar.setTitle(cacheItem.getTitle());
                // Each emission replaces the adapter's whole list.
                submitAdapterFiles(cacheItem.getFileList());
            }
        });
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheBinder = (CacheService.CacheBinder) service;
            // setCacheBinder must come before observeCacheItem, which uses the binder at once.
            viewModel.setCacheBinder(cacheBinder);
            observeCacheItem();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public final void observeFiles() {
        viewModel.getSelectedFiles().observe(getViewLifecycleOwner(), new Observer<List<CacheFile>>() {
            @Override
            public void onChanged(@Nullable List<CacheFile> cacheFiles) {
                updateCleanButton();
                // Redraws every row after the selection changes, for example after the empty list
                // posted by clearAll.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public final void submitAdapterFiles(List<CacheFile> files){
        adapter.setItems(files);
        adapter.notifyDataSetChanged();
    }

    public final void updateCleanButton() {
        // Falls back to 0 while viewModel is null; the view model's list itself is never null at
        // first, because its constructor sets an empty one. With three files selected, the label
        // becomes the clean text followed by (3).
        int size = viewModel != null ? viewModel.getSelectedFiles().getValue().size() : 0;
        // Text colour and clickability follow the count: one colour and clickable above zero,
        // another colour and not clickable at zero.
        if (size > 0) {
            toolbar.getRightAction().setActionText(getString(R.string.clean_btn) + "(" + size + ")");
            toolbar.getRightAction().setTextColor(0xFF0099FF);
            toolbar.getRightAction().setClickable(true);
        } else {
            toolbar.getRightAction().setActionText(R.string.clean_btn);
            toolbar.getRightAction().setTextColor(0xFF999999);
            toolbar.getRightAction().setClickable(false);
        }
    }

    public final void showClearConfirmDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        // Only the positive button starts a clear; the negative button's listener is empty.
        dialog.addMessage(R.string.clear_cache_tip)
            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    observeClearResult();
                }
            })
            .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            });
        dialog.show();
    }
}
