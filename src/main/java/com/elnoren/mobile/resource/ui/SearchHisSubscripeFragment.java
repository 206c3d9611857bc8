/*
 * Lets the user search the resources held by FolderResourceManager by keyword and shows the
 * matches in a list. onCreateView calls initView and then loadData, which copies the stored
 * resources into allResources and binds a ResourceAdapter3 to searchResults. If a keyword is
 * already set, loadData also starts a search. searchResources scans on a background thread, builds
 * a name-plus-creator string for each resource and matches it case-insensitively. It posts the
 * matches back through handler, where searchResults is refilled. Tapping a row first runs a rights
 * check with CourseFactorLoader, and the resource opens only when the check passes. The keyword
 * field is shared with the worker thread, which abandons its scan as soon as the keyword changes.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Works in search mode only: refresh, swipe and long-click are off, and the adapter's edit
 * callbacks are empty apart from subscribe.
 */
@NBSInstrumented
public class SearchHisSubscripeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public SwipeListView listView;
    public TextView tipView;
    /**
     * Progress indicator, shown while a tapped item's rights check is loading.
     */
    public View waitView;

    public Activity activity;
    public FolderResourceManager history;

    /**
     * Holds every stored resource, filled in loadData. The copy-on-write list lets the worker
     * thread iterate over it without locking.
     */
    public List<Resource> allResources;
    /**
     * The adapter holds this exact list, so it is cleared and refilled in place and never
     * reassigned after loadData.
     */
    public List<Resource> searchResults;
    public ResourceAdapter3 adapter;
    /**
     * Read by the worker thread on every iteration, so a new value set through setKeyword stops
     * any scan still running for the old value.
     */
    public String keyword;
    /**
     * Bound to the looper of the thread that builds the fragment; the worker thread posts its
     * results here.
     */
    public Handler handler = new Handler();
    public boolean busy;
    public NBSTraceUnit nbsTraceUnit;

    public ResourceOpener resourceHelper = new ResourceOpener();

    /**
     * The arguments may carry a "uid" string, which the owner checker compares with the signed-in
     * account.
     */
    public static SearchHisSubscripeFragment newInstance(Bundle args) {
        SearchHisSubscripeFragment fragment = new SearchHisSubscripeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before loadData, which uses listView and waitView. The tip stays hidden until a
     * search returns nothing.
     */
    public final void initView(View root) {
        root.findViewById(R.id.headerBar).setVisibility(View.GONE);

        listView = (SwipeListView) root.findViewById(R.id.listView);
        listView.setRefreshEnabled(false);
        listView.setSwipeMode(SwipeListView.MODE_NONE);
        listView.setOpenLongClickMod(false);
        listView.setOnItemClickListener(this);

        tipView = (TextView) root.findViewById(R.id.tvTip);
        tipView.setVisibility(View.GONE);

        waitView = root.findViewById(R.id.pbWait);
    }

    /**
     * Does nothing when results are null (before loadData) or already empty, so there is no
     * needless adapter refresh.
     */
    public void clearSearchResults() {
        if (searchResults != null && !searchResults.isEmpty()) {
            searchResults.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates fresh lists on each call, so calling it again drops earlier results instead of
     * adding to them.
     */
    public final void loadData() {
        allResources = new CopyOnWriteArrayList<Resource>();
        searchResults = new ArrayList<Resource>();

        history = FolderResourceManager.getInstance();
        ArrayList<Resource> resources = history.getResources();
        if (resources != null && !resources.isEmpty()) {
            allResources.addAll(resources);
        }
        adapter = new ResourceAdapter3(activity, searchResults);
        adapter.setSearchMode(true);
        adapter.setAdapterListener(adapterListener);
        // Reports ownership only when the "uid" argument equals the current account's uid. With no
        // arguments, or no "uid" entry, equals gets null and the answer is false.
        adapter.setOwnerChecker(new ResourceAdapter3.OwnerChecker() {
            @Override
            public boolean isOwner() {
                if(getArguments() == null) return false;
                String uid = getArguments().getString("uid");
                if (AccountManager.getInstance().getAccount().getUid().equals(uid)) {
                    return true;
                }
                return false;
            }
        });
        adapter.setShowOperation(true);
        listView.setAdapter(adapter);

        waitView.setVisibility(View.GONE);

        // A keyword set through setKeyword before the view was created is searched as soon as the
        // data is ready.
        if (!StringUtils3.isEmpty(keyword)) {
            searchResources();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.resource.ui.SearchHisSubscripeFragment", container);
        View rootView = inflater.inflate(R.layout.subsription_data_search, container, false);
        initView(rootView);
        loadData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.resource.ui.SearchHisSubscripeFragment");
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Object item = adapter.getItem(position);
        Resource resource = null;
        if (item instanceof Resource) {
            resource = (Resource) item;
        }
        if (resource == null) {
            // The instrumentation exit must pair with the enter on every return path.
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        final Resource selected = resource;
        String url = ApiUrls.checkResdataRightsUrl(resource.getKey(), resource.getCataid());
        CourseFactorLoader courseFactorLoader = new CourseFactorLoader(activity, getLoaderManager(), url);
        courseFactorLoader.setListener(new CourseFactorLoader.LoadListener() {
            @Override
            public void onLoadResult(boolean isHasRights) {
                waitView.setVisibility(View.GONE);
                if (isHasRights) {
                    resourceHelper.openWithLoginCheck(getContext(), SearchHisSubscripeFragment.this, selected);
                }
            }

            @Override
            public void onLoadStart() {
                waitView.setVisibility(View.VISIBLE);
            }
        });
        courseFactorLoader.load();
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.resource.ui.SearchHisSubscripeFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.resource.ui.SearchHisSubscripeFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.resource.ui.SearchHisSubscripeFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.resource.ui.SearchHisSubscripeFragment");
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Returns unchanged when no resources are loaded. An empty keyword clears the results at once
     * on the calling thread. Any other keyword starts a new worker thread on each call. For
     * example, the keyword "math" matches a resource whose target string is "Advanced Math Lee",
     * because both sides are upper-cased before the substring test.
     */
    public void searchResources() {
        if (allResources == null || allResources.isEmpty()) {
            return;
        }
        tipView.setVisibility(View.GONE);
        if (StringUtils3.isEmpty(keyword)) {
            searchResults.clear();
            adapter.notifyDataSetChanged();
            return;
        }

        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // Captures the keyword this scan serves. When the field no longer equals it, the
                // thread returns without posting, so results for an outdated keyword never reach
                // the list.
                String query = keyword;
                final List<Resource> resultList = new ArrayList<Resource>();
                for (Resource resource : allResources) {
                    // stop searching once the keyword has changed meanwhile
                    if (!StringUtils3.isEqual(query, keyword)) {
                        resultList.clear();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    // When the parsed object is none of the listed types, objectName stays empty.
                    Object object = ResourceClassBridge.parseContentByCataid(resource);
                    String objectName = "";
                    if (object instanceof AppInfo) {
                        objectName = ((AppInfo) object).getName();
                    } else if (object instanceof Course) {
                        objectName = ((Course) object).name;
                    } else if (object instanceof Clazz) {
                        objectName = ((Clazz) object).course.name;
                    } else if (object instanceof RssChannelInfo) {
                        objectName = ((RssChannelInfo) object).getChannel();
                    } else if (object instanceof ResVideo) {
                        objectName = ((ResVideo) object).getTitle();
                    } else if (object instanceof ResWeb) {
                        objectName = ((ResWeb) object).getResTitle();
                    }
                    String creator = "";
                    // The creator is chosen by the resource's cataid string, not by the parsed
                    // object's type. Any cataid outside these four leaves the creator empty.
                    if (resource.getCataid().equals("100000001")) {
                        creator = ((AppInfo) object).getAuthor();
                    } else if (resource.getCataid().equals("100000002")) {
                        if (object instanceof Course) {
                            creator = ((Course) object).teacherfactor;
                        } else if (object instanceof Clazz) {
                            creator = ((Clazz) object).course.teacherfactor;
                        }
                    } else if (resource.getCataid().equals("100000011")) {
                        creator = ((RssChannelInfo) object).getVideoOwner();
                    } else if (resource.getCataid().equals("100000016")) {
                        creator = ((ResVideo) object).getCreator();
                    }
                    // The target is the name, then a space and the creator if present. Name
                    // "Physics" with creator "Lee" gives "Physics Lee". An empty name with creator
                    // "Lee" gives " Lee".
                    StringBuilder sb = new StringBuilder("");
                    if (!StringUtils3.isEmpty(objectName)) {
                        sb.append(objectName);
                    }
                    if (!StringUtils3.isEmpty(creator)) {
                        sb.append(" " + creator);
                    }
                    String target = sb.toString();
                    // An empty target cannot match, so it is skipped. The keyword is checked here
                    // too, because this path bypasses the check at the top of the loop.
                    if (StringUtils3.isEmpty(target)) {
                        if (!StringUtils3.isEqual(query, keyword)) {
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        continue;
                    }
                    String text = target.toUpperCase();
                    if (text.contains(query.toUpperCase())) {
                        resultList.add(resource);
                    }
                }

                // The adapter's list is changed and refreshed only inside this posted runnable, on
                // the handler's thread.
                handler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Replaces the whole result set, so matches from an earlier search never
                        // carry over.
                        searchResults.clear();
                        searchResults.addAll(resultList);
                        adapter.notifyDataSetChanged();

                        // The tip appears only when a completed search finds no match.
                        if (searchResults.isEmpty()) {
                            tipView.setVisibility(View.VISIBLE);
                        } else {
                            tipView.setVisibility(View.GONE);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();

    }

    /**
     * Only stores the value. A scan already running sees the change and stops, but a new search
     * starts only when searchResources is called.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Only onSubscribe does any work; the other callbacks are left empty in this search screen.
     */
    public ResourceAdapter3.AdapterListener adapterListener = new ResourceAdapter3.AdapterListener() {
        @Override
        public void onEnterEditMode() {

        }

        @Override
        public void onItemDelete(int position, Resource resource) {

        }

        @Override
        public void onEditCancel() {

        }

        @Override
        public void onExitEditMode() {

        }

        @Override
        public void onItemMove(int position, Resource resource) {

        }

        @Override
        public void onSubscribe(final Resource resource) {
            // Stops here when ensureUserName returns false.
            if (!UserNameChecker.ensureUserName(getContext(), false)) return;
            // busy is cleared as soon as selectFolderAndSubscribe returns, not in its callbacks,
            // so isBusy is true only during that call.
            busy = true;
            ResourceManager.getInstance().selectFolderAndSubscribe(getActivity(), resource, new ResourceManager.ResourceOperationCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(Context context, List<Resource> resources, boolean success, String message) {

                }

                @Override
                public void onSuccess(Context context, List<Resource> resources, boolean success, String message) {
                    // Redraws the rows after a successful subscribe; the start and failure
                    // callbacks change nothing here.
                    adapter.notifyDataSetChanged();
                }
            });
            busy = false;

        }

        @Override
        public void onItemRename(int position, Resource resource) {

        }

        @Override
        public void onItemTop(int position, Resource resource) {

        }

        @Override
        public void onItemOpen(Resource resource) {

        }
    };
}
