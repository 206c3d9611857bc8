/*
 * Runs a one-to-one voice call: signaling goes out as IM command and text messages, and audio goes
 * through an RTC engine. startCall fetches an app id and token over HTTP and stores them in
 * fields. It can then run joinRtc, joinIfReady, joinChannel and initializeEngine in turn, which
 * builds an engine and joins currentChannel. Once the join succeeds, rtcEventHandler sends the
 * invite if autoInvite is set. Peer signaling arrives on the main thread through EventBus in
 * dealEvent, which replies through sendCallCmd; the send callbacks then leave the channel and
 * report the call's end to callListener. Per-call state lives in public fields here, and the call
 * state and call id live in EaseCallKit.
 */
package com.elnoren.mobile.chat.rtc;

import android.content.Context;
import android.text.TextUtils;

import app.rtc.call.CallListener;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.chat.manager.CallManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.rtc.base.EaseCallEndReason;
import com.elnoren.mobile.chat.rtc.base.EaseCallType;
import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;
import com.elnoren.mobile.chat.rtc.utils.EaseCallState;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;

import app.net2.RetrofitProvider;

import app.chat3.CustomerServiceApi;

import app.meeting.RtcConfig;

import callconst.CallKeys;

import rtc.signal.AlertMessage;
import rtc.signal.AnswerMessage;
import rtc.signal.CallMessage;
import rtc.signal.CancelMessage;
import rtc.signal.ConfirmCalleeMessage;
import rtc.signal.ConfirmRingMessage;

import io.agora.rtc2.ClientRoleOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.RtcEngineEx;
import io.agora.rtc2.UserInfo;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps all per-call state in public mutable fields that the signaling handlers, RTC callbacks and
 * send callbacks read and write. Callers reach the one live instance through getInstance.
 */
public class RtcManager {
    public static final String TAG = "RtcManager";

    public EaseCallType callType = EaseCallType.SINGLE_VOICE_CALL;
    /**
     * Read once at construction, so a listener registered on EaseCallKit after this instance
     * exists is not seen here. Every use is null-checked.
     */
    public CallListener callListener;
    /**
     * Filled only by startCall's token response. joinIfReady refuses to join while this or
     * rtcToken is empty.
     */
    public String rtcAppId;
    public String rtcToken;
    public RtcConfig areaCodeProvider;
    /**
     * When true, onJoinChannelSuccess sends the invite once the local join completes. startCall
     * sets it, and joinRtc overwrites it on every join.
     */
    public boolean autoInvite;
    public static RtcManager instance;
    /**
     * Application context, so holding it in a long-lived singleton does not pin an activity. It is
     * used for toasts, VoiceCallManager and the engine config.
     */
    public Context context;
    /**
     * IM user id of the peer. sendCallCmd and sendInvite address their messages to it, and only
     * startCall sets it, so startCall must run before either of them.
     */
    public String username;

    /**
     * Registering with EventBus here is what routes CallMessage events into dealEvent. release
     * undoes the registration.
     */
    public RtcManager() {
        this.callListener = EaseCallKit.getInstance().getCallListener();
        context = AppLifecycleManager.getInstance().getApplication();
        EventBus.getDefault().register(this);
    }

    /**
     * Lazy creation without locking. After release clears instance, the next call builds a fresh
     * object, which registers with EventBus again.
     */
    public static RtcManager getInstance() {
        if (instance == null) {
            instance = new RtcManager();
        }
        return instance;
    }

    /**
     * Replaced with a new engine by initializeEngine on every join. It is null before the first
     * join and after release.
     */
    public RtcEngineEx rtcEngine;

    /**
     * Leaves the channel and detaches the handler only when an engine exists. It resets the kit to
     * idle and clears the kit's channel id in every case, so the next sendInvite generates a new
     * call id.
     */
    public void exitChannel() {
        LogFacade.createWriter().info("exitChannel");
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            rtcEngine.removeHandler(rtcEventHandler);
        }
        EaseCallKit.getInstance().setCallState(EaseCallState.CALL_IDLE);
        EaseCallKit.getInstance().setChannelId(null);
    }

    /**
     * Handles signaling from the peer's devices. Each case casts the event to the subclass that
     * matches its action, so an action paired with a different subclass would throw
     * ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0)
    public void dealEvent(CallMessage event) {
        if (event != null) {
            LogFacade.createWriter().info("dealEvent event = " + event.action);
            switch (event.action) {
                case CALL_ALERT:
                    AlertMessage alertMessage = (AlertMessage) event;
                    ConfirmRingMessage ringMessage = new ConfirmRingMessage();
                    // The reply says ringing=true only when the alert's channelId equals the kit's
                    // current call id and the call is not yet answered. An alert for a stale call
                    // id, or one arriving after CALL_ANSWERED, gets ringing=false.
                    boolean channelIdSame = TextUtils.equals(alertMessage.channelId, EaseCallKit.getInstance().getChannelId());
                    if (channelIdSame && EaseCallKit.getInstance().getCallState() != EaseCallState.CALL_ANSWERED) {
                        ringMessage.receiver = alertMessage.receiver;
                        ringMessage.ringing = true;
                        sendCallCmd(ringMessage);
                    } else {
                        ringMessage.receiver = alertMessage.receiver;
                        ringMessage.ringing = false;
                        sendCallCmd(ringMessage);
                    }
                    // Set on both branches. CALL_ANSWER reads it to decide how to handle a busy
                    // result, and sendInvite resets it to false.
                    confirmRing = true;
                    break;
                case CALL_CANCEL:
                    LogFacade.createWriter().info("CALL_CANCEL 对方取消发起通话..");
                    // Only reports RemoteCancel to the listener; the channel is not left here.
                    if (callListener != null) {
                        callListener.onCallEnded(callType, currentChannel, EaseCallEndReason.EaseCallEndReasonRemoteCancel, 0);
                    }
                    break;
                case CALL_ANSWER:
                    AnswerMessage answerMessage = (AnswerMessage) event;
                    ConfirmCalleeMessage calleeMessage = new ConfirmCalleeMessage();
                    boolean accept = answerMessage.accepted;
                    calleeMessage.receiver = answerMessage.receiver;
                    calleeMessage.sender = answerMessage.sender;
                    // The answer's result string is copied into calleeId, so the confirmation sent
                    // back carries the same accept, busy or refuse value.
                    calleeMessage.calleeId = answerMessage.answerData;
                    LogFacade.createWriter().info("CALL_ANSWER result = " + answerMessage.answerData);
                    if (TextUtils.equals(answerMessage.answerData, CallKeys.RESULT_BUSY)) {//忙线中
                        // If the ring was already confirmed, the busy result is sent back as a
                        // confirmation. sendCallCmd's success callback then calls exitChannel
                        // because the result is not accept, but it reports nothing. If the ring
                        // was not confirmed, the listener gets Busy directly and no message is
                        // sent.
                        if (confirmRing) {//已经确认响铃，同时忙线中
                            LogFacade.createWriter().info("CALL_ANSWER mConfirm_ring..");
                            sendCallCmd(calleeMessage);
                        } else {//还没响铃，同时忙线中。。。
                            if (callListener != null) {
                                callListener.onCallEnded(callType, currentChannel, EaseCallEndReason.EaseCallEndReasonBusy, 0);
                            }
                        }
                    } else if (TextUtils.equals(answerMessage.answerData, CallKeys.RESULT_ACCEPT)) {//accept
                        LogFacade.createWriter().info("CALL_ANSWER 被叫方 接听..");
                        // The state is set to answered before the confirmation goes out, so a
                        // later alert for the same call id is answered with ringing=false.
                        EaseCallKit.getInstance().setCallState(EaseCallState.CALL_ANSWERED);
                        sendCallCmd(calleeMessage);
                        if (accept) {
                            EaseCallKit.getInstance().setCallType(EaseCallType.SINGLE_VOICE_CALL);

                        }
                    } else if (TextUtils.equals(answerMessage.answerData, CallKeys.RESULT_REFUSE)) {
                        // On success, sendCallCmd's callback leaves the channel and reports
                        // Refuse.
                        sendCallCmd(calleeMessage);
                    }
                    break;
                case CALL_CONFIRM_CALLEE:
                    ConfirmCalleeMessage message = (ConfirmCalleeMessage) event;
                    String receiver = message.receiver;
                    String calleeId = message.calleeId;
                    // The caller's confirmation names the device that won the call. Only that
                    // device acts on the result: accept joins the channel without sending an
                    // invite, refuse leaves, and any other result is ignored.
                    if (TextUtils.equals(receiver, EaseCallKit.deviceId)) {
                        if (TextUtils.equals(calleeId, CallKeys.RESULT_ACCEPT)) {
                            EaseCallKit.getInstance().setCallState(EaseCallState.CALL_ANSWERED);
                            joinRtc(false);
                        } else if (TextUtils.equals(calleeId, CallKeys.RESULT_REFUSE)) {
                            exitChannel();
                        }
                    } else {

                        // Any other device learns that the call was handled elsewhere. It shows a
                        // toast chosen by the result, leaves the channel and reports
                        // HandleOnOtherDevice.
                        String toastStr;
                        if (TextUtils.equals(calleeId, CallKeys.RESULT_ACCEPT)) {
                            toastStr = "已经在其他设备接听";
                        } else if (TextUtils.equals(calleeId, CallKeys.RESULT_REFUSE)) {
                            toastStr = "已经在其他设备拒绝";
                        } else {
                            toastStr = null;
                        }
                        CxToast.makeText(context, toastStr).show();
                        exitChannel();
                        if (callListener != null) {
                            callListener.onCallEnded(callType, currentChannel, EaseCallEndReason.EaseCallEndReasonHandleOnOtherDevice, 0);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Lazily created. initializeEngine reads the area code from it before the engine is built.
     */
    public RtcConfig getAreaCodeProvider() {
        if (areaCodeProvider == null) {
            areaCodeProvider = new RtcConfig();
        }
        return areaCodeProvider;
    }

    /**
     * Installed through the engine config in initializeEngine and removed in exitChannel. These
     * callbacks come from the RTC engine.
     */
    public final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            LogFacade.createWriter().info("onJoinChannelSuccess channel:" + channel + " ; uid = " + uid);
            // The invite goes out only after this device is in the channel. It uses the channel
            // name from the callback and the type EaseCallType.getfrom(0).
            if (autoInvite) {
                sendInvite(EaseCallType.getfrom(0), channel);
            }
            // Moves VoiceCallManager to IN_CALL only when it is enabled.
            if (VoiceCallManager.getInstance(context).isEnabled()) {
                LogFacade.createWriter().info("onJoinChannelSuccess isInComingCall:");
                VoiceCallManager.getInstance(context).setCallingState(CallManager.CallingState.IN_CALL);
            }
        }

        @Override
        public void onError(int err) {
            super.onError(err);

            LogFacade.createWriter().info("IRtcEngineEventHandler onError:"
                    + err);
            // Forwards the engine error code as RTC_ERROR. The channel is not left here.
            if (callListener != null) {
                callListener.onCallError(EaseCallKit.EaseCallError.RTC_ERROR, err, "rtc error");
            }

        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            LogFacade.createWriter().debug("onUserJoined uid = " + uid);
            // A remote user entering the channel counts as the call being accepted for
            // VoiceCallManager.
            VoiceCallManager.getInstance(context).onCallAccepted();
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole, ClientRoleOptions newRoleOptions) {
            super.onClientRoleChanged(oldRole, newRole, newRoleOptions);
            LogFacade.createWriter().info("-----onClientRoleChanged----------");
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            LogFacade.createWriter().debug("-----onConnectionStateChanged----------" + "state = " + state + "; reason = " + reason);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            LogFacade.createWriter().info("-----onLeaveChannel----------");
        }

        @Override
        public void onLocalUserRegistered(int uid, String userAccount) {
            super.onLocalUserRegistered(uid, userAccount);
            LogFacade.createWriter().info("-----onLocalUserRegistered----------");
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            LogFacade.createWriter().info("-----onRejoinChannelSuccess----------");
        }

        @Override
        public void onUserInfoUpdated(int uid, UserInfo userInfo) {
            super.onUserInfoUpdated(uid, userInfo);
            LogFacade.createWriter().info("-----onUserInfoUpdated----------");
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            LogFacade.createWriter().info("onUserOffline uid = " + uid + " ;reason = " + reason);
            // Any remote user going offline, for any reason code, ends the call: the local side
            // leaves and reports Hangup.
            exitChannel();
            if (callListener != null) {
                callListener.onCallEnded(callType, currentChannel, EaseCallEndReason.EaseCallEndReasonHangup, 0);
            }

        }
    };

    /**
     * RTC channel name, set by startCall or joinCall and read by joinIfReady and by every
     * onCallEnded report. The call id sent in signaling is a separate value, held by EaseCallKit.
     */
    public String currentChannel;

    /**
     * The token request is asynchronous, so the join can only happen inside onResponse. With
     * isJoinRtc false, the credentials are stored for a later joinCall or joinRtc.
     */
    public void startCall(String username, String channelId, boolean isJoinRtc, boolean isAutoInvite) {
        this.currentChannel = channelId;
        LogFacade.createWriter().info("username = " + username);
        this.username = username;
        this.autoInvite = isAutoInvite;
        // The account's puid is sent with the channel id to obtain a token for this user and
        // channel.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        CustomerServiceApi service = RetrofitProvider.createTokenRetrofit("https://im.example/").create(CustomerServiceApi.class);
        service.getRtcToken(puid, channelId)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        LogFacade.createWriter().info("....error......" + t.toString());
                        showTokenError();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A non-2xx status or a null body takes the same error path as a network
                        // failure.
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            String result = response.body();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // The body must be JSON with a "msg" object. A missing or
                                // non-object "msg" throws and is caught below. Missing rtc_appid
                                // or rtc_video_token keys become empty strings through optString,
                                // and joinIfReady then rejects them.
                                JSONObject data = jsonObject.getJSONObject("msg");
                                String rtc_appid = data.optString("rtc_appid");
                                String rtc_video_token = data.optString("rtc_video_token");
                                rtcAppId = rtc_appid;
                                rtcToken = rtc_video_token;
                                if (isJoinRtc) {
                                    joinRtc(isAutoInvite);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showTokenError();
                            }
                        } else {
                            showTokenError();
                        }
                    }

                });

    }

    /**
     * Shared error path for a failed token fetch, a bad token response, empty credentials and a
     * failed engine build.
     */
    public final void showTokenError() {
        VoiceCallManager.getInstance(context).showRetryError("获取token失败");
    }

    /**
     * Written on the main thread by dealEvent and by sendInvite's caller, and read in CALL_ANSWER.
     */
    public volatile boolean confirmRing = false;

    /**
     * Builds the engine config in this order: context, app id, live-broadcasting profile, event
     * handler, audio scenario, then the area code, which must be set before create. After creating
     * the engine it sets the broadcaster role. If any step throws, the error is shown and
     * rtcEngine keeps its previous value.
     */
    public final void initializeEngine(String appId) {
        LogFacade.createWriter().info("initializeEngine...");
        try {
            RtcEngineConfig config = new RtcEngineConfig();
            config.mContext = context.getApplicationContext();
            config.mAppId = appId;
            config.mChannelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
            config.mEventHandler = rtcEventHandler;
            config.mAudioScenario = Constants.AudioScenario.getValue(Constants.AudioScenario.GAME_STREAMING);
            // specify area code before create engine
            config.mAreaCode = getAreaCodeProvider().getAreaCodeBits();
            rtcEngine = (RtcEngineEx) RtcEngine.create(config);
            int role = Constants.CLIENT_ROLE_BROADCASTER;
            // The broadcaster role lets this side publish audio in the live-broadcasting profile.
            rtcEngine.setClientRole(role);
        } catch (Exception e) {
            showTokenError();
            LogFacade.createWriter().error(null, e);
        }

    }

    /**
     * Joins the given channel with the stored credentials and without sending an invite. It
     * therefore depends on an earlier startCall having filled rtcAppId and rtcToken.
     */
    public void joinCall(String channel) {
        this.currentChannel = channel;
        joinRtc(false);
    }

    public void joinRtc(boolean isInviteFromThisDevice) {
        // The flag is stored, not passed on, because onJoinChannelSuccess reads it when the engine
        // reports the join.
        this.autoInvite = isInviteFromThisDevice;
        joinIfReady(rtcAppId, rtcToken);
    }

    public final void joinIfReady(String rtcAppId, String rtcToken) {
        // Missing credentials show an error to the user. A missing channel further down is only
        // logged.
        boolean invalid = TextUtils.isEmpty(rtcAppId) || TextUtils.isEmpty(rtcToken);
        if (invalid) {
            LogFacade.createWriter().trace().error("error: not support RTC");
            showTokenError();
            return;
        }
        String channelName = this.currentChannel;
        if (TextUtils.isEmpty(channelName)) {
            LogFacade.createWriter().trace().error("channel is null");
            return;
        }
        LogFacade.createWriter().debug("joinChannel: rtcChannelName = " + channelName);
        joinChannel(rtcAppId, rtcToken, channelName);
    }

    public final void joinChannel(String rtcAppId, String rtcToken, String rtcChannelName) {
        // A new engine is created for each join, and the null check catches the case where no
        // engine has ever been built.
        initializeEngine(rtcAppId);
        if (rtcEngine == null) {
            LogFacade.createWriter().trace().error("joinChannel error,  rtc sdk init fatal ");
            return;
        }
        // Switches to the communication profile, overriding the live-broadcasting profile set in
        // the config.
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Joins with the token, the channel name, the info string "rtc_call" and a numeric uid
        // derived from the account puid by StringUtils2.toInt.
        rtcEngine.joinChannel(rtcToken, rtcChannelName, "rtc_call", StringUtils2.toInt(puid));
    }


    /**
     * Unregisters from EventBus and drops the engine and singleton references. It does not leave
     * the channel; exitChannel is the method that does that.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        rtcEngine = null;
        instance = null;
        LogFacade.createWriter().debug("release rtc");
    }


    /**
     * Sends one signaling step as an "rtcCall" command to username. Every message carries the
     * action, this device's id, the kit's call id, a timestamp and the message type. Cancel
     * messages are stored for offline delivery, and every other action is delivered only if the
     * peer is online.
     */
    public void sendCallCmd(CallMessage message) {
        LogFacade.createWriter().info("正在使用声网sendCmdMsg = " + (message == null ? "" : message.action));
        String toChatUsername = username;
        EMMessage cmd_msg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("rtcCall");
        cmd_msg.setTo(toChatUsername);
        cmd_msg.addBody(cmdBody);
        if (message.action.equals(EaseCallAction.CALL_CANCEL)) {
            cmdBody.deliverOnlineOnly(false);
        } else {
            cmdBody.deliverOnlineOnly(true);
        }
        cmd_msg.setAttribute(CallKeys.CALL_ACTION, message.action.state);
        cmd_msg.setAttribute(CallKeys.CALLER_DEVICE_ID, EaseCallKit.deviceId);
        cmd_msg.setAttribute(CallKeys.CALL_ID, EaseCallKit.getInstance().getChannelId());
        cmd_msg.setAttribute(CallKeys.CALL_TIMESTAMP, System.currentTimeMillis());
        cmd_msg.setAttribute(CallKeys.CALL_MSG_TYPE, CallKeys.CALL_MSG_TYPE_VALUE);
        // Adds the fields specific to each action. The message must be the subclass for its
        // action, or the cast throws.
        if(message.action == EaseCallAction.CALL_CONFIRM_RING){
            cmd_msg.setAttribute(CallKeys.CALL_RINGING, ((ConfirmRingMessage) message).ringing.booleanValue());
            cmd_msg.setAttribute(CallKeys.CALLEE_DEVICE_ID, ((ConfirmRingMessage) message).receiver);
        }else if(message.action == EaseCallAction.CALL_CONFIRM_CALLEE){
            cmd_msg.setAttribute(CallKeys.CALL_RESULT, ((ConfirmCalleeMessage) message).calleeId);
            cmd_msg.setAttribute(CallKeys.CALLEE_DEVICE_ID, ((ConfirmCalleeMessage) message).receiver);
        }else if(message.action == EaseCallAction.CALL_ANSWER){
            cmd_msg.setAttribute(CallKeys.CALL_RESULT, ((AnswerMessage) message).answerData);
            cmd_msg.setAttribute(CallKeys.CALLEE_DEVICE_ID, ((AnswerMessage) message).receiver);
            // For answers, the sender overwrites the caller device id set above.
            cmd_msg.setAttribute(CallKeys.CALLER_DEVICE_ID, ((AnswerMessage) message).sender);
            cmd_msg.setAttribute(CallKeys.ANSWER_ACCEPTED, ((AnswerMessage) message).accepted);

        }
        // The conversation is created if absent so the callbacks can delete the command from local
        // history after sending.
        EMConversation chatConversation = EMClient.getInstance().chatManager()
                .getConversation(toChatUsername, EMConversation.EMConversationType.Chat, true);
        cmd_msg.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                EMLog.d(TAG, "Invite call success callAction = " + message.action);
                chatConversation.removeMessage(cmd_msg.getMsgId());
                // A cancel leaves the channel and reports Cancel when notifyPeer is set, otherwise
                // RemoteNoResponse.
                if (message.action == EaseCallAction.CALL_CANCEL) {
                    exitChannel();
                    boolean isAlertRemote = ((CancelMessage) message).notifyPeer;
                    if (isAlertRemote) {
                        if (callListener != null) {
                            callListener.onCallEnded(callType, currentChannel, EaseCallEndReason.EaseCallEndReasonCancel, 0);
                        }
                    } else {
                        if (callListener != null) {
                            callListener.onCallEnded(callType, currentChannel, EaseCallEndReason.EaseCallEndReasonRemoteNoResponse, 0);
                        }
                    }
                } else if (message.action == EaseCallAction.CALL_CONFIRM_CALLEE) {
                    // A confirmation whose result is not accept leaves the channel, and only a
                    // refuse result also reports Refuse. For example, a busy confirmation leaves
                    // the channel silently.
                    if (!TextUtils.equals(((ConfirmCalleeMessage) message).calleeId, CallKeys.RESULT_ACCEPT)) {
                        exitChannel();
                        if (TextUtils.equals(((ConfirmCalleeMessage) message).calleeId, CallKeys.RESULT_REFUSE)) {
                            if (callListener != null) {
                                callListener.onCallEnded(callType, currentChannel, EaseCallEndReason.EaseCallEndReasonRefuse, 0);
                            }
                        }
                    }
                }else if (message.action == EaseCallAction.CALL_ANSWER) {

                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                EMLog.e(TAG, "Invite call error " + error + ", " + errorMsg);
                if (chatConversation != null) {
                    chatConversation.removeMessage(cmd_msg.getMsgId());
                }
                if (callListener != null) {
                    callListener.onCallError(EaseCallKit.EaseCallError.IM_ERROR, error, errorMsg);
                }
                // On a send failure, the listener gets IM_ERROR, and the same cancel and
                // non-accept cases still leave the channel, but no end reason is reported.
                if (message.action == EaseCallAction.CALL_CANCEL) {
                    exitChannel();
                } else if (message.action == EaseCallAction.CALL_CONFIRM_CALLEE) {
                    if (!TextUtils.equals(((ConfirmCalleeMessage) message).calleeId, CallKeys.RESULT_ACCEPT)) {
                        exitChannel();
                    }
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
        EMClient.getInstance().chatManager().sendMessage(cmd_msg);
    }

    /**
     * 考试语音通话结束时发送结束通知
     */
    public void sendChannelEndMsg(String toChatUsername, String channelId) {
        // Returns early if either argument is empty.
        if (TextUtils.isEmpty(toChatUsername) || TextUtils.isEmpty(channelId)) {
            LogFacade.createWriter().w(TAG, "sendCmdMsg 2args is empty,return");
            return;
        }

        LogFacade.createWriter().i(TAG, "sendCmdMsg 2args...");


        final EMMessage cmd_msg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // Uses its own command action and puts channelId and reason "0" in a "data" JSON
        // attribute. It sets no status callback, so this message stays in the local conversation.
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_EXAM_VOICE_CALL_END");
        cmd_msg.setTo(toChatUsername);
        cmd_msg.addBody(cmdBody);

        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("channelId", channelId);
            data.put("reason", "0");
            cmd_msg.setAttribute("data", data);

            EMClient.getInstance().chatManager().sendMessage(cmd_msg);

        } catch (Exception e) {
            LogFacade.createWriter().w(TAG, "sendCmdMsg 2args ex=" + e);
        }
    }

    /**
     * Caller invite callee to start call
     */
    public void sendInvite(EaseCallType type, String channelName) {
        LogFacade.createWriter().info("sendInviteeMsg... channelName = " + channelName);
        // Resetting here makes the next CALL_ANSWER treat busy as not yet rung until an alert
        // arrives.
        confirmRing = false;
        String text = String.format("来自%s的语音聊天邀请", AccountManager.getInstance().getAccount().getName());
        // The invite is a text message, not a command, with the caller's account name in its text,
        // addressed to username.
        final EMMessage inviteMessage = EMMessage.createTxtSendMessage(
                text, username);
        inviteMessage.setAttribute("attChatCall", true);
        inviteMessage.setAttribute("is_voice_call", true);

        inviteMessage.setChatType(EMMessage.ChatType.Chat);
        inviteMessage.setAttribute(CallKeys.CALL_ACTION, EaseCallAction.CALL_INVITE.state);
        inviteMessage.setAttribute(CallKeys.CALL_CHANNEL_NAME, channelName);
        // CALL_TYPE comes from the type argument, while the push extension below uses the kit's
        // current call type. The two can differ.
        inviteMessage.setAttribute(CallKeys.CALL_TYPE, type.code);
        inviteMessage.setAttribute(CallKeys.CALLER_DEVICE_ID, EaseCallKit.deviceId);

        JSONObject ext = EaseCallKit.getInstance().getInviteExt();

        // CALL_EXT is the kit's invite extension, or an empty object when the kit has none, so the
        // attribute is set in both cases.
        if (ext != null) {
            inviteMessage.setAttribute(CallKeys.CALL_EXT, ext);
        } else {
            try {
                ext = new JSONObject();
                inviteMessage.setAttribute(CallKeys.CALL_EXT, ext);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        JSONObject extension = createPushExtensionBody(EaseCallKit.getInstance().getCallType());
        inviteMessage.setAttribute("em_apns_ext", extension);

        // A random UUID becomes the call id only when the kit has none. exitChannel clears it, so
        // a call started after an exit gets a new id, while an invite resent without an exit
        // reuses the old one.
        if (EaseCallKit.getInstance().getChannelId() == null) {
            String uuid = UUID.randomUUID().toString();
            EaseCallKit.getInstance().setChannelId(uuid);
        }

        inviteMessage.setAttribute(CallKeys.CALL_ID, EaseCallKit.getInstance().getChannelId());
        inviteMessage.setAttribute(CallKeys.CALL_TIMESTAMP, System.currentTimeMillis());
        inviteMessage.setAttribute(CallKeys.CALL_MSG_TYPE, CallKeys.CALL_MSG_TYPE_VALUE);

        final EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(username, EMConversation.EMConversationType.Chat, true);

        // onInviteSent is reported whether the send succeeds or fails, and the invite is removed
        // from local history in both cases.
        inviteMessage.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                EMLog.d(TAG, "Invite call success");
                if (callListener != null) {
                    callListener.onInviteSent();
                }
                conversation.removeMessage(inviteMessage.getMsgId());
            }

            @Override
            public void onError(int error, String errorMsg) {
                EMLog.e(TAG, "Invite call error " + error + ", " + errorMsg);
                if (callListener != null) {
                    callListener.onCallError(EaseCallKit.EaseCallError.IM_ERROR, error, errorMsg);
                    callListener.onInviteSent();
                }
                conversation.removeMessage(inviteMessage.getMsgId());
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
        EMClient.getInstance().chatManager().sendMessage(inviteMessage);
    }


    /**
     * Builds the push payload with isRtcCall=true and the call type code. A JSONException is
     * printed, and whatever was already added is still returned.
     */
    private JSONObject createPushExtensionBody(EaseCallType callType) {
        JSONObject body = new JSONObject();
        try {
            body.putOpt("isRtcCall", true);
            body.putOpt("callType", callType.code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

}
