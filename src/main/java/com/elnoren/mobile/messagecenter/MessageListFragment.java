/*
 * Shows one message category's list, filled from a local store and from paged server requests.
 * Lifecycle setup reads the category argument, builds the handler and store, wires the list view,
 * then either shows the login prompt or binds the adapter. Pull-to-refresh and load-more call
 * loadPage, which fetches and parses a page on a worker thread and posts the outcome to
 * MessageHandler on the main thread. The handler upserts rows into the store and then either
 * updates the in-memory list or reloads it from the store. Tapping a row marks it read on the
 * server and locally, and opens supported types through the action handler.
 */
package com.elnoren.mobile.messagecenter;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.zenvario.DeviceIdentity;
import app.database.CacheStore;
import app.sso.HttpHelper;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.ExtListView;
import com.elnoren.study.account.AccountManager;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle, click and runnable bodies are wrapped in tracing hooks, and each begin or pre call is
 * matched by its end or suf call on every return path, so new early returns must add the closing
 * call too.
 */
@NBSInstrumented
public class MessageListFragment extends Fragment {
    public static final String TAG = "MessageListFragment";
    public static final int REQUEST_CODE = 0xff01;
    public static final String LAST_REFRESH_TIME_KEY = "message_center_last_refresh_time";
    public static final int PAGE_SIZE = 20;

    public Activity activity;
    public View rootView;
    public Button loginButton;
    public View unloginLayout;
    public ExtListView listView;
    public MessageProfileAdapter adapter;

    public MessageCategory category;
    public List<MessageProfile> messages;
    public Handler handler;
    /**
     * Set while a click is being processed and cleared again before the click handler finishes.
     */
    public String selectedMessageId;
    /**
     * Latest first-visible position reported by the scroll listener, restored with setSelection
     * when the view is rebuilt but the adapter is kept.
     */
    public int firstVisibleItem;

    public MessageDao messageStore;
    public MessageActionHandler messageOperator;

    /**
     * True from onRefresh until the next successful load, which tells MessageHandler to treat the
     * batch as page one.
     */
    public boolean refreshing;
    /**
     * One-based page of the latest request; refresh resets it to 1 and load-more derives it from
     * the row count.
     */
    public int page = 1;
    /**
     * Device identity sent with list and mark-read requests; stored rows are instead tagged with
     * the account uid from getUid4.
     */
    public String userId = DeviceIdentity.getUniqueIdString();

    public NBSTraceUnit _nbs_trace;

    public MessageListFragment() {
    }

    /**
     * Reads the app's first install time from the package manager and returns 0 if the lookup
     * fails, in which case fetchMessageList makes no request.
     */
    public final long queryFirstInstallTime() {
        long installTime = 0L;
        PackageInfo packageInfo;
        try {
            packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            installTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return installTime;
    }

    @NBSInstrumented
    public class MessageHandler extends Handler {
        public static final int WHAT_LOAD_MESSAGE_LIST_SUCCESS = 1;
        public static final int WHAT_LOAD_MESSAGE_LIST_FAILED = 2;

        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        private MessageHandler() {
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            Activity activity = MessageListFragment.this.getActivity();
            // Results that arrive after the fragment is detached are dropped before any view or
            // store access.
            if (activity == null) {
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }
            switch (msg.what) {
                case WHAT_LOAD_MESSAGE_LIST_SUCCESS:
                    // Both spinners stop and pull-to-refresh is switched back on, undoing the
                    // disable done in onLoadMore.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setPullRefreshEnable(true);
                    List<MessageProfile> newProfiles = (List<MessageProfile>) msg.obj;

                    // Each row is upserted into the store by id and uid before the list decides
                    // what to show, so the batch is written even when the code below falls back to
                    // loadLocalMessages.
                    if (newProfiles != null && !newProfiles.isEmpty()) {
                        for (MessageProfile profile : newProfiles) {
                            if (messageStore.getProfile(profile.getId(), profile.getUid()) != null) {
                                messageStore.updateProfile(profile);
                            } else {
                                messageStore.insertProfile(profile);
                            }
                        }
                    }

                    // A refresh replaces the list only if the page is smaller than the total on
                    // its first row: 20 rows with total 45 gives 20 < 45, so these 20 are shown
                    // and load-more opens; 12 rows with total 12 closes paging and shows the
                    // stored rows instead. An empty batch changes no rows but still records the
                    // refresh time.
                    if (refreshing) {
                        saveLastRefreshTime(System.currentTimeMillis());
                        refreshing = false;
                        if (newProfiles != null && !newProfiles.isEmpty()) {
                            if (newProfiles.size() < newProfiles.get(0).getTotalCount()) {
                                messages.clear();
                                messages.addAll(newProfiles);
                                adapter.notifyDataSetChanged();
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                                loadLocalMessages();
                            }
                        }

                    } else {
                        if (newProfiles != null && !newProfiles.isEmpty()) {
                            // Example: 20 rows shown, total 45, 20 new rows gives sum 40, below
                            // 45, so they are appended; the next batch of 5 gives sum 45, not
                            // above 45, so paging ends and the store is reloaded.
                            int sum = messages.size() + newProfiles.size();
                            // For load-more, the new batch is appended only when the stored total
                            // on the current first row is above the combined row count. Every
                            // other case, including an empty batch, falls back to the local store
                            // and ends paging.
                            if (messages.size() > 0 && messages.get(0).getTotalCount() > sum) {
                                messages.addAll(newProfiles);
                                adapter.notifyDataSetChanged();
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                                loadLocalMessages();
                            }
                        } else {
                            listView.setPullLoadEnable(false);
                            loadLocalMessages();
                        }
                    }
                    break;

                // Failure only stops the spinners and shows the text; the list, the store and the
                // refreshing flag are left as they were.
                case WHAT_LOAD_MESSAGE_LIST_FAILED:
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setPullRefreshEnable(true);
                    String errorMsg = (String) msg.obj;
                    if (errorMsg != null) {
                        CxToast.makeText(activity, errorMsg).show();
                    }
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

    }

    /**
     * Reads the time saved under a key per category, e.g. id 3 gives
     * message_center_last_refresh_time_category_id_3; this key must match the one built in
     * saveLastRefreshTime.
     */
    public final long getLastRefreshTime() {
        return CacheStore.getLong(getActivity(), LAST_REFRESH_TIME_KEY + "_" + "category_id_" + category.getId());
    }

    /**
     * Turns the saved refresh time into a label: zero or below gives the not-loaded text, under
     * two minutes the just-now string, under an hour whole minutes, under a day whole hours,
     * otherwise whole days.
     */
    public final String formatLastRefreshTime() {
        long refreshTime = getLastRefreshTime();
        if (refreshTime <= 0) {
            return "未加载";
        }
        long currentTimeMillis = System.currentTimeMillis();
        long offSet = currentTimeMillis - refreshTime;
        if (offSet < 2 * 60 * 1000) {//二分钟以内
            return getString(R.string.pcenter_replyme_Justnow);
        }
        if (offSet < 60 * 60 * 1000) {//一小时以内
            // Example: 5 minutes 40 seconds truncates to 5, followed by the minutes suffix.
            int minitesAgo = (int) (offSet / (60 * 1000));
            return minitesAgo + getString(R.string.pcenter_replyme_minutesago);
        }
        if (offSet < 24 * 60 * 60 * 1000) {
            // Example: 90 minutes gives 1 and the singular hour string; 150 minutes gives 2 and
            // the plural one.
            int hoursAgo = (int) (offSet / (60 * 60 * 1000));
            if (hoursAgo == 1) {
                return hoursAgo + getString(R.string.comment_hrs_agaio);
            } else {
                return hoursAgo + getString(R.string.pcenter_replyme_hoursago);
            }

        }
        // Integer division truncates, so 47 hours shows 1 day.
        int daysAgo = (int) (offSet / (24 * 60 * 60 * 1000));
        return daysAgo + "天前";
    }

    /**
     * Null before attach or after detach; the cast throws if the host is any other activity type.
     */
    public final MessageCenterActivity getMessageCenterActivity() {
        return (MessageCenterActivity) getActivity();
    }


    /**
     * Returns null without a request when the install time is unknown, which loadPage reports as a
     * load failure. The page size sent is 20, the same value as PAGE_SIZE.
     */
    public final String fetchMessageList(int cataId, int page, long firstInstallTime) throws Exception {
        if (firstInstallTime <= 0)
            return null;
        return ApiUrls.fetchMessageListResponse(getActivity(), cataId, userId, firstInstallTime, page, 20);
    }

    /**
     * Uid of the current account, passed to the store lookup in loadLocalMessages and set on each
     * parsed profile.
     */
    public final String getUid4() {
        return AccountManager.getInstance().getAccount().getUid();
    }

    /**
     * Dismisses the host's loading popup raised by showDetail; runs when the action handler
     * reports a message opened and does nothing without a host.
     */
    public final void closeHostActivity() {
        MessageCenterActivity a = getMessageCenterActivity();
        if (a == null) {
            return;
        }
        a.dismissLoadingPopup();
    }

    /**
     * Needs rootView from onCreateView. The list starts with refresh on and load-more off;
     * load-more opens only once a load shows that more rows exist.
     */
    public final void initViews() {
        unloginLayout = rootView.findViewById(R.id.unloginView);
        loginButton = (Button) rootView.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                login();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        listView = (ExtListView) rootView.findViewById(R.id.elvMessage);
        listView.setOnItemClickListener(new MessageItemClickListener());

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Saved so onActivityCreated can restore the scroll position after the view is
                // rebuilt.
                MessageListFragment.this.firstVisibleItem = firstVisibleItem;
            }
        });

        listView.setListViewListener(new ExtListView.ListViewListener() {

            @Override
            public void bindRefreshTime(TextView tvTime) {
                tvTime.setText(formatLastRefreshTime());
            }

            @Override
            public void onRefresh() {
                // Load-more is shut while page one reloads; MessageHandler decides whether to
                // reopen it.
                listView.setPullLoadEnable(false);
                refreshing = true;
                page = 1;
                loadPage(page);
            }

            @Override
            public void onLoadMore() {
                // Pull-to-refresh stays off while a load-more request runs. MessageHandler turns
                // it back on when the request succeeds or fails.
                listView.setPullRefreshEnable(false);
                if (messages != null && !messages.isEmpty()) {
                    // Next page from the rows shown: 40 rows gives 40/20+1 = 3, and 45 rows also
                    // gives 3 because integer division drops the partial page.
                    page = messages.size() / PAGE_SIZE + 1;
                } else {
                    page = 1;
                }
                loadPage(page);
            }
        });
    }

    /**
     * Replaces the list with all stored rows of this category for the current account,
     * re-attaching the category object to each, and always closes load-more. A null or empty
     * result leaves the current rows on screen.
     */
    public final void loadLocalMessages() {
        String userUid = getUid4();
        List<MessageProfile> items = messageStore.getProfilesByCategory(category.getId(), userUid);
        if (items != null && !items.isEmpty()) {
            for (MessageProfile item : items) {
                item.setCategory(category);
            }
            messages.clear();
            messages.addAll(items);
            adapter.notifyDataSetChanged();
        }
        listView.setPullLoadEnable(false);
    }

    /**
     * Hides the login prompt, then runs the request and JSON parsing on a new thread. The outcome
     * goes to handler as a failure with text, or as a success with a list, or with no object when
     * totalCount is zero or less.
     */
    public final void loadPage(final int page) {
        View unloginLayout = rootView.findViewById(R.id.unloginView);
        unloginLayout.setVisibility(View.GONE);
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    // The category id and install time are read on the worker thread.
                    String result = fetchMessageList(category.getId(), page, queryFirstInstallTime());
                    if (result == null || result.trim().equals("")) {
                        handler.obtainMessage(MessageHandler.WHAT_LOAD_MESSAGE_LIST_FAILED, getActivity()
                                .getString(com.gartetor.R.string.loading_failed)).sendToTarget();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }

                    // HttpHelper.getText turns the value from ApiUrls into response text; blank
                    // text counts as a failure.
                    String results = HttpHelper.getText(result);

                    if (results == null || results.trim().equals("")) {
                        handler.obtainMessage(MessageHandler.WHAT_LOAD_MESSAGE_LIST_FAILED, getActivity()
                                .getString(com.gartetor.R.string.loading_failed)).sendToTarget();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }

                    JSONObject rep = new JSONObject(results);

                    // A missing or zero result field means failure; the server's errorMsg, or the
                    // default loading-failed text, becomes the toast.
                    int msg = rep.optInt("result", 0);
                    if (msg == 0) {
                        String errorMsg = rep.optString("errorMsg", getActivity().getString(com.gartetor.R.string.loading_failed));
                        handler.obtainMessage(MessageHandler.WHAT_LOAD_MESSAGE_LIST_FAILED, errorMsg)
                                .sendToTarget();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }

                    JSONObject jsonObj = rep.optJSONObject("msg");
                    int totalCount = jsonObj.optInt("totalCount", 0);
                    // No messages: success with a null object, which skips the store writes and,
                    // for load-more, closes paging.
                    if (totalCount <= 0) {
                        handler.obtainMessage(MessageHandler.WHAT_LOAD_MESSAGE_LIST_SUCCESS).sendToTarget();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }

                    JSONArray jsonArray = jsonObj.optJSONArray("results");
                    List<MessageProfile> newProfiles = new ArrayList<MessageProfile>();
                    // Entries that are not JSON objects are skipped; absent fields take the opt
                    // defaults, an empty string or 0. Every profile is tagged with this category
                    // and the current account uid.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        if (object != null) {
                            MessageProfile profile = new MessageProfile();
                            profile.setCategory(category);
                            profile.setUid(getUid4());
                            profile.setId(object.optString("id"));
                            profile.setCataid(object.optInt("cataid"));
                            profile.setTypeid(object.optInt("typeid"));
                            profile.setTypename(object.optString("typename"));
                            profile.setTitle(object.optString("title"));
                            profile.setSender(object.optString("sender"));
                            profile.setSendername(object.optString("sendername"));
                            profile.setSendtime(object.optLong("sendtime"));
                            profile.setEndtime(object.optLong("endtime"));
                            profile.setUpdatetime(object.optLong("updatetime"));
                            profile.setDescription(object.optString("description"));
                            profile.setBody(object.optString("body"));
                            profile.setLogoimg(object.optString("logoimg"));
                            profile.setInvaild(object.optInt("invaild"));
                            profile.setUnread(object.optInt("unread"));
                            newProfiles.add(profile);
                        }
                    }

                    handler.obtainMessage(MessageHandler.WHAT_LOAD_MESSAGE_LIST_SUCCESS, newProfiles)
                            .sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(MessageHandler.WHAT_LOAD_MESSAGE_LIST_FAILED, activity
                            .getString(com.gartetor.R.string.loading_failed)).sendToTarget();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    public void login() {
        AccountManager.getInstance().goToLogin();
    }

    /**
     * Handles a tap: non-profile items and a repeat of the row being handled are ignored; the row
     * is marked read on the server every time and locally only if it was unread; types 1 to 8 are
     * opened and other types get a toast.
     */
    @NBSInstrumented
    public class MessageItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            if (!MessageProfile.class.isInstance(parent.getItemAtPosition(position))) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }

            MessageProfile profile = (MessageProfile) parent.getItemAtPosition(position);
            if (profile.getId() == selectedMessageId) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }

            selectedMessageId = profile.getId();
            sendMarkRead(profile.getId());
            // The local unread flag is cleared and saved so the row renders as read without a
            // reload.
            if (profile.getUnread() != 0) {
                profile.setUnread(0);
                messageStore.updateProfile(profile);
                adapter.notifyDataSetChanged();
            }
            int type = profile.getTypeid();
            switch (type) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    // The loading popup goes up before opening, and the listener set in
                    // onActivityCreated or onResume takes it down when onMessageOpened fires.
                    showDetail();
                    messageOperator.openMessage(profile);
                    selectedMessageId = null;
                    break;
                }

                // Any other type id gets a toast naming the type id, and nothing opens.
                default: {
                    selectedMessageId = null;
                    CxToast.makeText(getActivity(), "亲，此类信息(TYPE_ID = " + type + ")暂且无法打开").show();
                    break;
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    }

    /**
     * Fire-and-forget: a blank id sends nothing, the response text is read and dropped, and errors
     * thrown by getText are only printed.
     */
    public final void sendMarkRead(final String id) {
        if (StringUtils3.isEmpty(id)) {
            return;
        }
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                String result = ApiUrls.requestMarkReadResponse(getActivity(), userId, id);
                try {
                    HttpHelper.getText(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * Stored per category under the key built as in getLastRefreshTime; only a successful refresh
     * in MessageHandler calls it.
     */
    public final void saveLastRefreshTime(long time) {
        CacheStore.putLong(getActivity(), LAST_REFRESH_TIME_KEY + "_" + "category_id_" + category.getId(), time);
    }

    /**
     * Shows the host's loading popup before a message opens; does nothing without a host.
     */
    public final void showDetail() {
        MessageCenterActivity a = getMessageCenterActivity();
        if (a == null) {
            return;
        }
        a.showLoadingPopup();
    }

    /**
     * Creates the list the adapter shows. From here on the code changes messages in place with
     * clear and addAll followed by notifyDataSetChanged, never assigning a new list. Needs
     * listView, messageStore and category already set.
     */
    public final void setupAdapter() {
        messages = new ArrayList<>();
        adapter = new MessageProfileAdapter(getActivity(), messages);
        listView.setAdapter(adapter);
        loadLocalMessages();
        listView.resetState();
    }

    /**
     * Order matters: handler, store and category must exist before initViews and setupAdapter,
     * since the list callbacks and loadLocalMessages use them. The arguments must hold a
     * serializable category under the key category.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler = new MessageHandler();
        messageStore = new MessageDao(getActivity());
        category = (MessageCategory) getArguments().getSerializable("category");

        initViews();

        // A guest on a login-only category sees the prompt, and the adapter and action handler
        // stay unbuilt until onResume fills them in.
        if (category.getNeedLogin() == 1 && AccountManager.getInstance().isGuest()) {
            unloginLayout.setVisibility(View.VISIBLE);
            return;
        }
        // An adapter survives when this fragment instance is kept but its view is rebuilt; it is
        // rebound, the scroll position restored, and load-more reopened when fewer rows are shown
        // than the first row's total, e.g. 20 of 45.
        if (adapter == null) {
            setupAdapter();
        } else {
            listView.setAdapter(adapter);
            listView.setSelection(firstVisibleItem);
            if (messages.size() > 0) {
                if (messages.size() < messages.get(0).getTotalCount()) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
            }
        }

        messageOperator = new MessageActionHandler(getMessageCenterActivity());
        messageOperator.setListener(new MessageActionHandler.OpenMessageListener() {

            @Override
            public void onMessageOpened() {
                closeHostActivity();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the exception path in loadPage, which reads strings from this activity.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before the superclass call.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.messagecenter.MessageListFragment", container);
        // Inflated without attaching to the container; initViews later looks up every view in
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_message_list, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.messagecenter.MessageListFragment");
        return rootView;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.messagecenter.MessageListFragment");
        super.onResume();
        // Without a category there is nothing to check or load.
        if (category == null) {
            NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.messagecenter.MessageListFragment");
            return;
        }
        // The login prompt is shown again on each resume while a guest views a login-only
        // category.
        if (category.getNeedLogin() == 1 && AccountManager.getInstance().isGuest()) {
            unloginLayout.setVisibility(View.VISIBLE);
            NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.messagecenter.MessageListFragment");
            return;
        }
        // Covers a user who logged in while the login prompt was shown, since onActivityCreated
        // returned before building the adapter and the action handler.
        if (adapter == null) {
            setupAdapter();
        }
        if (messageOperator == null) {
            messageOperator = new MessageActionHandler(getMessageCenterActivity());
            messageOperator.setListener(new MessageActionHandler.OpenMessageListener() {

                @Override
                public void onMessageOpened() {
                    closeHostActivity();
                }
            });
        }
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.messagecenter.MessageListFragment");
    }

    @Override
    public void onStart() {
        // Tracing wraps the superclass onStart between its start and end calls.
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.messagecenter.MessageListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.messagecenter.MessageListFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint is reported to tracing before the superclass records it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
