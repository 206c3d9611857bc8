/*
 * Shows a list of course resources and lets the user open folders or pick a course. With no
 * "folder" argument, loadCourses asks the MyCourseManager singleton to refresh and registers
 * dataListener. That listener's callbacks toggle the loading view and call refreshCourses, which
 * refills the shared resources list from the manager's root resource. With a folder argument, the
 * folder's sub-resources are copied in directly. Tapping a folder pushes a new CourseListFragment
 * onto the parent HubFragment, and tapping anything else hands the resource to the hosting
 * ForwardCourseActivity.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.app.HubFragment;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.forward.ForwardCourseActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.Resource;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;

@NBSInstrumented
public class CourseListFragment extends BaseFragment {
    public Context activity;
    public SwipeRecyclerView recyclerView;
    public LoadMoreFooter loadMoreFooter;
    /**
     * Backing list handed to the adapter in initView; this class only mutates it in place and then
     * notifies the adapter, so the adapter and this field always refer to the same list.
     */
    public List<Resource> resources = new ArrayList<>();
    public CourseListAdapter adapter;
    public TextView emptyView;
    public CToolbar toolbar;
    public View loadingView;
    public View reloadView;
    /**
     * Taken from the "folder" argument; null selects top-level mode, fed by MyCourseManager, and
     * non-null selects folder mode.
     */
    public Resource folder;
    public NBSTraceUnit traceUnit;

    /**
     * Each callback returns early when the fragment is not added, so a callback that arrives after
     * detaching does not touch the views.
     */
    public MyCourseManager.CourseLoadListener dataListener = new MyCourseManager.CourseLoadListener() {
        @Override
        public void onStart() {
            if (!isAdded()) {
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCoursesLoaded(List<Resource> courseList) {
            if (!isAdded()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            refreshCourses(courseList);
        }
    };


    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // Tells the buttons apart by comparing the clicked view with the toolbar's own action
            // views; the left action behaves as back.
            if (view == CourseListFragment.this.toolbar.getRightAction()) {
            } else if (view == CourseListFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };


    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int postion) {
            Resource resource = adapter.getItem(postion);
            // A resource whose contents are a FolderInfo is opened as a nested list, and any other
            // resource is treated as a selectable course.
            if (resource.getContents() instanceof FolderInfo) {
                openFolderFragment(resource);
            } else {
                forwardToActivity(resource);
            }
        }
    };

    public final void forwardToActivity(Resource resource) {
        // The selection is forwarded only when the host is a ForwardCourseActivity; under any
        // other host the tap has no effect.
        if (getActivity() instanceof ForwardCourseActivity) {
            ((ForwardCourseActivity) getActivity()).onResourceSelected(resource);
        }
    }

    /**
     * The adapter is built over the resources list itself, so every later display update is a
     * clear or addAll on that list followed by notifyDataSetChanged.
     */
    public final void initView(View contentView) {
        toolbar = (CToolbar) contentView.findViewById(R.id.toolBar);
        toolbar.setTitle(getResources().getString(R.string.choose_course));
        toolbar.setOnActionClickListener(toolbarListener);
        loadingView = contentView.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        reloadView = contentView.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        emptyView = contentView.findViewById(R.id.showEmpty);
        recyclerView = contentView.findViewById(R.id.rv_ppt);
        // Re-checks the footer whenever the scroll state changes, so it can appear once the list
        // proves longer than the screen.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {         //设置滑动监听
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMore();
            }
        });
        setupLoadMore();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CourseListAdapter(activity, resources);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Adds the footer and starts it as finished with no pending data, hidden until updateLoadMore
     * decides otherwise.
     */
    public final void setupLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.loadMoreFinish(false, false);
        loadMoreFooter.onLoadFinish(false, false);
        loadMoreFooter.hideFootView();
    }

    public final void loadCourses() {
        // Folder mode appends the sub-resources to whatever the list already holds without
        // clearing it first; a null sub-resource list leaves it empty, so the empty view shows.
        if (folder != null) {
            if(folder.getSubResource()!=null){
                resources.addAll(folder.getSubResource());
            }
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            // The refresh is requested before dataListener is registered, and results come back
            // only through that listener.
            MyCourseManager.getInstance().refreshCourses(getContext());
            MyCourseManager.getInstance().addCourseLoadListener(dataListener);
        }
    }

    public final void updateLoadMore() {
        // While the footer reports more data, this returns at once and leaves the footer's
        // visibility unchanged.
        if(loadMoreFooter.hasMore()){
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int last = layoutManager.findLastVisibleItemPosition();
        int first = layoutManager.findFirstVisibleItemPosition();
        int footCount = recyclerView.getFooterCount();
        int headCount = recyclerView.getHeaderCount();
        // Data count is itemCount minus footers and headers, and the footer shows only when that
        // count exceeds the visible span (last - first + 1). Example with 1 footer and 0 headers:
        // itemCount 11 gives 10 data items; with first 0 and last 5, 11-1-0-1 = 9 > 5, so the
        // footer shows. With first 0 and last 10, 9 > 10 is false, so it hides. A last of -1 means
        // nothing is laid out, and the footer hides.
        if ((recyclerView.getAdapter().getItemCount() - footCount - headCount - 1) > (last - first) && last != -1) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    /**
     * args must be non-null because onCreateView dereferences getArguments(); leave out the
     * "folder" key to get the top-level list.
     */
    public static CourseListFragment newInstance(Bundle args) {
        CourseListFragment fragment = new CourseListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored as a Context for the adapter that initView creates.
        this.activity = activity;
    }

    /**
     * 实例化开始结束
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.resource.ui.CourseListFragment", container);
        // Without a container, nothing is inflated or loaded and the view fields stay null; the
        // end hook still runs so the tracing begin/end pair stays matched.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.CourseListFragment");
            return null;
        }
        folder = (Resource) getArguments().getParcelable("folder");
        // Inflated with a null root, so the layout root's layout_ attributes are not resolved
        // against the container.
        View contentView = inflater.inflate(R.layout.fragment_course_list, null);
        initView(contentView);
        // Runs after initView because folder mode updates the adapter and empty view
        // synchronously.
        loadCourses();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.CourseListFragment");
        return contentView;
    }

    public final void refreshCourses(List<Resource> coureList) {
        Resource rootResource = MyCourseManager.getInstance().getRootResource();
        // Cleared before refilling, so repeated manager callbacks replace the list instead of
        // growing it.
        resources.clear();
        if (folder == null) {
            // Content comes from the manager's root resource rather than the callback's list; in
            // folder mode the list stays empty after the clear.
            resources.addAll(rootResource.getSubResource());
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }


    public final void openFolderFragment(Resource resource) {
        // The tapped resource becomes the new page's "folder" argument, which puts it into folder
        // mode; the cast requires the parent fragment to be a HubFragment.
        Bundle loginArgs = new Bundle();
        loginArgs.putParcelable("folder", resource);
        Fragment fragment = new CourseListFragment();
        fragment.setArguments(loginArgs);
        HubFragment hubFragment = (HubFragment) getParentFragment();
        hubFragment.addFragmentWithAnimation(fragment, false, true);
    }

    public void updateEmptyState() {
        if (resources.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // The item count may have just changed, so the footer decision is re-run as well.
        updateLoadMore();
    }

    /**
     * 可见时启动统计
     */

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 打入启动时间等信息
     */
    @Override
    public void onCreate(Bundle bundle) {
        // The lifecycle overrides below report to the tracing session around each super call,
        // tagged with this class name, so the measured span includes the base-class work.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(bundle);
    }

    /**
     * 启动统计
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.resource.ui.CourseListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.CourseListFragment");
    }

    /**
     * 可见状态
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.resource.ui.CourseListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.CourseListFragment");
    }

    /**
     * 不可见状态
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }
}
