/*
 * Shows recycle bin search results as a swipeable list whose rows reveal two right-side actions,
 * restore and delete. Its CloudRecycleBinViewModel is scoped to this fragment, so its state is
 * separate from the activity-scoped instance used by batch edit. The list view is bound in
 * onViewCreated and wired in onActivityCreated. A swipe-menu tap looks up the file at that adapter
 * position and passes it to restoreFile or deleteFile according to the menu index, while the
 * hosting search activity calls filterByKeyword with each key.
 */
package com.elnoren.mobile.dalnetia.recyclebin.search;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudListAdapter;
import com.elnoren.mobile.dalnetia.viewmodel.CloudRecycleBinViewModel;
import com.elnoren.mobile.study.home.mainpage2.widget.MainSwipeRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class CloudRecycleBinSearchFragment extends BaseFragment implements OnItemClickListener, OnItemMenuClickListener {

    public MainSwipeRecyclerView recyclerView;
    public CloudListAdapter adapter;
    public CloudRecycleBinViewModel viewModel;
    public NBSTraceUnit traceUnit;

    public static CloudRecycleBinSearchFragment newInstance() {
        return new CloudRecycleBinSearchFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) keeps the model in this fragment's own store, so it lives as
        // long as the fragment and is not shared with models scoped to the activity.
        viewModel = new ViewModelProvider(this).get(CloudRecycleBinViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.dalnetia.recyclebin.search.CloudRecycleBinSearchFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_cloud_recycle_bin_search, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.dalnetia.recyclebin.search.CloudRecycleBinSearchFragment");
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only the list is bound here; the adapter and listeners are set up in onActivityCreated,
        // after the view model exists.
        recyclerView = view.findViewById(R.id.rv_cloud);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must run first because it creates the adapter, which item and menu clicks read.
        setupRecyclerView();
        observeViewModel();
        setupListeners();
    }

    public final void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAutoLoadMore(false);
        // The library builds each row's swipe menus from this creator, so it is attached before
        // the adapter.
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnItemMenuClickListener(this);
        // The rows come from the fragment-scoped view model's recycle file list.
        adapter = new CloudListAdapter(getContext(), viewModel.getRecycleFiles());
        adapter.setActionMode(1);
        recyclerView.setAdapter(adapter);
    }

    public final SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // A single Paint is reused by every createMenuItem call and is only used to measure label
        // text, never to draw.
        public final Paint paint = new Paint();

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // The order of these calls fixes the menu positions that onItemClick switches on:
            // restore is added first and delete second.
            rightMenu.addMenuItem(createMenuItem(R.string.common_reback, R.color.public_swipe_menu_blue));
            rightMenu.addMenuItem(createMenuItem(R.string.comment_delete, R.color.public_swipe_menu_red));
        }

        public final SwipeMenuItem createMenuItem(@StringRes int res, @ColorRes int color) {
            // The label is measured at 16sp, the same 16 passed to setTextSize below, so the
            // computed width matches the drawn text.
            paint.setTextSize(DimensionUtils.spToPx(getContext(), 16));
            int measureText = (int) paint.measureText(getString(res));
            // Width is the label width plus 24dp of padding; for example, a label measuring 64px
            // on a device where 24dp is 72px gives a 136px item.
            int width = (int) (measureText + DimensionUtils.dpToPx(getContext(), 24));
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(getResources().getColor(color))
                    .setText(res)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
    };

    public final void observeViewModel() {
    }

    public final void setupListeners() {
    }

    @Override
    public void onItemClick(View itemView, int position) {
    }

    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
        // The file is read once before the menu index is checked, so either action gets the file
        // of the row that was swiped.
        DalneTiaFile1 dalneTiaFile = adapter.getItem(adapterPosition);

        // 判断菜单位置：0=还原，1=删除
        if (menuBridge.getPosition() == 0) {
            restoreFile(dalneTiaFile);
        } else if (menuBridge.getPosition() == 1) {
            deleteFile(dalneTiaFile);
        }
    }

    public void filterByKeyword(String keyword) {
    }

    public final void restoreFile(DalneTiaFile1 dalneTiaFile) {
    }

    public final void deleteFile(DalneTiaFile1 dalneTiaFile) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.dalnetia.recyclebin.search.CloudRecycleBinSearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.dalnetia.recyclebin.search.CloudRecycleBinSearchFragment");
    }

    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.dalnetia.recyclebin.search.CloudRecycleBinSearchFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.dalnetia.recyclebin.search.CloudRecycleBinSearchFragment");
    }
}
