/*
 * Shows the resources inside one group folder as a vertical list that is fetched through a
 * LoaderManager whose loader id is the folder's cfid. onCreateView reads the group and folder from
 * the arguments, builds the list, adapter and footer in initView, then calls loadData. The
 * loader's background listener parses the response and may drop entries, and onLoadFinished passes
 * the result to handleResult, which refills the shared resources list that the adapter displays.
 * Item clicks go to a nested-folder opener, the cloud disk service or the generic opener, and a
 * failed load shows a reload view that reruns loadData.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.ResourceActions;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@NBSInstrumented
public class ResourceListFragment extends BaseFragment {

    public RecyclerView resourceList;
    public View reloadView;
    public TextView emptyView;
    public View loadingView;
    public ResourceAdapter adapter;
    /**
     * The adapter gets this same list instance in initView, so handleResult clears and refills it
     * in place rather than assigning a new list.
     */
    public List<Resource> resources = new ArrayList<>();
    public Group group;
    public ListFooter footer;
    public ResourceOpener actionHandler = new ResourceOpener();
    /**
     * Read from the "folder" argument; its cfid, obtained through ResourceClassBridge, selects
     * both the request URL and the loader id.
     */
    public Resource folder;
    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the fragment's creation falls inside the traced
        // span.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * The bundle is expected to carry "group" and "folder" parcelables, which onCreateView reads.
     */
    public static ResourceListFragment newInstance(Bundle args) {
        ResourceListFragment fragment = new ResourceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.mobile.group.branch.ResourceListFragment",container);
        final Bundle arguments = getArguments();
        // With no arguments, group and folder stay null, yet loadData calls group.getId(), so the
        // fragment relies on callers supplying both.
        if (arguments != null) {
            group = arguments.getParcelable("group");
            folder = arguments.getParcelable("folder");
        }
        View view = inflater.inflate(R.layout.fragment_group_resource_list, container, false);
        // initView has to run before loadData, because loadData touches loadingView and
        // reloadView, which are assigned there.
        initView(view);
        loadData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.mobile.group.branch.ResourceListFragment");
        return view;
    }

    public final void initView(View view) {
        resourceList = (RecyclerView) view.findViewById(R.id.rv_resource);
        resourceList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        resourceList.setLayoutManager(layoutManager);
        // Starting a drag makes the floating audio player window visible.
        resourceList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
            }
        });
        adapter = new ResourceAdapter(getActivity(), resources);
        adapter.setItemOperateListener(new ResourceAdapter.OnItemOperateListener() {
            @Override
            public void onItemClick(Resource resource) {
                // Entries with this cataid open as nested group folders; all others are routed by
                // the type of their contents.
                if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                    GroupUtils.openGroupResourceFolder(getActivity(), group, resource, 1, 64172);
                } else {
                    if (resource.getContents() instanceof YunPan) {
                        YunPan yunPan = (YunPan) resource.getContents();
                        openYunPan(resource, yunPan);
                    } else {
                        actionHandler.openWithLoginCheck(getContext(), ResourceListFragment.this, resource);
                    }
                }
            }

            @Override
            public void onAddFavorite(final Resource resource) {
                // Copies the resource into the user's root folder; the loading overlay shows from
                // onStart until onResult arrives.
                ResourceActions.subscribeResource(getActivity(), ResourceManager.getRootFolder(), resource, new ResourceActions.CopyCallback() {
                    @Override
                    public void onResult(Result result) {
                        // The callback can arrive after the fragment has been detached; returning
                        // early avoids touching views and a null activity.
                        if (!isAdded()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        CxToast.makeText(getActivity(), result.getMessage()).show();
                    }

                    @Override
                    public void onStart() {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onRemoveFavorite(Resource resource) {

            }
        });

        footer = new ListFooter(getActivity());
        footer.contentView.setBackgroundColor(getResources().getColor(R.color.white));
        // The load-more callback is empty and loading starts disabled, so the whole folder arrives
        // in a single request.
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });

        footer.setLoadEnable(false);
        adapter.addFooter(footer);
        resourceList.setAdapter(adapter);
        loadingView = view.findViewById(R.id.loading_transparent);
        reloadView = view.findViewById(R.id.reload);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        emptyView.setText(getString(R.string.topiclist_resoure_nothing));

        // Besides showing the audio window, every scroll-state change re-evaluates the footer
        // through checkLoadMore.
        resourceList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
                checkLoadMore();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public Resource getFolder() {
        return folder;
    }

    /**
     * The URL depends on the folder's cfid. A cfid of -1 uses the group resource URL with a
     * trailing 0 argument; any other value uses the folder URL. For example, cfid 25 gives
     * getGroupFolderUrl(1, groupId, 25) and loader id 25.
     */
    public void loadData() {
        Bundle args = new Bundle();
        String url;
        if (ResourceClassBridge.resourceToFolderInfo(folder).getCfid() == -1L) {
            url = ApiUrls.getGroupResourceUrl(1, group.getId(), ResourceClassBridge.resourceToFolderInfo(folder).getCfid(),0);
        } else {
            url = ApiUrls.getGroupFolderUrl(1, group.getId(), ResourceClassBridge.resourceToFolderInfo(folder).getCfid());
        }

        args.putString("apiUrl", url);

        // Destroying any loader with the same id first makes initLoader create a new loader
        // instead of redelivering a cached result, so retries fetch again. The cast narrows the
        // long cfid to an int, and -1 stays -1.
        getLoaderManager().destroyLoader((int) ResourceClassBridge.resourceToFolderInfo(folder).getCfid());
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        // The old retry listener is cleared here; handleResult installs a new one only if this
        // load fails.
        reloadView.setOnClickListener(null);
        getLoaderManager().initLoader((int) ResourceClassBridge.resourceToFolderInfo(folder).getCfid(),
                args, new ResourceLoaderCallbacks());
    }

    /**
     * Converts the YunPan contents to a cloud file, copies its name and the resource's download
     * restriction, and attaches analysis data with book-from 2. It then opens the file through the
     * service that ARouter resolves.
     */
    public final void openYunPan(Resource resource, YunPan resourceJson) {
        DalneTiaFile1 diskFile = DalneTiaFileUtils.yunPanToCloudFile(resourceJson);
        diskFile.setName(resourceJson.getName());
        CloudParams params = new CloudParams();
        params.setDalneTiaFile(diskFile);
        params.setForbidDownload(resource.getForbidDownload());
        YunPanAnalysis panAnalysis = new YunPanAnalysis();
        panAnalysis.setBookFrom(2);
        params.setAnalysisObject(panAnalysis);
        // 打开云盘文件
        ARouter.getInstance().navigation(IDalneTiaService.class).openDalneTiaHome(getContext(), params);
    }

    public final class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            // A loader is built only for the current folder's id; any other id gets null.
            if (id == (int) ResourceClassBridge.resourceToFolderInfo(folder).getCfid()) {
                loader = new DataLoader(getActivity(), args);
                loader.setOnCompleteListener(completeListener);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The loader is destroyed once it has delivered, so the next loadData always starts
            // fresh. The overlay is hidden whatever the id is.
            getLoaderManager().destroyLoader(id);
            loadingView.setVisibility(View.GONE);
            if (id == (int) ResourceClassBridge.resourceToFolderInfo(folder).getCfid()) {
                handleResult(result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

    }

    public final DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {

        // This runs on the loader's background thread before onLoadFinished, so any filtering done
        // here is already in the data that handleResult receives.
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == (int) ResourceClassBridge.resourceToFolderInfo(folder).getCfid()) {
                // After parseList3 is called with Resource.class, result.getData() is read as a
                // List<Resource> below.
                DataParser.parseList3(getActivity(), result, Resource.class);
                // When the group lacks add-folder permission and the status is 1, entries with
                // this cataid whose AppInfo level is above 900 are removed. A level of 901 is
                // dropped and 900 is kept. Removing through the iterator avoids a
                // ConcurrentModificationException during the loop.
                if (!canAddDataFolder(group) && result.getStatus() == 1) {
                    List<Resource> list = (List<Resource>) result.getData();
                    for (Iterator<Resource> ite = list.iterator(); ite.hasNext(); ) {
                        Resource resource = ite.next();
                        if (StringUtils3.isEqual(resource.getCataid(), "100000001")) {
                            AppInfo appInfo = (AppInfo) resource.getContents();
                            if (900 < appInfo.getLevel()) {
                                ite.remove();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns true only when the group and its auth are both non-null and getAddDataFolder is 1. A
     * null group therefore returns false, which turns the filtering above on.
     */
    public final boolean canAddDataFolder(Group group) {
        return group != null && group.getGroupAuth() != null
                && group.getGroupAuth().getAddDataFolder() == 1;
    }

    /**
     * A status of 1 replaces the list; null or empty data leaves it empty and shows the empty
     * text. Any other status shows the reload view, whose click reruns loadData, and loadData
     * hides the view again and clears this listener.
     */
    public final void handleResult(Result result) {
        if (result.getStatus() == 1) {
            resources.clear();
            if (!CollectionUtils.isEmpty((Collection) result.getData())) {
                resources.addAll((Collection<Resource>) result.getData());
            }
            adapter.notifyDataSetChanged();
            if (CollectionUtils.isEmpty(resources)) {
                emptyView.setVisibility(View.VISIBLE);

            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    loadData();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.mobile.group.branch.ResourceListFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.mobile.group.branch.ResourceListFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.mobile.group.branch.ResourceListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.mobile.group.branch.ResourceListFragment");
    }

    /**
     * Acts only when the footer status is 2. It compares the number of non-footer items with the
     * visible span, which is last minus first. For example, with first 0 and last 7 the span is 7,
     * and 12 resources plus the footer give realCount 12. Since 12 is greater than 7, the footer
     * is enabled and shows its end state; when every item fits, the footer is disabled.
     */
    public final void checkLoadMore() {
        if (footer.getStatus() != 2) {
            return;
        }
        LinearLayoutManager linearManager = (LinearLayoutManager) resourceList.getLayoutManager();
        int lastPos = linearManager.findLastVisibleItemPosition();
        int firstPos = linearManager.findFirstVisibleItemPosition();
        int visibleItemCount = lastPos - firstPos;
        int realCount = resourceList.getAdapter().getItemCount() - adapter.getFooterViews().size();
        if (realCount > visibleItemCount) {
            footer.setLoadEnable(true);
            footer.showEndState();
        } else {
            footer.setLoadEnable(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the first row is already visible. When the last visible position is beyond
     * 10, for example 40, the list first jumps to 10, so the smooth scroll to 0 only covers about
     * ten rows.
     */
    public void scrollToTop() {
        LinearLayoutManager linearManager = (LinearLayoutManager) resourceList.getLayoutManager();
        // 可见的最后一个item的position
        int lastPos = linearManager.findLastVisibleItemPosition();
        int firstPos = linearManager.findFirstVisibleItemPosition();
        if (firstPos == 0) {
            return;
        }
        if (lastPos > 10) {
            resourceList.scrollToPosition(10);
        }
        resourceList.smoothScrollToPosition(0);
    }
}
