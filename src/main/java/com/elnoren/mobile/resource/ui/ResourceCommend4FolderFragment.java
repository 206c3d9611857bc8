/*
 * Shows the resources of one folder as a paged list loaded from the server. newInstance stores the
 * folder title and id. onCreateView inflates the layout once, wires the list and adapter in
 * initViews and requests the first page; each load-next-page event from the list calls
 * loadResources again. Each successful page is stamped with the current account, appended to the
 * shared resources list and handed to the flower binder, which triggers an adapter refresh when
 * its data arrives. Item clicks open a resource after a login check, and the adapter listener
 * handles subscribe and unsubscribe through ResourceManager.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ChildFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceListTask;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.flower.FlowerViewBinder;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.ResDataList;
import com.gartetor.to.ResList;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ResourceCommend4FolderFragment extends ChildFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * initViews reads title back for the header, and onCreateView reads pid back as folderId.
     */
    public static ResourceCommend4FolderFragment newInstance(String folderName, long pid) {
        ResourceCommend4FolderFragment fragment = new ResourceCommend4FolderFragment();
        Bundle args = new Bundle();
        args.putString("title", folderName);
        args.putLong("pid", pid);
        fragment.setArguments(args);
        return fragment;
    }


    public Activity activity;
    public SwipeListView listView;

    public List<Resource> resources;
    public ResourceAdapter3 adapter;
    public TextView titleView;
    public Button backButton;
    /**
     * Paging state: pageIndex counts pages requested so far and is pre-incremented in
     * loadResources, pageCount comes from the last successful response, and lastRequestTime is
     * sent back in the next request URL.
     */
    public long folderId;
    public long lastRequestTime;
    public int pageIndex;
    public int pageSize;
    public int pageCount;
    public View waitView;
    private View rootView;

    public ResourceOpener resourceHelper = new ResourceOpener();

    public List<SubFlowerData> subFlowers;
    public FlowerViewBinder flowerHelper;
    public NBSTraceUnit traceUnit;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept for toasts and the adapter. The flower binder is built here so it
        // exists before initViews passes it to the adapter.
        this.activity = activity;

        flowerHelper = new FlowerViewBinder(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),
                "com.elnoren.mobile.resource.ui.ResourceCommend4FolderFragment", container);
        // The inflated view is cached in rootView. When the fragment's view is created again, the
        // list, adapter and loaded pages are kept and no new first-page request is made.
        View contentView = rootView;
        // 已创建过的视图直接复用
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.subscription_for_zhuanti_folder, container, false);
            rootView = contentView;
            initViews(contentView);
            folderId = getArguments().getLong("pid");
            loadResources();
        }
        // A reused view may still be attached to its previous container, and Android refuses to
        // add a view that already has a parent, so it is detached first.
        ViewGroup parentView = (ViewGroup) contentView.getParent();
        if (parentView != null) {
            parentView.removeView(contentView);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),
                "com.elnoren.mobile.resource.ui.ResourceCommend4FolderFragment");
        return contentView;
    }

    public final void initViews(View contentView) {
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        String title = getArguments().getString("title");
        titleView.setText(title);

        View doneBtn = contentView.findViewById(R.id.btnDone);
        doneBtn.setVisibility(View.GONE);

        backButton = (Button) contentView.findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        listView = (SwipeListView) contentView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadResources();
            }
        });

        waitView = contentView.findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);

        // The adapter wraps this same list object, so later addAll calls on resources show up
        // after notifyDataSetChanged without giving the adapter a new list.
        resources = new ArrayList<Resource>();
        adapter = new ResourceAdapter3(activity, resources);
        adapter.setCheckable(true);
        adapter.setAdapterListener(itemActionListener);
        adapter.setFlowerBinder(flowerHelper);

        listView.setAdapter(adapter);

        resourceHelper.setStartFragmentListener(onStartFragmentInChildListener);
    }

    public final void loadSubjectFlowers(List<Resource> resources) {
        // Nothing is requested for a null or empty page. The callback refreshes the adapter only
        // while the fragment is still added, because the result can arrive after it is detached.
        if (resources == null || resources.isEmpty()) {
            return;
        }
        if (subFlowers == null) {
            subFlowers = new ArrayList<SubFlowerData>();
        }
        flowerHelper.loadSubFlowers(this, resources, new FlowerViewBinder.LoadCallback() {
            @Override
            public void onLoaded(List<SubFlowerData> flowers) {
                if (isAdded()) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Only the back button is handled here; it goes back through onChildBackPressed.
        if (view.equals(backButton)) {
            onChildBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void loadResources() {
        // Result code 0 shows the server's error message and stops paging, and result code 1
        // appends the page. Every path except the last-page case ends by hiding the footer tip,
        // including a null result.
        ResourceListTask resourceListTask = new ResourceListTask();
        resourceListTask.setAsyncTaskListener(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result != null) {
                    // The task result is treated as a paged resource list. Result codes other than
                    // 0 and 1 only reach the footer hiding below.
                    ResDataList<ResList<Resource>> resultObj = (ResDataList<ResList<Resource>>) result;
                    int resultCode = resultObj.getResult();
                    if (resultCode == 0) {
                        if (isAdded()) {
                            CxToast.makeText(getAttachedActivity(), resultObj.getErrorMsg()).show();
                        }
                        updateHasMoreData(false);
                    } else if (resultCode == 1) {
                        // Each resource gets the current account's uid and fid before it is added
                        // to the list and can be opened.
                        pageCount = resultObj.getData().getPageCount();
                        lastRequestTime = resultObj.getData().getLastRequestTime();
                        List<Resource> data = resultObj.getData().getList();
                        for (Resource res : data) {
                            res.setOwner(AccountManager.getInstance().getAccount().getUid());
                            res.setUnitId(AccountManager.getInstance().getAccount().getFid());
                        }
                        loadSubjectFlowers(resultObj.getData().getList());
                        getResourceList().addAll(resultObj.getData().getList());
                        adapter.notifyDataSetChanged();

                        // Example: with pageCount 3, the third request raises pageIndex to 3, so
                        // the footer shows the load-complete tip and paging stops; the early
                        // return keeps that tip instead of hiding it. With pageCount 5 after page
                        // 2, hasMore is true and the next scroll loads page 3. If the activity is
                        // finishing, the tip is skipped and updateHasMoreData(false) runs instead.
                        if (getCurrentPage() == getPageCount() && !activity.isFinishing()) {
                            getListView().updateFooterTip(true,
                                    getString(com.gartetor.R.string.load_complete_subject));
                            getListView().setHasMoreData(false);
                            return;
                        }
                        updateHasMoreData(getPageCount() > getCurrentPage());
                    }
                }
                getListView().hideFooterTip();
            }
        });
        // pageIndex is incremented before the URL is built, so the first call requests page 1 with
        // a page size of 20.
        resourceListTask.execute(new String[]{ApiUrls.folderResourcesUrl(folderId, lastRequestTime, ++pageIndex, 20)});
    }

    private List<Resource> getResourceList() {
        return resources;
    }

    public ResourceAdapter3 getAdapter() {
        return adapter;
    }

    public Activity getAttachedActivity() {
        return activity;
    }

    private int getCurrentPage() {
        return pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Passes the hasMore flag to the list; loadResources uses this to stop or continue paging.
     */
    public final void updateHasMoreData(boolean hasMore) {
        listView.setHasMoreData(hasMore);
        listView.setHasMoreData(hasMore);
    }

    public SwipeListView getListView() {
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Clicks at positions at or beyond the size of the loaded list are ignored rather than
        // indexed.
        if (!resources.isEmpty() && resourceHelper != null) {
            if (position < resources.size()) {
                resourceHelper.openWithLoginCheck(getContext(), this, resources.get(position));
            }
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onPause() {
        // The lifecycle overrides below only wrap the superclass calls with NBS fragment session
        // hooks.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),
                "com.elnoren.mobile.resource.ui.ResourceCommend4FolderFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),
                "com.elnoren.mobile.resource.ui.ResourceCommend4FolderFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),
                "com.elnoren.mobile.resource.ui.ResourceCommend4FolderFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),
                "com.elnoren.mobile.resource.ui.ResourceCommend4FolderFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Adapter callbacks: unsubscribe and subscribe go through ResourceManager and refresh the list
     * only when the operation reports success.
     */
    public ResourceAdapter3.AdapterListener itemActionListener = new ResourceAdapter3.AdapterListener() {

        @Override
        public void onUnsubscribe(int position, final Resource resource) {
            ResourceManager.getInstance().deleteResource(getActivity(), resource,
                    new ResourceManager.ResourceOperationCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFailure(Context context, List<Resource> resources,
                                boolean succ, String message) {
                        }

                        @Override
                        public void onSuccess(Context context, List<Resource> resources,
                                boolean succ, String message) {
                            // The succ flag decides whether the cancel toast is shown and the list
                            // refreshed.
                            if (succ) {
                                CxToast.makeText(getAttachedActivity(), R.string.cancel_subscription).show();
                                getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
        }

        @Override
        public void onSubscribe(final Resource resource) {
            // Subscribing stops here unless UserNameChecker confirms a user name.
            if (UserNameChecker.ensureUserName(getContext(), false) == false) {
                return;
            }
            ResourceManager.getInstance().selectFolderAndSubscribe(getActivity(),
                    resource, new ResourceManager.ResourceOperationCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFailure(Context context, List<Resource> resources,
                                boolean succ, String message) {
                        }

                        @Override
                        public void onSuccess(Context context, List<Resource> resources,
                                boolean succ, String message) {
                            if (succ) {
                                CxToast.makeText(getAttachedActivity(), R.string.add_subscription_success).show();
                                getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
        }

        @Override
        public void onSelectionChanged() {

        }

        @Override
        public void onItemDelete(int position, Resource resource) {

        }

        @Override
        public void onSelectAll() {

        }

        @Override
        public void onCancelSelect() {

        }

        @Override
        public void onItemMove(int position, Resource resource) {

        }

        @Override
        public void onItemTop(int position, Resource resource) {

        }

        @Override
        public void onItemShare(Resource resource) {

        }

    };
}
