/*
 * A fragment that lists, a page at a time, the subjects belonging to the signed-in user or to
 * another user, with an optional keyword-search mode. Arguments are read in onCreateView, initView
 * wires the views and listeners, and onViewCreated creates the list and adapter before calling
 * loadSubjects. loadSubjects works out the next page from how many items are already held and
 * restarts the single loader; its callbacks append the rows and set the footer, empty-state and
 * count-tip views. Scrolling to the end, the footer and the reload view all call loadSubjects
 * again. Subscribe and unsubscribe actions from the adapter parse the row's resource JSON and pass
 * it to ResourceManager.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.SubjectData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Host screen for the subject list. The static accessors at the end give the listeners and the
 * loader callbacks access to its fields.
 */
@NBSInstrumented
public class MyAndOthersSubjectListFragment extends BaseFragment implements View.OnClickListener {

    /*search*/
    public static final int REQUEST_SEARCH = 65450;

    /**
     * The only loader id this fragment uses. Each load destroys it and then re-creates it, so a
     * new URL always gets a fresh loader and never a cached result.
     */
    public static final int LOADER_ID = 65452;

    /**
     * Rows asked for per request. It is also the divisor loadSubjects uses to turn the number of
     * loaded rows into the next page number.
     */
    public static final int PAGE_SIZE = 30;

    /**
     * Value of the "from" argument that selects search mode. That mode hides the title bar, uses
     * the keyword URL and does not load until a keyword is present.
     */
    public static final int FROM_SEARCH = 1;

    /**
     * These views are found or inflated in initView and must not be touched before it runs.
     */
    public CToolbar toolbar;
    public PullToRefreshAndLoadListView listView;
    public View loadingView;
    public View reloadView;
    public TextView noDataView;
    public TextView numTip;
    public ListFooter footer;

    /**
     * Cached in onAttach and used as the context for adapters, dialogs and the activities this
     * fragment starts.
     */
    public Activity activity;
    public LoaderManager loaderManager;

    public SubjectListAdapter adapter;

    /**
     * Owner of the listed subjects, given either as a puid or as a uid in hisUid. Either one may
     * be empty. isOwnProfile checks the puid first.
     */
    public String userPuid;

    /**
     * 0 means normal listing, and FROM_SEARCH means search mode. getInt falls back to 0 when the
     * argument is absent.
     */
    public int from = 0;

    /**
     * The rows shown by the adapter. The loader callback appends each page here and then notifies
     * the adapter. searchSubjects clears it, which sends the next request back to page 1.
     */
    public List<SubjectData> subjects;

    /**
     * Read from "searchkw" without a default, so it can be replaced by null when that key is
     * absent.
     */
    public String searchKeyword = "";

    public String titleName = "";

    /**
     * Set once in initView from isOwnProfile. It fixes the adapter mode, whether the count tip
     * header is added, and which empty-list message is shown.
     */
    public boolean isSelf;
    public Account account;

    public String hisUid;

    public NBSTraceUnit traceUnit;

    /**
     * Caches the activity, the loader manager and the current account. initView calls
     * isOwnProfile, which reads this.account, so this step has to come first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        loaderManager = getLoaderManager();
        account = AccountManager.getInstance().getAccount();
    }

    /**
     * Creates the fragment and attaches the caller's bundle, which holds the keys that
     * onCreateView reads.
     */
    public static MyAndOthersSubjectListFragment newInstance(Bundle args) {
        MyAndOthersSubjectListFragment subjectListFragment = new MyAndOthersSubjectListFragment();
        subjectListFragment.setArguments(args);
        return subjectListFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.resource.ui.MyAndOthersSubjectListFragment", container);
        // Inflated with no parent, so the layout's root layout params are not applied against the
        // container.
        View view = inflater.inflate(R.layout.fragment_subject_list, null);
        Bundle bundle = getArguments();
        // Without arguments the defaults stay in place: empty ids and title, from 0, and an empty
        // keyword.
        if (bundle != null) {
            userPuid = bundle.getString("userPuid", "");
            hisUid = bundle.getString("hisUid", "");
            searchKeyword = bundle.getString("searchkw");
            from = bundle.getInt("from");
            titleName = bundle.getString("titleNamed", "");
        }
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.MyAndOthersSubjectListFragment");
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Starts the container activity for this fragment class. The extras carry the user ids, the
     * title and the expected subjectCount, and the load callback compares that count with the
     * server's total. "from" is not set here, so the list opens in normal mode.
     */
    public static void openSubjectList(Activity activity, String directUid,
                                       String puid, String titleName, int subjectCount) {
        Intent intent = new Intent(activity, SwipeBackFragmentContainerActivity.class);
        intent.putExtra("fragment", MyAndOthersSubjectListFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("userPuid", puid);
        bundle.putString("hisUid", directUid);
        bundle.putInt("subjectCount", subjectCount);
        bundle.putString("titleNamed", titleName);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Requests the next page. With no rows yet it is page 1. After 60 rows it is 60 / 30 + 1 = 3.
     * After 45 rows, integer division gives 45 / 30 + 1 = 2, so a short last page is fetched
     * again.
     */
    public final void loadSubjects() {
        // Destroying first makes the initLoader call below build a new loader with the new URL
        // instead of reconnecting to the previous one.
        loaderManager.destroyLoader(LOADER_ID);
        String urlSubjectList;
        String puid = account.getPuid();
        int page = 1;
        if (subjects != null) {
            page = subjects.size() / PAGE_SIZE + 1;
        }
        // Search mode adds searchKeyword to the request. Both URLs pair the signed-in puid with
        // the target user's ids.
        if (from == FROM_SEARCH) {
            urlSubjectList = ApiUrls.hisSpecialListKwUrl(puid, userPuid, hisUid, page, PAGE_SIZE, searchKeyword);
        } else {
            urlSubjectList = ApiUrls.hisSpecialListUrl(puid, userPuid, hisUid, page, PAGE_SIZE);
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", urlSubjectList);
        // The full-screen spinner appears only for the first page. Later pages rely on the
        // footer's state.
        if(page == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Hides the retry view so that a retry does not show it next to the spinner.
        if (reloadView.getVisibility() == View.VISIBLE) {
            reloadView.setVisibility(View.GONE);
        }
        loaderManager.initLoader(LOADER_ID, bundle, new SubjectLoaderCallbacks());
    }

    /**
     * Returns true when the target is the signed-in user. It compares puids when userPuid is
     * given, and otherwise compares the account uid with hisUid. When both ids are empty the
     * result is false.
     */
    public final boolean isOwnProfile() {
        Account account = AccountManager.getInstance().getAccount();
        String puid = this.account.getPuid();
        if (!StringUtils3.isEmpty(userPuid)) {
            if (StringUtils3.isEqual(puid, userPuid)) {
                return true;
            }
        } else if (!StringUtils3.isEmpty(hisUid)) {
            if (StringUtils3.isEqual(account.getUid(), hisUid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the list loader and applies each finished page to the fragment's views.
     */
    public class SubjectLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<SubjectData>> {

        @Override
        public Loader<TDataList<SubjectData>> onCreateLoader(int id, Bundle bundle) {
            return new DataListLoader<SubjectData>(activityOf(MyAndOthersSubjectListFragment.this), bundle, SubjectData.class, false);
        }

        @Override
        public void onLoadFinished(Loader<TDataList<SubjectData>> loader, TDataList<SubjectData> tDataList) {
            // Destroys the loader as soon as a result arrives, so the next loadSubjects call
            // starts a fresh request.
            loaderManagerOf(MyAndOthersSubjectListFragment.this).destroyLoader(LOADER_ID);
            loadingViewOf(MyAndOthersSubjectListFragment.this).setVisibility(View.GONE);

            // A result of 1 means the page loaded. Any other value takes the error branch below.
            if (tDataList.getResult() == 1) {
                List<SubjectData> tempList = tDataList.getData().getList();
                if (tempList.size() > 0) {
                    subjectsOf(MyAndOthersSubjectListFragment.this).addAll(tempList);
                    adapterOf(MyAndOthersSubjectListFragment.this).notifyDataSetChanged();
                }
                // When the returned page is at or past the page count, the footer shows the
                // end-of-list text. Otherwise it goes back to its normal state so that more can
                // load.
                if (tDataList.getData().getPage() >= tDataList.getData().getPageCount()) {
                    footerOf(MyAndOthersSubjectListFragment.this).setEndState(getString(R.string.list_end));
                } else {
                    footerOf(MyAndOthersSubjectListFragment.this).showNormalState();
                }
                // This is the count the caller passed in openSubjectList. It stays 0 when there
                // are no arguments.
                int subjectCount = 0;
                if(MyAndOthersSubjectListFragment.this.getArguments() != null) {
                    subjectCount = MyAndOthersSubjectListFragment.this.getArguments().getInt("subjectCount");
                }
                // The empty message depends on the mode. Search gets a no-results text, and the
                // user's own list gets its own text. For another user the title is prefixed, and
                // the text includes the expected count when that count is above 0.
                if (subjectsOf(MyAndOthersSubjectListFragment.this).isEmpty()) {
                    noDataViewOf(MyAndOthersSubjectListFragment.this).setVisibility(View.VISIBLE);
                    if (fromOf(MyAndOthersSubjectListFragment.this) == FROM_SEARCH) {
                        noDataViewOf(MyAndOthersSubjectListFragment.this).setText(R.string.his_subject_search_no);
                    } else {
                        if(isSelfFlagOf(MyAndOthersSubjectListFragment.this)) {
                            noDataViewOf(MyAndOthersSubjectListFragment.this).setText(R.string.his_subject_noData_me);
                        } else {
                            if(subjectCount > 0) {
                                // The title is joined to the format string before formatting, so
                                // its count placeholder is filled with subjectCount.
                                noDataViewOf(MyAndOthersSubjectListFragment.this).setText(String.format(titleOf(MyAndOthersSubjectListFragment.this) + getString(R.string.his_subject_nodata_tip), subjectCount));
                            } else {
                                noDataViewOf(MyAndOthersSubjectListFragment.this).setText(titleOf(MyAndOthersSubjectListFragment.this) +getString(R.string.his_subject_noData));
                            }
                        }
                    }

                } else {
                    noDataViewOf(MyAndOthersSubjectListFragment.this).setVisibility(View.GONE);
                    // Only for another user's list, and only while the tip is still hidden, so it
                    // is set at most once. A later page cannot show or remove it again.
                    if (!isOwnProfileOf(MyAndOthersSubjectListFragment.this) && numTipOf(MyAndOthersSubjectListFragment.this).getVisibility() == View.GONE) {
                        // If 12 subjects were expected and the server's total is 9, the tip is
                        // formatted with 12 - 9 = 3. If the total reaches 12, the tip header is
                        // removed from the list.
                        if (tDataList.getData().getAllCount() < subjectCount) {
                            numTipOf(MyAndOthersSubjectListFragment.this).setText( String.format(getString(R.string.his_subject_data_tip), subjectCount - tDataList.getData().getAllCount()));
                            numTipOf(MyAndOthersSubjectListFragment.this).setVisibility(View.VISIBLE);
                        } else {
                            listViewOf(MyAndOthersSubjectListFragment.this).removeHeaderView(numTipOf(MyAndOthersSubjectListFragment.this));
                        }
                    }
                }
            } else {
                // On failure the footer goes back to normal so the user can try again. The retry
                // view appears only when nothing has been loaded at all.
                footerOf(MyAndOthersSubjectListFragment.this).showNormalState();
                if (subjectsOf(MyAndOthersSubjectListFragment.this).size() == 0) {
                    reloadViewOf(MyAndOthersSubjectListFragment.this).setVisibility(View.VISIBLE);
                }
                // A built-in fallback message is used when the server sends no error text.
                String tips = tDataList.getErrorMsg();
                if (StringUtils3.isEmpty(tDataList.getErrorMsg())) {
                    tips = "获取数据失败了，稍候再试试吧";
                }
                CxToast.makeText(activityOf(MyAndOthersSubjectListFragment.this), tips).show();
            }
        }

        /**
         * There is nothing to release here, because the callback already destroys the loader when
         * it finishes.
         */
        @Override
        public void onLoaderReset(Loader<TDataList<SubjectData>> loader) {
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.resource.ui.MyAndOthersSubjectListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.MyAndOthersSubjectListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.resource.ui.MyAndOthersSubjectListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.MyAndOthersSubjectListFragment");
    }

    /**
     * Runs after initView. The adapter needs listView and footer, and the first load needs
     * loadingView and reloadView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subjects = new ArrayList<SubjectData>();
        // The negated isSelf flag tells the adapter whether the list belongs to someone else.
        adapter = new SubjectListAdapter(activity, subjects, !isSelf);
        adapter.setListener(new SubjectListAdapter.SubjectActionListener() {
            @Override
            public void onSubscribe(SubjectData data) {
                MyAndOthersSubjectListFragment.this.addToCollection(data);
            }

            @Override
            public void onUnsubscribe(SubjectData data) {
                MyAndOthersSubjectListFragment.this.confirmRemoveSubject(data);
            }
        });
        listView.setAdapter(adapter);
        // Loading is turned on only now, after initView left it off, so the footer cannot trigger
        // a load before the adapter is attached.
        footer.setLoadEnable(true);
        // In search mode with no keyword nothing is loaded, and the list waits for searchSubjects.
        if (from == FROM_SEARCH) {
            if (StringUtils3.isEmpty(searchKeyword)) {
                return;
            }
        }
        loadSubjects();
    }

    /**
     * Opens the subject's URL in the web viewer with its name as the title. A null subject, such
     * as a header or footer row, is ignored.
     */
    public final void openSubjectPage(SubjectData subject) {
        if (subject == null) {
            return;
        }
        WebViewerParams webParams = new WebViewerParams();
        webParams.setUseClientTool(2);
        webParams.setUrl(subject.getUrl());
        webParams.setTitle(subject.getName());
        webParams.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webParams);
        activity.startActivity(intent);
    }

    /**
     * Asks for confirmation before removing a subject. If the row's JSON does not parse, nothing
     * happens. Cancel only closes the dialog, and OK passes the parsed resource to removeResource.
     */
    public final void confirmRemoveSubject(SubjectData subject) {
        final Resource resource = parseResource(subject.getJsonInfo());
        if (resource == null) {
            return;
        }
        final CustomerDialog confirmDialog = new CustomerDialog(activity);
        // The wording depends on whether the signed-in user is the author recorded in the resource
        // content. One message asks to delete the resource, the other asks to remove it from the
        // collection.
        if (ResourceClassBridge.getAuthorPuid(resource.getContent()) != null && ResourceClassBridge.getAuthorPuid(resource.getContent()).equals(account.getPuid())){
            confirmDialog.addMessage(getString(R.string.something_xuexitong_isdeleteclloction, "(>﹏<)"));
        }else {
            confirmDialog.addMessage(getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)"));
        }
        confirmDialog.setNegativeButton(getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setPositiveButton(getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeResource(resource);
            }
        });
        confirmDialog.show();
    }

    /**
     * Builds a minimal resource from the current account's uid and fid, the subject's course id as
     * the key, and a fixed cataid. It returns null for a null subject.
     */
    public Resource buildResource(SubjectData subject) {
        if (subject == null) {
            return null;
        }
        Resource resource = new Resource();
        resource.setOwner(AccountManager.getInstance().getAccount().getUid());
        resource.setUnitId(AccountManager.getInstance().getAccount().getFid());
        resource.setKey(subject.getMooc_courseId());
        resource.setCataid("100000001");
        return resource;
    }

    /**
     * Subscribes to the subject parsed from its JSON, passing -1 as the third argument. Only
     * failure is handled: the adapter is notified so that its rows are drawn again from the list
     * data.
     */
    public final void addToCollection(final SubjectData subject) {
        Resource resource = parseResource(subject.getJsonInfo());
        ResourceManager.getInstance().subscribeResource(getActivity(), resource, -1, new ResourceManager.ResourceOperationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Context context, List<Resource> resultList, boolean newResource, String statuDesch) {
            }

            @Override
            public void onFailure(Context context, List<Resource> tag, boolean newResource, String errorMsg) {
                adapterOf(MyAndOthersSubjectListFragment.this).notifyDataSetChanged();
            }
        });
    }

    /**
     * Deletes the resource through ResourceManager. As with subscribing, only failure is handled,
     * by redrawing the adapter's rows.
     */
    public final void removeResource(Resource r) {
        ResourceManager.getInstance().deleteResource(getActivity(), r, new ResourceManager.ResourceOperationCallback() {

            @Override
            public void onSuccess(Context context, List<Resource> resultList, boolean newResource, String statuDesch) {

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Context context, List<Resource> tag, boolean newResource, String errorMsg) {
                adapterOf(MyAndOthersSubjectListFragment.this).notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns null for empty input or for any exception while parsing. A missing "content" object
     * makes optJSONObject return null, and the toString call then throws, so that case also
     * returns null. Missing string fields become empty strings.
     */
    public static Resource parseResource(String jsonInfo) {

        if (StringUtils3.isEmpty(jsonInfo)) {
            return null;
        }

        try {
            Resource r = new Resource();
            JSONObject json = new JSONObject(jsonInfo);
            r.setCataid(json.optString("cataid"));
            r.setCataName(json.optString("cataName"));
            r.setContent(json.optJSONObject("content").toString());
            r.setKey(json.optString("key"));

            return r;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Clearing the list first makes the next request page 1. An empty keyword only refreshes the
     * now empty list and sends no request.
     */
    public void searchSubjects(String keyword) {
        subjects.clear();
        searchKeyword = keyword;
        if (StringUtils3.isEmpty(keyword)) {
            adapter.notifyDataSetChanged();
        } else {
            loadSubjects();
        }
    }

    /**
     * Finds the views and wires every listener. isSelf has to be set before the headers are added,
     * because it decides whether the count tip header is added.
     */
    public final void initView(View view) {
        isSelf = isOwnProfile();
        toolbar = view.findViewById(R.id.titleBar);
        loadingView = view.findViewById(R.id.viewLoading);
        reloadView = view.findViewById(R.id.viewReload);
        noDataView = view.findViewById(R.id.tvNoData);
        listView = (PullToRefreshAndLoadListView) view.findViewById(R.id.lvSubject);
        // Pull-to-refresh is switched off. New pages come only through the footer and the scroll
        // check.
        listView.setRefreshEnabled(false);
        footer = new ListFooter(this.getActivity());
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                MyAndOthersSubjectListFragment.this.loadSubjects();
            }
        });
        // Loading stays off until onViewCreated has attached the adapter.
        footer.setLoadEnable(false);
        listView.addFooterView(footer);
        // The tip is inflated in both modes, but it is added as a header only in normal mode for
        // another user's list.
        numTip = (TextView) LayoutInflater.from(activity).inflate(R.layout.view_suject_num_tip, null);
        if (from == FROM_SEARCH) {
            view.findViewById(R.id.titleBar).setVisibility(View.GONE);
        } else {
            String title = getString(R.string.his_subject_title);
            toolbar.setTitle(title);
            // A search bar header that opens the search screen with the same user ids. It starts
            // through the host activity, so the result for REQUEST_SEARCH goes to the activity.
            View searchView = LayoutInflater.from(activity).inflate(com.gartetor.R.layout.search_bar_normal, null);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    Intent intent = new Intent(activityOf(MyAndOthersSubjectListFragment.this), MyAndOtherSubjectSearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userPuid", userPuidOf(MyAndOthersSubjectListFragment.this));
                    bundle.putString("hisUid", hisUidOf(MyAndOthersSubjectListFragment.this));
                    intent.putExtra("args", bundle);
                    getActivity().startActivityForResult(intent, REQUEST_SEARCH);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            listView.addHeaderView(searchView);
            if (!isSelf) {
                listView.addHeaderView(numTip);
            }
        }

        // Watches scrolling so that the next page loads when the list comes to rest at its last
        // row.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // at rest on the last row: trigger loading of the next page
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && listViewOf(MyAndOthersSubjectListFragment.this).getLastVisiblePosition() == listViewOf(MyAndOthersSubjectListFragment.this).getCount() - 1) {
                    footerOf(MyAndOthersSubjectListFragment.this).loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the footer reports status 2, it becomes load-enabled and shows its end
                // state if the list is longer than the screen. Otherwise it is disabled.
                if (footerOf(MyAndOthersSubjectListFragment.this).getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        footerOf(MyAndOthersSubjectListFragment.this).setLoadEnable(true);
                        footerOf(MyAndOthersSubjectListFragment.this).showEndState();
                    } else {
                        footerOf(MyAndOthersSubjectListFragment.this).setLoadEnable(false);
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // With headers and a footer added, the ListView wraps the adapter, so getItem on
                // those positions returns null. openSubjectPage then ignores the click.
                SubjectData subjectData = (SubjectData) parent.getAdapter().getItem(position);
                openSubjectOf(MyAndOthersSubjectListFragment.this, subjectData);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // The retry view is handled in onClick, which reloads the current page.
        reloadView.setOnClickListener(this);

        // The toolbar's left action closes the host activity.
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar actionView, View action) {
                if (action == actionView.getLeftAction()) {
                    activityOf(MyAndOthersSubjectListFragment.this).finish();
                }
            }
        });
    }


    /**
     * A tap on the retry view runs loadSubjects again with the page worked out from the rows
     * already loaded.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == reloadView) {
            loadSubjects();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Static forwarder for code that holds only a fragment reference.
     */
    public static void loadNextPage(MyAndOthersSubjectListFragment subjectListFragment) {
        subjectListFragment.loadSubjects();
    }

    /**
     * Static field accessors like this one are what the inner callbacks and listeners use to read
     * the fragment's state.
     */
    public static Activity activityOf(MyAndOthersSubjectListFragment subjectListFragment) {
        return subjectListFragment.activity;
    }

    public static LoaderManager loaderManagerOf(MyAndOthersSubjectListFragment subjectListFragment) {
        return subjectListFragment.loaderManager;
    }

    public static View loadingViewOf(MyAndOthersSubjectListFragment subjectListFragment) {
        return subjectListFragment.loadingView;
    }

    public static List subjectsOf(MyAndOthersSubjectListFragment subjectListFragment) {
        return subjectListFragment.subjects;
    }

    public static SubjectListAdapter adapterOf(MyAndOthersSubjectListFragment subjectListFragment) {
        return subjectListFragment.adapter;
    }

    public static TextView noDataViewOf(MyAndOthersSubjectListFragment subjectListFragment) {
        return subjectListFragment.noDataView;
    }

    public static int fromOf(MyAndOthersSubjectListFragment subjectListFragment) {
        return subjectListFragment.from;
    }

    public static boolean isSelfFlagOf(MyAndOthersSubjectListFragment subjectListFragment) {
        return subjectListFragment.isSelf;
    }

    public static String titleOf(MyAndOthersSubjectListFragment myAndOthersSubjectListFragment) {
        return myAndOthersSubjectListFragment.titleName;
    }

    public static boolean isOwnProfileOf(MyAndOthersSubjectListFragment myAndOthersSubjectListFragment) {
        return myAndOthersSubjectListFragment.isOwnProfile();
    }

    public static TextView numTipOf(MyAndOthersSubjectListFragment myAndOthersSubjectListFragment) {
        return myAndOthersSubjectListFragment.numTip;
    }

    public static String userPuidOf(MyAndOthersSubjectListFragment subjectListFragment) {
        return subjectListFragment.userPuid;
    }

    public static View reloadViewOf(MyAndOthersSubjectListFragment subjectListFragment) {
        return subjectListFragment.reloadView;
    }

    /**
     * Static forwarder to removeResource. The resource is deleted without a confirmation dialog.
     */
    public static void removeResourceOf(MyAndOthersSubjectListFragment subjectListFragment, Resource r) {
        subjectListFragment.removeResource(r);
    }

    public static String hisUidOf(MyAndOthersSubjectListFragment subjectListFragment) {
        return subjectListFragment.hisUid;
    }

    public static PullToRefreshAndLoadListView listViewOf(MyAndOthersSubjectListFragment subjectListFragment) {
        return subjectListFragment.listView;
    }

    public static ListFooter footerOf(MyAndOthersSubjectListFragment subjectListFragment) {
        return subjectListFragment.footer;
    }

    public static void openSubjectOf(MyAndOthersSubjectListFragment subjectListFragment, SubjectData data) {
        subjectListFragment.openSubjectPage(data);
    }

    /**
     * Static forwarder to addToCollection, the same path the adapter's subscribe action takes.
     */
    public static void collectSubjectOf(MyAndOthersSubjectListFragment subjectListFragment, SubjectData data) {
        subjectListFragment.addToCollection(data);
    }

    /**
     * Static forwarder to confirmRemoveSubject, which asks for confirmation before deleting.
     */
    public static void removeSubjectOf(MyAndOthersSubjectListFragment subjectListFragment, SubjectData data) {
        subjectListFragment.confirmRemoveSubject(data);
    }
}
