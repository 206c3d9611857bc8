/*
 * Connects a video player's danmaku layer to an IM chat room. It resolves a room id from the given
 * cpi and enc values over the network, starts IM chat sync and joins the room. It then pages
 * through the room's whole message history and turns it into timed danmaku, and renders live room
 * messages as they arrive. Outgoing comments are sent as chat room messages that carry the
 * playback position in a BarrageDelay attribute; they are drawn at once and appended to a LiveData
 * list. The helper is its own LifecycleOwner and stays RESUMED until release(), so its internal
 * LiveData observers deliver until then. The usual order is setRoomCallBack and bindDanmuManager,
 * then loadRoom or setDanmuSwitch, which lead through ensureRoom and startDanmu to joinRoom and
 * loadHistoryMessages.
 */
package com.elnoren.mobile.player.danmu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.contacts.ContactPersonDao;
import app.json.JsonUtils;
import app.net2.Resource2;
import app.util4.CommonUtils2;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.chat.manager.ImClientManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.live.BigEmojis;
import com.elnoren.mobile.live.CXIMMessageDispatcher;
import com.elnoren.mobile.live.DanmakuModel;
import com.elnoren.mobile.live.LiveChatSync;
import com.elnoren.mobile.live.DurationFormatter;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.player.danmu.model.RoomData;
import com.elnoren.mobile.player.danmu.view.SendDanmuBar;
import com.elnoren.mobile.player.danmu.view.VideoReportView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.elnoren.videoplayer.danmu.DanmakuManager;
import com.elnoren.videoplayer.danmu.DanmuSetting;
import com.elnoren.videoplayer.danmu.RoundBackgroundDrawer;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils3;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMException;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;
import com.ndk.cxim.room.CXIMChatRoom;

import chat.listener.MessageListener;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;

import master.flame.danmaku.danmaku.loader.ILoader;

import master.flame.danmaku.danmaku.parser.IDataSource;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class ChatRoomHelper implements LifecycleOwner {

    /**
     * A history page holding exactly this many messages means another page may follow;
     * loadHistoryMessages stops at the first shorter page.
     */
    private static final int PAGE_SIZE = 200;
    private SendDanmuBar inputDialog;
    private Context context;
    private RoomCallback roomCallBack;
    private DanmuRepository roomRepository;
    private DanmakuManager danmuManager;
    private DanmuJsonParser danmuHelper;
    private ChatRoomReceiver receiver;
    private CXIMChatRoom chatRoom;
    private RoomData roomData;
    /**
     * Monitor used only in onReceived, around the read of chatRoom used to filter incoming
     * messages.
     */
    private final Object lock = new Object();
    private LifecycleRegistry lifecycleRegistry;
    /**
     * Shared instance created by getInstance. release() sets it back to null, so the next
     * getInstance call builds a fresh helper with new state.
     */
    private static ChatRoomHelper instance;
    /**
     * Queue between the IM delegate and the danmaku view. onReceived enqueues room messages here,
     * and after startDanmu installs liveMessageListener each one is handed to addNewDanmaku.
     */
    private final CXIMMessageDispatcher liveMessageManager = new CXIMMessageDispatcher();
    private VideoReportView reportView;
    private ScaleAnimation reportAnimation;
    /**
     * Bound to the thread that constructed the helper; it carries the delayed joinRoom from
     * initChatRoom, and release() drops every pending post.
     */
    private Handler handler = new Handler();
    /**
     * Holds the history models built in loadMessageDetails plus comments sent from this device;
     * loadMessageDetails replaces the list and appendLocalDanmaku appends to it.
     */
    private MutableLiveData<List<DanmakuModel>> danmakuList = new MutableLiveData<>();

    /**
     * Set to true only by the real-name success callback in loginThenSend. It is never reset, so
     * later sends skip the check for the life of this helper.
     */
    private boolean loggedIn = false;
    private boolean receiverRegistered = false;
    private boolean danmuOpen = false;
    /**
     * Keeps startDanmu from adding the IM delegate, the sync callback and the broadcast receiver
     * twice; release() clears it so a later start works again.
     */
    private boolean started = false;

    /**
     * Builds the shared helper lazily from the application context, so the singleton holds no
     * Activity. Later calls return the same object whatever context they pass, until release()
     * clears it.
     */
    public static ChatRoomHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ChatRoomHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The registry is marked RESUMED at once, so LiveData observed with this owner in loadRoom,
     * ensureRoom and bindSenderPuid is active as soon as it is registered.
     */
    public ChatRoomHelper(Context context) {
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        roomRepository = new DanmuRepository();
        this.context = context;
        danmuHelper = new DanmuJsonParser(context);
    }

    /**
     * Implemented by the hosting player screen, which supplies playback time and playing state and
     * receives dialog, switch and report events. Every call site checks roomCallBack for null, so
     * running without a callback is allowed.
     */
    public interface RoomCallback {
        void onDialogShown();

        void onDialogDismissed();

        void onDanmuStateChanged(boolean open);

        void showReport(VideoReportView reportView);

        long getPlaybackTime();

        boolean isPlaying();
    }

    private MessageListener messageListener = new MessageListener() {

        @Override
        public void onSendFailed(CXIMMessage cmdMessage) {
        }

        @Override
        public void onLoadFinished2() {

        }

        @Override
        public void onMessagesLoaded(ArrayList<CXIMMessage> offlineMessages) {
        }

        @Override
        public void onReadChanged(CXIMMessage cxtalkMessageView, boolean isliusuccess) {

        }

        @Override
        public void onRecallChanged(CXIMMessage cxtalkMessageView, boolean issuccess) {

        }

        @Override
        public void onStatusChanged(CXIMMessage cxtalkMessageView, int status) {

        }

        @Override
        public void onSendSuccess(CXIMMessage cxtalkMessageView) {

        }

        @Override
        public void onReceived(CXIMMessage cxtalkMessageView) {
            // Only messages addressed to the current chat room are handled; the lock
            // guards the read of chatRoom against another thread.
            synchronized (lock) {
                if (chatRoom == null || cxtalkMessageView == null
                        || !cxtalkMessageView.getConversationChatter().equals(chatRoom.GetChatRoomId())) {
                    return;
                }
            }
            // The dispatcher's enqueue can throw InterruptedException; in that case the message is
            // logged and not shown.
            try {
                liveMessageManager.enqueue(cxtalkMessageView);
            } catch (InterruptedException e) {
                LogFacade.createWriter().e("live_tag", null, e);
            }
        }

        @Override
        public void onProgress(CXIMMessage cxtalkMessageView, float progress) {

        }
    };

    /**
     * Receives each message taken from liveMessageManager and draws it. The same path is used for
     * comments this device sends (see sendChatMessage).
     */
    private CXIMMessageDispatcher.MessageListener liveMessageListener = new CXIMMessageDispatcher.MessageListener() {
        @Override
        public void onMessageReceived(CXIMMessage cxtalkMessages) {
            addNewDanmaku(context, cxtalkMessages);
        }
    };

    /**
     * The callback is told only when a dialog was actually open and is now dismissed; closing it
     * from setDanmuSwitch does not notify the callback.
     */
    public void dismissInputDialog() {
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
            if (roomCallBack != null) {
                roomCallBack.onDialogDismissed();
            }
        }
    }

    /**
     * Offers a report popup for the last danmaku in the given list. It returns false when that
     * danmaku carries no DanmakuTagModel under tag key 1, or when the current account sent it;
     * otherwise it shows the popup, hands it to the callback and returns true.
     */
    private boolean showReportView(IDanmakus danmakuList) {
        BaseDanmaku danmaku = danmakuList.last();
        if (danmaku != null) {
            Object tag = danmaku.getTag(1);
            if (tag instanceof DanmakuTagModel) {
                DanmakuTagModel danmakuTagModel = (DanmakuTagModel) tag;
                if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), String.valueOf(danmakuTagModel.getSendUid()))) {
                    return false;
                }

                // The view and its layout are built once, so the top margin (danmaku top plus
                // 50dp) comes from the first danmaku reported; later calls reuse that position.
                // The scale animation grows from zero to full size about the centre over 500 ms.
                if (reportView == null) {
                    reportView = new VideoReportView(context);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.setMargins(0, (int) ((int) danmaku.getTop() + DimensionUtils.dpToPx(context, 50)), 0, 0);
                    reportView.setLayoutParams(params);
                    reportAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    reportAnimation.setDuration(500);
                    reportView.setAnimation(reportAnimation);
                }
                // The listener is replaced on every call so that reporting acts on the danmaku
                // currently shown, not the one that first created the view.
                reportView.setOnReportListener(new VideoReportView.OnReportListener() {
                    @Override
                    public void onReport() {
                        bindSenderPuid(danmaku);
                        reportView.setVisibility(View.GONE);
                    }
                });
                reportView.setContent(danmaku.text.toString());
                reportView.setVisibility(View.VISIBLE);
                reportView.startAnimation(reportAnimation);
                if (roomCallBack != null) {
                    roomCallBack.showReport(reportView);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 查询发送者puid并打开举报页面
     */
    private void bindSenderPuid(BaseDanmaku danmaku) {
        if (danmaku == null) {
            return;
        }

        // Tag key 1 is where addNewDanmaku stores the DanmakuTagModel. A danmaku without it, or
        // with a blank sender uid, opens nothing.
        Object tag = danmaku.getTag(1);
        if (tag instanceof DanmakuTagModel) {
            DanmakuTagModel danmakuTagModel = (DanmakuTagModel) tag;
            if (!CommonUtils2.isBlank(danmakuTagModel.getSendUid())) {
                // Observed with this helper as owner. A local contact hit delivers the puid at
                // once; otherwise it arrives after the web load, and an empty puid still opens the
                // report, only without sendPuid.
                getPersonPuid(danmakuTagModel.getSendUid()).observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String puid) {
                        openReport(danmakuTagModel, puid);
                    }
                });
            }
        }
    }

    /**
     * Drops a trailing, unclosed bracketed emoji code. It compares the last "[" with the last "]":
     * "hi[sm" has "[" at 2 and no "]" (-1), so it returns "hi". "hi" (both -1) and "a[b]c" ("]"
     * after "[") come back unchanged.
     */
    private String stripIncompleteEmoji(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            return "";
        }

        String text = charSequence.toString();
        int startIndex = text.lastIndexOf("[");
        int endIndex = text.lastIndexOf("]");
        if (endIndex > startIndex) {
            return text;
        } else if (endIndex == startIndex) {
            return text;
        } else {
            return text.substring(0, startIndex);
        }
    }

    /**
     * BarrageDelay holds seconds as text; it is turned into milliseconds, for example "1.5" gives
     * 1500. A missing, empty or non-numeric attribute gives 0.
     */
    private long getBarrageDelay(CXIMMessage cxtalkMessage) {
        String delay = "";
        try {
            delay = cxtalkMessage.getStringAttribute("BarrageDelay");
        } catch (CXIMException e) {
            LogFacade.createWriter().e("live_tag", null, e);
        }

        if (TextUtils.isEmpty(delay)) {
            return 0;
        } else {
            try {
                return (long) (Float.valueOf(delay) * 1000);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * Read-only view of danmakuList for UI observers.
     */
    public LiveData<List<DanmakuModel>> getDanmakuList() {
        return danmakuList;
    }

    public DanmuJsonParser getDanmuHelper() {
        return danmuHelper;
    }

    /**
     * Fetches room data for cpi and enc, keeps it in roomData, and starts the room only when the
     * player is playing or danmaku is switched on. A failed request, or one whose data reports no
     * result, switches danmaku off through the callback instead. A blank enc does nothing.
     */
    public void loadRoom(final String cpi, final String enc, boolean isPlaying) {
        if (CommonUtils2.isBlank(enc)) {
            return;
        }

        roomRepository.loadRoomData(cpi, enc).observe(this::getLifecycle, new Observer<Resource2<RoomData>>() {
            @Override
            public void onChanged(@Nullable Resource2<RoomData> response) {
                if (response.isSuccess()) {
                    RoomData data = response.data;
                    if (data != null) {
                        // A successful response with null data keeps the roomData loaded earlier.
                        roomData = data;
                    }

                    // When neither condition holds, the data is only cached; setDanmuSwitch can
                    // start the room from it later.
                    if (isPlaying || isDanmuOpen()) {
                        if (data == null || !data.isResult()) {
                            if (roomCallBack != null) {
                                roomCallBack.onDanmuStateChanged(false);
                            }
                        } else {
                            ensureRoom(context, cpi, enc);
                        }
                    }
                } else if (response.isError()) {
                    if (isPlaying || isDanmuOpen()) {
                        if (roomCallBack != null) {
                            roomCallBack.onDanmuStateChanged(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the message through the IM chat manager. No scheduler is given, so the callable runs
     * on the calling thread when subscribe() is called, and its boolean result is ignored.
     */
    private void sendToServer(final Context context, final CXIMMessage cmdMessage) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ImClientManager.getInstance(context).getChatManager().sendMessage(cmdMessage);
            }
        })
                .subscribe();
    }

    /**
     * Starts the live part once per lifecycle: IM delegate, chat sync followed by the delayed
     * join, dispatcher listener and broadcast receiver. The context passed here replaces the
     * stored one and is later used by release().
     */
    public void startDanmu(Context context) {
        if (started) return;
        this.context = context;
        // The delegate is added before the room is joined, so messages delivered right after
        // joining reach onReceived.
        addMessageDelegate();
        initChatRoom(context);
        liveMessageManager.setMessageListener(liveMessageListener);
        this.registerReceiver2(context);
        started = true;
    }

    /**
     * Prepares the danmaku view with danmuHelper as its parser, at most four lines, no initial
     * seek (-1) and the caller's filter. It must run before history loads, since
     * loadMessageDetails, setDanmuSwitch and addNewDanmaku use danmuManager.
     */
    public void bindDanmuManager(Context context, DanmakuManager danmuManager, RoundBackgroundDrawer.DanmakuFilter listener) {
        this.danmuManager = danmuManager;
        DanmuSetting setting = new DanmuSetting();
        setting.setParser(danmuHelper);
        setting.setMaxLine(4); // 设置弹幕最大行数
        setting.setSeekPosition(-1);
        setting.setFilter(listener);
        this.danmuManager.prepare(context, setting);
    }

    private void addMessageDelegate() {
        ImClientManager.getInstance(context).getChatManager().addDelegate(messageListener);
    }

    public boolean isImConnected(Context context) {
        return ImClientManager.getInstance(context).isConnected();
    }

    public boolean isDanmuOpen() {
        return danmuOpen;
    }

    /**
     * Joins the room on an io thread and, back on the main thread, stores the room and loads its
     * history. Nothing is joined while the IM client is disconnected.
     */
    public void joinRoom(Context context, String roomId) {
        LogFacade.createWriter().i("roomHelper", "joinChatRoom   id" + roomId);
        Observable.create(new ObservableOnSubscribe<ResponseResult>() {
            @Override
            public void subscribe(ObservableEmitter<ResponseResult> emitter) throws Exception {
                boolean connect = isImConnected(context);
                LogFacade.createWriter().i("roomHelper", "isconnect:" + connect);
                CXIMChatRoom chatroom = null;
                if (connect) {
                    chatroom = ImClientManager.getInstance(context).getChatRoomManager().JoinChatRoom(roomId);
                }
                ResponseResult<CXIMChatRoom> result = new ResponseResult<>();
                // A result of 1 only means the client was connected. The join itself may still
                // have returned null, which the main-thread check below handles.
                result.setResult(connect ? 1 : 0);
                result.setData(chatroom);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseResult>() {
                    @Override
                    public void accept(ResponseResult responseResult) throws Exception {
                        if (responseResult != null && responseResult.getResult() == 1) {
                            CXIMChatRoom chatroom = (CXIMChatRoom) responseResult.getData();
                            LogFacade.createWriter().i("roomHelper", "chatroom:" + chatroom);
                            // chatRoom is replaced even by null, so a failed join leaves sending
                            // disabled; the broadcast receiver retries the join only while
                            // chatRoom is null.
                            chatRoom = chatroom;
                            if (chatRoom != null) {
                                loadHistoryMessages(context, roomId);
                            }
                        }
                    }
                });
    }

    /**
     * Leaves the current room on an io thread. If the client is disconnected or no room was
     * joined, nothing is sent.
     */
    private void leaveRoom() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean connect = ImClientManager.getInstance(context).isConnected();
                if (!connect) return;
                if (chatRoom != null) {
                    ImClientManager.getInstance(context).getChatRoomManager().LeaveChatRoom(String.valueOf(chatRoom.GetChatRoomId()));
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Pages through the room history on an io thread, using the id of each page's last message as
     * the start of the next, and passes the collected list to loadMessageDetails on the main
     * thread. A blank room id does nothing.
     */
    public void loadHistoryMessages(Context context, String roomId) {
        if (CommonUtils2.isBlank(roomId))
            return;
        Observable.create(new ObservableOnSubscribe<List<CXIMMessage>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CXIMMessage>> emitter) throws Exception {
                List<CXIMMessage> messageList = new ArrayList<>();
                int lastGettedCount = 0;
                String start = "0";
                do {
                    ArrayList<CXIMMessage> messages = ImClientManager.getInstance(context).getChatRoomManager().
                            LoadNumbersChatroomOfMessagesAfterMessageId(roomId, 200, start);

                    if (messages != null && messages.size() > 0) {
                        lastGettedCount = messages.size();
                        CXIMMessage lastMessage = messages.get(lastGettedCount - 1);
                        start = lastMessage.getMessageId();
                        messageList.addAll(messages);
                    } else {
                        lastGettedCount = 0;
                    }
                    LogFacade.createWriter().i("roomHelper", "size:" + lastGettedCount);
                } while (lastGettedCount != 0 && lastGettedCount == PAGE_SIZE);
                emitter.onNext(messageList);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CXIMMessage>>() {
                    @Override
                    public void accept(List<CXIMMessage> messages) throws Exception {
                        LogFacade.createWriter().i("roomHelper", "messagesCount:" + messages.size());
                        loadMessageDetails(context, messages);
                    }
                });
    }

    /**
     * 查询发送者的名字
     */
    private void loadMessageDetails(Context context, List<CXIMMessage> messageList) {
        final List<CXIMMessage> messages = messageList;
        Observable.create(new ObservableOnSubscribe<List<ContactPersonInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ContactPersonInfo>> emitter) throws Exception {
                // Sender names come from the local contact store first; only uids missing there
                // are fetched from the web, and the list is emitted only from that web callback.
                List<String> uidList = getSendUids(messages);
                List<ContactPersonInfo> personInfoList = new ArrayList<>();
                ContactPersonDao contactPersonDao = ContactPersonDao.getInstance(context);
                List<String> unFindUidList = new ArrayList<>();
                for (String uid : uidList) {
                    ContactPersonInfo person = contactPersonDao.getPersonByUid(uid);
                    if (person != null) {
                        personInfoList.add(person);
                    } else {
                        unFindUidList.add(uid);
                    }
                }

                UserLoadManager.getInstance(context).loadUsersFromWeb("ChatRoomHelper_loadMessageDetail", unFindUidList, new TaskCallback() {
                    @Override
                    public void onPostExecute(Object result) {
                        List<ContactPersonInfo> resultUserList = (List<ContactPersonInfo>) result;
                        if (resultUserList != null && !resultUserList.isEmpty()) {
                            personInfoList.addAll(resultUserList);
                        }
                        emitter.onNext(personInfoList);
                        emitter.onComplete();
                    }
                });
            }
        })
                .map(new Function<List<ContactPersonInfo>, List<DanmakuModel>>() {
                    @Override
                    public List<DanmakuModel> apply(List<ContactPersonInfo> personInfoList) throws Exception {
                        // When no sender info at all is found, an empty list is emitted even if
                        // there were messages, and danmakuList is cleared.
                        if (personInfoList != null && !personInfoList.isEmpty()) {
                            List<DanmakuModel> danmakuModelList = new ArrayList<>();
                            for (CXIMMessage cxtalkMessage : messageList) {
                                String sender = "";
                                for (ContactPersonInfo info : personInfoList) {
                                    if (StringUtils3.isEqual(cxtalkMessage.getSendUid(), info.getUid())) {
                                        sender = info.getName();
                                        break;
                                    }
                                }
                                // Without a matching contact, the sender's uid is shown in place
                                // of a name.
                                if (StringUtils3.isEmpty(sender)) {
                                    if (!StringUtils3.isEmpty(cxtalkMessage.getSendUid())) {
                                        sender = cxtalkMessage.getSendUid();
                                    }
                                }
                                CXIMMessageBody[] cxtalkMessageBodies = cxtalkMessage.getMessageBodys();
                                if (cxtalkMessageBodies != null && cxtalkMessageBodies.length > 0 && cxtalkMessageBodies[0] instanceof CXIMTextMessageBody) {
                                    // Only the first body is used, and only when it is a text
                                    // body.
                                    CXIMTextMessageBody messageBody = (CXIMTextMessageBody) cxtalkMessageBodies[0];
                                    // The full-width colon joins sender and text, the same
                                    // separator that buildReportContent splits on and that
                                    // addNewDanmaku and appendLocalDanmaku use.
                                    String content = sender + "：" + messageBody.getTextContent();
                                    long time = getBarrageDelay(cxtalkMessage);

                                    DanmakuModel model = new DanmakuModel();
                                    model.setTime(time);
                                    model.setMessage(content);
                                    model.setMessageId(cxtalkMessage.getMessageId());
                                    model.setSendUid(cxtalkMessage.getSendUid());

                                    danmakuModelList.add(model);
                                }
                            }
                            return danmakuModelList;
                        } else {
                            return new ArrayList<>();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DanmakuModel>>() {
                    @Override
                    public void accept(List<DanmakuModel> danmakuModels) throws Exception {
                        try {
                            // The LiveData is updated before the parser is reloaded, so observers
                            // see the history even if the loading below fails and is caught.
                            danmakuList.setValue(danmakuModels);
                            String json = JsonUtils.toJson(danmakuModels);
                            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(json.getBytes()));
                            // The models go through JSON and the ACFUN-format loader so that
                            // danmuHelper can parse them like a danmaku file.
                            ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);
                            loader.load(stream);
                            IDataSource dataSource = loader.getDataSource();
                            getDanmuHelper().load(dataSource);
                            // The view is re-seeked to the current playback position only while
                            // danmaku is open and the player is playing; in other cases the new
                            // data sits in the parser until the next seek.
                            if (roomCallBack != null && isDanmuOpen()) {
                                long time = roomCallBack.getPlaybackTime();
                                if (roomCallBack.isPlaying()) {
                                    if (danmuManager.getSetting() != null) {
                                        danmuManager.getSetting().setSeekPosition((int) time);
                                    }
                                    danmuManager.updateParser(getDanmuHelper());
                                    danmuManager.showAtPosition(time);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取消息发送者uid列表
     *
     * @param cxtalkMessageList 消息列表
     * @return 发送者uid列表
     */
    private List<String> getSendUids(List<CXIMMessage> cxtalkMessageList) {
        // 获取一共查询哪些uid的用户信息
        List<String> sendUidList = new ArrayList<>();
        if (cxtalkMessageList == null) {
            return sendUidList;
        }
        // Keeps the first occurrence of each sender uid in message order: uids a, b, a give [a,
        // b].
        for (CXIMMessage cxtalkMessage : cxtalkMessageList) {
            if (!sendUidList.contains(cxtalkMessage.getSendUid())) {
                sendUidList.add(cxtalkMessage.getSendUid());
            }
        }
        return sendUidList;
    }

    /**
     * 根据uid查询puid
     *
     * @param uid 查询uid
     * @return puid
     */
    private LiveData<String> getPersonPuid(String uid) {
        final MutableLiveData<String> result = new MutableLiveData<>();
        ContactPersonInfo personInfo = ContactPersonDao.getInstance(context).getPersonByUid(uid);
        // A local hit sets the value at once; otherwise the value is set when the web load
        // returns, with an empty string if the user was not found.
        if (personInfo == null) {
            List<String> mUidList = new ArrayList<>();
            mUidList.add(uid);
            UserLoadManager.getInstance(context).loadUsersFromWeb("ChatRoomHelper_getPersonPuid", mUidList, new TaskCallback() {
                @Override
                public void onPostExecute(Object result1) {
                    List<ContactPersonInfo> personInfos = (List<ContactPersonInfo>) result1;
                    if (personInfos != null && !personInfos.isEmpty()) {
                        result.setValue(personInfos.get(0).getPuid());
                    } else {
                        result.setValue("");
                    }
                }
            });
        } else {
            result.setValue(personInfo.getPuid());
        }
        return result;
    }

    public VideoReportView getReportView() {
        return reportView;
    }

    /**
     * Builds the JSON sent as sourceContent in the report:
     * {"params":{"chatRoomId"},"message":{"message","messageId","sendUid","sendPuid"?}}. Any
     * exception, such as chatRoom being null, yields "", and openReport then leaves sourceContent
     * out.
     */
    private String buildReportContent(DanmakuTagModel danmakuTagModel, String puid) {
        try {
            JSONObject params = new JSONObject();
            params.put("chatRoomId", chatRoom.GetChatRoomId());

            JSONObject message = new JSONObject();
            if (danmakuTagModel.getMessage() != null) {
                String text = danmakuTagModel.getMessage().toString();
                // Removes the sender prefix: "Ann：hello" splits into two parts and yields "hello".
                // Text with no colon, or with a second full-width colon, keeps the whole message.
                String[] texts = text.split("：");
                if (texts.length == 2) {
                    message.put("message", texts[1]);
                } else {
                    message.put("message", danmakuTagModel.getMessage());
                }
            } else {
                message.put("message", "");
            }
            message.put("messageId", danmakuTagModel.getMessageId());
            message.put("sendUid", danmakuTagModel.getSendUid());
            if (!CommonUtils2.isBlank(puid)) {
                message.put("sendPuid", puid);
            }
            JSONObject body = new JSONObject();
            body.putOpt("params", params);
            body.putOpt("message", message);
            return body.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Loads the room id over the network and publishes it through the returned LiveData. On
     * success it also replaces roomData with a new object holding that id. A blank enc returns a
     * LiveData that never gets a value.
     */
    public LiveData<String> requestRoomId(String cpi, String enc) {
        final MutableLiveData<String> result = new MutableLiveData<>();
        if (CommonUtils2.isBlank(enc)) {
            return result;
        }
        roomRepository.loadMessages(cpi, enc).observe(this::getLifecycle, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> response) {
                if (response.isSuccess()) {
                    String jsonStr = response.data;
                    if (!CommonUtils2.isBlank(jsonStr)) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(jsonStr);
                            // If result is true but roomid is blank, neither a value nor a
                            // switch-off is sent, so observers in ensureRoom never fire.
                            if (json.optBoolean("result")) {
                                JSONObject dataObject = json.optJSONObject("data");
                                String roomid = dataObject.optString("roomid");
                                if (!CommonUtils2.isBlank(roomid)) {
                                    roomData = new RoomData();
                                    roomData.setResult(true);
                                    roomData.setRoomid(roomid);
                                    result.setValue(roomid);
                                }
                            } else {
                                // Each failure path (result false, empty body, request error)
                                // switches danmaku off through the callback; a JSON exception is
                                // only printed.
                                if (roomCallBack != null) {
                                    roomCallBack.onDanmuStateChanged(false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (roomCallBack != null) {
                            roomCallBack.onDanmuStateChanged(false);
                        }
                    }
                } else if (response.isError()) {
                    if (roomCallBack != null) {
                        roomCallBack.onDanmuStateChanged(false);
                    }
                }
            }
        });
        return result;
    }

    /**
     * The first send goes through the real-name check; once that has succeeded, later sends go
     * straight to sendChatMessage.
     */
    public void sendOrQueue(final Context context, final CharSequence original, final String time) {
        if (loggedIn) {
            sendChatMessage(context, original, time);
        } else {
            loginThenSend(original, time);
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Needs a connected IM client and a joined room; without either the comment is silently
     * dropped. time is the playback position in seconds as text and travels in the BarrageDelay
     * attribute.
     */
    public synchronized void sendChatMessage(final Context context, final CharSequence original, final String time) {
        if (!isImConnected(context)) return;
        if (chatRoom == null) return;
        // The text sent has an unclosed emoji code removed, while the local list entry below keeps
        // the original text.
        String formatContent = stripIncompleteEmoji(original);
        final CXIMMessage cmdMessage = new CXIMMessage();
        cmdMessage.setRecvUid(chatRoom.GetChatRoomId());
        cmdMessage.setAttribute("BarrageDelay", time);
        cmdMessage.setConversationType(CXIMDefines.CXIMConversationType.CT_CHATROOM);
        cmdMessage.setMessageType(CXIMDefines.CXMessagetype.MT_Chat);
        CXIMTextMessageBody cxtalkTextMessageBody = new CXIMTextMessageBody();
        cxtalkTextMessageBody.setTextContent(formatContent);
        cmdMessage.addBody(cxtalkTextMessageBody);

        // The message is drawn locally before sending, so the sender sees it without waiting for
        // the server, and then it is added to danmakuList.
        addNewDanmaku(context, cmdMessage);
        sendToServer(context, cmdMessage);
        appendLocalDanmaku(original, time);
    }

    /**
     * Undoes startDanmu and bindDanmuManager and drops the singleton. The IM, sync and receiver
     * teardown is skipped when no context was ever stored.
     */
    public void release() {
        liveMessageManager.stop();
        handler.removeCallbacksAndMessages(null);
        if (this.context != null) {
            this.removeMessageDelegate();
            this.leaveRoom();
            LiveChatSync.stopSync(this.context);
            this.unregisterReceiver2(this.context);
        }
        // DESTROYED removes every LiveData observer registered with this owner, so pending room,
        // id or puid results are no longer delivered.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        if (danmuManager != null) {
            danmuManager.release();
            danmuManager = null;
        }
        started = false;
        this.inputDialog = null;
        this.reportView = null;
        instance = null;
    }

    public void removeMessageDelegate() {
        ImClientManager.getInstance(context).getChatManager().removeDelegate(messageListener);
    }

    /**
     * Pauses before seeking, so the view stays paused until resumeAt or another show call.
     */
    public void seekTo(long position) {
        if (danmuManager != null) {
            danmuManager.pause();
            danmuManager.seekTo(position);
        }
    }

    /**
     * Negative positions are clamped to 0 before being turned into the seconds string that
     * appendLocalDanmaku later parses as a double.
     */
    public void sendDanmaku(Context context, long time, String danmaku) {
        if (time < 0) {
            time = 0;
        }
        sendOrQueue(context, danmaku, DurationFormatter.toSecondsString(time));
    }

    /**
     * Opens the group report screen. It passes the reporting account's uid and puid, type
     * videoBarrage, the message id as sourceIdstr and, when non-blank, the JSON from
     * buildReportContent, all under the "args" extra.
     */
    private void openReport(final DanmakuTagModel danmakuTagModel, String puid) {
        Intent intent = new Intent(context, GroupReportActivity.class);
        Bundle data = new Bundle();
        data.putString("uid", AccountManager.getInstance().getAccount().getUid());
        data.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        data.putString("type", "videoBarrage");
        data.putString("sourceIdstr", danmakuTagModel.getMessageId());
        String sourceContent = buildReportContent(danmakuTagModel, puid);
        if (!CommonUtils2.isBlank(sourceContent)) {
            data.putString("sourceContent", sourceContent);
        }
        intent.putExtra("args", data);
        // Starting an activity from a non-Activity context, such as the application context used
        // by getInstance, requires FLAG_ACTIVITY_NEW_TASK.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Records a sent comment in danmakuList under the current account's name and uid. The seconds
     * string becomes milliseconds, for example "12.5" gives 12500; a non-numeric string would
     * throw NumberFormatException here.
     */
    private void appendLocalDanmaku(final CharSequence original, final String time) {
        final DanmakuModel model = new DanmakuModel();
        Account account = AccountManager.getInstance().getAccount();
        model.setMessage(account.getName() + "：" + original);
        model.setSendUid(account.getUid());
        double time1 = Double.parseDouble(time) * 1000;
        model.setTime((long) time1);
        List<DanmakuModel> list = danmakuList.getValue();
        // 历史弹幕还未加载完成时列表可能为空
        if (list == null) {
            list = new ArrayList<>();
        }
        // The list is changed in place and then set again, so observers get notified of the
        // appended item.
        list.add(model);
        danmakuList.setValue(list);
    }

    /**
     * Only the success callback is handled, so the comment is sent only after the real-name check
     * passes.
     */
    private void loginThenSend(final CharSequence original, final String time) {
        RealNameHelper.checkCertifyWithNotice(context, new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                loggedIn = true;
                sendChatMessage(context, original, time);
            }
        });
    }

    /**
     * Requires roomData to be set. With a stored room id the room starts at once; otherwise the id
     * is requested first and startDanmu runs only when an id arrives.
     */
    private void ensureRoom(Context context, String cpi, String enc) {
        if (CommonUtils2.isBlank(roomData.getRoomid())) {
            requestRoomId(cpi, enc).observe(this::getLifecycle, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String s) {
                    startDanmu(context);
                }
            });
        } else {
            startDanmu(context);
        }
    }

    /**
     * Stores the switch state first, because loadRoom reads it. Turning on shows the view when a
     * room is already joined; otherwise it reloads room data when none is valid, or starts the
     * stored room. Turning off closes the input dialog and hides the view; both paths need a bound
     * danmuManager.
     */
    public void setDanmuSwitch(final Context context, final String enc, final String cpi, boolean open) {
        this.setDanmuOpen(open);
        if (open) {
            if (chatRoom != null) {
                danmuManager.show();
            } else {
                if (roomData == null || !roomData.isResult()) {
                    loadRoom(cpi, enc, true);
                } else {
                    ensureRoom(context, cpi, enc);
                }
            }
        } else {
            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.dismiss();
            }
            danmuManager.hide();
        }
    }

    /**
     * After IM chat sync reports it is ready, the join is delayed 300 ms on the handler. The room
     * id is read from roomData when the delayed task runs, not when it is posted.
     */
    public void initChatRoom(final Context context) {
        LiveChatSync.startSyncWithCallback(context, new LiveChatSync.InitCallback() {
            @Override
            public void onInitialized() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        joinRoom(context, roomData.getRoomid());
                    }
                }, 300L);
            }
        });
    }

    public void setRoomCallBack(RoomCallback roomCallBack) {
        this.roomCallBack = roomCallBack;
    }

    /**
     * Returns a cold Observable, so nothing is cleared until the caller subscribes; it runs on
     * whatever scheduler the caller picks.
     */
    public Observable<Boolean> clearChatCache(final Context context) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ImClientManager.getInstance(context.getApplicationContext()).clearChatCache();
                return true;
            }
        });
    }

    /**
     * Unlike seekTo, this shows the view before seeking to the playback position.
     */
    public void resumeAt(long playbackTime) {
        danmuManager.show();
        danmuManager.seekTo(playbackTime);
    }

    public void setDanmuOpen(boolean danmuOpen) {
        this.danmuOpen = danmuOpen;
    }

    /**
     * The dialog and its listener are created once, on the first call, so they keep the context
     * from that call. A send uses the current playback time (0 without a callback), and a blank
     * entry is ignored.
     */
    public void showInputDialog(final Context context) {
        if (inputDialog == null) {
            inputDialog = new SendDanmuBar(context, com.gartetor.R.style.myNoteDialogEp);
            inputDialog.setListener(new SendDanmuBar.SendDanmuListener() {
                @Override
                public void onSend(String content, boolean isClick) {
                    if (CommonUtils2.isBlank(content)) {
                        return;
                    }
                    long playTime = 0L;
                    if (roomCallBack != null) {
                        playTime = roomCallBack.getPlaybackTime();
                    }
                    sendDanmaku(context, playTime, content);
                    if (roomCallBack != null) {
                        roomCallBack.onDialogDismissed();
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling finishes the hosting Activity, not just the dialog.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
        }

        inputDialog.show();
        if (roomCallBack != null) {
            roomCallBack.onDialogShown();
        }
    }

    /**
     * Listens for local broadcasts with the actions "success" and "failure"; ChatRoomReceiver
     * reacts to both the same way.
     */
    private void registerReceiver2(Context context) {
        receiver = new ChatRoomHelper.ChatRoomReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("success");
        intentFilter.addAction("failure");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        receiverRegistered = true;
    }

    /**
     * The flag stops a second unregister, which LocalBroadcastManager does not need.
     */
    private void unregisterReceiver2(Context context) {
        if (receiver != null && receiverRegistered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    /**
     * On either broadcast it restarts IM chat sync and, once sync is ready, joins the room again,
     * but only while no room is held. The join uses the helper's stored context rather than the
     * broadcast's.
     */
    private class ChatRoomReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            LogFacade.createWriter().i("onreceive  ***   ", action);
            LiveChatSync.startSyncWithCallback(context, new LiveChatSync.InitCallback() {
                @Override
                public void onInitialized() {
                    if (chatRoom == null) {
                        joinRoom(ChatRoomHelper.this.context, roomData.getRoomid());
                    }
                }
            });
        }
    }

    /**
     * Draws one message as a live danmaku. Only a first body of text type is shown, as
     * "sender：text", with big emoji or inline smileys rendered. The sender's name is looked up by
     * uid, and the uid itself is shown when no contact is found.
     */
    private void addNewDanmaku(final Context context, final CXIMMessage cxtalkMessage) {
        CXIMMessageBody[] bodies = cxtalkMessage.getMessageBodys();
        if (bodies != null && bodies.length > 0) {
            CXIMMessageBody body = bodies[0];
            if (body instanceof CXIMTextMessageBody) {
                UserLoadManager.getInstance(context).loadPersonByUid("ChatRoomHelper_addNewDanmaku", cxtalkMessage.getSendUid(), new UserLoadManager.PersonLoadListener() {

                    @Override
                    public void onNotFound() {
                        String content = ((CXIMTextMessageBody) body).getTextContent();
                        Spannable emobSpan = null;
                        if (BigEmojis.isBigEmoji(content)) {
                            emobSpan = BigEmojis.buildSpannable(context, content);
                        } else {
                            emobSpan = SmileUtils.getSmiledText(context, content);
                        }
                        Spannable nickSpan = Spannable.Factory.getInstance().newSpannable(cxtalkMessage.getSendUid()); // id
                        Spannable colonSpan = Spannable.Factory.getInstance().newSpannable("："); // ：号
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        spannableStringBuilder.append(nickSpan).append(colonSpan).append(emobSpan);
                        final BaseDanmaku danmaku = danmuManager.createTimedDanmaku(spannableStringBuilder, -1L);
                        DanmakuTagModel danmakuTagModel = new DanmakuTagModel();
                        danmakuTagModel.setMessageId(cxtalkMessage.getMessageId());
                        danmakuTagModel.setMessage(spannableStringBuilder);
                        danmakuTagModel.setSendUid(cxtalkMessage.getSendUid());
                        // Tag key 1 carries the message id, the rendered text and the sender uid,
                        // which showReportView, bindSenderPuid and buildReportContent read back.
                        danmaku.setTag(1, danmakuTagModel);
                        danmuManager.addDanmaku(danmaku);
                    }

                    @Override
                    public void onFound(final ContactPersonInfo personInfo) {
                        String nickName = personInfo.getName();
                        String content = ((CXIMTextMessageBody) body).getTextContent();
                        Spannable emobSpan = null;
                        if (BigEmojis.isBigEmoji(content)) {
                            emobSpan = BigEmojis.buildSpannable(context, content);
                        } else {
                            emobSpan = SmileUtils.getSmiledText(context, content);
                        }
                        Spannable nickSpan = Spannable.Factory.getInstance().newSpannable(nickName); // 昵称
                        Spannable colonSpan = Spannable.Factory.getInstance().newSpannable("："); // ：号
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        spannableStringBuilder.append(nickSpan).append(colonSpan).append(emobSpan);
                        final BaseDanmaku danmaku = danmuManager.createTimedDanmaku(spannableStringBuilder, -1L);
                        DanmakuTagModel danmakuTagModel = new DanmakuTagModel();
                        danmakuTagModel.setMessageId(cxtalkMessage.getMessageId());
                        danmakuTagModel.setMessage(spannableStringBuilder);
                        danmakuTagModel.setSendUid(cxtalkMessage.getSendUid());
                        danmaku.setTag(1, danmakuTagModel);
                        danmuManager.addDanmaku(danmaku);
                    }
                });
            }
        }
    }
}
