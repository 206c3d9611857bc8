/*
 * Shows a paged list of topic check items for one group and lets the user release or delete each
 * item, open its topic, open the author's profile or start a search. onCreateView reads the
 * arguments, builds the views, adapter and listeners, then starts the first list load through the
 * LoaderManager. Each DataLoader result is parsed in the background by loadCompleteListener, then
 * TopicLoaderCallbacks.onLoadFinished sends it by loader id to handleListResult or
 * handleTopicActionResult. The fragment owns topicChecks, which the adapter shows, and lastValue,
 * the paging cursor. The changed flag records edits so the back press can report them to the
 * calling screen.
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
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.fanya.BaseArrayRecyclerViewAdapter;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.util4.CommonUtils2;
import event.RefreshEvent2;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import app.group.ui.TopicOffsetParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles the back press itself so that, after an item was released, deleted or edited, it can
 * return a "change" result instead of leaving quietly.
 */
@NBSInstrumented
public class TopicReplyCheckListFragment extends BaseFragment implements BackPressHandler {

    /**
     * Three consecutive loader ids (0xFF00, 0xFF01, 0xFF02) for the list, delete and release
     * requests; both loadCompleteListener and onLoadFinished branch on them. The request codes
     * below reuse the same starting value, but they only meet activity results, so they never
     * clash with loader ids.
     */
    public static final int LIST_LOADER_ID = 0xFF00;
    public static final int DELETE_LOADER_ID = LIST_LOADER_ID + 1;
    public static final int RELEASE_LOADER_ID = DELETE_LOADER_ID + 1;
    public static final int EDIT_REQUEST_CODE = 0xFF00;
    public static final int SEARCH_REQUEST_CODE = EDIT_REQUEST_CODE + 1;
    /**
     * Same key that openSearch writes as the literal "fromType", so the search screen's fragment
     * reads FROM_TYPE_SEARCH from it.
     */
    public static final String FROM_TYPE_KEY = "fromType";
    public static final int FROM_TYPE_DEFAULT = 0;
    public static final int FROM_TYPE_SEARCH = 1;
    /**
     * Sent with every list request as the number of rows the server is asked to return per page.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Paging cursor: an empty value means "first page", and handleListResult then clears the list
     * before appending; after each successful load it holds the value the server returned for the
     * next page.
     */
    public String lastValue = "";
    public View refreshView;
    public TextView tvTitle;
    public SmartRefreshLayout refreshLayout;
    public View btnLeft;
    public View btnRight;
    public TextView emptyMessage;
    public View pbView;
    public View reloadView;
    public RecyclerView listView;
    public ListFooter footer;
    public View searchBar;
    public TopicCheckListAdapter adapter;
    /**
     * The one list the adapter displays (passed to its constructor), so every add or remove here
     * must be followed by notifyDataSetChanged.
     */
    public List<TopicCheck> topicChecks=new ArrayList<>();
    public int itemWidth;
    public Activity activity;
    public Handler handler = new Handler();
    public Group group;
    public CourseGroupClassItem courseClassItem;
    public int fromType;
    public String keyword = "";
    public FlowerLoader flowerManager;
    public boolean isTabMode;
    /**
     * Set when a delete or release request finishes, whatever its status, and when an edit screen
     * returns a topic; onBackPressed reads it to decide which result to send back.
     */
    public boolean changed = false;
    public CourseGroupClassItem courseGroupItem;
    public NBSTraceUnit traceUnit;
    /**
     * Called when the adapter shows its footer; only a ListFooter is asked to load more, and the
     * instanceof test also rejects null.
     */
    public BaseArrayRecyclerViewAdapter.OnFooterShowListener footerListener = new BaseArrayRecyclerViewAdapter.OnFooterShowListener() {
        @Override
        public void onFooterShow(View footer) {
            if (footer != null && footer instanceof ListFooter) {
                ((ListFooter) footer).loadMore();
            }
        }
    };
    /**
     * Handed to TopicManager when a topic is opened.
     */
    public ArrayList<TopicFolder> folders = new ArrayList<>();
    /**
     * Routes each row action from the adapter to the fragment's own methods.
     */
    public TopicCheckListAdapter.TopicItemListener itemListener = new TopicCheckListAdapter.TopicItemListener() {
        @Override
        public void onAuthorClick(String puid) {
            openUserProfile(puid);
        }

        @Override
        public void onReplyTopicClick(TopicCheck item) {
            // Returns early when the click guard reports a repeated tap, so one tap opens the
            // topic screen once.
            if (CommonUtils2.isClickThrottled()) {
                return;
            }
            if (item == null) {
                return;
            }
            // Optional chat course data from the arguments; getParcelable gives null when the key
            // is absent, and that null is passed through as is.
            ChatCourseInfo chatCourseInfo = getArguments().getParcelable("clazzData");
            // Only bbsid and the item's topic_id (not its own id) are set, so the topic screen
            // opens the topic this item belongs to.
            Topic topic = new Topic();
            topic.setBbsid(item.getBbsid());
            topic.setId(item.getTopic_id());
            TopicManager.getInstance().openTopicBodyWithChat(activity, group, topic, folders, 0, true, 0, courseGroupItem, chatCourseInfo);
        }

        @Override
        public void onRelease(TopicCheck topic) {
            releaseTopic(topic);
        }

        @Override
        public void onDelete(TopicCheck topic) {
            confirmDelete(topic);
        }

        @Override
        public void onItemClick(TopicCheck item) {
            checkAttached(item);
        }

        @Override
        public UserFlower getUserFlower(TopicCheck topic) {
            // Null when the row is null or when no flower data has been created yet, which is the
            // case until the first list result calls ensureFlowerManager.
            return topic == null ? null : TopicReplyCheckListFragment.this.getUserFlower(topic.getCreate_puid());
        }

        @Override
        public CourseGroupClassItem getCourseGroupClassItem() {
            return null;
        }

        @Override
        public void onAttachmentFoldClick(TopicCheck topic) {
            // Flips the fold flag: 0 becomes 1, and any other value becomes 0; the list is then
            // redrawn to show or hide the attachments.
            topic.setIsAttachmentFold(topic.getIsAttachmentFold() == 0 ? 1 : 0);
            notifyDataSetChanged();
        }
    };

    /**
     * Runs after the request completes and before onLoadFinished: a list result is parsed into
     * TopicOffsetData holding TopicCheck rows, which handleListResult casts to; delete and release
     * results only get their status and message parsed.
     */
    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LIST_LOADER_ID) {
                TopicOffsetParser.parseTopicOffsets(context, result, TopicCheck.class);
            } else if (id == DELETE_LOADER_ID || id == RELEASE_LOADER_ID) {
                DataParser.parseResultStatus(context, result);
            }
        }
    };

    /**
     * The bundle must hold "group" or onCreateView backs out; "isTabMode", "courseGroupItem",
     * "fromType" and "clazzData" are optional.
     */
    public static TopicReplyCheckListFragment newInstance(Bundle bundle) {
        TopicReplyCheckListFragment fragment = new TopicReplyCheckListFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // The session start and end calls bracket super.onStart so the traced span covers the base
        // class's start work.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.topic.TopicReplyCheckListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.topic.TopicReplyCheckListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.topic.TopicReplyCheckListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.topic.TopicReplyCheckListFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.topic.TopicReplyCheckListFragment", container);
        // Without a group nothing can be loaded, so the host is backed out and no view is
        // returned; activity was already stored by onAttach, which runs earlier.
        if (!readArguments()) {
            activity.onBackPressed();

            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.topic.TopicReplyCheckListFragment");
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_topic_check_list, null);
        // Order matters: setupAdapter needs the views bound here, setupListeners needs the
        // adapter, and loadTopics needs group, reloadView and the adapter for its result.
        bindViews(view);
        setupAdapter();
        setupListeners();
        loadTopics();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.topic.TopicReplyCheckListFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false only when the bundle or the group is missing; every other value falls back to
     * its default.
     */
    public final boolean readArguments() {

        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }

        isTabMode = bundle.getBoolean("isTabMode", false);

        group = bundle.getParcelable("group");
        if (group == null) {
            return false;
        }
        courseGroupItem = bundle.getParcelable("courseGroupItem");

        fromType = bundle.getInt(FROM_TYPE_KEY, FROM_TYPE_DEFAULT);

        return true;
    }

    public final void bindViews(View v) {
        btnLeft = v.findViewById(R.id.btnLeft);
        tvTitle = v.findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.comment_review_tab));
        btnRight = v.findViewById(R.id.btnRight);
        listView = v.findViewById(R.id.rvList);
        refreshLayout = v.findViewById(R.id.refresh_layout);
        refreshView = v.findViewById(R.id.toolbar);
        emptyMessage = v.findViewById(R.id.tvEmptyMessage);
        pbView = v.findViewById(R.id.pbWait);
        // The progress view stays visible until the first loader finishes and onLoadFinished hides
        // it.
        pbView.setVisibility(View.VISIBLE);
        reloadView = v.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        // The toolbar is hidden both on the search screen and in tab mode, and shown otherwise.
        if (fromType == FROM_TYPE_SEARCH || isTabMode) {
            refreshView.setVisibility(View.GONE);
        } else {
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests one page of rows after the cursor in lastValue, filtered by keyword.
     */
    public final void loadTopics() {
        reloadView.setVisibility(View.GONE);
        // initLoader reuses an existing loader with the same id and ignores new arguments, so the
        // old list loader is destroyed first to make the new cursor and keyword take effect.
        getLoaderManager().destroyLoader(LIST_LOADER_ID);
        String url = ApiUrls.getTopicCheckListUrl(
                AccountManager.getInstance().getAccount().getPuid(),
                group.getBbsid(), lastValue, keyword, PAGE_SIZE);

        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LIST_LOADER_ID, args, new TopicLoaderCallbacks());
    }


    /**
     * Creates the flower loader once, on the first successful list result; onNothingToLoad
     * refreshes the adapter so rows still redraw when there is no flower data to fetch.
     */
    public final void ensureFlowerManager() {
        if (flowerManager == null) {
            flowerManager = new FlowerLoader(getActivity(), getLoaderManager());
            flowerManager.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Posts a "topicCheckList" refresh event on the default EventBus; onBackPressed sends it on
     * both of its paths.
     */
    public final void postRefreshEvent() {
        EventBus.getDefault().post(new RefreshEvent2("topicCheckList"));
    }

    @Subscribe
    public void onRefreshData(RefreshEvent2 event) {
        event.getAction().equals("Topic_check_list");
    }

    public final void checkAttached(TopicCheck topic) {
        if (!isAdded()) {
            return;
        }
    }

    /**
     * Sets the empty-list text, computes itemWidth, and builds the adapter with its optional
     * search header and load-more footer.
     */
    public final void setupAdapter() {
        emptyMessage.setText(getString(R.string.topicreply_list_nullhint));
        // Half of the screen width minus 36 dp; e.g. a 1080 px wide screen at 3x density gives
        // (1080 - 108) / 2 = 486 px.
        itemWidth = (int) ((ScreenUtil.getDisplaySize(
                ScreenUtil.getDisplay(activity)).getWidth() - DimensionUtils
                .dpToPx(activity, 36f)) / 2f);
        adapter = new TopicCheckListAdapter(topicChecks, activity);
        adapter.setShowReplyTopic(1);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        // The search screen gets no search header, so searchBar stays null there, which
        // updateEmptyState allows for.
        if (fromType != FROM_TYPE_SEARCH) {
            setupSearchBar();
        }
        setupFooter();
        listView.setAdapter(adapter);
    }

    /**
     * Adds the load-more footer; its listener calls loadTopics, which continues from lastValue.
     * Loading starts disabled and is enabled once handleListResult has a page.
     */
    public final void setupFooter() {
        footer = new ListFooter(activity);
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadTopics();
            }
        });
        footer.setLoadEnable(false);
        adapter.addFooterView(footer);
    }

    /**
     * Acts only when the footer status is 2. It compares the number of rows with the span of
     * visible positions: with rows 0..7 visible the span is 7, so 20 rows enable loading and show
     * the end state, while 5 rows disable it. An empty list gives -1 - -1 = 0 and also disables
     * it.
     */
    public final void checkLoadMore() {
        if (footer.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (adapter.getContentCount() > (lastVisibleItemPosition - firstVisibleItemPosition)) {
                footer.setLoadEnable(true);
                footer.showEndState();
            } else {
                footer.setLoadEnable(false);
            }
        }
    }

    public final void setupSearchBar() {
        // Inflated without a parent, so explicit full-width, wrap-height layout params are set
        // before it is added as the adapter's header.
        searchBar = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal_parent, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        searchBar.setLayoutParams(params);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                openSearch();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        adapter.addHeaderView(searchBar);
    }


    /**
     * Connects the header buttons, the row and footer callbacks, scroll checks and
     * pull-to-refresh.
     */
    public final void setupListeners() {
        // Both buttons share LeftClickListener, which only reacts to the btnLeft id.
        btnLeft.setOnClickListener(new LeftClickListener());
        btnRight.setOnClickListener(new LeftClickListener());
        adapter.setTopicItemListener(itemListener);
        adapter.setOnFooterShowListener(footerListener);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Re-checks the footer state whenever scrolling starts or stops.
                checkLoadMore();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                resetAndReload();
            }
        });
    }

    /**
     * Clearing the cursor makes the next successful list result replace the rows instead of
     * appending; the current keyword is kept.
     */
    public final void resetAndReload() {
        lastValue = "";
        loadTopics();
    }

    public void openUserProfile(String userPuId) {
        startActivity(ProfileIntents.createIntent(getContext(), userPuId));
    }

    /**
     * Returns null while the flower loader does not exist yet.
     */
    public final UserFlower getUserFlower(String puid) {
        return (flowerManager == null) ? null : flowerManager.findFlower(puid);
    }

    /**
     * 搜索话题
     */
    public final void openSearch() {
        // Opens the search screen with the same group and course item and fromType set to search;
        // onActivityResult reloads this list when that screen returns RESULT_OK with "change" set.
        Intent intent = new Intent(activity, TopicReplyCheckSearchActivity.class);
        Bundle b = new Bundle();
        b.putInt("fromType", FROM_TYPE_SEARCH);
        b.putParcelable("group", group);
        b.putParcelable("courseGroupItem", courseGroupItem);
        intent.putExtras(b);
        startActivityForResult(intent, SEARCH_REQUEST_CODE);
    }

    /**
     * On status 1 the item is removed locally instead of reloading the page, and the empty state
     * is updated. The server message is shown as a toast on success and on failure alike.
     */
    public final void handleTopicActionResult(Result result, TopicCheck topic) {
        if (result.getStatus() == 1) {
            removeTopic(topic);
            updateEmptyState();
            // Waits 100 ms so the list can lay out the shorter data before checkLoadMore reads the
            // visible positions.
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    checkLoadMore();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 100);
            adapter.notifyDataSetChanged();
        }
        CxToast.makeText(activity, result.getMessage()).show();
    }

    /**
     * Null-safe redraw, because row callbacks can reach it through itemListener.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An edit result carrying a "topic" removes that row and marks the list changed; a search
     * result reloads from the first page only when "change" is true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EDIT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                TopicCheck topic = data.getExtras().getParcelable("topic");
                if (topic != null) {
                    removeTopic(topic);
                    adapter.notifyDataSetChanged();
                    changed = true;
                }
            }
        } else if (requestCode == SEARCH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras().getBoolean("change")) {
                    resetAndReload();
                }
            }

        }
    }

    /**
     * With no rows the empty message shows and the search header is hidden; with rows it is the
     * other way round.
     */
    public final void updateEmptyState() {
        if (topicChecks.isEmpty()) {
            emptyMessage.setVisibility(View.VISIBLE);
            if (searchBar != null) {
                searchBar.setVisibility(View.GONE);
            }
        } else {
            if (searchBar != null) {
                searchBar.setVisibility(View.VISIBLE);
            }
            emptyMessage.setVisibility(View.GONE);
        }
    }

    /**
     * The delete request is sent only from the positive button; the negative button has no
     * listener.
     */
    public final void confirmDelete(final TopicCheck topic) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(getString(R.string.common_delete_message));
        dialog.setPositiveButton(
                com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTopic(topic);
                    }
                })
                .setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Sends a release request for one item. Any earlier release loader is destroyed so the new URL
     * is used; the progress view shows until onLoadFinished hides it. The callbacks keep the item
     * so handleTopicActionResult can remove it.
     */
    public final void releaseTopic(final TopicCheck topic) {
        if (topic == null) {
            return;
        }
        LogFacade.createWriter().getLogger().log("releaseTopic..");
        getLoaderManager().destroyLoader(RELEASE_LOADER_ID);
        String url = ApiUrls.getReleaseTopicCheckUrl(
                AccountManager.getInstance().getAccount().getPuid(),
                topic.getUuid(), topic.getBbsid());
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        pbView.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(RELEASE_LOADER_ID, args, new TopicLoaderCallbacks(topic));
    }

    /**
     * Same flow as releaseTopic, but with the delete URL and loader id; a null item is ignored.
     */
    public final void deleteTopic(final TopicCheck topic) {
        if (topic == null) {
            return;
        }
        getLoaderManager().destroyLoader(DELETE_LOADER_ID);
        String url = ApiUrls.getDeleteTopicCheckUrl(AccountManager.getInstance().getAccount().getPuid(), topic.getUuid(), topic.getBbsid());
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        pbView.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(DELETE_LOADER_ID, args, new TopicLoaderCallbacks(topic));
    }

    /**
     * Builds a new Topic by copying the listed fields one by one; any Topic field not set here
     * keeps its default.
     */
    public final Topic convertToTopic(TopicCheck topicCheck) {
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

    /**
     * Removes only the first row whose id matches, then stops; the caller is responsible for
     * redrawing.
     */
    public final void removeTopic(TopicCheck topic) {
        if (topic == null) {
            return;
        }
        for (int i = 0; i < topicChecks.size(); i++) {
            TopicCheck dt = topicChecks.get(i);
            if (topic.getId() == dt.getId()) {
                topicChecks.remove(i);
                break;
            }
        }
    }

    /**
     * Applies a list page. The refresh indicator is stopped first so it ends on success, failure
     * and empty data alike.
     */
    public final void handleListResult(Result result) {
        refreshLayout.finishRefresh();
        if (result.getStatus() == 1) {
            TopicOffsetData data = (TopicOffsetData) result.getData();
            if (data == null) {
                return;
            }
            // An empty cursor means this is the first page or a refresh, so the old rows are
            // dropped before the new ones are appended.
            if (StringUtils3.isEmpty(lastValue))
                topicChecks.clear();
            // E.g. the first call has lastValue "" and gets 20 rows plus a new cursor; the next
            // call sends that cursor and appends the following rows.
            lastValue = data.getLastValue();
            List<TopicCheck> temp = data.getList();
            if (temp != null && !temp.isEmpty()) {
                topicChecks.addAll(temp);
            }
            ensureFlowerManager();
            adapter.notifyDataSetChanged();
            updateEmptyState();
            // A last-page value of 0 means more pages follow; any other value shows the end state
            // and, after 20 ms, lets checkLoadMore decide whether the footer stays enabled.
            if (data.getLastPage() == 0) {
                footer.setLoadEnable(true);
                footer.showNormalState();
            } else {
                footer.setLoadEnable(true);
                footer.showEndState();
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        checkLoadMore();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 20);
            }
        } else {
            // On failure the reload view retries loadTopics with the unchanged cursor and keyword.
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    loadTopics();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            CxToast.makeText(activity, result.getMessage()).show();
        }
    }

    /**
     * Collects each row's creator puid as a string; the concatenation turns a null puid into
     * "null".
     */
    public final List<String> getCreatorPuids() {
        List<String> puids = new ArrayList<>();
        for (TopicCheck dt : topicChecks) {
            puids.add("" + dt.getCreate_puid());
        }
        return puids;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for use by all later steps, which run after attach.
        this.activity = activity;
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * With changes pending, it sets RESULT_OK with "change" true, finishes the host activity and
     * consumes the press. Otherwise it returns false, leaving the press unhandled here.
     */
    @Override
    public boolean onBackPressed() {
        if (changed) {
            postRefreshEvent();
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putBoolean("change", changed);
            intent.putExtras(b);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            return true;
        }
        postRefreshEvent();
        return false;
    }

    /**
     * An empty key is ignored. Otherwise the keyword is stored, the cursor is reset so the first
     * search page replaces the rows, and the key goes to the adapter before loading.
     */
    public void searchTopics(String key) {
        if (StringUtils3.isEmpty(key)) {
            return;
        }
        keyword = key;
        lastValue = "";
        if (adapter != null) {
            adapter.setSearchContent(key);
        }
        loadTopics();
    }

    @NBSInstrumented
    public class LeftClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v.getId() == R.id.btnLeft) {
                activity.onBackPressed();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * One class serves all three loaders; topic is null for list loads and set for release and
     * delete.
     */
    public class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public TopicCheck topic;

        public TopicLoaderCallbacks() {
        }

        public TopicLoaderCallbacks(TopicCheck topic) {
            this.topic = topic;
        }


        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            // Each loader gets the bundle holding "apiUrl" and the shared completion listener that
            // parses in the background.
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(loadCompleteListener);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The finished loader is destroyed so the next initLoader with this id builds a fresh
            // one with new arguments; the progress view is hidden for every id.
            getLoaderManager().destroyLoader(id);
            pbView.setVisibility(View.GONE);
            if (id == LIST_LOADER_ID) {
                handleListResult(result);
            } else if (id == DELETE_LOADER_ID || id == RELEASE_LOADER_ID) {
                changed = true;
                handleTopicActionResult(result, topic);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {

        }
    }

}
