/*
 * Shows a paged list of the topics posted by one account, which is either the account passed in
 * the arguments or the signed-in account, and lets the user praise topics and open them. onAttach
 * reads the arguments and works out an item width. onCreateView then builds the header, footer and
 * adapter views and starts the first page load. Scrolling to the end starts the footer, which
 * calls loadTopicList again for the next page. Praise taps change the topic at once and undo the
 * change if the request fails. Results from the topic screen update or remove held topics, and the
 * changed and deleted topics are gathered into two lists that outside callers read through the
 * getters.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.ui.MyReplyListFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Every request runs through the one LoaderManager taken in onAttach. The topic list, praise and
 * user profile each have their own callbacks class, and each of those classes creates a loader
 * only for its own ids.
 */
@NBSInstrumented
public class MyTopicListFragment extends DefaultFragment {
    /**
     * Ids 1 to 3 belong to fixed loaders. Praise loaders take ids from 4 upward through
     * nextPraiseLoaderId, so they never clash with these three.
     */
    public static final int TOPIC_LIST_LOADER_ID = 1;
    public static final int PRAISE_LOADER_ID = 2;
    public static final int USER_PROFILE_LOADER_ID = 3;
    /**
     * Request codes for startActivityForResult. onActivityResult acts only on REQUEST_TOPIC_BODY.
     */
    public static final int REQUEST_TOPIC_BODY = 0xFF01;
    public static final int REQUEST_PROFILE = 0xFF02;
    public static final int REQUEST_SEARCH = 0xFF03;
    /**
     * Used both as the page size in request URLs and as the divisor when the next page number is
     * worked out from topics.size().
     */
    public static final int PAGE_SIZE = 20;
    /**
     * When from equals this value, the title bar is hidden, no header views are added, and
     * searchContent goes into the list URL. Any other value shows the title bar and the search
     * header, and sends an empty search.
     */
    public static final int FROM_DEFAULT = 1;

    /**
     * Set true in initView and cleared at the end of showForbiddenHint, so the hint is shown at
     * most once per view creation.
     */
    private boolean shouldShowHint;
    private Activity activity;
    private int from;
    private String searchContent;
    private String title;
    /**
     * Owner of the listed topics. onAttach sets it to the signed-in account when the arguments
     * give none.
     */
    private Account userAccount;
    /**
     * Read from the "curUser" argument. showForbiddenHint compares it with userAccount to skip the
     * hint on one's own list.
     */
    private Account currentUser;
    private View searchBarView; // 搜索栏头视图
    private View answerMeView; // 回答我的头视图
    private TextView tvTitle; // 标题
    private Button btnLeft; // 左上角的按钮
    private RelativeLayout personalTopicLayout; // 提示个数布局
    private TextView personalTopicText; // 提示个数
    private ListView topicListView; // 讨论列表
    private TextView noListTip;
    private View loadingView;
    private View reloadView;
    private ViewTopicListFooter listFooter;
    private TopicAdapter adapter;
    /**
     * Total topic count the server reported on the last successful page. It is lowered by one for
     * each topic deleted in onActivityResult.
     */
    private int topicAllCount;
    /**
     * The adapter is built on this same list, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<Topic> topics = new ArrayList<Topic>();
    /**
     * Holds at most one entry per topic id, because upsertUpdatedTopic replaces by id.
     */
    private ArrayList<Topic> updatedTopics = new ArrayList<Topic>();// 已更新的Topic
    private ArrayList<Topic> deletedTopics = new ArrayList<Topic>();// 被删除的Topic

    private LoaderManager loaderManager;
    private int itemWidth;

    private TextView replyNumView;
    private Handler handler;
    /**
     * Topics that have a praise request in flight. togglePraise ignores a second tap on any topic
     * listed here.
     */
    private List<Topic> praisingTopics = new ArrayList<Topic>();
    /**
     * Starts just past the fixed loader ids, at 4.
     */
    private int nextPraiseLoaderId = USER_PROFILE_LOADER_ID + 1;

    public static MyTopicListFragment newInstance(Bundle args) {
        MyTopicListFragment fragment = new MyTopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 替换或添加到updatedTopics
     */
    private void upsertUpdatedTopic(Topic topic) {
        // Matches on id, not on object identity, and replaces the stored entry so the newest state
        // wins. Only when no id matches is the topic added.
        boolean isUpdated = false;
        for (int i = 0; i < updatedTopics.size(); i++) {
            if (updatedTopics.get(i).getId() == topic.getId()) {
                updatedTopics.set(i, topic);
                isUpdated = true;
                break;
            }
        }
        if (!isUpdated) {
            updatedTopics.add(topic);
        }
    }

    /**
     * Returns the field itself, so callers see any later changes to it.
     */
    public ArrayList<Topic> getUpdatedTopics() {
        return updatedTopics;
    }

    public ArrayList<Topic> getDeletedTopics() {
        return deletedTopics;
    }

    /**
     * Destroys any earlier profile loader first so that initLoader builds a new one rather than
     * reusing an old one. Guests get no request. The signed-in puid fills both URL parameters.
     */
    private void loadUserProfile() {
        loaderManager.destroyLoader(USER_PROFILE_LOADER_ID);
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        String url = ApiUrls.getUserFieldsUrl(AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getPuid());
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(USER_PROFILE_LOADER_ID, args, new UserProfileLoaderCallbacks());
    }

    /**
     * Fetches the signed-in user's profile and writes their reply count into the "answer me"
     * header.
     */
    private class UserProfileLoaderCallbacks implements LoaderManager.LoaderCallbacks<TMsg<UserProfile>> {

        @NonNull
        @Override
        public Loader<TMsg<UserProfile>> onCreateLoader(int id, @Nullable Bundle args) {
            // Returns a loader only for USER_PROFILE_LOADER_ID.
            if (id == USER_PROFILE_LOADER_ID) {
                return new MsgLoader<>(activity, args, UserProfile.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<TMsg<UserProfile>> loader, TMsg<UserProfile> data) {
            // Destroyed here so the next loadUserProfile call sends a fresh request.
            loaderManager.destroyLoader(USER_PROFILE_LOADER_ID);
            // A result of 1 means success. replyNumView exists only for one's own list when from
            // is not FROM_DEFAULT, which is the only case in which initView calls loadUserProfile.
            if (data.getResult() == 1) {
                UserProfile userProfile = data.getMsg();
                if (userProfile != null) {
                    replyNumView.setText(userProfile.getMyReplyCount() + " >");
                }
            } else {
                String errorMsg = data.getErrorMsg();
                // When the server sends no message, a fixed "load failed" text is shown instead.
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "加载失败";
                }
                CxToast.makeText(activity, errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<TMsg<UserProfile>> loader) {

        }
    }

    /**
     * Requests the next page of topics. It shows the full loading view only while nothing is
     * listed; later pages rely on the footer.
     */
    private void loadTopicList() {
        // Destroying first makes initLoader create a loader with the new URL instead of handing
        // back the previous one for this id.
        loaderManager.destroyLoader(TOPIC_LIST_LOADER_ID);
        if (topics.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);

        String url = "";
        // The page number comes from how many topics are already held. With PAGE_SIZE 20 and 40
        // topics loaded, the request is for page 3. This only stays right if every page except the
        // last comes back full and nothing is taken out of topics between pages. Deleting a topic
        // in onActivityResult shrinks the count, so a page can be fetched again; onLoadFinished
        // skips topics that are already held.
        int pageNo = topics.size() / PAGE_SIZE + 1;
        // Own list uses getTopicListUrl. Another user's list uses getUidTopicListUrl with both the
        // owner's and the viewer's uid. Only the FROM_DEFAULT branch passes the encoded search
        // text.
        if (from == FROM_DEFAULT) {
            if (AccountManager.getInstance().getAccount().getUid().equals(userAccount.getUid())) {
                url = ApiUrls.getTopicListUrl(userAccount.getUid(), itemWidth, 0, pageNo, PAGE_SIZE, StringUtils3.encodeParam(searchContent));
            } else {
                url = ApiUrls.getUidTopicListUrl(userAccount.getUid(), AccountManager.getInstance().getAccount().getUid(), itemWidth, 0, pageNo, PAGE_SIZE, StringUtils3.encodeParam(searchContent));
            }
        } else {
            if (AccountManager.getInstance().getAccount().getUid().equals(userAccount.getUid())) {
                url = ApiUrls.getTopicListUrl(userAccount.getUid(), itemWidth, 0, pageNo, PAGE_SIZE, "");
            } else {
                url = ApiUrls.getUidTopicListUrl(userAccount.getUid(), AccountManager.getInstance().getAccount().getUid(), itemWidth, 0, pageNo, PAGE_SIZE, "");
            }
        }

        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(TOPIC_LIST_LOADER_ID, args, new TopicListLoaderCallbacks());
    }

    /**
     * Opens the profile of the given user id as a string, for REQUEST_PROFILE. No result for that
     * code is handled.
     */
    public void openUserProfile(int userId) {
        Intent intent = ProfileIntents.createIntentWithUid
                (getContext(), null, userId + "");
        startActivityForResult(intent, REQUEST_PROFILE);
    }

    /**
     * Compares the topic count passed in the launching intent's "args" bundle with the count the
     * server returned. If the caller said 12 and the server said 9, it shows "3" in red inside the
     * message and hides the banner 5 seconds later. This is done only when viewing someone else's
     * list.
     */
    public void showForbiddenHint() {
        if (shouldShowHint) {
            Bundle param = activity.getIntent().getBundleExtra("args");
            int userAccountCount = param.getInt("topicAllCount");
            if (userAccountCount > 0) {
                if (userAccountCount - topicAllCount > 0) {
                    if (!currentUser.getUid().equals(userAccount.getUid())) {
                        personalTopicLayout.setVisibility(View.VISIBLE);
                        SpannableString builder = new SpannableString("其中有" + (userAccountCount - topicAllCount) + "个话题您无权限看到哦");
                        // The span starts at index 3, just past the three-character prefix, and
                        // covers the digits of the difference that is shown.
                        builder.setSpan(new ForegroundColorSpan(Color.RED), 3, 3 + String.valueOf(userAccountCount - topicAllCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // append adds to any text the view already holds.
                        personalTopicText.append(builder);
                        // The handler was created in onAttach on the main thread, so the banner is
                        // hidden on that thread.
                        handler.postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                personalTopicLayout.setVisibility(View.GONE);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 5000);
                    }
                }
            }
        }
        // Cleared whatever the outcome, so later page loads never show the hint again.
        shouldShowHint = false;
    }

    /**
     * synchronized, and skips topics already in praisingTopics, so repeated taps send only one
     * request per topic. The topic is changed before the request is sent.
     */
    private synchronized void togglePraise(final Topic topic) {
        for (Topic praisingTopic : praisingTopics) {
            if (topic.getId() == praisingTopic.getId()) {
                return;
            }
        }
        praisingTopics.add(topic);
        String api;
        // An isPraise of 0 means not praised. A topic with count 5 and flag 0 becomes 6 with flag
        // 1, and the add-praise URL is used; the reverse case lowers the count and cancels.
        if (topic.getIsPraise() == 0) {
            topic.setIsPraise(1);
            topic.setPraise_count(topic.getPraise_count() + 1);
            api = ApiUrls.getAddPraiseUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getUid());
        } else {
            topic.setIsPraise(0);
            topic.setPraise_count(topic.getPraise_count() - 1);
            api = ApiUrls.getCancelPraiseUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getUid());
        }
        adapter.notifyDataSetChanged();
        // Each praise request gets its own loader id, so a request on another topic does not
        // cancel an earlier one that is still in flight.
        int loaderId = nextPraiseLoaderId++;
        Bundle args = new Bundle();
        args.putString("url", api);
        loaderManager.initLoader(loaderId, args, new PraiseLoaderCallbacks(topic));
    }

    /**
     * Finishes one praise request for the topic captured at creation. It clears the in-flight mark
     * and either records the change or undoes it.
     */
    private class PraiseLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<PraiseResult>> {
        private Topic topic;

        PraiseLoaderCallbacks(Topic topic) {
            this.topic = topic;
        }

        @NonNull
        @Override
        public Loader<TData<PraiseResult>> onCreateLoader(int id, @Nullable Bundle args) {
            // Any id above 3 is a praise loader; the fixed ids get no loader here.
            if (id > USER_PROFILE_LOADER_ID) {
                return new DepDataLoader<>(activity, args, PraiseResult.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<TData<PraiseResult>> loader, TData<PraiseResult> data) {
            // Destroys the loader by its own id, which is unique per request.
            loaderManager.destroyLoader(loader.getId());
            // Removes the topic from in-flight by id, so a new tap on it is accepted again.
            for (int i = 0; i < praisingTopics.size(); i++) {
                Topic praisingTopic = praisingTopics.get(i);
                if (topic.getId() == praisingTopic.getId()) {
                    praisingTopics.remove(i);
                    break;
                }
            }
            // On success the changed topic goes into updatedTopics. On failure the flip is
            // reversed: a topic moved to 6 and 1 goes back to 5 and 0, and a toast shows the error
            // or a default text.
            if (data.getResult() == 1) {
                upsertUpdatedTopic(topic);
            } else {
                if (topic.getIsPraise() == 0) {
                    topic.setIsPraise(1);
                    topic.setPraise_count(topic.getPraise_count() + 1);
                } else {
                    topic.setIsPraise(0);
                    topic.setPraise_count(topic.getPraise_count() - 1);
                }
                adapter.notifyDataSetChanged();
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "点赞失败";
                }
                CxToast.makeText(activity, errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<TData<PraiseResult>> loader) {

        }
    }

    /**
     * Opens the topic screen in edit mode with reply order 0. The topic goes through
     * TempObjectCache under "topic", and the group id and name go in the "args" bundle; the result
     * comes back to onActivityResult.
     */
    private void openTopicEdit(Topic topic) {
        Group group = new Group();
        group.setId("" + topic.getCircle().getcId());
        group.setName(topic.getCircle().getcName());
        TopicArgsBean argsBean = new TopicArgsBean(group, topic, 1);
        argsBean.setReplyOrder(0);
        TopicManager.getInstance().buildTopicIntent(getActivity(), argsBean);

        Bundle args = new Bundle();
        TempObjectCache.getInstance().putObject("topic", topic);
        Group groupInfo = new Group();
        groupInfo.setId("" + topic.getCircle().getcId());
        groupInfo.setName(topic.getCircle().getcName());
        args.putParcelable("groupInfo", groupInfo);
        args.putInt("replyOrder", 0);
        args.putInt("from", 1);
        args.putBoolean("edit", true);
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_TOPIC_BODY);
    }

    /**
     * Builds the headers, footer and adapter, starts the first page load, and picks the empty-list
     * text. Header views are added before setAdapter.
     */
    private void initView(View view) {
        // Lets showForbiddenHint run once after this view's first load finishes.
        shouldShowHint = true;
        boolean isSelf = AccountManager.getInstance().getAccount().getUid().equals(userAccount.getUid());
        personalTopicLayout = (RelativeLayout) view.findViewById(R.id.rlPersonnalTopic);
        personalTopicText = (TextView) view.findViewById(R.id.tvPersonnalTopic);
        topicListView = (ListView) view.findViewById(R.id.lvTopic);
        // FROM_DEFAULT hides the title bar and adds no headers. Otherwise the search header always
        // appears, the "answer me" header appears only on one's own list, and the back button and
        // title are set.
        if (this.from == FROM_DEFAULT) {
            view.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
        } else {
            // A tap on the search header opens the search screen with the list owner's account and
            // REQUEST_SEARCH.
            searchBarView = LayoutInflater.from(activity).inflate(com.gartetor.R.layout.search_bar_normal, null);
                    searchBarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            Intent intent = new Intent(activity, MyTopicSearchActivity.class);
                            Bundle param = new Bundle();
                            param.putParcelable("userInfo", userAccount);
                            intent.putExtra("args", param);
                            startActivityForResult(intent, REQUEST_SEARCH);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
            topicListView.addHeaderView(searchBarView);
            if (isSelf) {
                // A tap on this header opens the reply list in a container activity.
                answerMeView = LayoutInflater.from(activity).inflate(R.layout.layout_mytopiclist_answerme, null);
                replyNumView = answerMeView.findViewById(R.id.tv_replay_num);
                answerMeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
                        intent.putExtra("class", MyReplyListFragment.class.getName());
                        startActivity(intent);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                topicListView.addHeaderView(answerMeView);
            }
            btnLeft = (Button) view.findViewById(R.id.btnLeft);
            btnLeft.setOnClickListener(new BackOrLoadingClickListener());
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setText(title);
        }
        // Starts the footer only when scrolling stops with the last row, which is the footer, in
        // view, while the footer is idle (state 0) and load more is enabled. startLoading leads to
        // onLoadMore and so to loadTopicList.
        topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if ((listFooter.getState() == 0) && listFooter.isLoadMoreEnabled()) {
                            listFooter.startLoading();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Taps on header rows are ignored. Positions after the headers are mapped to
                // topics through getItemAtPosition, which counts the headers.
                if (position < topicListView.getHeaderViewsCount()) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }

                Topic topic = (Topic) parent.getItemAtPosition(position);
                Group group = new Group();
                group.setId("" + topic.getCircle().getcId());
                group.setName(topic.getCircle().getcName());
                TopicArgsBean argsBean = new TopicArgsBean(group, topic, 1);
                TopicManager.getInstance().buildTopicIntent(getActivity(), argsBean);

                topic = (Topic) parent.getItemAtPosition(position);
                Bundle args = new Bundle();
                TempObjectCache.getInstance().putObject("topic", topic);
                Group groupInfo = new Group();
                groupInfo.setId("" + topic.getCircle().getcId());
                groupInfo.setName(topic.getCircle().getcName());
                args.putParcelable("groupInfo", groupInfo);
                args.putInt("from", 1);
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                startActivityForResult(intent, REQUEST_TOPIC_BODY);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // Tapping the loading view retries the load through BackOrLoadingClickListener.
        loadingView = view.findViewById(R.id.viewLoading);
        loadingView.setOnClickListener(new BackOrLoadingClickListener());
        reloadView = view.findViewById(R.id.viewReload);
        noListTip = (TextView) view.findViewById(R.id.tvNoDataTip);
        noListTip.setVisibility(View.GONE);

        // The footer listener is the only route from scrolling to fetching further pages.
        listFooter = new ViewTopicListFooter(activity);
        listFooter.setTopicListFooterListener(new ViewTopicListFooter.TopicFooterListener() {
            @Override
            public void onLoadMore() {
                loadTopicList();
            }
        });
        topicListView.addFooterView(listFooter);
        // The adapter reads the topics field directly. Its author, reply and praise callbacks lead
        // to the profile, the edit screen and togglePraise.
        adapter = new TopicAdapter(activity, topics);
        adapter.setTopicItemListener(new TopicAdapter.OnTopicItemListener() {
            @Override
            public void onAuthorClick(int uid) {
                openUserProfile(uid);
            }

            @Override
            public void onReplyClick(Topic topic) {
                openTopicEdit(topic);
            }

            @Override
            public void onPraiseClick(Topic topic) {
                togglePraise(topic);
            }
        });
        topicListView.setAdapter(adapter);
        loadTopicList();

        // On one's own list the reply count is fetched only when the headers exist, that is when
        // from is not FROM_DEFAULT. The empty-list text depends on ownership and on from.
        if (isSelf) {
            if (from != FROM_DEFAULT) {
                loadUserProfile();
            }
            noListTip.setText("没有话题");
        } else {
            if (from == FROM_DEFAULT) {
                noListTip.setText("没有搜索到话题！");
            } else {
                noListTip.setText("此人很懒，没有发过话题！");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TOPIC_BODY && data != null) {
            Bundle b = data.getBundleExtra("args");
            if (b != null) {
                Topic topic = b.getParcelable("topic");
                boolean isDeleted = b.getBoolean("isDeleted");
                if (topic != null) {
                    boolean isUpdated = false;
                    // The topic goes into deletedTopics even when it is not in the list, and then
                    // the update loop below runs for it.
                    if (isDeleted) {
                        deletedTopics.add(topic);
                        for (int i = 0; i < topics.size(); i++) {
                            if (topics.get(i).getId() == topic.getId()) {
                                topicAllCount--;
                                topics.remove(i);
                                adapter.notifyDataSetChanged();
                                // An empty list turns off the footer and shows the empty text.
                                if (topics.isEmpty()) {
                                    listFooter.updateFooter(false, false);
                                    noListTip.setVisibility(View.VISIBLE);
                                }
                                return;
                            }
                        }
                    }
                    for (Topic t1 : topics) {
                        if (t1.getId() == topic.getId()) {
                            // isUpdated collects any difference in reply count, praise count or
                            // praise flag.
                            isUpdated = t1.getReply_count() != topic.getReply_count() || isUpdated;
                            isUpdated = t1.getPraise_count() != topic.getPraise_count() || isUpdated;
                            isUpdated = t1.getIsPraise() != topic.getIsPraise() || isUpdated;
                            t1.setReply_count(topic.getReply_count());
                            // The praise count changes by one from the held value rather than
                            // being copied. A change from praised to not praised at count 0 stays
                            // at 0 because of the clamp.
                            if (t1.getIsPraise() == 0 && topic.getIsPraise() == 1) {
                                t1.setPraise_count(t1.getPraise_count() + 1);
                            } else if (t1.getIsPraise() == 1 && topic.getIsPraise() == 0) {
                                int count = t1.getPraise_count() - 1;
                                count = count >= 0 ? count : 0;
                                t1.setPraise_count(count);
                            }
                            t1.setIsPraise(topic.getIsPraise());
                            break;
                        }
                    }
                    // Only a real change redraws the list and records the topic in updatedTopics.
                    if (isUpdated) {
                        adapter.notifyDataSetChanged();
                        upsertUpdatedTopic(topic);
                    }
                }
            }
        }
    }

    /**
     * Reads from, searchContent, userInfo and title from the arguments before any view is built,
     * because initView and loadTopicList depend on them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();

        Bundle args = getArguments();
        if (args != null) {
            this.from = args.getInt("from");
            this.searchContent = args.getString("searchContent");
            this.userAccount = args.getParcelable("userInfo");
            this.title = args.getString("title");
        }
        // currentUser is read only when the hosting activity's intent carries an "args" bundle.
        if (this.activity.getIntent().getBundleExtra("args") != null) {
            currentUser = args.getParcelable("curUser");
        }
        if (userAccount == null) {
            userAccount = AccountManager.getInstance().getAccount();
        }
        if (StringUtils3.isBlank(title)) {
            title = getString(R.string.personcenter_myTopic);
        }
        // One third of the screen width after 36 dp is taken off. If 36 dp is 108 px on a screen
        // 1080 px wide, the result is (1080 - 108) / 3 = 324, sent in the list URL.
        itemWidth = (int) ((ScreenUtil.getScreenMetrics(this.activity).getWidth() - DimensionUtils.dpToPx(this.activity, 36.0F)) / 3f);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.MyTopicListFragment", container);
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.MyTopicListFragment");
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_my_topic_list, container, false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.MyTopicListFragment");
        return view;
    }

    /**
     * One listener shared by the back button and the loading view, which tells them apart by view
     * id.
     */
    @NBSInstrumented
    final class BackOrLoadingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int viewId = v.getId();
            if (viewId == R.id.btnLeft) {
                activity.onBackPressed();
            } else if (viewId == R.id.viewLoading) {
                reloadView.setVisibility(View.GONE);
                loadTopicList();
            }
            NBSActionInstrumentation.onClickEventExit();
        }

    }

    /**
     * Adds each fetched page to topics, updates the footer and empty text, and on failure offers a
     * reload.
     */
    private final class TopicListLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<Topic>> {

        @NonNull
        @Override
        public Loader<TDataList<Topic>> onCreateLoader(int id, @Nullable Bundle args) {
            if (id == TOPIC_LIST_LOADER_ID) {
                return new DataListLoader<>(activity, args, Topic.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<TDataList<Topic>> loader, TDataList<Topic> data) {
            // Destroys the loader so the next page request builds a new one, then hides the
            // spinner and resets the footer before reading the result.
            loaderManager.destroyLoader(TOPIC_LIST_LOADER_ID);
            loadingView.setVisibility(View.GONE);
            listFooter.reset();
            if (data.getResult() == 1) {
                topicAllCount = data.getData().getAllCount();
                // The total goes into the title only for the first page, while nothing is held
                // yet, and only when the title bar is shown.
                if (topics.isEmpty() && from != FROM_DEFAULT) {
                    tvTitle.setText(title + "(" + data.getData().getAllCount() + ")");
                }
                // Skips any topic whose id is already held. This matters because a page number
                // worked out after a deletion can fetch a page again.
                for (Topic newTopic : data.getData().getList()) {
                    boolean isLoaded = false;
                    for (Topic loaded : topics) {
                        if (loaded.getId() == newTopic.getId()) {
                            isLoaded = true;
                            break;
                        }
                    }
                    if (!isLoaded) {
                        topics.add(newTopic);
                    }
                }
                adapter.notifyDataSetChanged();
                // Once the held count reaches the total, load more is turned off. An empty list
                // then overrides this and shows the empty text.
                if (topics.size() >= topicAllCount) {
                    listFooter.updateFooter(false, true);
                } else {
                    listFooter.updateFooter(true, false);
                }
                if (topics.isEmpty()) {
                    listFooter.updateFooter(false, false);
                    noListTip.setVisibility(View.VISIBLE);
                }
                // Every held topic, old or new, gets a new UserAuth with empty group and operation
                // rights, replacing any earlier one.
                for (Topic topic : topics) {
                    UserAuth userAuth = new UserAuth();
                    userAuth.setGroupAuth(new GroupAuth());
                    userAuth.setOperationAuth(new OperationAuth());
                    topic.setUserAuth(userAuth);
                }
            } else {
                // The reload view appears only when nothing is listed, because the loaded rows
                // stay visible otherwise.
                if (topics.isEmpty()) {
                    reloadView.setVisibility(View.VISIBLE);
                    reloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            loadTopicList();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "加载失败";
                }
                CxToast.makeText(activity, errorMsg).show();
            }
            // Runs after every load, whether it succeeded or failed, but shouldShowHint limits the
            // hint to the first run.
            showForbiddenHint();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<TDataList<Topic>> loader) {

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }


    private NBSTraceUnit _nbs_trace;

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.MyTopicListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.MyTopicListFragment");
    }


    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.group.ui.MyTopicListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.MyTopicListFragment");
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
