/*
 * Lets the user search the subjects held in the shared ResourceTreeManager tree and open a match.
 * onAttach registers a load listener and a change listener on the manager singleton, and onDestroy
 * removes them. The first onCreateView inflates the layout, binds the views, builds the adapter
 * over searchResults and requests a subject load. When a load finishes, collectSubjects flattens
 * the tree into subjectResources and the current keyword is filtered again. search() and
 * filterResults() match names on a worker thread and post the matches back through handler73,
 * while deletions reported by the manager are removed from both lists.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import app.resource.db.SubjectResourceDao;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@NBSInstrumented
public class ResSubjectSearchFragment extends BaseFragment implements BackPressHandler {
    NBSTraceUnit _nbs_trace;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment;
     * the filter thread uses it to hand results back.
     */
    Handler handler73 = new Handler();
    /**
     * Flat list of every subject in the tree, rebuilt by collectSubjects; the filter thread reads
     * a copy, never this list directly.
     */
    List<Resource> subjectResources = new ArrayList();
    private SubjectListAdapter adapter;
    private ResourceOpener resourceHandler = new ResourceOpener();
    private View waitView;
    private SwipeRecyclerView recyclerView;
    private TextView tipView;
    private com.yanzhenjie.recyclerview.OnItemClickListener itemClickListener = new com.yanzhenjie.recyclerview.OnItemClickListener() {
        @Override
        public void onItemClick(View parent, int position) {
            if (position > subjectResources.size()) {
                return;
            }
            Resource resource = (Resource) adapter.getItem(position);

            // Only two cataids react to a click: "100000001" opens through the login-checking
            // opener with this fragment as host, and "100000017", the same cataid collectSubjects
            // descends into, opens the folder view with source "search"; any other cataid does
            // nothing.
            if (StringUtils3.isEqual(resource.getCataid(), "100000001")) {
                resourceHandler.openWithLoginCheck(getContext(), ResSubjectSearchFragment.this, resource);
            } else if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                ResSubjectActivity.launchFromFolder(getActivity(), "search", resource.getKey());
            }
        }
    };

    /**
     * Adapter-level callback that opens the folder view for any resource it receives, without
     * checking its cataid.
     */
    private SubjectListAdapter.ItemClickListener appItemClickListener = new SubjectListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(Resource resource) {
            ResSubjectActivity.launchFromFolder(getActivity(), "search", resource.getKey());

        }
    };

    private ResourceTreeManager.SubjectLoadListener loadListener = new ResourceTreeManager.SubjectLoadListener() {
        @Override
        public void onStart() {
            // The manager is a singleton that outlives the views, so callbacks are ignored while
            // the fragment is not added.
            if (!isAdded()) {
                return;
            }
            waitView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRefreshed(boolean success) {
            if (!isAdded()) {
                return;
            }
            waitView.setVisibility(View.GONE);
            // Rebuild the flat list from the refreshed tree before notifying, so a refiltered
            // search sees the new subjects.
            collectSubjects();

            adapter.notifyDataSetChanged();

            if (subjectResources.isEmpty()) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText("没有可以检索的专题");

            } else {
                // keyword is assigned in onCreateView after loadData() is requested, so this
                // refilter happens only if a keyword is already set when the load ends.
                if (keyword != null) {
                    filterResults();
                }
            }
        }
    };
    /**
     * Only deletions are handled; every other change callback is left empty.
     */
    private ResourceTreeManager.ResourceChangeListener changeListener = new ResourceTreeManager.ResourceChangeListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onItemMoved(Resource parentFolder, Resource addedResource) {

        }

        @Override
        public void onItemAdded(Resource movedResource) {

        }

        @Override
        public void onItemsMoved(List<Resource> deletedResources) {
        }

        @Override
        public void onItemsMovedTo(Resource folder, List<Resource> movedResources) {

        }

        @Override
        public void onItemDeleted(Resource deletedResource) {
            // Removes the first entry whose cataid and key both match; the break means a second
            // duplicate would stay in the list.
            Iterator<Resource> iterator = subjectResources.iterator();
            while (iterator.hasNext()) {
                Resource subjectRes = iterator.next();
                if (StringUtils3.isEqual(deletedResource.getCataid(), subjectRes.getCataid())
                        && StringUtils3.isEqual(deletedResource.getKey(), subjectRes.getKey())) {
                    iterator.remove();
                    break;
                }
            }

            // The same removal is applied to the visible results so the list drops the deleted
            // item without a new search.
            iterator = searchResults.iterator();
            while (iterator.hasNext()) {
                Resource subjectRes = iterator.next();
                if (StringUtils3.isEqual(deletedResource.getCataid(), subjectRes.getCataid())
                        && StringUtils3.isEqual(deletedResource.getKey(), subjectRes.getKey())) {
                    iterator.remove();
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Created in initAdapter and handed to the adapter; it is only cleared and refilled in place,
     * never reassigned.
     */
    private List<Resource> searchResults;
    /**
     * Current search text, set from the "searchkw" argument or by search(); the filter thread
     * compares it with its own copy to drop stale runs.
     */
    private String keyword;

    /**
     * The bundle may carry a "searchkw" string, which onCreateView reads as the initial keyword.
     */
    public static ResSubjectSearchFragment newInstance(Bundle bundle) {
        ResSubjectSearchFragment fragment = new ResSubjectSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void hideSoftInput() {
        // Uses the window token of the activity's root view, so it needs the fragment to be
        // attached to an activity.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onAttach(Activity activity) {
        // Registered here and removed in onDestroy, so the listeners stay active for the whole
        // span between the two calls.
        super.onAttach(activity);
        ResourceTreeManager.getInstance().addSubjectLoadListener(loadListener);
        ResourceTreeManager.getInstance().addChangeListener(changeListener);
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Closes the keyboard first, then finishes the host activity; returning true consumes the back
     * press.
     */
    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        getActivity().finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.resource.ResSubjectSearchFragment", container);
        // A view kept from an earlier call is reused, so inflating, binding, adapter setup and the
        // load request run only the first time.
        View rootView = getView();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.subject_data_search, container, false);
            bindViews(rootView);
            initAdapter();
            loadData();
        }

        // 复用视图时先从原父布局中移除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so a reused view is detached from its old container
        // before being returned.
        if (null != parent) {
            parent.removeView(rootView);
        }

        // The keyword is read from the arguments on every call, overwriting any value set earlier
        // by search().
        Bundle bundle = getArguments();
        if (null != bundle) {
            this.keyword = bundle.getString("searchkw");
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.resource.ResSubjectSearchFragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
        ResourceTreeManager.getInstance().removeSubjectLoadListener(loadListener);
        ResourceTreeManager.getInstance().removeChangeListener(changeListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.resource.ResSubjectSearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.resource.ResSubjectSearchFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.resource.ResSubjectSearchFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.resource.ResSubjectSearchFragment");
    }


    /**
     * Must run after bindViews because it sets up recyclerView; the item click listener is set
     * here again after bindViews.
     */
    private void initAdapter() {
        searchResults = new ArrayList<>();
        adapter = new SubjectListAdapter(getContext(), searchResults);
        adapter.setItemClickListener(appItemClickListener);
        adapter.setSearching(true);
        recyclerView.setOnItemClickListener(itemClickListener);

        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                // Returning false leaves the touch unconsumed, so scrolling and item clicks still
                // work while the keyboard is hidden.
                return false;
            }
        });
    }

    private void bindViews(View rootView) {
        waitView = rootView.findViewById(R.id.pbWait);
        // The spinner and the tip start hidden and are shown only by the load callbacks or the
        // filter.
        waitView.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.rvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnItemClickListener(itemClickListener);
        tipView = rootView.findViewById(R.id.tvTip);
        tipView.setVisibility(View.GONE);
    }

    private void loadData() {
        ResourceTreeManager.getInstance().loadSubjects(getActivity(), false);
    }

    private void openResource(final Resource resource) {
        // Shows the spinner while fetching; on status 1 it deletes the subject's local row for the
        // current account and reports the resource as added to the tree; any other status shows
        // the result message in a toast.
        ResourceTreeManager.getInstance().fetchResource(getActivity(), resource, new ResourceTreeManager.OperationListener() {
            @Override
            public void onStart3(Resource targetResource) {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(Resource targetResource, Result result) {
                if (!isAdded()) {
                    return;
                }
                waitView.setVisibility(View.GONE);

                if (result.getStatus() == 1) {
                    SubjectResourceDao.getInstance(getActivity())
                            .deleteByKey(AccountManager.getInstance().getAccount().getUid(), targetResource.getCataid(), targetResource.getKey());
                    ResourceTreeManager.getInstance().notifyItemAdded(targetResource);
                } else {
                    CxToast.makeText(getActivity(), result.getMessage()).show();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Does nothing until subjects are loaded, and leaves the tip as it was in that case. An empty
     * keyword clears the results at once; otherwise matching runs on a new thread over a snapshot,
     * so the main thread can rebuild subjectResources meanwhile.
     */
    public void filterResults() {
        if (subjectResources == null || subjectResources.isEmpty()) {
            return;
        }
        tipView.setVisibility(View.GONE);
        if (StringUtils3.isEmpty(keyword)) {
            searchResults.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        final List<Resource> subjectSnapshot = new ArrayList<>(subjectResources);
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // Captured once; each loop step compares it with the live keyword, and a newer
                // search makes this run stop without posting, leaving the newer thread's results
                // on screen.
                String tempKeyword = keyword;
                List<Resource> resultList = new ArrayList<>();
                for (Resource r : subjectSnapshot) {
                    // 关键字已变化，放弃本次检索
                    if (!StringUtils3.isEqual(tempKeyword, keyword)) {
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    String displayName = "";
                    // Only AppInfo names and FolderInfo folder names are searchable; resources
                    // whose content parses to anything else are skipped.
                    Object contents = ResourceClassBridge.parseContentByCataid(r);
                    if (contents instanceof AppInfo) {
                        displayName = ((AppInfo) contents).getName();
                    } else if (contents instanceof FolderInfo) {
                        displayName = ((FolderInfo) contents).getFolderName();
                    } else {
                        continue;
                    }

                    StringBuilder identifying = new StringBuilder("");
                    if (!StringUtils3.isEmpty(displayName)) {
                        identifying.append(displayName);
                    }
                    String identity = identifying.toString();
                    // A resource with no name cannot match, so it only triggers the stale-keyword
                    // check before the loop moves on.
                    if (StringUtils3.isEmpty(identity)) {
                        if (!StringUtils3.isEqual(tempKeyword, keyword)) {
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                    } else {
                        // Case-insensitive substring match: with keyword "math", names "Advanced
                        // Math" and "History" become "ADVANCED MATH" and "HISTORY", and only the
                        // first contains "MATH", so one result is kept.
                        if (identity.toUpperCase().contains(tempKeyword.toUpperCase())) {
                            resultList.add(r);
                        }
                    }
                }
                // The shared list and the adapter are changed only inside the posted task, on the
                // handler's thread, never on the worker thread.
                handler73.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        searchResults.clear();
                        searchResults.addAll(resultList);
                        adapter.notifyDataSetChanged();

                        if (searchResults.isEmpty()) {
                            // The tip keeps whatever text it already has, since this path does not
                            // set any text.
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
     * Breadth-first walk from the root: every child at every depth is added, but only children
     * with cataid "100000017" are queued so that their own children are visited. For example, if
     * root holds A (that cataid) and B, and A holds C, the list becomes A, B, C. Nodes whose child
     * list is null add nothing.
     */
    private void collectSubjects() {
        subjectResources.clear();
        Resource rootFolder = ResourceTreeManager.getInstance().getRootResource();
        ArrayDeque<Resource> viewQueue = new ArrayDeque<>();
        viewQueue.add(rootFolder);
        while (viewQueue.size() != 0) {
            rootFolder = viewQueue.poll();
            List<Resource> subs = rootFolder.getSubResource();
            if (subs == null) {
                continue;
            }
            for (Resource r : subs) {
                subjectResources.add(r);
                if (StringUtils3.isEqual(r.getCataid(), "100000017")) {
                    viewQueue.add(r);
                }
            }
        }
    }

    /**
     * Needs initAdapter to have run, since the adapter is used directly; the keyword is also
     * passed to the adapter before filtering.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        adapter.setSearchKey(keyword);
        filterResults();
    }

}
