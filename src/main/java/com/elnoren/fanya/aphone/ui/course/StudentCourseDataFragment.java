/*
 * Shows a student's course resources as a list fetched from a list endpoint, and sends each tap to
 * a folder screen, a cloud-file opener, an image viewer, a web viewer or the generic resource
 * opener. onCreate reads the arguments stored by newInstance, and onCreateView builds the list
 * with its header search bar and footer before calling loadCourseResources. loadCourseResources,
 * resetAndLoad and onRefresh each build a list URL and use a parser that repeats the same call
 * after verification, then pass a successful response to handleResult. handleResult fills the
 * resources list that the adapter renders in place. The shared fields pageIndex, isSearching,
 * isInitialState and isLoading decide whether the list is cleared, whether a refresh is accepted
 * and which empty text updateEmptyView shows.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.StringUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.fanya.model.CourseResourceDataListResponse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.ImageObject;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.api2.ApiUrls;
import app.config.DomainConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import storage.PreferenceStore;
import app.cloudlog.CloudLogJsonBuilder;
import app.content.GsonHolder;
import app.json.JsonUtils;
import app.util4.CommonUtils2;
import api.service.CourseApi;
import network.HttpClientBuilder;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class StudentCourseDataFragment extends BaseFragment {
    public static final String TAG = "StudentCourseDataFragment";
    /**
     * Name of the preference file that holds the tips-dismissed flag, opened through
     * PreferenceStore by both the close button and shouldShowTips.
     */
    public static final String PREFS_NAME = "sp_course_resource_";
    /**
     * Only the suffix of the stored key: buildTipsKey prefixes it with the account puid, so each
     * account keeps its own dismiss state.
     */
    public static final String TASKS_TIPS_KEY = "student_resource_show_tasks_tips";

    public static final int MAX_PAGE = Integer.MAX_VALUE;
    public static final int DEFAULT_STATE = 0;

    public NBSTraceUnit traceUnit;
    public SwipeRecyclerView resourceList;
    public LoadMoreFooter loadMoreFooter;
    public TextView noDataText;
    public View tipsView;
    public StiffSearchBar searchBar;


    public CourseResourceDataAdapter adapter;
    public String courseId;
    public String searchKey;
    public String clazzId;
    public String personId;
    public String rootId;
    /**
     * When this equals 1, shouldShowTips returns false and the tips view stays hidden. The value
     * is also passed on to folder screens.
     */
    public int clazzState;
    /**
     * Set only by onRefresh. It is cleared by handleResult or by an error in onRefresh, and while
     * it is true further refreshes are ignored.
     */
    public boolean isLoading;
    /**
     * The adapter is built over this same list instance, so it is changed in place and each change
     * must be followed by notifyDataSetChanged for the rows to match.
     */
    public List<Resource> resources = new ArrayList<>();
    /**
     * Holds the data of the last successful response. Its items are appended to resources, so this
     * list is not rendered directly.
     */
    public List<Resource> responseData = new ArrayList<>();
    /**
     * When this is 1, handleResult clears resources before adding the new data. newInstance passes
     * the starting value.
     */
    public int pageIndex = 1;
    public boolean isSearching;
    /**
     * Copied from the _from_ field of each successful response. When it is not blank, opened
     * resources get an analysis map built from it.
     */
    public String fromParam;
    public ResourceOpener resourceLauncher = new ResourceOpener();
    /**
     * True until resetAndLoad runs. Together with isSearching it picks the empty text and decides
     * whether the list stays visible when nothing is found.
     */
    public boolean isInitialState = true;
    /**
     * Handles row taps. Folders open a child list. Every other row first reports a read and then
     * opens by type.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // The position indexes resources directly, and the same position is used to ask the
            // adapter for the view type.
            Resource resource = resources.get(position);
            int type = adapter.getItemViewType(position);

            // 判断是否为文件夹
            if (type == CourseResourceDataAdapter.ViewType.TYPE_FOLDER.ordinal()) {
                // The folder's cfid becomes the root id of the child screen, and the folder name
                // becomes its title.
                openFolderList(courseId, String.valueOf(ResourceHelper.getFolderInfo(resource).getCfid()), ResourceHelper.getFolderInfo(resource).getFolderName());
            } else {
                // The read count is sent before the resource opens and does not wait for a reply.
                reportView(resource);


                // A resource with this fixed cataid is opened only when its contents are a YunPan.
                // Otherwise the tap does nothing after the report.
                if (StringUtils3.isEqual(resource.getCataid(), "100000019")) {
                    Object contents = resource.getContents();
                    if (contents instanceof YunPan) {
                        YunPan yunPanFile = (YunPan) contents;
                        openYunPanFile(resource, yunPanFile);
                    }
                } else {

                    // _from_ is URL-encoded fromParam, and ext is the encoded JSON from
                    // buildFromParamValue. If a put throws, the map is still attached with the
                    // entries added so far.
                    if (CommonUtils2.isNotBlank(fromParam)) {
                        HashMap<String, String> analysisMap = new HashMap<>();
                        try {
                            analysisMap.put("_from_", URLEncoder.encode(fromParam, "UTF-8"));
                            analysisMap.put("uid", AccountManager.getInstance().getAccount().getPuid());
                            analysisMap.put("busi", "1");
                            analysisMap.put("ext", buildFromParamValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        resource.setAnalysisMap(analysisMap);
                    }
                    Context context = getContext();
                    // Opening goes through resourceLauncher, which is given both the context and
                    // this fragment.
                    resourceLauncher.openWithLoginCheck(context, StudentCourseDataFragment.this, resource);
                }
            }

        }
    };
    /**
     * Adapter callbacks: no resource is ever reported as selected and check changes are ignored,
     * so only onResourceClick does anything.
     */
    private CourseResourceDataAdapter.OnItemActionListener itemActionListener = new CourseResourceDataAdapter.OnItemActionListener() {
        @Override
        public boolean isResourceSelected(Resource resource) {
            return false;
        }

        @Override
        public void onResourceClick(Resource resource) {
            openWebResourceViewer(resource);
        }

        @Override
        public void onResourceCheckChanged(boolean isChecked, Resource resource) {

        }
    };

    /**
     * Shared by the footer and the list in initLoadMore. Each trigger reloads with the current
     * pageIndex.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadCourseResources();
        }
    };

    /**
     * Opens the search screen with this fragment's course, person, class and root ids, and marks
     * the caller as not a teacher.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            Intent intent = new Intent(getContext(), ResourceDataSearchActivity.class);
            CourseArgs args = new CourseArgs();
            args.setCourseId(courseId);
            args.setPersonId(personId);
            args.setClazzId(clazzId);
            args.setTeacher(false);
            args.setRootId(rootId);
            intent.putExtra("courseArgs", args);
            startActivity(intent);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private View.OnClickListener closeTipsClickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            SharedPreferences preferences = PreferenceStore.open(getContext(), PREFS_NAME);
            // Stores false under the per-account key, and updateTipsVisibility then reads it back,
            // so the tips stay hidden on later views for this account.
            preferences.edit().putBoolean(buildTipsKey(), false).apply();
            updateTipsVisibility();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Packs every value into the arguments bundle, where onCreate reads them back. The page index
     * is stored under "mNextPage".
     */
    public static StudentCourseDataFragment newInstance(String courseId, String clazzId, String rootId, String searchKey, int pageIndex, String personId, int clazzState) {
        StudentCourseDataFragment fragment = new StudentCourseDataFragment();

        Bundle args = new Bundle();
        args.putInt("mNextPage", pageIndex);
        args.putString("courseId", courseId);
        args.putString("clazzId", clazzId);
        args.putString("searchKey", searchKey);
        args.putString("rootId", rootId);
        args.putString("personId", personId);
        args.putInt("clazzState", clazzState);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Starts a search from page 1. The old rows are cleared at once so they disappear before any
     * reply arrives. The rootId, clazzId and personId given here are used only for the request and
     * are not stored in the fields.
     */
    public void resetAndLoad(final String rootId, final String courseId, final String searchKey, final String clazzId, final String personId) {
        this.courseId = courseId;
        this.searchKey = searchKey;
        pageIndex = 1;

        resources.clear();
        adapter.notifyDataSetChanged();

        // With isInitialState false, updateEmptyView shows the no-search-result text and hides the
        // search bar.
        isSearching = true;
        isInitialState = false;

        loadMoreFooter.hideFootView();

        final int requestPage = 1;
        // A blank root id is sent as "-1". The field rootId is unchanged, so updateEmptyView still
        // checks the field.
        final String requestRootId = StringUtils3.isBlank(rootId) ? "-1" : rootId;

        String url = ApiUrls.studentDataListUrl(courseId, requestRootId, searchKey, requestPage, clazzId, personId);
        // After verification the whole search is repeated with the same values, including the
        // already substituted root id.
        VerifiedResponseParser<CourseResourceDataListResponse> parser = new VerifiedResponseParser<CourseResourceDataListResponse>(this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                resetAndLoad(requestRootId, courseId, searchKey, clazzId, personId);
            }
        }) {
            @Override
            public CourseResourceDataListResponse convert(String json) throws IOException {
                return GsonHolder.gson().fromJson(json, CourseResourceDataListResponse.class);
            }
        };

        new HttpClientBuilder()
                .setJsonConverter(parser)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResourceList(url)
                .observe(this, new Observer<Resource2<CourseResourceDataListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> apiResponse) {
                        // Only success is acted on here. Loading and error leave the list and
                        // footer as they were.
                        if (apiResponse.isLoading()) {
                        } else if (apiResponse.isSuccess()) {
                            handleResult(apiResponse.data);
                        } else if (apiResponse.isError()) {
                        }
                    }
                });
    }

    public boolean isResourceListEmpty() {
        // True when resources is empty, as judged by CollectionUtils.isEmpty.
        return CollectionUtils.isEmpty(resources);
    }

    public void setSearching(boolean isSearching) {
        this.isSearching = isSearching;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, so pageIndex stays 1 and the id fields
        // stay null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            pageIndex = arguments.getInt("mNextPage");
            courseId = arguments.getString("courseId");
            searchKey = arguments.getString("searchKey");
            rootId = arguments.getString("rootId");
            clazzId = arguments.getString("clazzId");
            personId = arguments.getString("personId");
            clazzState = arguments.getInt("clazzState");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.fanya.aphone.ui.course.StudentCourseDataFragment", container);
        // The view is rebuilt on each onCreateView, and a fresh load of the current page is
        // started right after.
        View layout = inflater.inflate(R.layout.student_course_data_resource_fragment, container, false);

        initViews(layout);
        loadCourseResources();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.fanya.aphone.ui.course.StudentCourseDataFragment");
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public final void initViews(View rootView) {
        resourceList = (SwipeRecyclerView) rootView.findViewById(R.id.resourceList);
        noDataText = (TextView) rootView.findViewById(R.id.noDataTv);
        tipsView = rootView.findViewById(R.id.tipsView);
        ImageView iconCloseTips = (ImageView) rootView.findViewById(R.id.icon_close);

        // The tips view is set up first because it only needs tipsView and the stored flag.
        updateTipsVisibility();

        iconCloseTips.setOnClickListener(closeTipsClickLister);

        resourceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // initLoadMore replaces this footer with a new one, and that second instance is the one
        // attached to the list.
        loadMoreFooter = new LoadMoreFooter(getActivity());
        loadMoreFooter.hideFootView();
        searchBar = new StiffSearchBar(getContext());
        // The search bar is a hidden list header. updateEmptyView shows it only when there are
        // rows and no search is active.
        resourceList.addHeaderView(searchBar);
        searchBar.hide();
        initLoadMore();
        resourceList.setOnItemClickListener(itemClickListener);
        // The adapter renders the same resources list that handleResult fills.
        adapter = new CourseResourceDataAdapter(getActivity(), resources);
        resourceList.setAdapter(adapter);
        adapter.setItemActionListener(itemActionListener);

        resourceList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll state change re-checks whether the footer should be visible.
                updateLoadMoreState();
            }
        });

        searchBar.setOnClickListener(searchClickListener);

    }

    /**
     * Acts only when the footer reports no more data. It shows the footer when the data rows minus
     * one are more than the visible span and the last visible position is above 1. For example, 20
     * rows with one header and one footer give 22 - 1 - 1 - 1 = 19, and positions 0 to 8 give a
     * span of 8, so 19 > 8 shows the footer. With 5 rows that all fit, 7 - 2 - 1 = 4 is not above
     * a span of 6, so the footer is hidden.
     */
    public final void updateLoadMoreState() {
        if (!loadMoreFooter.hasMore()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) resourceList.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int footerCount = resourceList.getFooterCount();
            int headerCount = resourceList.getHeaderCount();
            if (resourceList.getAdapter().getItemCount() - headerCount - footerCount - 1 > lastVisibleItemPosition - firstVisibleItemPosition &&
                    lastVisibleItemPosition > 1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    /**
     * Loads pageIndex for the field values, passing rootId unchanged. On error it marks load-more
     * finished and refreshes the empty view, and on success it passes the data to handleResult.
     */
    public final void loadCourseResources() {
        String url = ApiUrls.studentDataListUrl(courseId, rootId, searchKey, pageIndex, clazzId, personId);

        // The retry calls this method again, so it reads the fields as they are at retry time.
        VerifiedResponseParser<CourseResourceDataListResponse> parser = new VerifiedResponseParser<CourseResourceDataListResponse>(this, () -> {
            loadCourseResources();
        }) {
            @Override
            public CourseResourceDataListResponse convert(String json) throws IOException {
                return GsonHolder.gson().fromJson(json, CourseResourceDataListResponse.class);
            }
        };

        new HttpClientBuilder()
                .setJsonConverter(parser)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResourceList(url)
                .observe(this, new Observer<Resource2<CourseResourceDataListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                        } else if (apiResponse.isSuccess()) {
                            handleResult(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            resourceList.loadMoreFinish(false, false);
                            loadMoreFooter.onLoadFinish(false, false);
                            updateEmptyView();
                        }
                    }
                });
    }

    /**
     * Wraps fromParam as JSON and URL-encodes it. For example, "abc" becomes {"_from_":"abc"},
     * which is encoded as %7B%22_from_%22%3A%22abc%22%7D. A blank fromParam or any exception gives
     * "".
     */
    public final String buildFromParamValue() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (CommonUtils2.isNotBlank(fromParam)) {
                jsonObject.put("_from_", fromParam);
                return URLEncoder.encode(jsonObject.toString(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public final String buildTipsKey() {
        // Joins the puid, "_" and the constant, so puid "123" gives
        // "123_student_resource_show_tasks_tips".
        String key = AccountManager.getInstance().getAccount().getPuid() + "_";
        return key + TASKS_TIPS_KEY;
    }

    public final void handleResult(CourseResourceDataListResponse response) {
        // The clear happens before the result code is checked, so a page-1 response with a result
        // other than 1 empties the list and the adapter but leaves the empty view untouched.
        if (pageIndex == 1) {
            resources.clear();
            adapter.notifyDataSetChanged();
        }

        // Any result resets isLoading, so later refreshes are accepted again.
        isLoading = false;
        // Only a result of 1 updates fromParam, finishes load-more on the list and footer with
        // both flags false, and refreshes the empty view.
        if (response.getResult() == 1) {
            fromParam = response.get_from_();
            responseData = response.getData();
            resourceList.loadMoreFinish(false, false);
            loadMoreFooter.onLoadFinish(false, false);

            // Rows are appended even after the page-1 clear above. Null or empty data adds
            // nothing, but the empty view is still updated.
            if (!CollectionUtils.isEmpty(responseData)) {
                resources.addAll(responseData);
                adapter.notifyDataSetChanged();
            }
            updateEmptyView();
        }
    }

    /**
     * Sends a read-count update for one resource without waiting for it. Blank course, class and
     * person ids are sent as "", and ut is always "s".
     */
    public final void reportView(Resource resource) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("dataId", resource.getDataId());
        extras.put("courseId", StringUtils.isEmpty(courseId) ? "" : courseId);
        extras.put("clazzId", StringUtils.isEmpty(clazzId) ? "" : clazzId);
        extras.put("cpi", StringUtils.isEmpty(personId) ? "" : personId);
        extras.put("ut", "s");

        // Both the response and the failure callbacks are empty, so the result of the report does
        // not affect the screen.
        RetrofitProvider.createRetrofit(DomainConfig.MOOC2_ANS_URL).create(CourseApi.class).updateReadCount(extras).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    public final void updateTipsVisibility() {
        if (shouldShowTips()) {
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    public final boolean shouldShowTips() {
        // The stored flag defaults to true, so the tips show until the account dismisses them, and
        // never for clazzState 1.
        return PreferenceStore.open(getContext(), PREFS_NAME).getBoolean(buildTipsKey(), true) && clazzState != 1;
    }

    /**
     * Sets the empty text in this order: no search result when searching and either past the
     * initial state or hosted by the search activity, then the shared-file tip when rootId is set,
     * and otherwise the no-upload text. Visibility then follows the adapter's item count.
     */
    public final void updateEmptyView() {
        FragmentActivity activity = getActivity();
        if (isSearching && (!isInitialState || activity instanceof ResourceDataSearchActivity)) {
            noDataText.setText(com.gartetor.R.string.common_no_search_result);
        } else if (!StringUtils3.isBlank(rootId)) {
            noDataText.setText(R.string.no_share_file_tip);
        } else {
            noDataText.setText(getString(R.string.no_upload_material));
        }
        // With at least one row, the list is shown, the empty text is hidden, and the search bar
        // is shown only outside a search.
        if (adapter.getItemCount() >= 1) {
            if (isSearching) {
                searchBar.hide();
            } else {
                searchBar.show();
            }
            resourceList.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        } else {
            // With no rows during a search, the list stays visible and the bar is hidden. In other
            // cases the list visibility is left as it was.
            if (isSearching && !isInitialState) {
                resourceList.setVisibility(View.VISIBLE);
                searchBar.hide();
            }
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the folder screen with the same class, person and state values as this one, and uses
     * the given root id and title.
     */
    public final void openFolderList(String courseId, String rootId, String title) {
        Intent intent = new Intent(getActivity(), FolderChildListActivity.class);
        CourseArgs args = new CourseArgs();
        args.setTitle(title);
        args.setCourseId(courseId);
        args.setClazzId(clazzId);
        args.setPersonId(personId);
        args.setRootId(rootId);
        args.setClazzState(clazzState);
        intent.putExtra("courseArgs", args);
        startActivity(intent);
    }

    /**
     * Returns early when the resource has no key. For an AppInfo with the fixed cataId, the first
     * five characters of the key are dropped, so "abcde12345" becomes "12345". The formatted
     * address then gets this id and the resource cataid.
     */
    public final void openWebResourceViewer(Resource resource) {
        if (StringUtils3.isEmpty(resource.getKey())) {
            return;
        }
        String resourceId = resource.getKey();
        String name = "";
        if (resource.getContents() instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) resource.getContents();
            if (StringUtils3.isEqual(appInfo.getCataId(), "100000001") && appInfo.getCataId().length() > 5) {
                resourceId = resourceId.substring(5);
            }
            // The title comes from the AppInfo name or the RSS channel, and it is set only when it
            // is not empty.
            name = appInfo.getName();
        } else if (resource.getContents() instanceof RssChannelInfo) {
            RssChannelInfo rssChannelInfo = (RssChannelInfo) resource.getContents();
            name = rssChannelInfo.getChannel();
        }

        String resourceUrl = "https://circle.example/circlemarket/relative?" +
                "resourceId=%s&cataid=%s";
        String webUrl = String.format(resourceUrl, resourceId, resource.getCataid());
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        WebViewerParams webViewerParams = new WebViewerParams();
        // The viewer parameters travel in the intent under "webViewerParams" together with the
        // formatted address.
        webViewerParams.setUseClientTool(2);
        webViewerParams.setUrl(webUrl);
        if (!StringUtils3.isEmpty(name)) {
            webViewerParams.setTitle(name);
        }
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    public final void openYunPanFile(Resource resource, YunPan yunPanFile) {
        // When the converted file is not a collect-class file, resid and preview are blanked on
        // both the converted object and the source, and the source is written back as JSON content
        // so the opener sees the cleared values.
        DalneTiaFile1 dalneTiaFile1 = DalneTiaFileUtils.yunPanToCloudFile(yunPanFile);
        if (!DalneTiaFileUtils.isCollectClass(dalneTiaFile1)) {
            dalneTiaFile1.setResid("");
            dalneTiaFile1.setPreview("");
            yunPanFile.setResid("");
            yunPanFile.setPreview("");
            resource.setContent(JsonUtils.toJson(yunPanFile));
        }
        // Image files go to the in-app image viewer. Other files are opened through
        // resourceLauncher.
        if (DalneTiaFileUtils.isImageCloudFile(dalneTiaFile1)) {
            previewImages(yunPanFile);
        } else {
            if (CommonUtils2.isNotBlank(fromParam)) {
                HashMap<String, String> analysisMap = new HashMap<>();
                try {
                    // ext is built by CloudLogJsonBuilder from fromParam. The map and source-from
                    // 1 are set only when fromParam is not blank.
                    analysisMap.put("ext", CloudLogJsonBuilder.buildFromJson(fromParam));
                    analysisMap.put("canStartClass", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resource.setAnalysisMap(analysisMap);
                resource.setSourceFrom(1);
            }
            resourceLauncher.openWithLoginCheck(getContext(), StudentCourseDataFragment.this, resource);
        }
    }

    /**
     * Collects every image YunPan in resources, in list order, into the viewer list. The start
     * index is that of the entry whose resid and objectId both match the tapped file. If several
     * match, the last one wins, and if none match, the index stays 0.
     */
    public final void previewImages(YunPan yunPan) {
        ArrayList<TopicImage> dataList = new ArrayList<>();
        int index = 0;
        for (Resource resource : resources) {
            if (resource.getContents() instanceof YunPan) {
                YunPan dalneTiaFile = (YunPan) resource.getContents();
                if (!DalneTiaFileUtils.isImageYunPan(dalneTiaFile)) {
                    continue;
                }
                TopicImage topicImage = new TopicImage();
                PreviewConfig config = new PreviewConfig();
                ImageObject imageObject = new ImageObject();
                config.setEdit(1);
                imageObject.setNeedLoadUrl(1);
                imageObject.setPreviewName(dalneTiaFile.getName());
                imageObject.setObjectId(dalneTiaFile.getObjectId());
                imageObject.setResId(dalneTiaFile.getResid());
                topicImage.setImageObject(imageObject);
                config.setShowOpt(1);
                config.setJustShowOriginImg(1);
                topicImage.setConfig(config);
                dataList.add(topicImage);
                if (Objects.equals(yunPan.getResid(), dalneTiaFile.getResid())
                        && Objects.equals(yunPan.getObjectId(), dalneTiaFile.getObjectId())) {
                    index = dataList.indexOf(topicImage);
                }
            }
        }
        TopicImageViewerActivity.openFromContextNoFlag(getContext(), dataList, index, true);
    }

    @Override
    public void onPause() {
        // The session call is made before the superclass pause.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();
    }

    /**
     * Reloads from page 1. The isLoading flag drops repeat taps while a refresh is running, and it
     * is reset on any successful response or on error.
     */
    public void onRefresh() {
        // A refresh that is already running drops this call, so repeated taps start only one
        // request.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The footer is hidden and the page is reset before the request, so handleResult clears
        // the list when the reply comes.
        loadMoreFooter.hideFootView();
        pageIndex = 1;
        String url = ApiUrls.studentDataListUrl(courseId, rootId, searchKey, pageIndex, clazzId, personId);
        // After verification this method is called again through the same isLoading check.
        VerifiedResponseParser<CourseResourceDataListResponse> parser = new VerifiedResponseParser<CourseResourceDataListResponse>(this, this::onRefresh) {
            @Override
            public CourseResourceDataListResponse convert(String json) throws IOException {
                return GsonHolder.gson().fromJson(json, CourseResourceDataListResponse.class);
            }
        };

        new HttpClientBuilder()
                .setJsonConverter(parser)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResourceList(url)
                .observe(this, new Observer<Resource2<CourseResourceDataListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                        } else if (apiResponse.isSuccess()) {
                            handleResult(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            // Errors only clear the flag, so the list and footer keep their
                            // current state.
                            isLoading = false;
                        }
                    }
                });
    }


    /**
     * The same listener is set on both the footer and the list, with automatic load-more enabled.
     * The footer starts hidden until updateLoadMoreState shows it.
     */
    public final void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        resourceList.addFooterView(loadMoreFooter);
        resourceList.setLoadMoreView(loadMoreFooter);
        resourceList.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        resourceList.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
    }

    @Override
    public void onResume() {
        // The session calls are made before and after the superclass onResume.
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),
                "com.elnoren.fanya.aphone.ui.course.StudentCourseDataFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),
                "com.elnoren.fanya.aphone.ui.course.StudentCourseDataFragment");
    }

    @Override
    public void onStart() {
        // The same pattern wraps onStart, with one session call before the superclass call and one
        // after.
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),
                "com.elnoren.fanya.aphone.ui.course.StudentCourseDataFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),
                "com.elnoren.fanya.aphone.ui.course.StudentCourseDataFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint is passed to the session tracker before the superclass handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
