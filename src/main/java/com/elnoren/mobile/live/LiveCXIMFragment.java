/*
 * Runs the chat panel of a live session. It joins a CXIM chat room, pages stored history into a
 * pull-to-refresh list, shows local and received chat messages, posts each text message as a
 * danmaku event, and polls the praise and viewer counts. IM calls run from the DataLoader loading
 * callback, which picks its work by loader id, and any view work from there is posted back through
 * getHandler(). The shared lock guards chatRoom, pendingMessage and selectedMessage. Sending,
 * deleting and the silent toggle all return early until joinChatRoom has set chatRoom.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.ImClientManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.refresh.PullToRefreshBase;
import com.gartetor.refresh.PullToRefreshListView;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMException;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMCmdMessageBody;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;
import com.ndk.cxim.room.CXIMChatRoom;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.ChatForbidden;
import chat.ChatMute;
import chat.ClosePanelEvent;
import chat.CountHolder;
import chat.DanmakuMessage;
import chat.InputEnabledEvent;
import chat.MessageHolder;
import chat.PraiseEvent;
import chat.Verifiable;
import chat.WatchingCountInfo;
import app.storage.ClipboardHelper;
import app.content.GsonHolder;
import chat.listener.MessageListener;
import live.LiveService2;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the IM delegate (status changes, send failures, room messages) and as the listener of
 * danMuManager. Room messages that pass the room-id filter are queued into danMuManager, and
 * setupListeners registers this fragment as that dispatcher's listener, so command messages come
 * back through onReceived.
 */
@NBSInstrumented
public class LiveCXIMFragment extends BaseFragment implements MessageListener, CXIMMessageDispatcher.MessageListener {

    /**
     * Loader ids. Every caller destroys the loader before initLoader with the same id, so each
     * request starts a new load instead of reusing the finished one. LoadingListener and
     * dispatchLoaderResult switch on these values to pick the work or the result handler.
     */
    public static final int LOADER_PRAISE_COUNT = 0xcc71;
    public static final int LOADER_SEND_BARRAGE = 0xcc73;
    public static final int LOADER_HISTORY = 0xcc74;
    public static final int LOADER_JOIN_ROOM = 0xcc75;
    public static final int LOADER_PENDING_TEXT = 0xcc76;
    public static final int LOADER_LEAVE_ROOM = 0xcc77;
    public static final int LOADER_PLAYER_PRAISE_COUNT = 0xcc78;
    public static final int LOADER_SEND_MESSAGE = 0xcc79;
    public static final int LOADER_FORBIDDEN_STATE = 0xcc80;
    public static final int LOADER_DELETE_MESSAGE = 0xcc81;

    /**
     * Page size passed to LoadNumbersChatroomOfMessages. The size of each returned page also
     * becomes historyCount, which sets where the list is scrolled after a prepend.
     */
    public static final int LOAD_PAGE_SIZE = 20;
    /**
     * A room id of -1 makes startJoinRoom and startLeaveRoomLoader return without starting a
     * loader.
     */
    public static final int NO_ROOM_ID = -0x1;
    /**
     * 0x493e0 is 300000 ms, which is five minutes. toLiveChatMessages uses that same value as a
     * literal for its gap test.
     */
    public static final long MAX_TIME_GAP_MS = 0x493e0;

    /**
     * Values of the "type" argument. They choose the header status in setHeaderAction and which
     * count layouts setupViews and onWatchingCountEvent show. A value outside 1 to 3 leaves the
     * header unchanged.
     */
    public static final int TYPE_STREAM = 0x1;
    public static final int TYPE_PLAY = 0x2;
    public static final int TYPE_REPLAY = 0x3;

    /**
     * Supplies the value stored in the "BarrageDelay" attribute of outgoing text.
     * parseBarrageDelay reads it as seconds, so "2.5" becomes a 2500 ms delay on the danmaku.
     */
    public interface DanMuTimeListener {
        String getDanMuTime();
    }

    /**
     * Input states mapped by setHeaderAction onto one LiveChatView header status for each live
     * type and owner role.
     */
    public enum ChatHeaderAction {
        DEFAULT, EDIT, EMOJI, KEYBOARD
    }

    /**
     * Posted on delayHandler 10000 ms after each viewer-count response by handleOnlineCount. It
     * calls subscribeViewerCount again, which keeps the viewer count polling until onDestroy
     * clears delayHandler.
     */
    @NBSInstrumented
    public final class ViewerCountRunnable implements Runnable {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        private ViewerCountRunnable() {
        }

        public @Override
        void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            subscribeViewerCount();
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

    }

    /**
     * Callbacks for the HTTP loaders whose bundle carries an "apiUrl". CompleteListener sets the
     * result status before onLoadFinished runs. Only the two praise-count ids get a result
     * handler. The barrage loader shares these callbacks, but dispatchLoaderResult does nothing
     * with its result.
     */
    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public ResultLoaderCallbacks() {
        }

        public @Override
        Loader<Result> onCreateLoader(int loaderId, Bundle args) {
            // The caller's bundle, holding "apiUrl", goes straight to the DataLoader. The
            // completion hook sets the status that the praise handlers test.
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(completeListener);
            return loader;
        }

        public @Override
        void onLoadFinished(Loader<Result> loader, Result data) {
            // The loader is destroyed before its result is used, so a later initLoader with the
            // same id always makes a new request.
            LiveCXIMFragment.this.getLoaderManager().destroyLoader(loader.getId());
            dispatchLoaderResult(loader.getId(), data);
        }

        public @Override
        void onLoaderReset(Loader<Result> loader) {
        }

    }

    /**
     * Callbacks for loaders created with null args. Their real work happens in loadingListener,
     * picked by loader id. The Result is never read, and the loader is destroyed when it finishes
     * so the id can be run again.
     */
    public class LoaderCleanupCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public LoaderCleanupCallbacks() {
        }

        public @Override
        Loader<Result> onCreateLoader(int loaderId, Bundle args) {
            DataLoader loader = new DataLoader(context, args);
            loader.setOnLoadingListener(loadingListener);
            return loader;
        }

        public @Override
        void onLoadFinished(Loader<Result> loader, Result data) {
            LiveCXIMFragment.this.getLoaderManager().destroyLoader(loader.getId());
        }

        public @Override
        void onLoaderReset(Loader<Result> loader) {
        }

    }

    /**
     * Registered for the "success" and "failure" actions, but only "success" does anything. It
     * restarts LiveChatSync and, once that reports it is initialized, tries to join the room
     * again.
     */
    public class ActionReceiver extends BroadcastReceiver {

        public ActionReceiver() {
        }

        public @Override
        void onReceive(Context context, Intent intent) {
            if ("success".equals(intent.getAction())) {
                LiveChatSync.startSyncWithCallback(context,
                        new LiveChatSync.InitCallback() {
                            public @Override
                            void onInitialized() {
                                startJoinRoom();
                            }
                        });
            }
        }

    }

    /**
     * Raw data that is empty returns before parseResultStatus, so that result keeps whatever
     * status it arrived with. Non-empty data gets status 1, which both praise handlers require
     * before they parse the JSON.
     */
    public class CompleteListener implements DataLoader.OnCompleteListener {

        public CompleteListener() {
        }

        public @Override
        void onCompleteInBackground(Context context, int loader, Result resp) {
            String data = resp.getRawData();
            if (StringUtils3.isEmpty(data)) {
                return;
            }
            parseResultStatus(resp);
        }

    }

    /**
     * The worker side of LoaderCleanupCallbacks: each loader id maps to one IM operation. Ids not
     * listed here, such as the praise and barrage loaders, do no work in this callback. Methods
     * reached from here post their view updates through getHandler().
     */
    public class LoadingListener implements DataLoader.OnLoadingListener {

        public LoadingListener() {
        }

        public @Override
        void onLoadingInBackground(DataLoader loader, Result resp) {
            switch (loader.getId()) {
                case LOADER_SEND_MESSAGE:
                    sendMessageAsync();
                    break;
                case LOADER_HISTORY:
                    loadCachedMessages();
                    break;
                case LOADER_JOIN_ROOM:
                    joinChatRoom();
                    break;
                case LOADER_PENDING_TEXT:
                    checkChatConnection();
                    break;
                case LOADER_LEAVE_ROOM:
                    leaveChatRoom();
                    break;
                case LOADER_FORBIDDEN_STATE:
                    toggleSilent();
                    break;
                case LOADER_DELETE_MESSAGE:
                    deleteSelectedMessage();
                    break;
            }
        }

    }

    /**
     * Posted on countHandler 3000 ms after each player-praise result. It starts the next
     * player-praise load, so polling continues until onDestroy clears countHandler.
     */
    @NBSInstrumented
    public class RefreshRunnable implements Runnable {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        private RefreshRunnable() {
        }

        public @Override
        void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            loadPlayerPraiseCount();
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

    }

    public NBSTraceUnit traceUnit;

    /**
     * Set from getActivity() in setupViews. It is also read by methods called from the loading
     * callback, such as ImClientManager.getInstance(context), as well as by UI code.
     */
    public volatile Context context;
    public View rootView;

    /**
     * Guards chatRoom, pendingMessage and selectedMessage across the loading callback and UI code.
     * removeSelected also takes it while changing messages.
     */
    public final Object lock = new Object();

    public LinearLayout streamerPraiseLayout, playerPraiseLayout, onlineCountLayout, playerOnlineLayout;
    public TextView streamerPraiseCount, playerPraiseCount, onlineCount, playerOnlineCount;
    public PullToRefreshListView refreshListView;
    public ListView listView;
    public LiveChatAdapter adapter;
    public LiveChatView chatView;
    public ActionReceiver receiver;

    /**
     * Read from the "liveParams" argument. When it is null, isOwner is false and
     * subscribeViewerCount and requestOnlineCount return early.
     */
    public volatile LiveParams liveParams;
    public int type;

    /**
     * Room-wide mute flag. The UI toggle flips it before the room description is updated, and
     * every failure path in toggleSilent and onStatusChanged flips it back.
     */
    public final AtomicBoolean chatSilent = new AtomicBoolean();
    /**
     * When set, sendInputContent does not add the outgoing message to the list, and the "version"
     * attribute is "1".
     */
    public final AtomicBoolean verifiable = new AtomicBoolean();

    /**
     * Backing list of the adapter. History pages are inserted at index 0 and new messages are
     * added at the end, so index 0 always holds the oldest loaded message, which is the paging
     * cursor.
     */
    public final List<LiveChatMessage> messages = new ArrayList();
    public CXIMChatRoom chatRoom;
    /**
     * One slot shared by the text, silent-command and delete-command flows. Each flow overwrites
     * it, and sendMessageAsync sends whatever it holds when the send loader runs.
     */
    public CXIMMessage pendingMessage;
    public DanMuTimeListener danMuTimeListener;

    /**
     * Carried between calls of toLiveChatMessages, so the timestamp decision for a message depends
     * on every message converted before it, history and live alike.
     */
    public boolean firstTimeTodayShown = false;
    public long lastMessageTime = 0x0;

    public boolean showUserCount;
    /**
     * Queue for received room messages. resumeDanMu starts it in onCreateView and onDestroy stops
     * it.
     */
    public final CXIMMessageDispatcher danMuManager = new CXIMMessageDispatcher();
    /**
     * Updated only when scrolling stops. appendMessage scrolls to a new message only while the
     * user was at the bottom.
     */
    public boolean autoScroll = true;

    public final LoadingListener loadingListener = new LoadingListener();
    public final CompleteListener completeListener = new CompleteListener();
    public final LoaderCleanupCallbacks loaderCallbacks = new LoaderCleanupCallbacks();
    public final ResultLoaderCallbacks dataLoaderCallbacks = new ResultLoaderCallbacks();

    /**
     * Praise polling uses this handler and viewer polling uses delayHandler. Because each clears
     * itself with removeCallbacksAndMessages(null), keeping them apart stops one poll from
     * cancelling the other.
     */
    public final Handler countHandler = new Handler();
    /**
     * Local id of the silent command being sent and the number of attempts so far. onStatusChanged
     * matches status updates against this id to decide between a retry, a rollback and success.
     */
    public String pendingLocalId = "";
    public AtomicInteger sendRetryCount = new AtomicInteger(0x0);
    public boolean isOwner;

    /**
     * Stored by setPendingTextAndLoad and read by checkChatConnection after the connection check
     * passes.
     */
    public CharSequence pendingText = "";
    /**
     * Message chosen from the long-press menu. Its delete click writes it under lock, and
     * deleteSelectedMessage and removeSelected read it later.
     */
    public LiveChatMessage selectedMessage;

    public @Override
    void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    public @Override
    void setUserVisibleHint(boolean isVisible) {
        NBSFragmentSession.setUserVisibleHint(isVisible, getClass().getName());
        super.setUserVisibleHint(isVisible);
    }

    public @Override
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.live.LiveCXIMFragment", container);
        // Layout inflation and argument parsing come first because isOwner, setupViews and the
        // registrations below all read liveParams and type.
        rootView = inflater.inflate(R.layout.fragment_live_cxim, container,
                false);
        Bundle args = getArguments();
        if (args != null) {
            liveParams = args.getParcelable("liveParams");
            type = args.getInt("type");
            showUserCount = args.getBoolean("showUserCount", false);
        }
        // isOwner must be known before setupViews, which chooses the praise and count layouts and
        // the input state from it. A room owner never shows the viewer count.
        isOwner = isOwnLive(getActivity(), liveParams);
        if (isOwner) {
            showUserCount = false;
        }

        // With this flag set, the first scrollListToBottom jumps to the end of the list. Later
        // history pages keep the previous row in view instead.
        this.needsScrollToBottom = true;

        setupViews();
        setupListeners();

        // The IM delegate, the EventBus subscription and the chat sync start before the dispatcher
        // is started. The join itself happens after LiveChatSync reports it is initialized.
        registerDelegate();
        registerEventBus();
        registerNetworkCallback();

        resumeDanMu();

        // First viewer-count request. Later requests come from handleOnlineCount reposting
        // viewerCountRunnable.
        subscribeViewerCount();
        // First player-praise load after 0xbb8 ms (3000 ms). handlePlayerPraiseCountResult then
        // reschedules each later load.
        getHandler().postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                loadPlayerPraiseCount();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 0xbb8);
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.live.LiveCXIMFragment");
        return view;
    }

    public @Override
    void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.live.LiveCXIMFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.live.LiveCXIMFragment");
    }

    public @Override
    void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.live.LiveCXIMFragment");
        super.onResume();
        // The receiver is registered here and removed in onPause, so "success" broadcasts only
        // trigger a rejoin while the fragment is resumed.
        registerReceiver();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.live.LiveCXIMFragment");
    }

    public @Override
    void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        unregisterReceiver();
    }

    public @Override
    void onStop() {
        super.onStop();
    }

    public @Override
    void onDestroy() {
        super.onDestroy();
        // Clears pending posts on both handlers before tearing down, so no queued join, scroll or
        // polling runnable touches the fragment after this point.
        getHandler().removeCallbacksAndMessages(null);
        countHandler.removeCallbacksAndMessages(null);
        unregisterEventBus();
        // The delegate is removed before danMuManager stops, so no new room messages are queued
        // into a dispatcher that is shutting down.
        ImClientManager.getInstance(this.context).getChatManager().removeDelegate(this);
        danMuManager.stop();
        // Leaving the room goes through a loader like the other IM calls. leaveChatRoom returns
        // quietly when the IM client is not connected.
        startLeaveRoomLoader();
        delayHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe
    public void onClosePanelEvent(ClosePanelEvent event) {
        closeInputPanel();
    }

    /**
     * Text sent through the event bus takes the same connection-check and send path as the send
     * button.
     */
    @Subscribe
    public void onSendCXIMMessageEvent(MessageHolder event) {
        setPendingTextAndLoad(event.getMessage());
    }

    /**
     * Sets the flag to the requested state and then runs toggleSilent. Any failure there flips the
     * flag back from this value.
     */
    @Subscribe
    public void updateChatForbidden(ChatForbidden event) {
        chatSilent.set(event.isForbidden());
        getLoaderManager().destroyLoader(LOADER_FORBIDDEN_STATE);
        getLoaderManager().initLoader(LOADER_FORBIDDEN_STATE, null, loaderCallbacks);
    }

    /**
     * Any PraiseEvent reloads the streamer praise count, the same as a praise click in the header.
     */
    @Subscribe
    public void onSendPraiseCountEvent(PraiseEvent event) {
        loadStreamPraiseCount();
    }

    @Subscribe
    public void onWatchingCountEvent(WatchingCountInfo event) {
        boolean isWatchingCountVisible = event.isWatchingCountVisible();
        int watchingCount = event.getWatchingCount();
        // Only the streaming type shows the online count from this event. Every other type hides
        // the layout.
        if (this.type == TYPE_STREAM) {
            int visibility;
            if (isWatchingCountVisible) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            this.onlineCountLayout.setVisibility(visibility);
            // A negative count leaves the previous text in place and only changes visibility.
            if (watchingCount >= 0x0) {
                this.onlineCount.setText("\u5728\u7ebf: " + formatCount(watchingCount));
            }
        } else {
            this.onlineCountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list and count views from rootView. It also sets context, which later methods
     * use, so it must run before anything that shows a toast or loads a user.
     */
    public final void setupViews() {
        this.context = getActivity();
        this.refreshListView = rootView.findViewById(R.id.live_cxim_list);
        this.refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public @Override
            void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // canLoadMore works as an in-progress guard: a pull starts a history page only
                // when no load is running, and scrollListToBottom clears the flag afterwards. It
                // starts out true, so pulls are ignored until the first scrollListToBottom.
                if (!canLoadMore) {
                    canLoadMore = true;
                    loadHistoryPage();
                }
            }

            public @Override
            void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        this.listView = this.refreshListView.getRefreshableView();
        this.listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        this.listView.setDividerHeight((int) DimensionUtils.dpToPx(getContext(), 15.0f));
        this.listView.setPadding(0, 0, 0, (int) DimensionUtils.dpToPx(getContext(), 5.0f));
        this.adapter = new LiveChatAdapter(this.context, this.messages);
        this.listView.setAdapter(this.adapter);

        this.streamerPraiseLayout = rootView.findViewById(R.id.llo_streamer_praise_count);
        this.streamerPraiseCount = rootView.findViewById(R.id.streamer_praise_count);
        this.onlineCountLayout = rootView.findViewById(R.id.lyt_online_count);
        this.onlineCount = rootView.findViewById(R.id.online_count);
        this.playerOnlineLayout = rootView.findViewById(R.id.lyt_online_count_player);
        this.playerOnlineCount = rootView.findViewById(R.id.player_online_count);
        this.playerPraiseLayout = rootView.findViewById(R.id.llo_player_praise_count);
        this.playerPraiseCount = rootView.findViewById(R.id.player_praise_count);

        // The owner sees only the streamer praise layout. Viewers see the player praise layout
        // and, outside replay, the viewer count when showUserCount is set.
        if (isOwner) {
            this.streamerPraiseLayout.setVisibility(View.VISIBLE);
            this.playerPraiseLayout.setVisibility(View.GONE);
            this.onlineCountLayout.setVisibility(View.GONE);
            this.playerOnlineLayout.setVisibility(View.GONE);
        } else {
            this.streamerPraiseLayout.setVisibility(View.GONE);
            this.onlineCountLayout.setVisibility(View.GONE);
            this.playerPraiseLayout.setVisibility(View.VISIBLE);

            if (this.type == TYPE_REPLAY) {
                this.playerOnlineLayout.setVisibility(View.GONE);
            } else {
                this.playerOnlineLayout.setVisibility(this.showUserCount ? View.VISIBLE : View.GONE);
            }
        }

        this.chatView = rootView.findViewById(R.id.live_chat_view);
        this.chatView.setBackgroundColor(getResources().getColor(R.color.bg_note_linker));
        setHeaderAction(ChatHeaderAction.DEFAULT);
        // Viewers start with emoji and input disabled. joinChatRoom turns them on once the room is
        // joined.
        if (!isOwner) {
            this.chatView.getHeader().edit().setEmojiEnabled(false).setInputEnabled(false)
                    .setInputBackground(R.drawable.bg_live_chat_input2);
        }
    }

    public final void setupListeners() {
        this.listView.setOnTouchListener(new View.OnTouchListener() {
            public @Override
            boolean onTouch(View view, MotionEvent event) {
                // A touch on the list closes the input panel. Returning false lets the list still
                // handle the touch, so scrolling works.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    closeInputPanel();
                    return false;
                }
                return false;
            }
        });
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public @Override
            boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                LiveChatMessage message = (LiveChatMessage) parent.getItemAtPosition(position);
                showMessageMenu(view, message);
                // Returning false means the long press is not consumed, so normal item click
                // handling still runs after the menu is shown.
                return false;
            }
        });
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public @Override
            void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // autoScroll is recomputed only at idle, so a message that arrives while the
                    // user scrolls up does not pull the list to the end.
                    autoScroll = isListAtBottom();
                }
            }

            public @Override
            void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Received messages queued by onMessageReceived come back to this fragment through the
        // dispatcher's callbacks.
        this.danMuManager.setMessageListener(this);
        this.chatView.setOnLiveChatHeaderListener(new LiveChatBaseHeader.DefaultLiveChatHeaderListener() {

            public @Override
            void onKeyboardClick() {
                setHeaderAction(ChatHeaderAction.KEYBOARD);
                // emojiShowing tells the keyboard observer whether a hidden keyboard means the
                // panel closed or only that the emoji panel replaced it.
                emojiShowing = false;
                chatView.showKeyboardAfterHidingPanel();
            }

            public @Override
            void onEmojiClick() {
                setHeaderAction(ChatHeaderAction.EMOJI);
                emojiShowing = true;
                chatView.showEmojiPanel();
            }

            public @Override
            void onTextChanged(CharSequence text) {
                super.onTextChanged(text);
                setHeaderAction(ChatHeaderAction.EDIT);
            }

            public @Override
            void onPraiseClick() {
                // Plays the animation and then reloads the streamer praise count through
                // LOADER_PRAISE_COUNT.
                chatView.getHeader().playPraiseAnimation();
                loadStreamPraiseCount();
            }

            public @Override
            void onSendClick(CharSequence text) {
                setPendingTextAndLoad(text);
            }

            public @Override
            void onChatForbiddenClick() {
                // The flag is flipped first and toggleSilent writes the new value into the room
                // description. Failure paths flip it back.
                chatSilent.set(!chatSilent.get());
                getLoaderManager().destroyLoader(LOADER_FORBIDDEN_STATE);
                getLoaderManager().initLoader(LOADER_FORBIDDEN_STATE, null, loaderCallbacks);
            }

            public @Override
            void onShareClick() {
                // Builds a name such as "stream_42" from the stream name and vdoid for the note
                // being launched with the attachment.
                String streamName = liveParams.getStreamName() + "_" + liveParams.getVdoid();

                ArrayList<Attachment> attachments = new ArrayList(0x1);
                // The attachment is built from the Gson JSON of the whole liveParams object plus
                // its title.
                Attachment attachment = ForwardAttachmentFactory.createLiveAttachmentFromJson(
                        new Gson().toJson(liveParams),
                        liveParams.getLiveTitle());
                attachments.add(attachment);

                NoteLauncher.launchNoteForResult(context, LiveCXIMFragment.this, 0xb, streamName, attachments,
                        false, true, true, false, true, null, false, 0x0);
            }

        });

        KeyboardUtils.observeKeyboard(getActivity(), new KeyboardUtils.KeyboardListener() {
            public @Override
            boolean onKeyboardVisibilityChanged(Activity activity, boolean visible, int orientation) {
                // A hidden keyboard resets the header to DEFAULT only when the emoji panel is not
                // what replaced it.
                if (!visible && !emojiShowing) {
                    setHeaderAction(ChatHeaderAction.DEFAULT);
                }
                return false;
            }
        });
    }

    /**
     * True only when the last adapter row is visible and its bottom fits inside the list. For
     * example, with a list 800 px tall, a last row whose bottom is at 820 px gives false.
     */
    public final boolean isListAtBottom() {
        int lastVisible = this.listView.getLastVisiblePosition();
        int count = this.listView.getCount();
        boolean isVisible = true;
        if (lastVisible == count - 0x1) {
            View view = this.listView.getChildAt(this.listView.getLastVisiblePosition()
                    - this.listView.getFirstVisiblePosition());
            if (view != null) {
                if (this.listView.getHeight() < view
                        .getBottom()) {
                    isVisible = false;
                }
                return isVisible;
            }
            return false;
        }
        return false;
    }

    /**
     * Compares the live's puid, turned into a string, with the logged-in account's puid. Null
     * params always give false.
     */
    public final boolean isOwnLive(Context context, LiveParams liveParams) {
        String loginPuid = AccountManager.getInstance().getAccount().getPuid();
        return liveParams != null && TextUtils.equals(liveParams.getPuid() + "", loginPuid);
    }

    public final void startJoinRoom() {
        // 0x80000000 is the int literal Integer.MIN_VALUE. A room id with that value shows a
        // not-supported toast instead of joining.
        if (this.liveParams.getChatRoomId() == 0x80000000) {
            CxToast.makeText(this.context, R.string.tip_not_support_chat).show();
            return;
        }
        if (this.liveParams.getChatRoomId() == NO_ROOM_ID) {
            return;
        }
        // Destroying first makes initLoader create a new loader, so joinChatRoom runs again even
        // when an earlier join loader with this id finished.
        getLoaderManager().destroyLoader(LOADER_JOIN_ROOM);
        getLoaderManager().initLoader(LOADER_JOIN_ROOM, null, loaderCallbacks);
    }

    public final void startLeaveRoomLoader() {
        if (this.liveParams.getChatRoomId() == NO_ROOM_ID) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_LEAVE_ROOM);
        getLoaderManager().initLoader(LOADER_LEAVE_ROOM, null, this.loaderCallbacks);
    }

    /**
     * A null cursor means loadCachedMessages found nothing earlier. The pull then only finishes
     * the refresh animation and clears canLoadMore.
     */
    public final void loadHistoryPage() {
        if (this.lastMessageId == null) {
            scrollListToBottom();
            return;
        }
        getLoaderManager().destroyLoader(LOADER_HISTORY);
        getLoaderManager().initLoader(LOADER_HISTORY, null, this.loaderCallbacks);
    }

    public final void registerDelegate() {
        // Removing before adding means a repeat call leaves this fragment registered once.
        ImClientManager.getInstance(this.context).getChatManager().removeDelegate(this);
        ImClientManager.getInstance(this.context).getChatManager().addDelegate(this);
    }

    public final void registerEventBus() {
        // The isRegistered check lets this be called more than once without registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public final void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    public final void registerNetworkCallback() {
        // Starts LiveChatSync. Once it is initialized, the join is posted 300 ms later, and only
        // if the fragment is still added and not detached.
        LiveChatSync.startSyncWithCallback(getActivity(), new LiveChatSync.InitCallback() {
            public @Override
            void onInitialized() {
                if (isAdded() && !isDetached()) {
                    getHandler().postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            startJoinRoom();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 300L);
                }
            }
        });
    }

    public final void registerReceiver() {
        // A new receiver is made on every resume. unregisterReceiver removes the one from the last
        // call.
        this.receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("success");
        filter.addAction("failure");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.receiver, filter);
    }

    public final void unregisterReceiver() {
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.receiver);
        }
    }

    /**
     * Status 1 marks a non-empty response and 0 an empty one. The praise handlers parse JSON only
     * for status 1.
     */
    public final void parseResultStatus(Result resp) {
        if (StringUtils3.isEmpty(resp.getRawData())) {
            resp.setStatus(0);
        } else {
            resp.setStatus(0x1);
        }
    }

    /**
     * Only the two praise-count ids have handlers. Any other id that reaches
     * ResultLoaderCallbacks, such as the barrage send, is dropped here.
     */
    public final void dispatchLoaderResult(int id, Result result) {
        if (id != LOADER_PRAISE_COUNT) {
            if (id == LOADER_PLAYER_PRAISE_COUNT) {
                handlePlayerPraiseCountResult(result);
            }
        } else {
            handlePraiseCountResult(result);
        }
    }

    /**
     * Expects JSON like {"status":0,"count":"12"}, which shows 12. An empty count shows 0. A
     * non-numeric count throws inside the try and is logged, and the label is left unchanged.
     */
    public final void handlePraiseCountResult(Result result) {
        if (result.getStatus() == 1) {
            String rawData = result.getRawData();
            if (!TextUtils.isEmpty(rawData)) {
                try {
                    JSONObject jsonObject = new JSONObject(rawData);
                    if (jsonObject.optInt("status") == 0) {
                        String count = jsonObject.optString("count");
                        setPraiseCount(TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count));
                    }
                } catch (Exception ex) {
                    LogFacade.createWriter().e("live_tag", null, ex);
                }
            }
        }
    }

    /**
     * Parses the same JSON shape as the streamer handler. It also reschedules the next poll
     * whatever the status or parse outcome, which keeps the 3000 ms loop going until onDestroy
     * clears countHandler.
     */
    public final void handlePlayerPraiseCountResult(Result result) {
        if (result.getStatus() == 1) {
            String rawData = result.getRawData();
            if (!TextUtils.isEmpty(rawData)) {
                try {
                    JSONObject jsonObject = new JSONObject(rawData);
                    if (jsonObject.optInt("status") == 0) {
                        String count = jsonObject.optString("count");
                        setPraiseCount(TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count));
                    }
                } catch (Exception ex) {
                    LogFacade.createWriter().e("live_tag", null, ex);
                }
            }
        }
        // Poll the player praise count again in three seconds.
        countHandler.removeCallbacksAndMessages(null);
        countHandler.postDelayed(refreshRunnable, 3000L);
    }

    /**
     * Opens GroupReportActivity with the reporter's ids, the type "danmaku", the message id, and a
     * JSON text holding liveParams and the message. If building that JSON throws, the activity
     * still starts without "sourceContent".
     */
    public final void reportMessage(CXIMMessage message) {
        Intent intent = new Intent(getContext(), GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", "danmaku");
        bundle.putString("sourceIdstr", message.getMessageId());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("liveParams",
                    new JSONObject(GsonHolder.gson().toJson(this.liveParams, LiveParams.class)));
            jsonObject.putOpt("message", messageToJson(message));
            bundle.putString("sourceContent", jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    public final void showMessageMenu(final View anchor, final LiveChatMessage liveChatMessage) {
        // The popup is focusable when built and then made unfocusable, and touches outside it
        // dismiss it. The menu text comes from the row's content TextView when the row is a
        // RelativeLayout.
        View contentView = getLayoutInflater().inflate(R.layout.pw_toolbar_3, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        Button copyBtn = null;
        View textView = null;
        CharSequence text = "";
        // Only a RelativeLayout row with a TextView under R.id.content gives a text and a target
        // view. Other rows anchor the popup on the whole row.
        if ((anchor instanceof RelativeLayout)) {
            textView = anchor.findViewById(R.id.content);
            if ((textView instanceof TextView)) {
                if (((TextView) textView).getText() != null) {
                    text = ((TextView) textView).getText();
                }
            } else {
                textView = null;
            }
        }
        final CXIMMessage message = liveChatMessage.getCximMessage();
        Button deleteBtn = null;
        Button reportBtn = null;
        View line0 = null;
        View line1 = null;
        boolean copyVisible = false;
        boolean deleteVisible = false;
        boolean reportVisible = false;
        // Buttons are looked up only for chat messages. For any other type all three stay null, so
        // none of the click handlers below is set.
        if (message.getMessageType() == CXIMDefines.CXMessagetype.MT_Chat) {
            copyBtn = contentView.findViewById(R.id.btn0);
            line0 = contentView.findViewById(R.id.line0);
            deleteBtn = contentView.findViewById(R.id.btn1);
            reportBtn = contentView.findViewById(R.id.btn2);
            line1 = contentView.findViewById(R.id.line1);
            // Copy is hidden when the text is a big emoji, because that content cannot be usefully
            // copied as text.
            boolean containsBigEmoji = BigEmojis.isBigEmoji(text.toString());
            copyVisible = !containsBigEmoji;
            copyBtn.setVisibility(copyVisible ? View.VISIBLE : View.GONE);
            // Delete shows for role 1 or the room owner. Report shows for any message not sent by
            // the current user, comparing the uid string with the sender uid as a string.
            boolean canDelete = (UserAuthManager.getInstance().getRole() == 1) || isOwner;
            deleteVisible = canDelete;
            deleteBtn.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
            String mUid = AccountManager.getInstance().getAccount().getUid();
            boolean isSelfMessage = mUid.equals(String.valueOf(message.getSendUid()));
            reportVisible = !isSelfMessage;
            reportBtn.setVisibility(reportVisible ? View.VISIBLE : View.GONE);
            updateCopyDeleteLines(line0, line1, copyBtn, deleteBtn, reportBtn);
            // The content view is hidden when none of the three buttons is visible.
            contentView.setVisibility((copyVisible || deleteVisible || reportVisible) ? View.VISIBLE : View.GONE);
        }
        // targetView is final so the position code below can use it. It stays null when no content
        // TextView was found.
        final View targetView = textView;

        if (copyBtn != null) {
            copyBtn.setText("复制");
            copyBtn.setOnClickListener(new View.OnClickListener() {
                public @Override
                void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if ((popupWindow != null) && (popupWindow.isShowing())) {
                        popupWindow.dismiss();
                    }
                    if ((anchor instanceof RelativeLayout)) {
                        // The text is read again at click time from the anchor's content view
                        // rather than from the text captured when the menu opened.
                        View textView = anchor.findViewById(R.id.content);
                        if ((textView instanceof TextView)) {
                            copyText(((TextView) textView).getText());
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (deleteBtn != null) {
            deleteBtn.setText("删除");
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                public @Override
                void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if ((popupWindow != null) && (popupWindow.isShowing())) {
                        popupWindow.dismiss();
                    }
                    // Set under lock because deleteSelectedMessage reads it later from the loading
                    // callback.
                    synchronized (lock) {
                        selectedMessage = liveChatMessage;
                    }
                    getLoaderManager().destroyLoader(LOADER_DELETE_MESSAGE);
                    getLoaderManager().initLoader(LOADER_DELETE_MESSAGE, null, loaderCallbacks);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (reportBtn != null) {
            reportBtn.setText("举报");
            reportBtn.setOnClickListener(new View.OnClickListener() {
                public @Override
                void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if ((popupWindow != null) && (popupWindow.isShowing())) {
                        popupWindow.dismiss();
                    }
                    reportMessage(message);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // Measuring with UNSPECIFIED gives the popup's natural size before it is shown, which the
        // offsets below need.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0x0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0x0, View.MeasureSpec.UNSPECIFIED));
        int popWidth = contentView.getMeasuredWidth();
        int popHeight = contentView.getMeasuredHeight();
        // showAsDropDown places the popup below the view, so the negative y moves it above. With a
        // target 200 px wide and a popup 120 px wide, x is 200/2 - 120/2 = 40, which centers it. y
        // is minus the popup height, the target height and 6 dp.
        if (targetView != null) {
            popupWindow.showAsDropDown(targetView, targetView.getWidth() / 0x2 - popWidth / 0x2,
                    (int) (-popHeight - targetView.getHeight() - DimensionUtils.dpToPx(this.context, 6.0f)));
        } else {
            popupWindow.showAsDropDown(anchor, anchor.getWidth() / 0x2 - popWidth / 0x2,
                    (int) (-popHeight - anchor.getHeight() - DimensionUtils.dpToPx(this.context, 6.0f)));
        }
    }

    public final void closeInputPanel() {
        // Clearing emojiShowing first means the next keyboard-hide event also resets the header to
        // DEFAULT.
        emojiShowing = false;
        setHeaderAction(ChatHeaderAction.DEFAULT);
        this.chatView.resetInputState();
    }

    public final void setPendingTextAndLoad(final CharSequence text) {
        // The text waits in a field because the connection check runs on a loader, and
        // checkChatConnection reads it afterwards.
        this.pendingText = text;
        this.getLoaderManager().destroyLoader(LOADER_PENDING_TEXT);
        this.getLoaderManager().initLoader(LOADER_PENDING_TEXT, null, loaderCallbacks);
    }

    public final void checkChatConnection() {
        // Whether connected or not, the outcome is posted to getHandler(). Connected text goes to
        // handleInput, and a lost connection shows a toast and drops the text.
        if (!ImClientManager.getInstance(this.context).isConnected()) {
            getHandler().post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    CxToast.makeText(context,
                            R.string.tip_connect_chat_error).show();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        } else {
            getHandler().post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    handleInput(pendingText);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
    }

    public final void handleInput(CharSequence text) {
        // Two exact command strings are handled locally: the first requests the online count and
        // the second the watch count. Any other text, including null, is sent as chat. Command
        // text is never sent to the room.
        if ("/在线人数".equals(text == null ? "" : text.toString())) {
            requestOnlineCount();
        } else if ("/观看次数".equals(text == null ? "" : text.toString())) {
            requestWatchCount();
        } else {
            sendText(text);
        }
    }

    public final void sendText(CharSequence text) {
        sendInputContent(text);
    }

    public final void sendInputContent(CharSequence text) {
        // Empty or null text shows a toast. A missing chatRoom returns with no message, which is
        // the case before a join succeeds.
        if (TextUtils.isEmpty(text)) {
            CxToast.makeText(this.context, R.string.topic_not_empty).show();
            return;
        }

        String chatRoomId;
        synchronized (this.lock) {
            if (this.chatRoom == null) {
                return;
            }
            chatRoomId = this.chatRoom.GetChatRoomId();
        }
        // A trailing unfinished emoji tag is removed before the text is stored in the message and
        // sent to the barrage endpoint.
        String content = stripEmojiTail(text);
        synchronized (this.lock) {
            this.pendingMessage = new CXIMMessage();
            this.pendingMessage.setRecvUid(chatRoomId);
            // Without a DanMuTimeListener the delay is "0", so the danmaku built from this message
            // plays with no delay.
            if (this.danMuTimeListener != null) {
                String danMuTime = this.danMuTimeListener.getDanMuTime();
                this.pendingMessage.setAttribute("BarrageDelay", danMuTime);
            } else {
                this.pendingMessage.setAttribute("BarrageDelay", "0");
            }

            // "version" records whether verifiable was set when the message was built.
            this.pendingMessage.setAttribute("version", this.verifiable.get() ? "1" : "0");
            this.pendingMessage.setAttribute("userName", AccountManager.getInstance().getAccount().getName());
            this.pendingMessage.setAttribute("puid", AccountManager.getInstance().getAccount().getPuid());
            this.pendingMessage.setConversationType(CXIMDefines.CXIMConversationType.CT_CHATROOM);
            this.pendingMessage.setMessageType(CXIMDefines.CXMessagetype.MT_Chat);


            CXIMTextMessageBody messageBody = new CXIMTextMessageBody();
            messageBody.setTextContent(content);
            this.pendingMessage.addBody(messageBody);

            // Without verifiable the message is shown at once, and appendMessage may also clear
            // the input. With verifiable it is only cleared from the input. onSendFailed later
            // adds a failed chat message to the list when verifiable is set.
            if (!this.verifiable.get()) {
                appendMessage(this.pendingMessage);
            } else {
                this.chatView.getEditText().setText("");
                closeInputPanel();
            }
        }

        // The send loader runs sendMessageAsync, which sends pendingMessage as it is when the
        // loader runs.
        this.getLoaderManager().destroyLoader(LOADER_SEND_MESSAGE);
        this.getLoaderManager().initLoader(LOADER_SEND_MESSAGE, null, loaderCallbacks);


        // The same stripped text also goes to the HTTP barrage endpoint as a separate loader. Its
        // result is not used.
        sendBarrage(content);
    }

    // Drops an unfinished emoji tag such as "[smile" at the end of the text.
    public final String stripEmojiTail(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String content = text.toString();
        // Worked cases: "hi[smile" has '[' at 2 and no ']' (-1), so it returns "hi". "hi[a]" has
        // ']' after '[' and stays whole. Text with neither has both at -1 and stays whole. "a]b["
        // returns "a]b".
        int start = content.lastIndexOf("[");
        int end = content.lastIndexOf("]");
        if (end > start) {
            return content;
        }
        if (end == start) {
            return content;
        }
        return content.substring(0, start);
    }

    public final void sendMessageAsync() {
        synchronized (this.lock) {
            // Held under lock so the text, silent and delete flows cannot replace pendingMessage
            // during the send.
            ImClientManager.getInstance(this.context).getChatManager().sendMessage(this.pendingMessage);
        }
    }

    /**
     * Builds a "silent" command with value "1" or "0" from chatSilent and records its local id, so
     * onStatusChanged can find its status updates. Then it starts the send loader.
     */
    public final void sendSilentCommand() {
        synchronized (this.lock) {
            if (this.chatRoom == null) {
                return;
            }
            String chatRoomId = this.chatRoom.GetChatRoomId();
            this.pendingMessage = new CXIMMessage();
            this.pendingMessage.setRecvUid(chatRoomId);
            this.pendingMessage.setConversationType(CXIMDefines.CXIMConversationType.CT_CHATROOM);
            this.pendingMessage.setMessageType(CXIMDefines.CXMessagetype.MT_cmd);
            CXIMCmdMessageBody messageBody = new CXIMCmdMessageBody();
            messageBody.setAction("silent");
            messageBody.setValue(chatSilent.get() ? "1" : "0");
            this.pendingMessage.addBody(messageBody);
            this.pendingLocalId = this.pendingMessage.getMessageLocalId();
        }
        // Each attempt adds one. onStatusChanged retries while the count is below 2, so the
        // command is sent at most twice before the toggle is rolled back.
        this.sendRetryCount.incrementAndGet();
        this.getLoaderManager().destroyLoader(LOADER_SEND_MESSAGE);
        this.getLoaderManager().initLoader(LOADER_SEND_MESSAGE, null, loaderCallbacks);
    }

    /**
     * Asks the server for the watch count and shows it as a local chat message that is never sent
     * to the room. The "isCheckWatchCount" attribute stops toLiveChatMessages from showing a
     * timestamp on it.
     */
    public final void requestWatchCount() {
        RetrofitProvider.createRetrofit("https://live.example/")
                .create(LiveService2.class)
                .getWatchCounts(this.liveParams.getLiveId())
                .observe(this, new Observer<Resource2<String>>() {
                    public @Override
                    void onChanged(@Nullable Resource2<String> response) {
                        if (response == null) {
                            return;
                        }
                        // Only a successful, non-empty response is parsed. A missing "data" field
                        // gives 0 through optInt, and other failures are printed and ignored.
                        if (response.isSuccess()) {
                            String result = response.data;
                            if (TextUtils.isEmpty(result)) {
                                return;
                            }
                            try {
                                String content = result;
                                JSONObject jsonObject = new JSONObject(Objects.toString(content, ""));
                                int count = jsonObject.optInt("data");

                                CXIMMessage message = new CXIMMessage();
                                message.setMessageType(CXIMDefines.CXMessagetype.MT_Chat);
                                message.setAttribute("isCheckWatchCount", true);
                                message.setAttribute("userName", AccountManager.getInstance().getAccount().getName());
                                message.setAttribute("puid", AccountManager.getInstance().getAccount().getPuid());
                                CXIMTextMessageBody messageBody = new CXIMTextMessageBody();
                                messageBody.setTextContent(getResources().getString(R.string.live_watch_count, count));
                                message.addBody(messageBody);

                                appendMessage(message);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * Queries the watching count and shows the answer as a local chat line. The observer is tied
     * to the fragment, not to its view.
     */
    public final void requestOnlineCount() {
        if (this.liveParams == null) {
            return;
        }
        RetrofitProvider.createRetrofit("https://live.example/")
                .create(LiveService2.class)
                .getWatchingCounts(this.liveParams.getStreamName(), this.liveParams.getVdoid())
                .observe(this, response -> sendOnlineCountMessage(response));
    }

    /**
     * Only "result" equal to 1 produces a message, with "data" as the count and the
     * "isCheckOnLineCount" flag set. Any other result adds nothing, and a JSON error is printed.
     */
    private void sendOnlineCountMessage(Resource2 response) {
        if (response != null && response.isSuccess()) {
            try {
                String content = Objects.toString(response.data, "");
                JSONObject jsonObject = new JSONObject(content);
                int result = jsonObject.optInt("result");
                if (result == 0x1) {
                    int onlineCount = jsonObject.optInt("data");

                    CXIMMessage message = new CXIMMessage();
                    message.setMessageType(CXIMDefines.CXMessagetype.MT_Chat);
                    message.setAttribute("isCheckOnLineCount", true);
                    message.setAttribute("userName", AccountManager.getInstance().getAccount().getName());
                    message.setAttribute("puid", AccountManager.getInstance().getAccount().getPuid());
                    CXIMTextMessageBody messageBody = new CXIMTextMessageBody();
                    messageBody.setTextContent(getResources().getString(R.string.live_online_count, onlineCount));
                    message.addBody(messageBody);

                    appendMessage(message);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads the viewer-side praise count through ResultLoaderCallbacks. Its handler posts the next
     * call 3000 ms later, so this method runs the polling loop.
     */
    public final void loadPlayerPraiseCount() {
        getLoaderManager().destroyLoader(LOADER_PLAYER_PRAISE_COUNT);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls.livePariseCountUrl(this.liveParams.getStreamName(), this.liveParams.getVdoid()));
        getLoaderManager().initLoader(LOADER_PLAYER_PRAISE_COUNT, bundle, this.dataLoaderCallbacks);
    }

    /**
     * Polling happens only for viewers of a live stream when showUserCount is set. Owners, replays
     * and a missing liveParams never start it, so viewerCountRunnable is never posted for them.
     */
    public final void subscribeViewerCount() {
        if (this.liveParams == null) {
            return;
        }
        if (isOwner) {
            return;
        }
        if (this.type == TYPE_REPLAY) {
            return;
        }
        if (!this.showUserCount) {
            return;
        }
        RetrofitProvider.createRetrofit("https://live.example/")
                .create(LiveService2.class)
                .getWatchingCounts(this.liveParams.getStreamName(), this.liveParams.getVdoid())
                .observe(getViewLifecycleOwner(), response -> handleOnlineCount(response));
    }

    /**
     * Streamer-side praise count, built with the live's puid as well. Unlike the player count, it
     * loads only on a praise click or a PraiseEvent and does not poll.
     */
    public final void loadStreamPraiseCount() {
        getLoaderManager().destroyLoader(LOADER_PRAISE_COUNT);
        Bundle bundle = new Bundle();
        String url = ApiUrls.buildLivePraiseCountUrl(this.liveParams.getStreamName(), this.liveParams.getVdoid(), String.valueOf(this.liveParams.getPuid()));
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_PRAISE_COUNT, bundle, this.dataLoaderCallbacks);
    }

    /**
     * Sends the text to the HTTP barrage endpoint with the account puid, name and stream name in
     * the URL. The loader result is dropped by dispatchLoaderResult.
     */
    public final void sendBarrage(final String content) {
        this.getLoaderManager().destroyLoader(LOADER_SEND_BARRAGE);
        Bundle bundle = new Bundle();
        String url = ApiUrls.sendLiveMessageUrl(AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getName(), content, this.liveParams.getStreamName());
        bundle.putString("apiUrl", url);
        this.getLoaderManager().initLoader(LOADER_SEND_BARRAGE, bundle, this.dataLoaderCallbacks);

    }

    public final String formatCount(int count) {
        // Plain decimal text, with no grouping or abbreviation. The online and praise labels use
        // it.
        return String.valueOf(count);
    }

    /**
     * Expects {"result":1,"data":N} to show N viewers, while result -1 hides the layout. A success
     * or error response reposts the next poll 10000 ms later. A response that is neither leaves
     * polling stopped.
     */
    private void handleOnlineCount(Resource2 response) {
        if (response == null) {
            return;
        }
        if (response.isSuccess()) {
            try {
                String content = Objects.toString(response.data, "");
                JSONObject jsonObject = new JSONObject(content);
                int result = jsonObject.optInt("result");
                if (result == 0x1) {
                    int onlineCount = jsonObject.optInt("data");
                    this.playerOnlineLayout.setVisibility(View.VISIBLE);

                    this.playerOnlineCount.setText("在线: " + formatCount(onlineCount));
                } else if (result == -0x1) {
                    this.playerOnlineLayout.setVisibility(View.GONE);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            } finally {
                this.delayHandler.removeCallbacksAndMessages(null);
                this.delayHandler.postDelayed(this.viewerCountRunnable, 10000L);
            }
        } else if (response.isError()) {
            this.delayHandler.removeCallbacksAndMessages(null);
            this.delayHandler.postDelayed(this.viewerCountRunnable, 10000L);
        }

        // This check runs after the branches above, so a response with code 0x193 ends with the
        // layout hidden and a single 10000 ms repost, replacing any posted above.
        if (response.code == 0x193) {
            this.playerOnlineLayout.setVisibility(View.GONE);
            this.delayHandler.removeCallbacksAndMessages(null);
            this.delayHandler.postDelayed(this.viewerCountRunnable, 10000L);

        }
    }

    public final void updateChatState() {
        // Muted owners get the push-forbidden header. Muted viewers get the pull-forbidden header
        // and their input is reset. Every call also posts ChatMute with the current flag.
        if (this.chatSilent.get()) {
            if (isOwner) {
                this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.PUSH_CHAT_FORBIDDEN);
            } else {
                this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.PULL_CHAT_FORBIDDEN);
                this.chatView.resetInputState();
            }
        } else {
            if (isOwner) {
                this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.PUSH_CHAT_NOT_FORBIDDEN);
            } else {
                this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.PULL_CHAT_NOT_FORBIDDEN);
            }
        }

        EventBus.getDefault().post(new ChatMute(this.chatSilent.get()));
    }

    /**
     * Stores the flag, sets the header status to match and posts a Verifiable event. handleCmd and
     * joinChatRoom call it only while chat is not silent.
     */
    public final void setVerifiable(boolean verifiable) {
        this.verifiable.set(verifiable);
        this.chatView.applyHeaderStatus(verifiable ? LiveChatView.HeaderStatus.CHAT_VERIFIABLE : LiveChatView.HeaderStatus.CHAT_NOT_VERIFIABLE);

        EventBus.getDefault().post(new Verifiable(verifiable));
    }

    /**
     * Converts the one message through toLiveChatMessages so it gets the same timestamp rule as
     * history, then adds it at the end of the list.
     */
    public final void appendMessage(CXIMMessage message) {
        List<CXIMMessage> temp = new ArrayList();
        temp.add(message);
        List<LiveChatMessage> result = toLiveChatMessages(temp);
        this.messages.addAll(result);
        this.adapter.notifyDataSetChanged();
        CXIMMessageBody[] bodies = message.getMessageBodys();
        boolean emojiFlag = false;
        if ((bodies != null) && (bodies.length > 0)) {
            CXIMMessageBody body = bodies[0];
            if ((body instanceof CXIMTextMessageBody)) {
                emojiFlag = BigEmojis.isBigEmoji(((CXIMTextMessageBody) body).getTextContent());
            }
        }
        // Input is cleared only when the sender uid equals the account uid and the text is not a
        // big emoji. A big emoji leaves the input panel as it was.
        if ((!emojiFlag) && (AccountManager.getInstance().getAccount().getUid().equals(message.getSendUid()))) {
            this.chatView.getEditText().setText("");
            closeInputPanel();
        }

        // Scrolls to the end after 300 ms, and only while the user was at the bottom when
        // scrolling last stopped.
        if (this.autoScroll) {
            this.refreshListView.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (listView != null) {
                        listView.setSelection(listView.getBottom());
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 300);
        }
        // Every appended message, including local count answers, is also offered as danmaku.
        // showBarrageMessage skips any without a text body.
        showBarrageMessage(message);
    }

    public final void scrollListToBottom() {
        // Runs after 300 ms so the adapter has laid out the prepended rows. It always ends the
        // refresh animation and clears canLoadMore, which allows the next pull.
        this.refreshListView.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                refreshListView.onRefreshComplete();
                // Once history is used up, all three loading labels switch to one fixed text, so
                // later pulls show it instead of the usual prompts.
                if (isNoMoreHistory.get()) {
                    refreshListView.getLoadingLayoutProxy().setRefreshingLabel("没有更多了");
                    refreshListView.getLoadingLayoutProxy().setPullLabel("没有更多了");
                    refreshListView.getLoadingLayoutProxy().setReleaseLabel("没有更多了");
                }
                canLoadMore = false;
                // The first call jumps to the end and clears the flag. Every later call keeps the
                // previously top row in view after a prepend.
                if (needsScrollToBottom) {
                    listView.setSelection(listView.getBottom());
                    needsScrollToBottom = false;
                } else {
                    Random random = new Random();
                    int i = random.nextInt(0x5);
                    // With 20 new history rows and one header view, position 21 (the old first
                    // row) is placed just below the top.
                    listView.setSelectionFromTop(historyCount.get() + listView.getHeaderViewsCount(),
                            (int) DimensionUtils.dpToPx(context, i + 0x14));//  Insets: 20, 21, 22, 23, 24
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 300);
    }

    /**
     * Wraps each IM message and decides whether it shows a timestamp. The decision reads and
     * updates firstTimeTodayShown and lastMessageTime, so it depends on the order of the messages
     * converted.
     */
    public final List<LiveChatMessage> toLiveChatMessages(List<CXIMMessage> messages) {
        List<LiveChatMessage> liveChatMessageList = new ArrayList();
        // Midnight of the current local day in milliseconds, which each message timestamp is
        // compared against.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0x0);
        today.set(Calendar.MINUTE, 0x0);
        today.set(Calendar.SECOND, 0x0);
        today.set(Calendar.MILLISECOND, 0x0);
        long todayMillis = today.getTimeInMillis();
        for (CXIMMessage cximMessage : messages) {
            LiveChatMessage liveChatMessage = new LiveChatMessage();
            liveChatMessage.setCximMessage(cximMessage);

            // The first message after today's midnight, once per fragment, shows the time and is
            // marked as the first of today. Otherwise the time shows when there is no previous
            // message or the previous one is later than this one.
            if ((!this.firstTimeTodayShown) && (cximMessage.getMessageTimestamp() > todayMillis)) {
                this.firstTimeTodayShown = true;
                liveChatMessage.setShowTime(true);
                liveChatMessage.setFirstTimeToday(true);
            } else if ((this.lastMessageTime == 0x0)
                    || (this.lastMessageTime > cximMessage.getMessageTimestamp())) {
                liveChatMessage.setShowTime(true);
            } else if (cximMessage.getMessageTimestamp() - this.lastMessageTime > 300000) {
                liveChatMessage.setShowTime(true);
            } else {
                liveChatMessage.setShowTime(false);
            }
            try {
                // Local count answers never show a time. A CXIMException, such as reading an
                // attribute the message does not carry, is caught so the decision above stands.
                if (cximMessage.getBooleanAttribute("isCheckOnLineCount")) {
                    liveChatMessage.setShowTime(false);
                }
            } catch (CXIMException e) {
            }
            try {
                if (cximMessage.getBooleanAttribute("isCheckWatchCount")) {
                    liveChatMessage.setShowTime(false);
                }
            } catch (CXIMException e) {
            }
            // Updated for every message, so the next message, even in a later call, is compared
            // with this one.
            this.lastMessageTime = cximMessage.getMessageTimestamp();
            liveChatMessageList.add(liveChatMessage);
        }

        return liveChatMessageList;
    }

    public final void appendMessages(ArrayList<CXIMMessage> messages) {
        final List<LiveChatMessage> messageList = toLiveChatMessages(messages);
        // History goes in front of the current rows. updateLastMessageId then takes the new first
        // row's id as the cursor for the next page.
        this.messages.addAll(0, messageList);
        updateLastMessageId();
        // Invalidated rather than changed, because the rows shifted by the inserted count.
        this.adapter.notifyDataSetInvalidated();

        scrollListToBottom();
    }

    public final void updateLastMessageId() {
        // An empty list keeps the old cursor, so the next page request uses the same id again.
        if (this.messages.size() > 0) {
            this.lastMessageId = this.messages.get(0).getCximMessage().getMessageId();
        }
    }

    /**
     * Set once a page comes back empty. scrollListToBottom then switches the pull labels for good.
     */
    public final AtomicBoolean isNoMoreHistory = new AtomicBoolean(false);

    /**
     * Paging cursor passed to LoadNumbersChatroomOfMessages. It starts as "0" for the first page
     * and becomes null when a page comes back empty, which makes loadHistoryPage stop requesting.
     */
    public String lastMessageId = "0";
    /**
     * True while a history page is loading. Pull-down ignores new requests until
     * scrollListToBottom sets it back to false.
     */
    public boolean canLoadMore = true;

    @Override
    public void onProgress(CXIMMessage message, float progress) {
    }

    @Override
    public void onStatusChanged(CXIMMessage message, int messageState) {
        if (isAdded() && message != null) {
            LogFacade.createWriter().i("live_tag",
                    "======sendMessage | state" + messageState + " msgid: " + message.getMessageId());
            if (this.pendingLocalId.equals(message.getMessageLocalId()) && messageState == CXIMDefines.SendMessageState.SENDMESSAGESTATE_FAILED.ordinal()) {
                // Worked case: the first send makes the count 1, and a failure retries through
                // toggleSilent, which sends again and makes it 2. A second failure fails this
                // test, so the flag is flipped back and an error toast is shown.
                if (this.sendRetryCount.get() < 0x2) {
                    getLoaderManager().destroyLoader(LOADER_FORBIDDEN_STATE);
                    getLoaderManager().initLoader(LOADER_FORBIDDEN_STATE, null, loaderCallbacks);
                } else {
                    this.pendingLocalId = "";
                    this.sendRetryCount.set(0x0);
                    this.chatSilent.set(!this.chatSilent.get());
                    getHandler().post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            CxToast.makeText(context, R.string.chat_forbidden_error).show();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
            } else if (this.pendingLocalId.equals(message.getMessageLocalId()) && messageState == CXIMDefines.SendMessageState.SENDMESSAGESTATE_SUCCESS.ordinal()) {
                // Success clears the tracking fields and refreshes the header and ChatMute event
                // on the main handler.
                this.pendingLocalId = "";
                this.sendRetryCount.set(0x0);
                getHandler().post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        updateChatState();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });

            }

        }
    }

    @Override
    public void onSendFailed(CXIMMessage message) {
        // With verifiable set, the local copy was not added when the message was sent. A failed
        // chat message is added here instead.
        if (message != null && message.getMessageType() == CXIMDefines.CXMessagetype.MT_Chat
                && this.verifiable.get()) {
            appendMessage(message);
        }
    }

    @Override
    public void onSendSuccess(CXIMMessage message) {
    }

    @Override
    public void onReadChanged(CXIMMessage message, boolean isSuccess) {
    }

    @Override
    public void onRecallChanged(CXIMMessage message, boolean isSuccess) {
    }

    @Override
    public void onMessageReceived(CXIMMessage message) {
        LogFacade.createWriter().i("live_tag", "=======did recv message");
        // Messages for other chatters, or any that arrive before a room is joined, are dropped.
        // The room id is read under lock because joinChatRoom sets chatRoom.
        if (!isAdded()) {
            return;
        }
        synchronized (this.lock) {
            if (this.chatRoom == null || message == null
                    || !message.getConversationChatter().equals(this.chatRoom.GetChatRoomId())) {
                return;
            }
        }
        try {
            // Messages are queued in danMuManager rather than handled here. An interrupted enqueue
            // is logged and the message is lost.
            this.danMuManager.enqueue(message);
        } catch (InterruptedException e) {
            LogFacade.createWriter().e("live_tag", null, e);
        }
    }

    public final void removeSelected() {
        // Removes by object identity, so only the exact row picked in the menu goes, even if
        // another row has the same id.
        synchronized (this.lock) {
            this.messages.remove(this.selectedMessage);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Sets the two separators from which buttons are visible: all three show both lines, delete
     * with report shows line1 only, copy with delete or with report shows line0 only, and any
     * other mix shows none.
     */
    public final void updateCopyDeleteLines(View line0, View line1, Button copyBtn, Button deleteBtn, Button reportBtn) {
        if ((copyBtn.getVisibility() == View.VISIBLE) && (deleteBtn.getVisibility() == View.VISIBLE)
                && (reportBtn.getVisibility() == View.VISIBLE)) {
            line0.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
        } else if ((deleteBtn.getVisibility() == View.VISIBLE) && (reportBtn.getVisibility() == View.VISIBLE)) {
            line0.setVisibility(View.GONE);
            line1.setVisibility(View.VISIBLE);
        } else if ((copyBtn.getVisibility() == View.VISIBLE) && (deleteBtn.getVisibility() == View.VISIBLE)) {
            line0.setVisibility(View.VISIBLE);
            line1.setVisibility(View.GONE);
        } else if ((copyBtn.getVisibility() == View.VISIBLE) && (reportBtn.getVisibility() == View.VISIBLE)) {
            line0.setVisibility(View.VISIBLE);
            line1.setVisibility(View.GONE);
        } else {
            line0.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }
    }

    /**
     * Builds {"sendUid", "messageId", "message"}, using the text of the first body or "" for other
     * body types. An empty body array throws inside the try, so the object is returned without
     * "message".
     */
    public final JSONObject messageToJson(CXIMMessage message) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("sendUid", message.getSendUid());
            jsonObject.put("messageId", message.getMessageId());

            CXIMMessageBody[] cximMessageBodies = message.getMessageBodys();
            if (cximMessageBodies != null) {
                CXIMMessageBody cximMessageBody = cximMessageBodies[0];
                if ((cximMessageBody instanceof CXIMTextMessageBody)) {
                    jsonObject.put("message", ((CXIMTextMessageBody) cximMessageBody).getTextContent());
                } else {
                    jsonObject.put("message", "");
                }
            } else {
                jsonObject.put("message", "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    public final void copyText(CharSequence text) {
        // Stores the text as an unlabeled plain-text clip and confirms with a toast.
        ClipboardHelper.create(this.context).setPrimaryClip(ClipData.newPlainText(null, text));
        CxToast.makeText(this.context, "内容已成功复制到粘贴板").show();
    }

    /**
     * Turns the first text body into a "name：content" span with smileys and posts it as a
     * DanmakuMessage with the parsed delay. Messages without a text body post nothing.
     */
    public final void showBarrageMessage(final CXIMMessage message) {
        long barrageDelay = parseBarrageDelay(message);
        CXIMMessageBody[] messageBodys = message.getMessageBodys();
        if (messageBodys != null && messageBodys.length > 0) {
            final CXIMMessageBody body = messageBodys[0];
            if ((body instanceof CXIMTextMessageBody)) {
                String userName = "";
                try {
                    userName = message.getStringAttribute("userName");
                } catch (CXIMException e) {
                    e.printStackTrace();
                }
                // With no "userName" attribute the name is looked up by sender uid. If the lookup
                // fails, or finds an empty name, the uid itself is shown.
                if (TextUtils.isEmpty(userName)) {
                    UserLoadManager.getInstance(this.context).loadPersonByUid(LiveCXIMFragment.class.getSimpleName(), message.getSendUid(), new UserLoadManager.PersonLoadListener() {

                        @Override
                        public void onFound(ContactPersonInfo personInfo) {
                            String name = personInfo.getName();
                            if (StringUtils3.isEmpty(name)) {
                                name = message.getSendUid();
                            }
                            SpannableStringBuilder builderDanMuContent = new SpannableStringBuilder();

                            Spannable spName = Spannable.Factory.getInstance().newSpannable(name);
                            Spannable spCh = Spannable.Factory.getInstance().newSpannable("：");
                            Spannable spContent = SmileUtils.getSmiledText(context,
                                    ((CXIMTextMessageBody) body).getTextContent());
                            builderDanMuContent.append(spName).append(spCh).append(spContent);
                            DanmakuMessage danmakuMessage = new DanmakuMessage(
                                    builderDanMuContent,
                                    message.getSendUid(),
                                    message.getMessageId(),
                                    barrageDelay);
                            EventBus.getDefault().post(danmakuMessage);
                        }

                        @Override
                        public void onNotFound() {
                            SpannableStringBuilder builderDanMuContent = new SpannableStringBuilder();
                            Spannable spContent = SmileUtils.getSmiledText(context,
                                    ((CXIMTextMessageBody) body).getTextContent());
                            String name = message.getSendUid();
                            builderDanMuContent.append(name).append("：").append(spContent);
                            DanmakuMessage danmakuMessage =
                                    new DanmakuMessage(
                                            builderDanMuContent,
                                            message.getSendUid(),
                                            message.getMessageId(),
                                            barrageDelay);
                            EventBus.getDefault().post(danmakuMessage);
                        }
                    });
                } else {
                    // The name comes from the attribute set by the sender, so no lookup is needed.
                    SpannableStringBuilder builderDanMuContent = new SpannableStringBuilder();
                    Spannable spName = Spannable.Factory.getInstance().newSpannable(userName);
                    Spannable spCh = Spannable.Factory.getInstance().newSpannable("：");
                    Spannable spContent = SmileUtils.getSmiledText(this.context,
                            ((CXIMTextMessageBody) body).getTextContent());
                    builderDanMuContent.append(spName).append(spCh).append(spContent);
                    DanmakuMessage danmakuMessage = new DanmakuMessage(builderDanMuContent,
                            message.getSendUid(),
                            message.getMessageId(), barrageDelay);
                    EventBus.getDefault().post(danmakuMessage);
                }
            }
        }
    }

    /**
     * Reads "BarrageDelay" as seconds and returns milliseconds: "1.5" gives 1500. A missing, empty
     * or unparsable value gives 0.
     */
    public final long parseBarrageDelay(CXIMMessage message) {
        String barrageDelayStr = "";
        try {
            barrageDelayStr = message.getStringAttribute("BarrageDelay");
        } catch (CXIMException e) {
            LogFacade.createWriter().e("live_tag", null, e);
        }
        if (!TextUtils.isEmpty(barrageDelayStr)) {
            try {
                float delaySecond = Float.parseFloat(barrageDelayStr);
                return (long) (delaySecond * 1000.0f);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Writes to the streamer or player label depending on isOwner, and posts the same text in a
     * CountHolder event.
     */
    public final void setPraiseCount(int praiseCount) {
        String count = formatCount(praiseCount);
        if (isOwner) {
            this.streamerPraiseCount.setText("点赞: " + count);
        } else {
            this.playerPraiseCount.setText("点赞: " + count);
        }
        CountHolder countHolder = new CountHolder(count);
        EventBus.getDefault().post(countHolder);
    }

    public final void toggleSilent() {
        // When disconnected, the optimistic flip from the caller is undone on the main handler and
        // a connection toast is shown, so the flag matches the room again.
        if (!ImClientManager.getInstance(this.context).isConnected()) {
            getHandler().post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    pendingLocalId = "";
                    sendRetryCount.set(0x0);
                    chatSilent.set(!chatSilent.get());
                    CxToast.makeText(context,
                            R.string.tip_connect_chat_error).show();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
            return;
        }

        // Writes {"silent":1} or {"silent":0} to the room description. joinChatRoom reads that
        // description when it joins.
        String json = "{\"silent\":" + (this.chatSilent.get() ? "1" : "0") + "}";
        synchronized (this.lock) {
            // Before a join there is no room, so the flip is undone quietly with no toast.
            if (this.chatRoom == null) {
                this.pendingLocalId = "";
                this.sendRetryCount.set(0x0);
                this.chatSilent.set(!chatSilent.get());
                return;
            }
            // Only after the description is stored does the silent command go out, which is what
            // lets other clients update at once.
            final boolean isSuccess = this.chatRoom.SetChatRoomDesc(json);
            getHandler().post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (isSuccess) {
                        sendSilentCommand();
                    } else {
                        pendingLocalId = "";
                        sendRetryCount.set(0x0);
                        chatSilent.set(!chatSilent.get());
                        CxToast.makeText(context,
                                R.string.chat_forbidden_error).show();
                    }
                    // ChatMute is posted whether or not the update succeeded, carrying the flag as
                    // left by the branch above.
                    EventBus.getDefault().post(new ChatMute(chatSilent.get()));
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
    }

    public final void joinChatRoom() {
        // A disconnected client only logs and returns. The next "success" broadcast or sync
        // callback calls startJoinRoom again.
        if (!ImClientManager.getInstance(this.context).isConnected()) {
            getHandler().post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    LogFacade.createWriter().e("live_tag", "正在连接聊天室...");
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
            return;
        }
        synchronized (this.lock) {
            this.chatRoom = ImClientManager.getInstance(this.context).getChatRoomManager()
                    .JoinChatRoom(String.valueOf(this.liveParams.getChatRoomId()));
            if (this.chatRoom == null) {
                getHandler().post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        CxToast.makeText(context,
                                R.string.tip_join_chat_room_error).show();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                return;
            }

            // History loading starts only after the first successful join. Later joins skip it, so
            // history is not loaded twice.
            if (!this.roomJoinNotified.get()) {
                this.roomJoinNotified.set(true);
                getHandler().post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        loadHistoryPage();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }

            // An empty description means the room has no saved mute state, so viewers get input
            // enabled and no mute or verifiable state is applied.
            final String chatRoomDesc = this.chatRoom.GetChatRoomDesc();
            if (TextUtils.isEmpty(chatRoomDesc)) {
                getHandler().post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (!isOwner) {
                            chatView.getHeader().edit().setEmojiEnabled(true).setInputEnabled(true)
                                    .setSendEnabled(true).refresh()
                                    .setInputBackground(R.drawable.bg_live_chat_input);
                            EventBus.getDefault().post(new InputEnabledEvent());
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                return;
            }
            getHandler().post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    try {
                        JSONObject jsonObject = new JSONObject(chatRoomDesc);
                        // Only "silent" equal to 1 mutes. A missing key or any other value
                        // unmutes.
                        if (jsonObject.has("silent") && jsonObject.optInt("silent") == 0x1) {
                            chatSilent.set(true);
                        } else {
                            chatSilent.set(false);
                        }
                        if (!isOwner) {
                            chatView.getHeader().edit().setEmojiEnabled(true).setInputEnabled(true)
                                    .setSendEnabled(true).refresh()
                                    .setInputBackground(R.drawable.bg_live_chat_input);
                            EventBus.getDefault().post(new InputEnabledEvent());
                        }
                        updateChatState();
                        // Verifiable is applied only while not silent. A missing "verifiable" key
                        // leaves the current value unchanged.
                        if (!chatSilent.get()) {
                            if (jsonObject.has("verifiable") && jsonObject.optInt("verifiable") == 0x1) {
                                setVerifiable(true);
                            } else if (jsonObject.has("verifiable") && jsonObject.optInt("verifiable") == 0x0) {
                                setVerifiable(false);
                            }
                        }
                    } catch (JSONException e) {
                        CxToast.makeText(context,
                                R.string.get_chat_forbidden_info_error).show();
                        e.printStackTrace();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
    }

    @Override
    public void onMessagesLoaded(ArrayList<CXIMMessage> messages) {
    }

    @Override
    public void onLoadFinished2() {
    }

    @Override
    public void onReceived(CXIMMessage cmdMessage) {
        if (this.isAdded() == false) {
            return;
        }
        if (cmdMessage == null) {
            return;
        }
        if (cmdMessage.getMessageType() == CXIMDefines.CXMessagetype.MT_cmd) {
            CXIMMessageBody[] messageBodys = cmdMessage.getMessageBodys();
            if (messageBodys == null || messageBodys.length == 0) {
                return;
            }
            CXIMCmdMessageBody messageBody = (CXIMCmdMessageBody) messageBodys[0];
            handleCmd(messageBody.getAction(), messageBody.getValue());
        }
    }

    /**
     * "silent" with "1" or "0" sets the mute state first, so a "verifiable" command is ignored
     * while muted. "delMsg" removes the message whose id is the value. Other actions or values do
     * nothing.
     */
    public final void handleCmd(String action, String value) {
        if ("silent".equals(action) && "1".equals(value)) {
            updateSilent(true);
        } else if ("silent".equals(action) && "0".equals(value)) {
            updateSilent(false);
        }
        if (!this.chatSilent.get()) {
            if ("verifiable".equals(action) && "1".equals(value)) {
                this.verifiable.set(true);
                postVerifiable(true);
            } else if ("verifiable".equals(action) && "0".equals(value)) {
                this.verifiable.set(false);
                postVerifiable(false);
            }
        }
        if ("delMsg".equals(action)) {
            removeMessageById(value);
        }
    }

    public final void updateSilent(boolean isSilent) {
        // The flag is set right away, and the header update is posted to the main handler.
        this.chatSilent.set(isSilent);
        getHandler().post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                updateChatState();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    public final void postVerifiable(final boolean verifiable) {
        // Posts setVerifiable so the header change and event happen on the main handler.
        getHandler().post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                setVerifiable(verifiable);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    /**
     * Removes the first row whose message id equals the value, on the main handler. An id that is
     * not in the list does nothing.
     */
    public final void removeMessageById(final String delMsgId) {
        getHandler().post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                LiveChatMessage deleteLiveChatMessage = null;
                for (LiveChatMessage liveChatMessage : messages) {
                    if (liveChatMessage.getCximMessage().getMessageId().equals(delMsgId)) {
                        deleteLiveChatMessage = liveChatMessage;
                        break;
                    }
                }
                if (deleteLiveChatMessage != null) {
                    messages.remove(deleteLiveChatMessage);
                    adapter.notifyDataSetChanged();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    public final void deleteSelectedMessage() {
        // The IM delete runs under lock with the menu's message. Success removes the row locally
        // and then tells other clients with a delMsg command. Failure shows a toast and keeps the
        // row.
        synchronized (this.lock) {
            if (this.chatRoom == null) {
                return;
            }
            final String delMsgId = this.selectedMessage.getCximMessage().getMessageId();
            final boolean isSuccess = this.chatRoom.deleteMessageById(delMsgId);
            getHandler().post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (isSuccess) {
                        removeSelected();
                        sendDeleteMsg(delMsgId);
                    } else {
                        CxToast.makeText(context,
                                R.string.chat_delete_error).show();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
    }

    /**
     * Builds a "delMsg" command carrying the deleted id and sends it through the shared send
     * loader. Receiving clients remove the row in handleCmd.
     */
    public final void sendDeleteMsg(String delMsgId) {
        synchronized (this.lock) {
            if (this.chatRoom == null) {
                return;
            }
            String chatRoomId = this.chatRoom.GetChatRoomId();
            this.pendingMessage = new CXIMMessage();
            this.pendingMessage.setRecvUid(chatRoomId);
            this.pendingMessage.setConversationType(CXIMDefines.CXIMConversationType.CT_CHATROOM);
            this.pendingMessage.setMessageType(CXIMDefines.CXMessagetype.MT_cmd);
            CXIMCmdMessageBody messageBody = new CXIMCmdMessageBody();
            messageBody.setAction("delMsg");
            messageBody.setValue(delMsgId);
            this.pendingMessage.addBody(messageBody);
        }

        this.getLoaderManager().destroyLoader(LOADER_SEND_MESSAGE);
        this.getLoaderManager().initLoader(LOADER_SEND_MESSAGE, null, loaderCallbacks);
    }

    public final void leaveChatRoom() {
        // Returns without leaving when disconnected. The outcome is only logged.
        if (!ImClientManager.getInstance(this.context).isConnected()) {
            return;
        }
        boolean isSuccess = ImClientManager.getInstance(this.context).getChatRoomManager()
                .LeaveChatRoom(String.valueOf(this.liveParams.getChatRoomId()));
        if (isSuccess) {
            LogFacade.createWriter().i("live_tag", "=======leaveRoom success");
        } else {
            LogFacade.createWriter().i("live_tag", "=======leaveRoom failure");
        }
    }

    public final void loadCachedMessages() {
        // Requests up to LOAD_PAGE_SIZE messages before the cursor. The first page uses the "0"
        // cursor.
        ArrayList cximMessages = ImClientManager.getInstance(this.context).getChatRoomManager()
                .LoadNumbersChatroomOfMessages(String.valueOf(this.liveParams.getChatRoomId()), LOAD_PAGE_SIZE, this.lastMessageId);
        // An empty or null page ends paging: the cursor becomes null, the no-more flag is set,
        // historyCount is 0, and the refresh animation is closed on the main handler.
        if ((cximMessages == null) || (cximMessages.size() == 0)) {
            this.lastMessageId = null;
            this.isNoMoreHistory.set(true);
            this.historyCount.set(0x0);
            getHandler().post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    scrollListToBottom();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
            return;
        }

        // Recorded before the post so scrollListToBottom can keep the old first row in view after
        // the prepend.
        this.historyCount.set(cximMessages.size());
        getHandler().post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                appendMessages(cximMessages);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    /**
     * Runs viewer-count polling only. onDestroy clears it separately from countHandler.
     */
    public final Handler delayHandler = new Handler();
    public final ViewerCountRunnable viewerCountRunnable = new ViewerCountRunnable();
    public RefreshRunnable refreshRunnable = new RefreshRunnable();

    /**
     * Size of the last history page. It is the list position of the old first row after a prepend.
     */
    public final AtomicInteger historyCount = new AtomicInteger();
    public boolean needsScrollToBottom;
    public boolean emojiShowing = false;
    /**
     * Makes sure history loading starts once, after the first successful join.
     */
    public final AtomicBoolean roomJoinNotified = new AtomicBoolean();

    /**
     * Picks one header status from action, live type and owner role. Replay splits by owner into
     * push and pull statuses, while streaming and playing do not.
     */
    public final void setHeaderAction(ChatHeaderAction action) {
        if (action == ChatHeaderAction.KEYBOARD) {
            if (this.type == TYPE_STREAM) {
                this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.STREAM_KEYBOARD_HEADER_STATUS);
            } else if (this.type == TYPE_PLAY) {
                this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.PLAY_KEYBOARD_HEADER_STATUS);
            } else if (this.type == TYPE_REPLAY) {
                if (isOwner) {
                    this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_KEYBOARD_HEADER_STATUS);
                } else {
                    this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PULL_KEYBOARD_HEADER_STATUS);
                }
            }
        } else if (action == ChatHeaderAction.EMOJI) {
            if (this.type == TYPE_STREAM) {
                this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.STREAM_EMOJI_HEADER_STATUS);
            } else if (this.type == TYPE_PLAY) {
                this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.PLAY_EMOJI_HEADER_STATUS);
            } else if (this.type == TYPE_REPLAY) {
                if (isOwner) {
                    this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_EMOJI_HEADER_STATUS);
                } else {
                    this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PULL_EMOJI_HEADER_STATUS);
                }
            }
        } else if (action == ChatHeaderAction.EDIT) {
            if (this.type == TYPE_STREAM) {
                this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.STREAM_EDIT_HEADER_STATUS);
            } else if (this.type == TYPE_PLAY) {
                this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.PLAY_EDIT_HEADER_STATUS);
            } else if (this.type == TYPE_REPLAY) {
                if (isOwner) {
                    this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_EDIT_HEADER_STATUS);
                } else {
                    this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PULL_EDIT_HEADER_STATUS);
                }
            }
        } else {
            if (this.type == TYPE_STREAM) {
                this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.STREAM_DEFAULT_HEADER_STATUS);
            } else if (this.type == TYPE_PLAY) {
                this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.PLAY_DEFAULT_HEADER_STATUS);
            } else if (this.type == TYPE_REPLAY) {
                if (isOwner) {
                    this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_DEFAULT_HEADER_STATUS);
                } else {
                    this.chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PULL_DEFAULT_HEADER_STATUS);
                }
            }
        }
    }

    /**
     * The listener is read when a message is built, so setting it later affects only messages sent
     * after that.
     */
    public void setDanMuTimeListener(DanMuTimeListener listener) {
        this.danMuTimeListener = listener;
    }

    public final void resumeDanMu() {
        // Started once from onCreateView and stopped in onDestroy. Messages can be queued before
        // this, but are only handled after it.
        this.danMuManager.start();
    }

}
