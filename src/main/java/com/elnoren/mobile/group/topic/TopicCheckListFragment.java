/*
 * Shows a paged, pull-to-refresh list of topics awaiting approval in one group, and lets the user
 * release, delete or open each one. onCreateView reads the arguments, builds the views and list,
 * wires the listeners and starts the first page load. The list, release and delete requests each
 * go through a DataLoader whose background listener parses the result; TopicLoaderCallbacks then
 * sends it to onListResult or onTopicRemovalResult by loader id. The topics list is shared by the
 * adapter and every update path, and lastValue carries the paging cursor from one response to the
 * next request. A finished release or delete, an edit result or a matching refresh event sets the
 * changed flag, which onBackPressed hands back to the host activity.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.BaseArrayRecyclerViewAdapter;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import event.RefreshEvent2;
import app.group.ui.TopicOffsetParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements BackPressHandler so the host can ask this fragment to handle back first;
 * onBackPressed returns true only when it has already finished the activity itself.
 */
public class TopicCheckListFragment extends BaseFragment implements BackPressHandler {
    /**
     * Request codes for onActivityResult: an edit result removes one row, while a search result
     * can trigger a full reload.
     */
    public static final int TOPIC_EDIT_REQUEST_CODE = 0xff00;
    public static final int SEARCH_REQUEST_CODE = 0xff01;

    /**
     * 来源类型
     */
    public static final String FROM_TYPE_KEY = "fromType";
    /**
     * 普通状态
     */
    public static final int FROM_TYPE_NORMAL = 0;
    /**
     * 从搜索跳转过来的
     */
    public static final int FROM_TYPE_SEARCH = 1;

    /**
     * Each loader id has one job, and onCompleteInBackground and onLoadFinished both branch on
     * these values, so a new request type needs its own id and a branch in both places.
     */
    public static final int LIST_LOADER_ID = 0xff00;
    public static final int DELETE_LOADER_ID = 0xff01;
    public static final int DETAIL_LOADER_ID = 0xff02;
    /**
     * Page size sent with each list request; the server reports the next cursor and whether this
     * was the last page.
     */
    public static final int PAGE_SIZE = 20;

    public View leftButton;
    public TextView titleView;
    public View rightButton;
    public SmartRefreshLayout refreshLayout;
    public ListFooter footer;
    public View progressView;
    public View emptyView;
    public View reloadView;
    public RecyclerView recyclerView;
    public View toolbar;

    public TopicCheckListAdapter adapter;
    /**
     * Backing list owned by this fragment and handed to the adapter, so any change here must be
     * followed by an adapter notify call.
     */
    public List<TopicCheck> topics = new ArrayList<>();
    /**
     * Half the screen width minus 36dp, sent to the server with each list request; for example
     * 1080 px wide at density 3 gives (1080 - 108) / 2 = 486.
     */
    public int itemWidth;

    /**
     * Created on the thread that builds the fragment and used to post delayed checkLoadMore calls
     * after the list has been laid out.
     */
    public Handler handler = new Handler();
    /**
     * Paging cursor: onListResult clears the list before appending when it is empty, then stores
     * the cursor from the response for the next page.
     */
    public String lastValue = "";
    /**
     * Search keyword sent with every list request; set only by searchTopics.
     */
    public String keyword = "";
    public int fromType;

    public Activity activity;
    public Group group;
    public CourseGroupClassItem courseGroupItem;
    /**
     * In tab mode the toolbar is hidden, as it is when the fragment is opened from search.
     */
    public boolean tabMode;

    public boolean changed = false; // 标识是否有更改

    /**
     * Created lazily after the first successful page; getFlower returns null until then.
     */
    public FlowerLoader flowerManager;
    public View searchBar;

    /**
     * The bundle must hold a "group" parcelable or onCreateView closes the screen; "isTabMode",
     * "courseGroupItem" and "fromType" are optional.
     */
    public static TopicCheckListFragment newInstance(Bundle args) {
        TopicCheckListFragment fragment = new TopicCheckListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments or a group no request URL can be built, so the screen is closed and no
        // view is returned.
        if (!readArguments()) {
            activity.onBackPressed();
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_topic_check_list, null);
        // Registration is guarded because onCreateView can run again for the same fragment
        // instance, while unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        bindViews(rootView);
        setupList();
        bindListeners();
        loadList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onRefreshData(RefreshEvent2 refreshEvent) {
        // Only events carrying this tag are handled; others posted on the bus are ignored.
        if (refreshEvent.getTag().equals("Topic_check_list")) {
            Topic check = refreshEvent.getTopic();
            if (check == null) {
                return;
            }
            // A bare TopicCheck with just the id is enough, since removeTopicLocally compares ids
            // only.
            TopicCheck topicCheck = new TopicCheck();
            topicCheck.setId(check.getId());
            removeTopicLocally(topicCheck);
            adapter.notifyDataSetChanged();
            changed = true;
        }
    }

    /**
     * Returns false when the arguments or the group are missing; courseGroupItem may stay null and
     * fromType defaults to the normal mode.
     */
    public final boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        tabMode = args.getBoolean("isTabMode", false);
        group = args.getParcelable("group");
        if (group == null) {
            return false;
        }
        courseGroupItem = args.getParcelable("courseGroupItem");
        fromType = args.getInt(FROM_TYPE_KEY, FROM_TYPE_NORMAL);
        return true;
    }

    /**
     * Depends on readArguments having already run, because the toolbar visibility reads fromType
     * and tabMode; the progress view starts visible until the first load finishes.
     */
    public final void bindViews(View view) {
        leftButton = view.findViewById(R.id.btnLeft);
        titleView = view.findViewById(R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.topiccheck_list_title);
        rightButton = view.findViewById(R.id.btnRight);
        recyclerView = view.findViewById(R.id.rvList);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        toolbar = view.findViewById(R.id.toolbar);
        emptyView = view.findViewById(R.id.tvEmptyMessage);
        progressView = view.findViewById(R.id.pbWait);
        progressView.setVisibility(View.VISIBLE);
        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        if (fromType == FROM_TYPE_SEARCH || tabMode) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public final void setupList() {
        // Uses the activity set in onAttach, so this must run after attach.
        int with = ScreenUtil.getScreenSize(activity).getWidth();
        itemWidth = (int) ((with - DimensionUtils.dpToPx(activity, 36.0F)) / 2f);
        adapter = new TopicCheckListAdapter(topics, activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The search screen reuses this fragment with FROM_TYPE_SEARCH and gets no search header,
        // so searchBar stays null there and updateEmptyView checks for that.
        if (fromType != FROM_TYPE_SEARCH) {
            setupSearchHeader();
        }
        setupFooter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Load-more stays off until the first response decides whether more pages exist; the footer's
     * load-more callback requests the next page with the current cursor.
     */
    public final void setupFooter() {
        footer = new ListFooter(activity);
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadList();
            }
        });
        footer.setLoadEnable(false);
        adapter.addFooterView(footer);
    }

    /**
     * Tapping anywhere on the header bar opens the search screen instead of an inline field.
     */
    public final void setupSearchHeader() {
        searchBar = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal_parent, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        searchBar.setLayoutParams(params);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        adapter.addHeaderView(searchBar);
    }

    /**
     * The search screen gets the same group and course item and FROM_TYPE_SEARCH, so its own copy
     * of this fragment hides the toolbar and header; its "change" result flag is read in
     * onActivityResult.
     */
    public final void openSearch() {
        Intent intent = new Intent(activity, TopicCheckSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(FROM_TYPE_KEY, FROM_TYPE_SEARCH);
        bundle.putParcelable("group", group);
        bundle.putParcelable("courseGroupItem", courseGroupItem);
        intent.putExtras(bundle);
        startActivityForResult(intent, SEARCH_REQUEST_CODE);
    }

    /**
     * Must run after setupList, since it attaches listeners to the adapter created there.
     */
    public final void bindListeners() {
        leftButton.setOnClickListener(new BackClickListener());
        rightButton.setOnClickListener(new BackClickListener());
        adapter.setTopicItemListener(topicActionListener);
        adapter.setOnFooterShowListener(footerCallback);
        // Every scroll state change rechecks whether the list now overflows the screen and
        // load-more should be enabled.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
        // Pull-to-refresh resets the cursor so onListResult replaces the list instead of
        // appending.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                reloadFromStart();
            }
        });
    }

    /**
     * Loads the page after lastValue, or the first page when reloadFromStart or searchTopics has
     * just cleared it.
     */
    public final void loadList() {
        reloadView.setVisibility(View.GONE);
        // Destroying the old loader first makes initLoader create a fresh one with the new URL;
        // otherwise initLoader would reuse the loader already under this id.
        getLoaderManager().destroyLoader(LIST_LOADER_ID);
        String param = "";
        if (courseGroupItem != null) {
            // The course tag filter is added only when the fragment was opened with a course item.
            param = CourseClassTags.getTagByType(courseGroupItem, 1);
        }
        String apiUrl = ApiUrls.topicCheckList2Url(group.getBbsid(), AccountManager.getInstance().getAccount()
                .getPuid(), itemWidth, param, keyword, PAGE_SIZE, lastValue);
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("apiUrl", apiUrl);
        // Each call gets new callbacks without a topic, since list results do not act on a single
        // row.
        getLoaderManager().initLoader(LIST_LOADER_ID, loaderArgs, new TopicLoaderCallbacks());
    }

    /**
     * Builds the flower loader once; when it has nothing to load it still refreshes the adapter so
     * rows are redrawn.
     */
    public final void ensureFlowerManager() {
        if (flowerManager != null) {
            return;
        }
        flowerManager = new FlowerLoader(getActivity(), getLoaderManager());
        flowerManager.setLoadListener(new FlowerLoader.FlowerLoadListener() {
            @Override
            public void onNothingToLoad() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs on the loader's background thread before onLoadFinished, parsing list responses with
     * TopicCheck as the item type and only the status for release and delete responses.
     */
    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LIST_LOADER_ID) {
                TopicOffsetParser.parseTopicOffsets(context, result, TopicCheck.class);
            } else if (id == DELETE_LOADER_ID || id == DETAIL_LOADER_ID) {
                DataParser.parseResultStatus(context, result);
            }
        }
    };

    /**
     * Only the left button closes the screen; clicks from any other view id do nothing.
     */
    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnLeft) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * One instance per request; the topic passed in is the row that a release or delete response
     * will remove.
     */
    public class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public TopicCheck check;

        public TopicLoaderCallbacks() {
        }

        public TopicLoaderCallbacks(TopicCheck check) {
            this.check = check;
        }

        @Override
        @NonNull
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            // The listener is set before the loader starts, so parsing happens before the result
            // reaches onLoadFinished.
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(loadCompleteListener);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The loader is destroyed as soon as its result arrives, so a later initLoader with
            // the same id starts a new request instead of returning this cached result.
            getLoaderManager().destroyLoader(id);
            progressView.setVisibility(View.GONE);
            if (id == LIST_LOADER_ID) {
                onListResult(result);
            } else if (id == DELETE_LOADER_ID || id == DETAIL_LOADER_ID) {
                // Set on every release or delete response, before the status is checked.
                changed = true;
                onTopicRemovalResult(result, check);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {
        }
    }

    /**
     * When the adapter shows the footer, the footer is asked to load more, which goes through its
     * load-more listener into loadList.
     */
    public BaseArrayRecyclerViewAdapter.OnFooterShowListener footerCallback = new BaseArrayRecyclerViewAdapter.OnFooterShowListener() {
        @Override
        public void onFooterShow(View footerView) {
            if (footerView != null && footerView instanceof ListFooter) {
                ListFooter footer = (ListFooter) footerView;
                footer.loadMore();
            }
        }
    };

    /**
     * Routes row actions from the adapter to the fragment's methods; release goes straight to the
     * server, while delete asks for confirmation first.
     */
    public TopicCheckListAdapter.TopicItemListener topicActionListener = new TopicCheckListAdapter.TopicItemListener() {

        @Override
        public void onAuthorClick(String puid) {
            openUserSpace(puid);
        }

        @Override
        public void onReplyTopicClick(TopicCheck topic) {

        }

        @Override
        public void onRelease(TopicCheck topic) {
            // 请求阅后审批
            requestTopicRemoval(topic);
        }

        @Override
        public void onDelete(TopicCheck topic) {
            // 请求删除
            confirmDelete(topic);
        }

        @Override
        public void onItemClick(TopicCheck topic) {
            // 打开详情页面
            openTopic(topic);
        }

        @Override
        public UserFlower getUserFlower(TopicCheck topic) {
            // 获取鲜花信息
            if (topic == null) {
                return null;
            }
            return getFlower(topic.getCreate_puid());
        }

        @Override
        public void onAttachmentFoldClick(TopicCheck topic) {
            // 切换附件折叠状态
            topic.setIsAttachmentFold(topic.getIsAttachmentFold() == 0 ? 1 : 0);
            notifyDataSetChanged();
        }

        @Override
        public CourseGroupClassItem getCourseGroupClassItem() {
            return null;
        }
    };

    /**
     * Returns early when the fragment is detached or the topic is null; otherwise the check item
     * is converted to a Topic before the topic page is opened.
     */
    public final void openTopic(TopicCheck topic) {
        if (!isAdded()) {
            return;
        }
        if (topic == null) {
            return;
        }
        int fromActivity = 19; // 表名进入的Activity
        TopicManager.getInstance().openTopicBodyWithChat(activity, group, toTopic(topic),
                new ArrayList<>(), 0, true, fromActivity, courseGroupItem, null);
    }

    // 内容超出可见范围时才允许加载更多
    public final void checkLoadMore() {
        // Only proceeds when the footer reports status 2; other states are left alone.
        if (footer.getStatus() != 2) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int last = manager.findLastVisibleItemPosition();
        int first = manager.findFirstVisibleItemPosition();
        // Index difference of the visible rows, e.g. first 0 and last 9 gives 9; if the adapter
        // holds 12 content items load-more is enabled and the end state shown, with 9 or fewer it
        // is disabled.
        int count = last - first;
        if (adapter.getContentCount() > count) {
            footer.setLoadEnable(true);
            footer.showEndState();
        } else {
            footer.setLoadEnable(false);
        }
    }

    /**
     * Sends the release request for one pending topic; the row is removed only if the response
     * status is 1.
     */
    public final void requestTopicRemoval(TopicCheck checkTopic) {
        if (checkTopic == null) {
            return;
        }
        // Clears any earlier release loader so initLoader starts this request instead of reusing
        // an old result.
        getLoaderManager().destroyLoader(DETAIL_LOADER_ID);
        String apiUrl = ApiUrls.buildAddTopicWithCheckUrl(AccountManager.getInstance().getAccount()
                .getPuid(), checkTopic.getUuid(), checkTopic.getBbsid());
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("apiUrl", apiUrl);
        progressView.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(DETAIL_LOADER_ID, loaderArgs, new TopicLoaderCallbacks(checkTopic));
    }

    /**
     * Resets paging so the next response replaces the list; the keyword is kept, so a search stays
     * applied.
     */
    public final void reloadFromStart() {
        lastValue = "";
        loadList();
    }
    /**
     * Status 1 means success; any other status shows the reload button and the server message.
     */
    public final void onListResult(Result result) {
        refreshLayout.finishRefresh();
        if (result.getStatus() == 1) {
            TopicOffsetData topicOffsets = (TopicOffsetData) result.getData();
            if (topicOffsets == null) {
                return;
            }
            // Must be checked before lastValue is overwritten below, or a first-page response
            // would be appended to old rows.
            if (StringUtils3.isEmpty(lastValue)) {
                topics.clear();
            }
            lastValue = topicOffsets.getLastValue();
            List topicList = topicOffsets.getList();
            if (topicList != null && !topicList.isEmpty()) {
                this.topics.addAll(topicList);
            }
            ensureFlowerManager();
            adapter.notifyDataSetChanged();
            updateEmptyView();
            // A lastPage of 0 leaves the footer in its normal state; any other value shows the end
            // state and, 100 ms later once the rows are laid out, rechecks whether load-more
            // should stay enabled.
            if (topicOffsets.getLastPage() == 0) {
                footer.setLoadEnable(true);
                footer.showNormalState();
            } else {
                footer.setLoadEnable(true);
                footer.showEndState();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLoadMore();
                    }
                }, 100);
            }
        } else {
            // The reload button retries with the current cursor, so a failed page is requested
            // again instead of the whole list.
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadList();
                }
            });
            CxToast.makeText(activity, result.getMessage()).show();
        }
    }

    /**
     * On status 1 the row is removed, the empty state updated, a list event posted and load-more
     * rechecked after 100 ms; the server message is shown either way.
     */
    public final void onTopicRemovalResult(Result result, TopicCheck checkTopic) {
        if (result.getStatus() == 1) {
            removeTopicLocally(checkTopic);
            updateEmptyView();
            postTopicListEvent();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkLoadMore();
                }
            }, 100L);
            adapter.notifyDataSetChanged();
        }
        CxToast.makeText(activity, result.getMessage()).show();
    }

    /**
     * The search header is hidden along with the list when there are no rows and shown again when
     * rows come back.
     */
    public final void updateEmptyView() {
        if (topics.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (searchBar != null) {
                searchBar.setVisibility(View.GONE);
            }
        } else {
            if (searchBar != null) {
                searchBar.setVisibility(View.VISIBLE);
            }
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Announces on the event bus that the checked list has changed.
     */
    public final void postTopicListEvent() {
        EventBus.getDefault().post(new RefreshEvent2("topicCheckList"));
    }

    /**
     * Deletion starts only from the positive button; the negative button just closes the dialog.
     */
    public final void confirmDelete(final TopicCheck topic) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(getString(R.string.common_delete_message));
        dialog.setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestTopicDeletion(topic);
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Same pattern as requestTopicRemoval but with the delete URL and its own loader id, so a
     * delete and a release can run at the same time.
     */
    public final void requestTopicDeletion(TopicCheck topic) {
        if (topic == null) {
            return;
        }
        getLoaderManager().destroyLoader(DELETE_LOADER_ID);
        String apiUrl = ApiUrls.getDeleteTopicUrl(AccountManager.getInstance().getAccount().getPuid(), topic.getUuid());
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("apiUrl", apiUrl);
        progressView.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(DELETE_LOADER_ID, loaderArgs, new TopicLoaderCallbacks(topic));
    }

    /**
     * Removes at most one row, the first whose id matches; with no match the list is unchanged,
     * and callers must notify the adapter themselves.
     */
    public final void removeTopicLocally(TopicCheck checkTopic) {
        if (checkTopic == null) {
            return;
        }
        for (int i = 0; i < topics.size(); i++) {
            TopicCheck topic = topics.get(i);
            if (checkTopic.getId() == topic.getId()) {
                topics.remove(i);
                break;
            }
        }
    }

    public void openUserSpace(String puid) {
        startActivity(ProfileIntents.createIntent(getContext(), puid));
    }

    /**
     * Collects each topic's creator puid as a string, one entry per topic, so duplicates stay.
     */
    public final List<String> getCreatorPuids() {
        List<String> puids = new ArrayList<>();
        for (TopicCheck topic : topics) {
            puids.add("" + topic.getCreate_puid());
        }
        return puids;
    }

    /**
     * Returns null until ensureFlowerManager has run after the first successful page.
     */
    public final UserFlower getFlower(String puid) {
        if (flowerManager == null) {
            return null;
        }
        return flowerManager.findFlower(puid);
    }

    /**
     * Always reports that there is a previous screen to go back to.
     */
    @Override
    public boolean hasPrevious() {
        return true;
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An edit result removes the returned topic locally without a new request, while a search
     * result reloads from the first page only when the search screen reports a change.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TOPIC_EDIT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                TopicCheck topic = bundle.getParcelable("topic");
                if (topic != null) {
                    removeTopicLocally(topic);
                    adapter.notifyDataSetChanged();
                    changed = true;
                }
            }
        } else if (requestCode == SEARCH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.getBoolean("change")) {
                    reloadFromStart();
                }
            }
        }
    }

    /**
     * With changes, the activity is finished with RESULT_OK and a "change" extra so the caller can
     * refresh; otherwise a list event is posted and false is returned so the host handles back
     * itself.
     */
    @Override
    public boolean onBackPressed() {
        if (changed) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("change", changed);
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            return true;
        } else {
            postTopicListEvent();
            return false;
        }
    }

    /**
     * Empty keywords are ignored, so a search cannot be cleared here; otherwise the cursor resets
     * and the adapter gets the keyword before the first page is loaded.
     */
    public void searchTopics(String keyword) {
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }
        this.keyword = keyword;
        lastValue = "";
        if (adapter != null) {
            adapter.setSearchContent(keyword);
        }
        loadList();
    }

    /**
     * Copies the check item's fields one by one into a new Topic for the topic page; a field not
     * listed here is not carried over.
     */
    public final Topic toTopic(TopicCheck topicCheck) {
        Topic topic = new Topic();
        topic.setGroup(topicCheck.getGroup());
        topic.setTopicBody(topicCheck.getTopicBody());
        topic.setChoice(topicCheck.getChoice());
        topic.setContent(topicCheck.getContent());
        topic.setContent_imgs(topicCheck.getContent_imgs());
        topic.setCreaterId(topicCheck.getCreaterId());
        topic.setCreaterName(topicCheck.getCreaterName());
        topic.setCreate_time(topicCheck.getCreate_time());
        topic.setId(topicCheck.getId());
        topic.setIsPraise(topicCheck.getIsPraise());
        topic.setLastReply(topicCheck.getLastReply());
        topic.setPhoto(topicCheck.getPhoto());
        topic.setPraise_count(topicCheck.getPraise_count());
        topic.setReply_count(topicCheck.getReply_count());
        topic.setTitle(topicCheck.getTitle());
        topic.setUpdate_time(topicCheck.getUpdate_time());
        topic.setUserAuth(topicCheck.getUserAuth());
        topic.setCreaterFacility(topicCheck.getCreaterFacility());
        topic.setFolderId(topicCheck.getFolderId());
        topic.setCircle(topicCheck.getCircle());
        topic.setScore(topicCheck.getScore());
        topic.setTop(topicCheck.getTop());
        topic.setIsRepost(topicCheck.getIsRepost());
        topic.setType(topicCheck.getType());
        topic.setAttachment(topicCheck.getAttachment());
        topic.setReadPersonCount(topicCheck.getReadPersonCount());
        topic.setShareUrl(topicCheck.getShareUrl());
        topic.setAlreadlyRead(topicCheck.getAlreadlyRead());
        topic.setUuid(topicCheck.getUuid());
        topic.setBbsid(topicCheck.getBbsid());
        topic.setCreate_puid(topicCheck.getCreate_puid());
        topic.setRemind(topicCheck.getRemind());
        topic.setPrefix(topicCheck.getPrefix());
        return topic;
    }
}
