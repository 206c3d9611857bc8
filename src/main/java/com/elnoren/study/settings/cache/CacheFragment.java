/*
 * Lists cache entries, lets the user tick the ones to clear, and opens the file list for entries
 * that have details. The fragment creates a CacheViewModel, starts observing its selection
 * (getCacheItems), and binds CacheService. When the binder arrives, it is handed to the view
 * model, and the entry list (getCacheList) is observed and pushed into CacheAdapter. The toolbar's
 * right action shows the selection count and, after a confirm dialog, runs clearCache; its result
 * hides the loading view and calls clearAll. The flow follows CacheFileFragment, one level up.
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
public class CacheFragment extends BaseFragment {
    /**
     * Takes no arguments, unlike CacheFileFragment.newInstance.
     */
    public static CacheFragment newInstance() {
        return new CacheFragment();
    }

    public CacheViewModel viewModel;
    public CacheService.CacheBinder cacheBinder;
    public CToolbar toolbar;
    public RecyclerView recyclerView;
    public View loadingView;

    public CacheAdapter adapter;

    /**
     * Tells onDestroyView whether an unbind is owed.
     */
    private boolean serviceBound;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(CacheViewModel.class);
        // Observes the selection with the view's lifecycle, before the service is bound.
        observeCacheItems();

        // Called after viewModel is assigned, because onServiceConnected passes the binder to it.
        bindCleanService();
    }

    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.study.settings.cache.CacheFragment", container);
        View inflate = inflater.inflate(R.layout.fragment_cache, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.study.settings.cache.CacheFragment");
        return inflate;
    }

    @Override
    public void onDestroyView() {
        // The flag is cleared before unbindService, so it is already down even if that call
        // throws.
        if (serviceBound) {
            serviceBound = false;
            getContext().unbindService(serviceConnection);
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
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.study.settings.cache.CacheFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.study.settings.cache.CacheFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.study.settings.cache.CacheFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.study.settings.cache.CacheFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        // Unlike the file screen, the title is fixed here rather than taken from loaded data.
        toolbar.setTitle(R.string.setting_cleanCache);
        // viewModel is still null at this point, so the button starts with the plain label and is
        // not clickable.
        updateCleanButton();
        toolbar.setOnActionClickListener(toolbarListener);

        recyclerView = view.findViewById(R.id.rv_cache_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new CacheAdapter();
        adapter.setItemClickListener(itemClickListener);
        adapter.setItemSelectedListener(itemCheckListener);
        adapter.setFilterCallback(selectableFilter);
        recyclerView.setAdapter(adapter);

        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final void bindCleanService() {
        Intent intent = new Intent(getContext(), CacheService.class);
        getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // The flag is raised without looking at bindService's return value, so onDestroyView
        // unbinds whenever this method ran.
        serviceBound = true;
    }

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            // When CommonUtils2.isClickThrottled() reports true, the click is dropped.
            if (CommonUtils2.isClickThrottled()) {
                return;
            }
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
            CacheItem item = adapter.getItem(viewHolder.getAdapterPosition());
            // Only entries whose isDetails() is true open a file list; taps on other entries do
            // nothing here.
            if (item.isDetails()) {
                openFileActivity(item);
            }
        }
    };

    public ViewHolderChangeListener itemCheckListener = new ViewHolderChangeListener() {
        @Override
        public void onViewHolderChanged(RecyclerView.ViewHolder viewHolder, boolean checked) {
            // The entry is found by the holder's current adapter position. This listener doesn't
            // refresh the button; only onViewCreated and the observeCacheItems observer call
            // updateCleanButton.
            CacheItem item = adapter.getItem(viewHolder.getAdapterPosition());
            if (checked) {
                viewModel.addItem(item);
            } else {
                viewModel.removeItem(item);
            }
        }
    };

    public CacheAdapter.ItemFilter selectableFilter = new CacheAdapter.ItemFilter() {
        @Override
        public boolean accept(CacheItem item) {
            // Answers from viewModel.containsItem, so the selection lives in the view model rather
            // than in the rows.
            return viewModel.containsItem(item);
        }
    };

    public final void observeClearResult() {
        // The clean action stays unclickable, and the loading view visible, until clearCache's
        // LiveData emits.
        toolbar.getRightAction().setClickable(false);
        loadingView.setVisibility(View.VISIBLE);
        // clearCache is called again on every confirm, and its result is observed with the
        // fragment's lifecycle.
        viewModel.clearCache().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long aLong) {
                toolbar.getRightAction().setClickable(true);
                loadingView.setVisibility(View.GONE);
                // clearAll runs only after the clear result has arrived.
                viewModel.clearAll();
            }
        });
    }

    public final void observeCacheList() {
        // Started from onServiceConnected, after setBinder, and observed with the fragment's
        // lifecycle rather than the view's.
        viewModel.getCacheList().observe(this, new Observer<List<CacheItem>>() {
            @Override
            public void onChanged(@Nullable List<CacheItem> cacheItems) {
                // The list argument is ignored; submitCacheList re-reads the LiveData's value.
                submitCacheList();
            }
        });
    }

    public final void observeCacheItems() {
        // getViewLifecycleOwner() works here because onActivityCreated runs after onCreateView has
        // returned a view.
        viewModel.getCacheItems().observe(getViewLifecycleOwner(), new Observer<List<CacheItem>>() {
            @Override
            public void onChanged(@Nullable List<CacheItem> cacheItems) {
                updateCleanButton();
                adapter.notifyDataSetChanged();
            }
        });
    }

    public final void openFileActivity(CacheItem item) {
        Intent intent = new Intent(getContext(), CacheFileActivity.class);
        // The key travels under the same name that CacheFileFragment.onCreate reads from its
        // arguments.
        intent.putExtra(CacheFileFragment.ARG_CACHE_ITEM_KEY, item.getKey());
        startActivity(intent);
    }

    public final void updateCleanButton() {
        // The count is the size of getCacheItems()' current value, or 0 while viewModel is null;
        // with two entries selected, the label becomes the clean text followed by (2).
        int size = viewModel != null ? viewModel.getCacheItems().getValue().size() : 0;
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
        dialog.addMessage(R.string.clear_cache_tip)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button starts the clear; the negative listener is
                        // empty.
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

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheBinder = (CacheService.CacheBinder) service;
            // The binder is handed over before observeCacheList starts reading getCacheList.
            viewModel.setBinder(cacheBinder);
            observeCacheList();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public final void submitCacheList() {
        // The value is read at call time, and a null value goes to setItems as it is.
        List<CacheItem> value = viewModel.getCacheList().getValue();
        adapter.setItems(value);
        adapter.notifyDataSetChanged();
    }
}
