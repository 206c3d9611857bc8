/*
 * Runs one-to-one voice calls as a process-wide singleton that getInstance creates and finishCall
 * clears one second after teardown. A call starts with initCall, which stores the peer and the
 * direction, and then startRtcCall or initAudioManager, which take the wake lock, proximity
 * sensor, receivers, phone listener and ringtone and open VoiceCallActivity. makeVoiceCall then
 * either fetches the peer's client info before startOutgoingCall, or arms the 60-second ring
 * timeout for an incoming call. Every ending path (hangup, refusal, timeout, busy, a remote end, a
 * system phone call) sets `state`, records a chat line through the insert methods, posts
 * CallStateEvent and calls finishCall. The screens learn of changes only through EventBus events,
 * and the `callEnded` and `inUse` flags keep late or repeated events from acting twice.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import chatevent.CallConnectedEvent;
import app.chat.event.CallDurationEvent;
import app.chat.event.CallStateEvent;
import app.chat.event.CallTipEvent;
import app.chat.event.ContactLoadedEvent;

import app.rtc.call.CallListener;
import app.rtc.call.MemberListCallback;
import app.rtc.call.CallCallback;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.bean.ClientInfoBean;
import com.elnoren.mobile.chat.rtc.EaseCallKit;
import com.elnoren.mobile.chat.rtc.RtcManager;
import com.elnoren.mobile.chat.rtc.base.EaseCallEndReason;
import com.elnoren.mobile.chat.rtc.base.EaseCallType;
import com.elnoren.mobile.chat.rtc.base.InsertMessageType;
import com.elnoren.mobile.chat.ui.VoiceCallActivity;
import com.elnoren.mobile.chat.util.CallAudioHelper;
import com.elnoren.mobile.chat.widget.FloatVoiceCallView;
import com.elnoren.mobile.common.NotificationChannelInfo;
import com.elnoren.mobile.util.AudioRouteManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.chat3.CustomerServiceApi;
import app.content.GsonHolder;
import app.contacts.ContactPersonDao;
import app.course.api.FloatWindowManager;
import app.net2.RetrofitProvider;
import app.permission.BroadcastPermissions;
import app.sound.SoundPlayer;
import callconst.CallKeys;
import rtc.signal.AnswerMessage;
import rtc.signal.CallMessage;
import rtc.signal.CancelMessage;
import permission.FloatWindowPermission;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements SensorEventListener so that initAudioManager can register `this` for the proximity
 * sensor and finishCall can unregister it.
 */
public class VoiceCallManager extends CallManager implements SensorEventListener {
    public static final String TAG = "VoiceCallManager";
    /**
     * One id serves both the invite notification and the in-call notification, so posting one
     * replaces the other and a single cancel removes whichever is showing.
     */
    public static int NOTIFICATION_ID = 242;
    /**
     * The live manager. The static endCall and isCallConnected read it, and finishCall sets it to
     * null one second after teardown.
     */
    public static VoiceCallManager instance;
    /**
     * Static, so it is created once per process and reused by each later manager. It is acquired
     * in initAudioManager and released in finishCall.
     */
    public static PowerManager.WakeLock wakeLock;
    /**
     * Ring limit for an incoming call, 60 s, which makeVoiceCall schedules through timeoutTask.
     */
    public static final long RING_TIMEOUT_MS = 60000;
    /**
     * Limit for an outgoing call to be answered, 58 s, which startOutgoingCall schedules.
     */
    public static final long CALL_TIMEOUT_MS = 58000;
    /**
     * Set by startNoAnswerWatch. onCallAccepted and finishCall interrupt it so the "not answered"
     * tip is not posted after the call connects or ends.
     */
    public Thread ringTimeoutThread;
    public boolean spareFlag;
    /**
     * Set by startRtcCall. Together with supportsRtc it makes isRtcSupported true, and finishCall
     * clears both.
     */
    public boolean fromRtc;
    /**
     * Re-entry guard. initAudioManager sets it, finishCall clears it first, and startRtcCall and
     * initAudioManager return while it is set.
     */
    public boolean inUse;
    public String spareText;
    /**
     * Set by answerCall once the answer steps have run without throwing.
     */
    public boolean answered;
    public boolean micMuted;
    /**
     * hangupCall and hangupWhenNoResponse read this flag and the next one. When neither is set a
     * cancel is sent to the peer, and a chat line is recorded unless an invite went out without
     * being answered.
     */
    public boolean hasSentInvite;
    public boolean hasRemoteAnswered;
    public int spareCount;
    public NotificationManager notificationManager;
    public ContactPersonInfo contactInfo;
    public Timer durationTimer;
    /**
     * Wall-clock ms at which startDurationTimer ran, and 0 before that. showFloatView posts a
     * duration only when it is positive.
     */
    public long callStartTime;
    public String callId2;
    /**
     * Set once finishCall has unregistered the headset receiver. The delayed Bluetooth runnable
     * checks it so that it does not switch audio to SCO after teardown.
     */
    public boolean isReceiverUnregistered;
    /**
     * Set by every ending path. The static endCall and the client-info response check it so that
     * events arriving after the end are ignored.
     */
    public boolean callEnded = false;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the manager. The
     * timeout, the answer retries and the deferred end steps all run there.
     */
    public Handler handler = new Handler();
    public boolean finishing = false;
    // 超时无应答时挂断
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            hangupWhenNoResponse();
        }
    };
    /**
     * The next three fields are filled by showFloatView and cleared by its click handler, by
     * dismissFloatView or by finishCall.
     */
    public WindowManager windowManager = null;
    public WindowManager.LayoutParams floatLayoutParams = null;
    public FloatVoiceCallView floatView = null;
    public SensorManager sensorManager;

    /**
     * Sends the peer an online-only CMD message. endCallFromPhone uses it after the system phone
     * went off-hook during a connected call.
     */
    public static void sendCallEndOtherApp(String username) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setTo(username);
        message.setChatType(EMMessage.ChatType.Chat);
        EMCmdMessageBody body = new EMCmdMessageBody("CMD_CALL_END_REASON_OTHER_APP");
        body.deliverOnlineOnly(true);
        message.addBody(body);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * The callSessionId attribute lets the receiver match this end to its RTC session. hangupCall
     * passes null here when RTC is not supported.
     */
    public static void sendCallEndDisconnect(String username, String rtcCallChannelId) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setTo(username);
        cmdMsg.setChatType(EMMessage.ChatType.Chat);
        String action = "CMD_CALL_END_DISCONNECT"; // 事件行为
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
        cmdMsg.addBody(cmdBody);
        cmdMsg.setAttribute("callSessionId", rtcCallChannelId);
        //发送cmd消息
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    /**
     * Uptime in ms when the ringtone last started. The headset receiver ignores plug broadcasts in
     * the first 2000 ms after this.
     */
    public long ringStartTime = 0;

    /**
     * Creates the manager on the first call. Later calls return that same object and ignore the
     * context passed in, until the delayed step in finishCall clears `instance`.
     */
    public static VoiceCallManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceCallManager(context);
        }
        return instance;
    }

    public static void saveChatMessage(EMMessage message) {
        saveCallMessage(message, false);
    }

    /**
     * Tags the message with attChatCall so that call lines can be told apart, then stores it
     * through ChatManager with the given unread flag.
     */
    public static void saveCallMessage(EMMessage message, boolean hasUnread) {
        message.setAttribute("attChatCall", true);
        ChatManager.saveMessageWithUnread(message, hasUnread);
    }

    /**
     * Returns without storing when the conversation id is the signed-in user, so no text appears
     * to come from oneself.
     */
    public static void insertReceivedText(String text, String conversationId, boolean hasUnread) {
        if (TextUtils.equals(EMClient.getInstance().getCurrentUser(), conversationId)) {
            return;
        }
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);

        message.addBody(new EMTextMessageBody(text));
        message.setFrom(conversationId);
        message.setChatType(EMMessage.ChatType.Chat);
        saveCallMessage(message, hasUnread);
    }

    /**
     * Builds an outgoing text message to the user and stores it locally through saveChatMessage.
     * It does not call chatManager().sendMessage.
     */
    public static void sendTextMessage(String text, String username) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        message.setTo(username);
        message.setChatType(EMMessage.ChatType.Chat);
        saveChatMessage(message);
    }

    /**
     * The tip object goes through Gson to a JSONObject attribute, and the body is a single space.
     * If the JSON parse fails, the message is still saved without the attribute.
     */
    public static void sendCallTip(ChatMessageTip chatMsgTip, String fromUser) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody textBody = new EMTextMessageBody(" ");
        try {
            JSONObject jsonObject = new JSONObject(GsonHolder.gson().toJson(chatMsgTip));
            message.setAttribute("chatMessageTip", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(textBody);
        message.setFrom(fromUser);
        message.setChatType(EMMessage.ChatType.Chat);
        saveChatMessage(message);
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /** True while a call is up with the other side talking (IN_CALL). */
    public static boolean isCallConnected() {
        // Reads the static field once so that a concurrent clear cannot happen between the null
        // check and the state check.
        VoiceCallManager manager = instance;
        return manager != null && manager.state == CallingState.IN_CALL;
    }

    /**
     * Ends the call with the given peer from the other side (cancelled, busy): the status is
     * recorded, as received when asReceived is set, else by the call's direction, and the call is
     * torn down. A call with another peer, or none, is left alone.
     */
    public static void endCall(String status, String peer, boolean asReceived) {
        // Same single read of `instance` as in isCallConnected.
        VoiceCallManager manager = instance;
        // A late cancel or busy event for an earlier peer, or one arriving after any ending path,
        // matches neither callId nor a live call and is dropped here.
        if (manager == null || manager.callEnded || !TextUtils.equals(manager.callId, peer)) {
            return;
        }
        // Set before any teardown, so a second ending path that checks callEnded returns early.
        manager.callEnded = true;
        manager.cancelTimeout();
        manager.stopRingtone();
        manager.state = CallingState.OFFLINE;
        // With asReceived the line is always stored as coming from the peer. Otherwise
        // insertCallMessage picks incoming or outgoing from the call direction.
        if (asReceived) {
            manager.insertDefaultMessage(status);
        } else {
            manager.insertCallMessage(status);
        }
        EventBus.getDefault().post(new CallStateEvent());
        manager.finishCall();
    }

    public VoiceCallManager(Context context) {
        super(context);
        // With no sensor service, proximitySensor stays null and the register and unregister steps
        // skip or fail inside their guards.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensorManager = sensorManager;
        if (sensorManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    /**
     * Posts the ongoing-call notification first, so the user has a way back to the call even
     * without overlay permission.
     */
    public void showFloatView() {
        showOutgoingNotification(context);
        // 没有悬浮窗权限时不显示悬浮窗
        if (!FloatWindowPermission.hasPermission(context)) {
            return;
        }

        floatView = new FloatVoiceCallView(context);
        // Tapping the bubble reopens the call screen and removes the bubble. floatView is set to
        // null so that dismissFloatView and finishCall do not remove it a second time.
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    Intent intent = new Intent(context, VoiceCallActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                if (windowManager != null && floatView != null) {
                    windowManager.removeView(floatView);
                }
                floatView = null;
            }
        });

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The cast requires the manager's context to be the AppApplication instance, and the
        // returned params object is the one edited below.
        floatLayoutParams = ((AppApplication) context).getFloatWindowParams();

        // 设置LayoutParams(全局变量）相关参数
        floatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;// 悬浮窗类型
        // TYPE_APPLICATION_OVERLAY exists only from API 26. Older releases fall back to
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        floatLayoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input and touches outside the bubble go to the
        // app underneath.
        floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        floatLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;  // 悬浮窗口放在左上角
        floatLayoutParams.x = FloatWindowManager.getInitialX(context, 76);
        floatLayoutParams.y = FloatWindowManager.getDefaultY(context, 100, true);

        floatLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(floatView, floatLayoutParams);

        // Once the call is connected, the current duration is posted right away so the new bubble
        // does not stay blank until the next timer tick.
        if (callStartTime > 0) {
            EventBus.getDefault().post(new CallDurationEvent(getCallDurationText()));
        }
    }

    public void showOutgoingNotification(Context context) {
        showCallNotification(context, false);
    }

    /**
     * With invite set, the title names the caller through getDisplayName. Otherwise it shows the
     * in-call title. Tapping either one opens VoiceCallActivity.
     */
    public void showCallNotification(Context context, boolean invite) {
        Intent notifyIntent = new Intent(context, VoiceCallActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
        Notification notification = new NotificationCompat.Builder(context, NotificationChannelInfo.CHANNEL_VOICE_CALL.getChannelId())
                .setSmallIcon(R.drawable.item_chat_voice)
                .setTicker("显示通知")
                .setContentTitle(invite ? String.format("收到%s的语音聊天邀请" , getDisplayName()) : "正在语音电话")
                .setContentText("")
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setAutoCancel(true)
                .build();
        // Plain assignment makes FLAG_NO_CLEAR the only flag, so the notification survives
        // clear-all and leaves only through cancel(NOTIFICATION_ID).
        notification.flags = Notification.FLAG_NO_CLEAR;
        // notificationManager is set in initAudioManager, so nothing is posted before a call has
        // been initialised.
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Marks the call failed, tells the screens, then tears everything down.
     */
    public void enterErrorState() {
        state = CallingState.ERROR;
        EventBus.getDefault().post(new CallStateEvent());
        finishCall();
    }

    /**
     * Does nothing unless isRtcSupported is true, so cancel and refuse signals go out only over
     * RTC.
     */
    public void dispatchRtcEvent(CallMessage message) {
        if (isRtcSupported()) {
            RtcManager.getInstance().sendCallCmd(message);
        }
    }

    /**
     * Stores the peer id in callId and the direction in `enabled` (true for incoming), and gives
     * callerName a fresh random UUID. Without a contact passed in, loadContact fetches one.
     */
    public void initCall(String username, boolean isInComingCall, ContactPersonInfo personInfo) {
        this.callerName = UUID.randomUUID().toString();
        this.callId = username;
        this.enabled = isInComingCall;
        if (personInfo == null) {
            loadContact(username);
        } else {
            this.contactInfo = personInfo;
        }
    }

    @Override
    public void initAudioManager() {
        // The superclass setup runs before the inUse guard, so it runs again even when a call is
        // already active.
        super.initAudioManager();
        if (inUse) {
            LogFacade.createWriter().logger().warn("Vioce is Use return");
            return;
        }
        inUse = true;
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A proximity screen-off lock turns the screen off while the sensor reports an object
            // near, such as the face during a call.
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "app:onCalling");
        }
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        // Reset so that showFloatView and the duration logic do not see the previous call's start
        // time.
        callStartTime = 0;
        if (sensorManager != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Installs rtcListener with EaseCallKit so that onCallEnded reaches this manager.
        registerRtcListener();

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        bluetoothReceiver = new BluetoothConnectionReceiver();
        IntentFilter aFilter = new IntentFilter();
        aFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        aFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (context != null) {
            // Passing the permission from BroadcastPermissions means only senders that hold it can
            // deliver to this receiver.
            context.registerReceiver(bluetoothReceiver, aFilter, BroadcastPermissions.getBroadcastPermission(context), null);
        }

        // Runs before the ringtone is set up. For an outgoing call this only starts the
        // asynchronous client-info request.
        makeVoiceCall();

        //播放铃声，一直播放，直到接听或拒绝
        ringtonePlayer = new MediaPlayer();
        try {
            // The URI is built from the package name and the raw resource id. If setDataSource
            // fails, the failure is only printed and playRingtone's prepare then throws and is
            // caught there.
            Uri uri = Uri.parse("android.resource://" + this.context.getPackageName() + "/" + R.raw.call_ring);
            ringtonePlayer.setDataSource(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        playRingtone();

        // A fresh random id for every call set up through this method.
        callId2 = UUID.randomUUID().toString();

        if (context != null) {
            LogFacade.createWriter().logger().i(TAG, "do start VoiceCallActivity");
            IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            // Registered after the ringtone starts. The plug broadcast is sticky and arrives on
            // registration, which is why the receiver skips the first 2 s of ringing.
            context.registerReceiver(headsetReceiver, headsetFilter, BroadcastPermissions.getBroadcastPermission(context), null);
            registerPhoneListener();
            // Only an incoming call gets the invite notification naming the caller.
            if (enabled) {
                showCallNotification(context, true);
            }
            //call activity
            Intent intent = new Intent(context, VoiceCallActivity.class);
            // NEW_TASK is needed because the context here is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Adds cancelling the shared notification to the superclass teardown. finishCall reaches this
     * through its try block.
     */
    @Override
    public void endCall() {
        super.endCall();
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * A wired headset takes the ring audio. Otherwise the mode is set by direction and the
     * speakerphone is turned off before the player starts.
     */
    public void playRingtone() {
        LogFacade.createWriter().logger().i(TAG, "playRingtone");
        if (AudioRouteManager.updateHeadsetConnected()) {
            AudioRouteManager.routeToHeadset();
        } else {
            if (audioManager != null) {
                // enabled is false for an outgoing call, which rings in MODE_IN_COMMUNICATION,
                // while an incoming call uses MODE_NORMAL.
                if (!enabled) {
                    //主叫
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                } else {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
                audioManager.setSpeakerphoneOn(false);
            }
        }

        boolean isPlaying = false;
        try {
            isPlaying = ringtonePlayer.isPlaying();
            // Only a stopped player is reconfigured. Calling this while it is already looping does
            // not restart it or reset ringStartTime.
            if (!isPlaying) {
                ringtonePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                ringtonePlayer.setLooping(true);
                ringtonePlayer.prepare();
                ringtonePlayer.start();
                ringStartTime = SystemClock.uptimeMillis();
                LogFacade.createWriter().logger().i(TAG, "playRingtone isPlaying");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFacade.createWriter().logger().e("playRingtone e = ", null, e);
            // Returning here skips CallAudioHelper.onRingStart when the player could not start.
            return;
        }

        // Only the ring of an incoming call is reported to CallAudioHelper.
        if (this.enabled) {
            CallAudioHelper.onRingStart();
        }
    }

    /**
     * The null check lets this run after finishCall has released the player. onRingStop is called
     * for both directions.
     */
    public void stopRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
        }

        CallAudioHelper.onRingStop();
    }

    public class BluetoothConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // On a new Bluetooth connection, audio moves to SCO after 1 s. On a disconnection the
            // mode is restored only while the speaker is off and the call is CONNECTING or
            // CONNECTED.
            if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                if (connectionState == BluetoothAdapter.STATE_CONNECTED) {
                    // The runnable may run after finishCall, which is why it checks
                    // isReceiverUnregistered first.
                    if (handler != null) {// 延迟1s切换到蓝牙模式
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isReceiverUnregistered) {
                                    return;
                                }
                                if (audioManager != null) {
                                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                    audioManager.startBluetoothSco();
                                    audioManager.setBluetoothScoOn(true);
                                }
                            }
                        }, 1 * 1000);
                    }
                } else if (connectionState == BluetoothAdapter.STATE_DISCONNECTED) {
                    if (audioManager != null && !audioManager.isSpeakerphoneOn()) {
                        if (state == CallingState.CONNECTING || state == CallingState.CONNECTED) {
                            // Uses the same direction rule as playRingtone: MODE_IN_COMMUNICATION
                            // for outgoing, MODE_NORMAL for incoming.
                            if (!enabled) {
                                //主叫
                                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            } else {
                                audioManager.setMode(AudioManager.MODE_NORMAL);
                            }
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            }
        }
    }

    /**
     * Elapsed ms since callStartTime, never below 1000. A call connected 400 ms ago reports 1000,
     * which formats as "00:01".
     */
    public long getCallDuration() {
        long t = System.currentTimeMillis() - callStartTime;
        if (t <= 1000) {
            t = 1000;
        }
        return t;
    }

    /**
     * micMuted flips only when audioManager exists and the call does not throw. CallStateEvent is
     * posted in every case so the screen re-reads isMicMuted.
     */
    public void toggleMute() {
        if (micMuted) {
            try {
                if (audioManager != null) {
                    audioManager.setMicrophoneMute(false);
                    micMuted = false;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            try {
                if (audioManager != null) {
                    audioManager.setMicrophoneMute(true);
                    micMuted = true;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        EventBus.getDefault().post(new CallStateEvent());
    }

    public ContactPersonInfo getContactInfo() {
        return contactInfo;
    }

    public String getContactPic() {
        if (contactInfo != null) {
            return contactInfo.getPic();
        }
        return null;
    }

    /**
     * Falls back to the peer id in callId when no contact is loaded or its display name is empty.
     */
    public String getDisplayName() {
        String callerNm = null;
        if (contactInfo != null) {
            callerNm = contactInfo.getShowName(context);
        }
        return TextUtils.isEmpty(callerNm) ? callId : callerNm;
    }

    /**
     * Every state change made through here is paired with a CallStateEvent so the screens refresh.
     */
    public void setCallingState(CallingState callingState) {
        this.state = callingState;
        EventBus.getDefault().post(new CallStateEvent());
    }

    public boolean isAnswered() {
        return answered;
    }

    /**
     * Posting twice queues two runs of timeoutTask. cancelTimeout clears all of them, because
     * removeCallbacks drops every pending post of that Runnable.
     */
    public final void scheduleTimeout(long millis) {
        if (handler != null) {
            handler.postDelayed(timeoutTask, millis);
        }
    }

    public void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * Toggles the speaker from the inherited speakerOn flag and posts a state event so the button
     * redraws.
     */
    public void onPrimaryAction() {
        if (speakerOn) {
            turnOffSpeaker();
        } else {
            turnOnSpeaker();
        }
        EventBus.getDefault().post(new CallStateEvent());
    }

    public boolean isCallEnded() {
        return callEnded;
    }

    /**
     * Local hangup. A connected call records its duration, and any earlier state becomes CANCED
     * with an optional cancel signal and chat line. The final event and finishCall are posted to
     * the handler.
     */
    public void hangupCall() {
        LogFacade.createWriter().logger().i(TAG, "hangupCall.." + state);
        if (durationTimer != null) {
            durationTimer.cancel();
        }
        stopRingtone();
        callEnded = true;
        if (!isRtcSupported()) {
            try {
                LogFacade.createWriter().logger().i(TAG, "hangupCall..endCall");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only an IN_CALL call counts as talked. Example: 3,725,000 ms since connecting records
        // the line with "01:02:05".
        if (state == CallingState.IN_CALL) {
            state = CallingState.DISCONNNECTED;
            insertCallMessage("通话时长 " + getCallDurationText());
            LogFacade.createWriter().logger().i(TAG, "CallEnd..");
        } else {
            // Before any invite or answer, the peer is told by an RTC CancelMessage and by a
            // disconnect CMD carrying the session id.
            if (!hasSentInvite && !hasRemoteAnswered) {
                LogFacade.createWriter().logger().i(TAG, "CallCancel..");
                dispatchRtcEvent(new CancelMessage());
                String rtcCallChannelId = null;
                if (isRtcSupported()) {
                    rtcCallChannelId = EaseCallKit.getInstance().getCallId();
                }
                sendCallEndDisconnect(callId, rtcCallChannelId);
            }
            state = CallingState.CANCED;
            if (!hasSentInvite || hasRemoteAnswered) {
                insertCallMessage(context != null ? context.getString(R.string.chat_phone_invate_cancle) : "已取消");
            }
        }
        // Posting defers the final event and teardown until after the current caller returns,
        // which lets a caller such as endCallFromPhone finish its own steps first.
        if (handler != null) {
            handler.post(() -> postCallEnded());
        }
    }

    private void postCallEnded() {
        EventBus.getDefault().post(new CallStateEvent());
        finishCall();
    }

    /**
     * Run by timeoutTask. An incoming call that rang too long becomes BEREFUESD with a
     * timeout-cancel line, and an outgoing one becomes TIMEOUT after the peer is told to stop.
     */
    public void hangupWhenNoResponse() {
        LogFacade.createWriter().logger().i(TAG, "hangupCallWhenNoResponse..");
        stopRingtone();
        callEnded = true;
        if (isEnabled()) {
            try {
                LogFacade.createWriter().logger().i(TAG, "hangupCallWhenNoResponse..endCall");
            } catch (Exception e) {
                e.printStackTrace();
            }
            state = CallingState.BEREFUESD;
            insertMessage("对方已取消", InsertMessageType.INSERT_TYPE_CANCEL_TIMEOUT);
        } else {
            // Only the caller sees a toast. The ringing side records its line silently.
            CxToast.makeText(context, context.getString(R.string.connection_timeout)).show();
            try {
                if (isRtcSupported()) {
                    dispatchRtcEvent(new CancelMessage());
                    sendCallEndDisconnect(callId, EaseCallKit.getInstance().getCallId());
                }else {
                    LogFacade.createWriter().logger().i(TAG, "hangupCallWhenNoResponse..endCall2");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            state = CallingState.TIMEOUT;
            // Same rule as in hangupCall: no line when an invite was sent and never answered.
            if (!hasSentInvite || hasRemoteAnswered) {
                insertCallMessage("对方无应答");
            }
        }
        EventBus.getDefault().post(new CallStateEvent());
        finishCall();
    }

    /**
     * Releases everything the call acquired. It returns early, after only stopping and releasing
     * the ring, when this object is not the live singleton, so a stale manager cannot tear down
     * the current one.
     * Every step after the RTC block sits in one try, so an exception skips all the steps that
     * come after it.
     */
    public void finishCall() {
        // Cleared before the stale-instance check so that even a stale manager unblocks the next
        // startRtcCall.
        inUse = false;
        stopRingtone();
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        if (instance == null || instance != this) {
            return;
        }

        LogFacade.createWriter().logger().i(TAG, "VoiceCALL finish");

        // This block sits outside the try below, so an exception here reaches the caller and none
        // of the later steps run.
        if (isRtcSupported()) {
            stopRtcCall();

            RtcManager.getInstance().release();
            EaseCallKit.getInstance().removeCallListener(rtcListener);
            fromRtc = false;
            // With both flags cleared, isRtcSupported returns false for everything that follows,
            // so no further RTC signals are sent for this call.
            supportsRtc = false;
        }

        try {

            // Reaching this line marks the manager as tearing down. The flag is not read anywhere
            // in this class.
            finishing = true;
            handler.removeCallbacks(timeoutTask);
            if (ringTimeoutThread != null && !ringTimeoutThread.isInterrupted()) {
                ringTimeoutThread.interrupt();
            }

            // SCO is switched off only while a Bluetooth headset is connected, which undoes the
            // switch made by the Bluetooth receiver.
            if (AudioRouteManager.isBluetoothHeadsetConnected()) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }

            endCall();

            if (durationTimer != null) {
                durationTimer.cancel();
            }

            sensorManager.unregisterListener(this);
            if (notificationManager != null) {
                notificationManager.cancel(NOTIFICATION_ID);
            }
            if (floatView != null) {
                windowManager.removeView(floatView);
                floatView = null;
            }

            // The FINISH state and the null instance arrive 1 s later. Until then getInstance
            // still returns this finished manager and isCallConnected reads its state.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VoiceCallManager.this.state = CallingState.FINISH;
                    EventBus.getDefault().post(new CallStateEvent());
                    VoiceCallManager.instance = null;
                }
            }, 1 * 1000);

            // The guard keeps a second finishCall from unregistering the headset receiver again,
            // which would throw. It also limits the call sound to one play.
            if (!isReceiverUnregistered) {
                context.unregisterReceiver(headsetReceiver);
                releaseRtcResources();
                isReceiverUnregistered = true;
            }

            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }

            // Restores normal audio mode for the rest of the device. The Bluetooth receiver is
            // unregistered last.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            context.unregisterReceiver(bluetoothReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the clock from now. The timer fires at once and then every 1000 ms on its own
     * thread, posting the formatted duration each time.
     */
    public final void startDurationTimer() {
        if (durationTimer != null) {
            durationTimer.cancel();
        }
        callStartTime = System.currentTimeMillis();
        durationTimer = new Timer();
        durationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new CallDurationEvent(getCallDurationText()));
            }
        }, 0, 1000);
    }

    /**
     * mm:ss is taken in UTC, so minutes wrap at 60 and hours are prefixed separately. 65,000 ms
     * gives "01:05", and 3,725,000 ms gives hour 1, so "01:" + "02:05".
     */
    public String formatDuration(long duration) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        // 时长按UTC格式化，避免时区偏移影响分钟数
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String durationText = formatter.format(duration);
        // Integer division truncates, so only whole hours count. 3,599,999 ms still gives 0 and no
        // hour prefix.
        int hour = (int) (duration / 1000 / 60 / 60);
        if (hour > 0) {
            durationText = hour + "";
            if (hour < 10) {
                durationText = "0" + durationText;
            }
            durationText += ":" + formatter.format(duration);
        }
        return durationText;
    }

    public String getCallDurationText() {
        long duration = getCallDuration();
        return formatDuration(duration);
    }

    public boolean isInviteMode() {
        return speakerOn;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    /**
     * Reads the local contact table first and queries the web only on a miss. An empty id returns
     * at once, and any exception is printed and swallowed.
     */
    public final void loadContact(String personId) {
        if (TextUtils.isEmpty(personId)) {
            return;
        }
        try {
            contactInfo = ContactPersonDao.getInstance(context).getPersonByUid(personId);
            if (contactInfo == null) {
                Set<String> ids = new HashSet<>();
                ids.add(personId);
                UserLoadManager.getInstance(context).loadUsersFromWeb(TAG, ids, new TaskCallback() {
                    @Override
                    public void onPostExecute(Object result) {
                        // The task result is cast unchecked to a contact list. Only an entry whose
                        // uid equals personId is taken.
                        List<ContactPersonInfo> contacts = (List<ContactPersonInfo>) result;
                        if (contacts != null && !contacts.isEmpty()) {
                            for (ContactPersonInfo contact : contacts) {
                                if (TextUtils.equals(contact.getUid(), personId)) {
                                    contactInfo = contact;
                                    break;
                                }
                            }
                        }

                        // Without a contact the call cannot proceed, since fetchClientInfo needs
                        // the peer's puid, so the call is ended here. ContactLoadedEvent is still
                        // posted after this.
                        if (contactInfo == null) {
                            LogFacade.createWriter().logger().warn("获取用户信息失败");
                            CxToast.makeText(context, "获取用户信息失败，请稍后重试").show();
                            finishCall();
                        }
                        EventBus.getDefault().post(new ContactLoadedEvent());
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * An outgoing call waits for fetchClientInfo. An incoming call only arms the 60-second ring
     * timeout.
     */
    public final void makeVoiceCall() {
        LogFacade.createWriter().logger().i(TAG, "makeVoiceCall.. isInComingCall = " + enabled);
        if (!enabled) {
            fetchClientInfo();
        } else {
            scheduleTimeout(RING_TIMEOUT_MS);
        }
    }

    /**
     * Proceeds only when RTC is supported. It invites the peer, joins a channel named from both
     * puids (for example "a_b", or "a_" without a contact) and arms the no-answer tip and the
     * 58-second timeout.
     */
    public final void startOutgoingCall() {
        LogFacade.createWriter().logger().i(TAG, "toCall..." + callId);
        if (isRtcSupported()) {
            EaseCallKit.getInstance().startSingleCall(EaseCallType.getfrom(0), callId, null);
            String puid = AccountManager.getInstance().getAccount().getPuid();
            ContactPersonInfo contact = contactInfo;
            joinRtcChannel(puid + "_" + (contact != null ? contact.getPuid() : ""), true, true);
            startNoAnswerWatch();
            scheduleTimeout(CALL_TIMEOUT_MS);
            return;
        }
        LogFacade.createWriter().logger().i(TAG, "toCall...makeVoiceCall");
        // Without RTC the call cannot be placed, so the user is told and the call is torn down.
        CxToast.makeText(context, "对方版本过低，需升级才能通话").show();
        finishCall();
    }

    // 20秒未接通时提示对方暂未接听，再过15秒隐藏提示
    public final void startNoAnswerWatch() {
        // SystemClock.sleep does not end early on interrupt but keeps the interrupt flag. An
        // interrupt during a sleep therefore suppresses the tip once that sleep ends.
        ringTimeoutThread = new Thread() {
            @Override
            public void run() {
                SystemClock.sleep(20000);
                if (!isInterrupted()) {
                    if (VoiceCallManager.this.state != CallingState.IN_CALL) {
                        EventBus.getDefault().post(new CallTipEvent(R.string.call_not_answer, View.VISIBLE));
                        SystemClock.sleep(15000);
                        if (!isInterrupted() && VoiceCallManager.this.state != CallingState.IN_CALL) {
                            EventBus.getDefault().post(new CallTipEvent(0, View.GONE));
                        }
                    }
                }
            }
        };
        ringTimeoutThread.start();
    }

    /**
     * Appends the retry suffix to the message, shows it, then runs the normal local hangup path.
     */
    public void showRetryError(String errorMessage) {
        CxToast.makeText(context, errorMessage + "，请稍后重试").show();
        hangupCall();
    }

    /**
     * Asks the server whether the peer can take RTC calls. An apiVersion above 0 turns on
     * supportsRtc, and startOutgoingCall then either places the call or ends it.
     */
    public void fetchClientInfo() {
        LogFacade.createWriter().logger().i(TAG, "getClientInfo...");
        if (contactInfo == null) {
            showRetryError("用户信息异常");
            return;
        }
        String uid = AccountManager.getInstance().getAccount().getPuid();
        String userProf = contactInfo.getPuid();

        RetrofitProvider.createTokenRetrofit("https://im.service.example/")
                .create(CustomerServiceApi.class)
                .getClientInfo(userProf, uid).enqueue(new Callback<TData<ClientInfoBean>>() {
                    @Override
                    public void onFailure(Call<TData<ClientInfoBean>> call, Throwable t) {
                        LogFacade.createWriter().logger().e("....getClientInfo error......", null, t);
                        showRetryError(t.toString());
                    }

                    @Override
                    public void onResponse(Call<TData<ClientInfoBean>> call, Response<TData<ClientInfoBean>> response) {
                        // A response arriving after the user hung up is dropped so that it cannot
                        // start a call.
                        if (callEnded) {
                            return;
                        }
                        if (response != null && response.body() != null && response.body().getData() != null) {
                            ClientInfoBean infoBean = response.body().getData();
                            LogFacade.createWriter().logger().i(TAG, "....onResponse......infoBean = " + infoBean.toString());
                            if (infoBean.getApiVersion() > 0) {
                                supportsRtc = true;
                            }
                            LogFacade.createWriter().logger().i(TAG, ".onResponse......isSupportRTC = " + supportsRtc);
                            startOutgoingCall();
                        } else {
                            // A null response, an empty body or missing data all end the call with
                            // a retry toast.
                            showRetryError(response == null ? "获取用户版本失败" : response.message());
                        }
                    }
                });
    }

    /**
     * Joins the channel id that EaseCallKit holds for the incoming call.
     */
    public void syncRtcState() {
        RtcManager.getInstance().joinCall(EaseCallKit.getInstance().getChannelId());
    }

    public void joinRtcChannel(String channel, boolean autoJoin, boolean autoInvite) {
        RtcManager.getInstance().startCall(callId, channel, autoJoin, autoInvite);
    }

    /**
     * Entry point for a call. It returns while another call holds the manager, and otherwise
     * records whether RTC was signalled and runs the full setup.
     */
    public void startRtcCall(boolean fromRtc) {
        if (inUse) {
            LogFacade.createWriter().logger().warn("Vioce is Use return");
            return;
        }
        this.fromRtc = fromRtc;
        initAudioManager();
    }

    /**
     * Each retry passes the next attempt number to answerCall.
     */
    private void retryAnswer(int attempt) {
        answerCall(++attempt);
    }

    /**
     * Answers only an incoming call. If a step throws, it retries every 1 s, and attempt numbers 0
     * to 4 retry, so the sixth failure (attempt 5) ends in enterErrorState.
     */
    public final void answerCall(int attempt) {
        LogFacade.createWriter().logger().i(TAG, "answerCall..i = " + attempt);
        if (enabled) {
            try {
                if (isRtcSupported()) {
                    state = CallingState.ANSWERING;
                    EventBus.getDefault().post(new CallStateEvent());
                    syncRtcState();
                }else{
                    LogFacade.createWriter().logger().i(TAG, "answerCall..else");
                }
                answered = true;
                onCallConnected();
            } catch (Exception e) {
                e.printStackTrace();
                onCallEvent(0);
                if (attempt > 4) {
                    enterErrorState();
                } else {
                    state = CallingState.ANSWERING;
                    EventBus.getDefault().post(new CallStateEvent());
                    if (handler != null) {
                        handler.postDelayed(() -> retryAnswer(attempt), 1 * 1000);
                    }
                }
            }
        }
    }

    public boolean supportsRtc = false;

    /**
     * Logs every check. Either the server report (supportsRtc) or an RTC start (fromRtc) is
     * enough.
     */
    public boolean isRtcSupported() {
        LogFacade.createWriter().logger().i(TAG, "supportRTC = " + (supportsRtc || fromRtc));
        return supportsRtc || fromRtc;
    }

    /**
     * Stops the ring, tells CallAudioHelper and starts the duration timer. Each call restarts the
     * clock from the moment it runs.
     */
    public final void onCallConnected() {
        LogFacade.createWriter().logger().i(TAG, "onCallConnected..");
        stopRingtone();
        CallAudioHelper.onConnected();
        startDurationTimer();
    }

    /**
     * The remote side answered. The timeout and the no-answer thread are stopped now, and the UI
     * steps and the IN_CALL state are applied on the handler thread.
     */
    public void onCallAccepted() {
        LogFacade.createWriter().logger().i(TAG, "onAcceptedCall");
        cancelTimeout();
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
        if (ringTimeoutThread != null && !ringTimeoutThread.isInterrupted()) {
            ringTimeoutThread.interrupt();
        }
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new CallTipEvent(0, View.GONE));
                    onCallConnected();
                    // IN_CALL is set only after onCallConnected, so a duration line is recorded
                    // only once the timer has started.
                    VoiceCallManager.this.state = CallingState.IN_CALL;
                    EventBus.getDefault().post(new CallConnectedEvent());
                    EventBus.getDefault().post(new CallStateEvent());
                }
            });
        }
    }

    /**
     * Only plays the call sound. finishCall runs it once, inside the receiver guard.
     */
    public void releaseRtcResources() {
        SoundPlayer.getInstance().playCallSound();
    }

    public final void registerRtcListener() {
        EaseCallKit.getInstance().setCallListener(rtcListener);
    }

    public final void stopRtcCall() {
        if (isRtcSupported()) {
            RtcManager.getInstance().exitChannel();
        }
    }

    /**
     * Of these callbacks only onCallEnded acts. The others only log, and end reasons other than
     * the four checked are logged and ignored.
     */
    public CallListener rtcListener = new CallListener() {

        @Override
        public void onGenerateToken(String userId, String channelName, String agoraAppId, CallCallback callback) {
            LogFacade.createWriter().logger().i(TAG, "onGenerateToken..........");
        }

        @Override
        public void onInviteSent() {
            LogFacade.createWriter().logger().i(TAG, "onInViteCallMessageSent..........");
        }

        @Override
        public void onInviteUsers(Context context, String[] users, JSONObject ext) {
            LogFacade.createWriter().logger().i(TAG, "onInviteUsers..........");
        }

        @Override
        public void onRemoteUserJoinChannel(String channelName, String userName, int uid, MemberListCallback callback) {
            LogFacade.createWriter().logger().i(TAG, "onRemoteUserJoinChannel..........");
        }

        @Override
        public void onCallError(EaseCallKit.EaseCallError type, int errorCode, String description) {
            LogFacade.createWriter().logger().warn("onCallError..........errorCode = " + errorCode + "; type = " + type + " ; description = " + description);
        }

        @Override
        public void onReceivedCall(EaseCallType callType, String userId, JSONObject ext) {
            LogFacade.createWriter().logger().i(TAG, "onReceivedCall..........");
        }

        @Override
        public void onCallEnded(EaseCallType callType, String channelName, EaseCallEndReason reason, long callTime) {
            LogFacade.createWriter().logger().i(TAG, "onEndCallWithReason.........." + reason);
            if (reason == EaseCallEndReason.EaseCallEndReasonRefuse) {
                //对方拒绝接听
                LogFacade.createWriter().logger().i(TAG, "onEndCallWithReason.对方拒绝接听.");
                endByRemote();
            } else if (reason == EaseCallEndReason.EaseCallEndReasonBusy) {
                // Busy gets its own state and tells the peer through onBusy before teardown.
                LogFacade.createWriter().logger().i(TAG, "onEndCallWithReason.忙线中.");
                state = CallingState.BUSY;
                onBusy();
                finishCall();
            } else if (reason == EaseCallEndReason.EaseCallEndReasonRemoteCancel) {
                //对方取消通话
                LogFacade.createWriter().logger().i(TAG, "onEndCallWithReason.对方取消通话.");
                endByRemote();
            } else if (reason == EaseCallEndReason.EaseCallEndReasonHangup) {
                //正常挂断
                LogFacade.createWriter().logger().i(TAG, "onEndCallWithReason.正常挂断.");
                endByRemote();
            }
        }

        // A remote end during IN_CALL records the duration. Any earlier state records the
        // remote-cancel line as received.
        public final void endByRemote() {
            if (state == CallingState.IN_CALL) {
                state = CallingState.DISCONNNECTED;
                String time = "通话时长 " + getCallDurationText();
                insertCallMessage(time);
            } else {
                state = CallingState.OFFLINE;
                insertDefaultMessage("对方已取消");
            }
            EventBus.getDefault().post(new CallStateEvent());
            finishCall();
        }
    };

    /**
     * Records the busy line, shows a toast, and sends the peer an online-only busy CMD.
     */
    public final void onBusy() {
        insertCallMessage("对方忙线中");
        CxToast.makeText(context, R.string.the_other_is_busy).show();

        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        String action = "CMD_CALL_END_REASON_BUSY";
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
        msg.addBody(cmdBody);
        msg.setTo(callId);//接收方username
        msg.setChatType(EMMessage.ChatType.Chat);
        cmdBody.deliverOnlineOnly(true);//只支持在线消息
        //发送消息
        EMClient.getInstance().chatManager().sendMessage(msg);
    }

    /**
     * isEnabled picks the side of the chat line: incoming calls are stored as received from the
     * peer, outgoing ones as sent to the peer.
     */
    public final void insertCallMessage(String status) {
        if (isEnabled()) {
            insertDefaultMessage(status);
        } else {
            insertSentMessage(status);
        }
    }

    public final void insertDefaultMessage(String status) {
        insertMessage(status, InsertMessageType.INSERT_TYPE_DEFAULT);
    }

    /**
     * Skips the line when a record for this peer and RTC session already exists. Otherwise the
     * session id is stored on the line so that later checks can find it.
     */
    public final void insertMessage(String status, InsertMessageType type) {
        if (ChatManager.hasRepeatCallRecord(callId, EaseCallKit.getInstance().getCallId())) {
            LogFacade.createWriter().logger().i(TAG, "insertReceiveMessage is repeat");
            return;
        }
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setAttribute("callSessionId", EaseCallKit.getInstance().getCallId());
        LogFacade.createWriter().logger().i(TAG, "INSERT CLL_ID = " + EaseCallKit.getInstance().getCallId());
        message.addBody(new EMTextMessageBody(status));
        message.setFrom(callId);
        message.setChatType(EMMessage.ChatType.Chat);
        saveChatMessage(message);
    }

    /**
     * Unlike insertMessage, this neither checks for duplicates nor stores a callSessionId.
     */
    public final void insertSentMessage(String status) {
        LogFacade.createWriter().logger().i(TAG, "insertSendMessage = " + status);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(status));
        message.setTo(callId);
        message.setChatType(EMMessage.ChatType.Chat);
        saveChatMessage(message);
    }

    /**
     * Stores the text as a structured tip from the peer rather than as plain text.
     */
    public final void insertTipMessage(String status) {
        ChatMessageTip chatMessageTip = new ChatMessageTip();
        chatMessageTip.setMsg(status);
        sendCallTip(chatMessageTip, callId);
    }

    public BluetoothConnectionReceiver bluetoothReceiver;
    /**
     * Acts only while the ringtone plays and at least 2 s after it started. A plugged headset
     * (state 1) turns the speaker off and an unplug (state 0) turns it on. The local `state` hides
     * the call-state field.
     */
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
                        if (SystemClock.uptimeMillis() - ringStartTime < 2000) {
                            break;
                        }
                        int state = intent.getIntExtra("state", 0);
                        if (audioManager != null) {
                            if (state == 1) {//连接
                                audioManager.setSpeakerphoneOn(false);
                            } else if (state == 0) {
                                audioManager.setSpeakerphoneOn(true);
                            }
                        }
                    }
                    break;
            }
        }

    };


    /**
     * Going off-hook in the system phone ends this call. finishCall removes the listener with
     * LISTEN_NONE.
     */
    public final void registerPhoneListener() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //系统电话摘机
                    endCallFromPhone();
                }
            }
        };

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CONNECTING or CONNECTED only hangs up. IN_CALL hangs up and, 100 ms later, stores a type-7
     * tip, shows a toast and tells the peer. Any other state is ignored.
     */
    public final void endCallFromPhone() {
        if (state != CallingState.CONNECTING && state != CallingState.CONNECTED) {
            if (state != CallingState.IN_CALL) {
                return;
            }
            hangupCall();
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChatMessageTip chatMessageTip = new ChatMessageTip();
                        chatMessageTip.setType(7);
                        sendCallTip(chatMessageTip, callId);
                        CxToast.makeText(context, "通话结束").show();
                        sendCallEndOtherApp(callId);
                    }
                }, 100);
            }
            return;
        }
        hangupCall();
    }

    /**
     * Sends a refuse answer to the caller over RTC and records the refusal. finishCall runs in
     * both paths, and after an exception it runs twice because enterErrorState also calls it.
     */
    public void refuseCall() {
        LogFacade.createWriter().logger().i(TAG, "refuseCall...");
        if (ringtonePlayer != null) {
            stopRingtone();
        }
        callEnded = true;
        try {
            if (isRtcSupported()) {
                AnswerMessage answerMessage = new AnswerMessage();
                answerMessage.answerData = CallKeys.RESULT_REFUSE;
                answerMessage.channelId = EaseCallKit.getInstance().getCallId();
                answerMessage.sender = EaseCallKit.getInstance().getCurrentUserId();
                answerMessage.receiver = EaseCallKit.callerId;
                dispatchRtcEvent(answerMessage);
            }else{
                LogFacade.createWriter().logger().i(TAG, "refuseCall...else");
            }
            // Set after the RTC signal, so a failure while sending skips the refusal line and goes
            // to the error path.
            state = CallingState.REFUESD;
            insertCallMessage("已拒绝");
            EventBus.getDefault().post(new CallStateEvent());
        } catch (Exception e) {
            e.printStackTrace();
            onCallEvent(0);
            enterErrorState();
        }
        finishCall();
    }

    /**
     * Without RTC the ring timeout is cancelled here. With RTC it stays armed until onCallAccepted
     * cancels it.
     */
    public void acceptIncomingCall() {
        if (!isRtcSupported()) {
            cancelTimeout();
        }
        answerCall(0);
    }

    /**
     * Removes the bubble when present and always cancels the shared notification. Calling it twice
     * is harmless.
     */
    public void dismissFloatView() {
        if (floatView != null) {
            if (windowManager != null) {
                windowManager.removeView(floatView);
            }
            floatView = null;
        }
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    public PhoneStateListener phoneStateListener;

    /**
     * 传感器Sensor的引用
     */
    public Sensor proximitySensor;

    /**
     * Turning the screen off near the face is left to the proximity wake lock. This callback only
     * reads the distance.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
