/*
 * Bridges a native SIP signalling layer (zaldaViaSipJni) and a WebRTC PeerConnectionClient for one
 * call at a time, keeping every setting and piece of call state in a single shared CallInfo.
 * Callers set things up first (initialize or changeListener, initMediaServer, ConfigVideo,
 * setVideoDisplay, register or setcallerid), then build the peer connection with createOffer or
 * createAnswer, and only then place the call with dail or directCall or accept it with answer.
 * Dialing, answering and hangup run on the looper executor thread. dail and directCall block the
 * caller until that thread has produced the native call number. State changes reach the registered
 * listener as JSON events built by the notify methods.
 */
package com.zaldavia.jni.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zaldavia.jni.ZaldaViaJNI;
import com.zaldavia.sipjni.ZaldaViaSipJNI;
import com.calvodor.foundation.common.util.LooperExecutor;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.PeerConnectionParameters;
import org.appspot.apprtc.SignalingParameters;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.ActiveResultParser;

/**
 * Abstract base that implements the native layer's StatusListener, so rk_initialize receives this
 * object as its callback.
 */
public abstract class AbstractZaldaViaJNI extends ZaldaViaJNI implements ZaldaViaSipJNI.StatusListener {
    /**
     * Log tag taken from the runtime class, so each concrete subclass logs under its own simple
     * name.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * Native SIP handle, fetched lazily through ZaldaViaSipJNI.getInstance() in initializeVe or
     * unInitializeVe; methods that call it directly, such as SendText, assume one of those has
     * already run.
     */
    protected ZaldaViaSipJNI zaldaViaSipJni;

    protected Context context;

    /**
     * Marks whether rk_initialize has run, and also serves as the lock object for initializeVe and
     * unInitializeVe.
     */
    protected AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * Single shared record of settings and call state; answer, getCurrentCallno and hangup also
     * lock on it.
     */
    protected CallInfo callInfo = new CallInfo();

    protected ZaldaViaJNI.StatusListener listener;

    /**
     * Runs dialing, answering and hangup off the caller's thread so the native calls happen in
     * queued order.
     */
    protected LooperExecutor looperExecutor;

    /**
     * Never assigned in this class; it is null-checked before use in hangup and createAnswer, and
     * is passed as the event sink when the connection factory is created.
     */
    protected ConnectionEvent peerConnectionEvent;

    /**
     * Starts the executor thread at construction, so work can be queued as soon as the object
     * exists.
     */
    public AbstractZaldaViaJNI() {
        looperExecutor = new LooperExecutor();
        looperExecutor.setName("rk_native_thread");
        looperExecutor.requestStart();
    }


    /**
     * Fetches the native instance if needed and calls rk_initialize at most once per object,
     * because isInit is set inside the same lock and nothing here clears it.
     */
    private void initializeVe() {
        synchronized (isInit) {
            if (zaldaViaSipJni == null) {
                zaldaViaSipJni = ZaldaViaSipJNI.getInstance();
            }
            // initialize
            if (!isInit.get()) {
                isInit.set(true);
                ZalveToLog.i(TAG, "--rk_initialize-");
                zaldaViaSipJni.rk_initialize(this);
            }
        }
    }

    /**
     * Only makes sure the native handle is set; it leaves isInit true, so a later initializeVe
     * will not call rk_initialize again.
     */
    public void unInitializeVe() {
        synchronized (isInit) {
            if (zaldaViaSipJni == null) {
                zaldaViaSipJni = ZaldaViaSipJNI.getInstance();
            }
        }
    }

    /*
     * <p>视频分辨率设置</p>
     *
     * @param callNo    -呼叫ID
     * @param viedeoCaptureWidth -视频捕捉宽度
     * @param viedeoCaptureHeight-视频捕捉高度
     * @param captureFrameRate-视频捕捉帧率
     *
     * @return -设置是否成功 0 code success
     */
    @Override
    public int ConfigVideo(int callNo, int viedeoCaptureWidth,
                           int viedeoCaptureHeight, int captureFrameRate) {
        // Only stores the values; getPeerConnectionParameters reads them when the connection
        // factory is built, so this must be called before createOffer or createAnswer to take
        // effect. callNo is ignored.
        callInfo.viedeoCaptureWidth = viedeoCaptureWidth;
        callInfo.viedeoCaptureHeight = viedeoCaptureHeight;
        callInfo.captureFrameRate = captureFrameRate;

        ZalveToLog.i(TAG, String.format("--ConfigVideo--width : %d, height : %d, rate : %d", viedeoCaptureWidth, viedeoCaptureHeight, captureFrameRate));
        return 0;
    }

    /**
     * Accepts and ignores its arguments; it always returns 0.
     */
    @Override
    public int PreviewVideo(boolean bLocalPreview, int process, int mediaType) {
        return 0;
    }

    /*
     * <p>发送文本</p>
     *
     * @param callNo-呼叫ID
     * @param message-文本消息
     *
     * @return code
     */
    @Override
    public int SendText(int callNo, String message) {
        // Sends only when a native call number exists (veCallNo > -1); otherwise the message is
        // silently dropped. The method returns 0 in both cases and ignores callNo in favour of
        // callInfo.veCallNo.
        if (callInfo.veCallNo > -1) {
            ZalveToLog.i(TAG, "--real_send_text-" + message + ", veCallNo : " + callInfo.veCallNo + ", called : " + callInfo.called + ", signalServer : " + callInfo.signalServer);
            zaldaViaSipJni.rk_send_text(
                    callInfo.veCallNo,
                    callInfo.called == null ? "" : callInfo.called,
                    callInfo.signalServer,
                    message);
        }
        return 0;
    }

    /*
     * <p>设置摄像头</p>
     *
     * @param ucCallNo-呼叫ID(暂未使用)
     * @param usOpration-摄像头标识
     * @param usParam-暂未使用
     *
     * @return 0 code success
     */
    @Override
    public int SetCamera(int ucCallNo, int usOpration, int usParam) {
        // Forwards the camera identifier to the peer connection; the call is a no-op until
        // createConnectedToInternal has created the client.
        if (callInfo.peerConnectionClient != null) {
            callInfo.peerConnectionClient.setCamera(usOpration);
        }
        return 0;
    }

    /*
     * <p>设置屏幕的旋转</p>
     *
     * @return 0 code success
     */
    @Override
    public int SetRotation(int rotation) {
        // Accepts and ignores the rotation; it always returns 0.
        return 0;
    }

    /*
     * <p>启动视频
     * (当我们暂时关闭摄像头后，如果想恢复正常通话，需要启动视频)</p>
     *
     * @param callNo-呼叫ID
     * @param mediaType-媒体类型
     *
     * @return -设置是否成功 0 code success
     */
    @Override
    public int StartVideo(int callNo, int mediaType) {
        PeerConnectionClient peerConnectionClient = callInfo.peerConnectionClient;
        // Acts only with a live client, a native call number and a connected state; in any other
        // state it does nothing and still returns 0.
        if (peerConnectionClient != null && callInfo.veCallNo > -1 && callInfo.callState == CallInfo.CallState.CALL_CONNECTED_STATE) {
            peerConnectionClient.startVideoSource();
            // After restarting the video source, it tells the remote side with a timestamped JSON
            // text sent through SendText.
            SendText(callInfo.veCallNo, String.format(Locale.US, "{\\\"type\\\":1,\\\"value\\\":2,\\\"time\\\":%d}", System.currentTimeMillis()));
        }

        return 0;
    }

    /*
     * <p>停止视频</p>
     *
     * @param callNo-呼叫ID
     * @param mediaType-媒体类型
     *
     * @return -设置是否成功 0 code success
     */
    @Override
    public int StopVideo(int callNo, int mediaType) {
        // Same guard as StartVideo: the video source stops only in a connected call that has a
        // native call number.
        if (callInfo.peerConnectionClient != null && callInfo.veCallNo > -1 && callInfo.callState == CallInfo.CallState.CALL_CONNECTED_STATE) {
            callInfo.peerConnectionClient.stopVideoSource();
            // Mirrors StartVideo with a different value field in the notification text.
            SendText(callInfo.veCallNo, String.format(Locale.US, "{\\\"type\\\":1,\\\"value\\\":4,\\\"time\\\":%d}", System.currentTimeMillis()));
        }
        return 0;
    }

    /*
    * <p>应答</p>
    *
    * @param callNo-呼叫ID
    *
    * @return void
    */

    @Override
    public void answer(final int callNo) {
        // Queued on the executor so it runs in order after any pending dial or hangup.
        looperExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (callInfo) {
                    if (callInfo.peerConnectionClient != null) {
                        // Applies the stored remoteSdp as an ANSWER-type description, then accepts
                        // the native call. If createConnectedToInternal never ran, the client is
                        // null and nothing happens.
                        callInfo.peerConnectionClient.setRemoteDescription(new SessionDescription(SessionDescription.Type.fromCanonicalForm(SessionDescription.Type.ANSWER.name()), callInfo.remoteSdp));
                        zaldaViaSipJni.rk_answer(callInfo.veCallNo, " ", 20);
                    }
                }
            }
        });
    }

    /*
     * <p>更换监听器</p>
     *
     * @param listener-VE接口
     * @param context-上下文
     *
     * @return 成功或失败
     */
    @Override
    public boolean changeListener(ZaldaViaJNI.StatusListener listener, Context context) {
        // Null arguments keep the previous listener or context, so a partial update is possible;
        // only the application context is kept.
        if (listener != null) {
            this.listener = listener;
        }
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        return true;
    }

    /*
     * <p>创建应答</p>
     *
     * @param SDP-呼叫SDP
     *
     * @return void
     */
    @Override
    public void createAnswer(String remoteSDP) {
        // Convenience overload that builds the answer without closing peerConnectionEvent first.
        createAnswer(remoteSDP, false);
    }

    /*
     * <p>创建内部连接</p>
     *
     * @param SignalingParameters
     *
     * @return void
     */
    public void createConnectedToInternal(SignalingParameters signalingParameters) {

        // The renderers must be initialised with the same EGL context that the peer connection
        // later uses, so setVideoDisplay has to be called before this method.
        EglBase eglBase = ActiveResultParser.getEglBase();
        callInfo.eglBase = eglBase;
        if (callInfo.localRender != null) {
            callInfo.localRender.init(eglBase.getEglBaseContext(), null);
        }

        if (callInfo.remoteRender != null) {
            callInfo.remoteRender.init(eglBase.getEglBaseContext(), null);
        }
        // Creates the factory with parameters taken from callInfo at this moment (video flag,
        // capture size, frame rate, RTCP), then creates the connection that draws to the two
        // renderers.
        callInfo.peerConnectionClient = PeerConnectionClient.getInstance();
        callInfo.peerConnectionClient.createPeerConnectionFactory(context, getPeerConnectionParameters(), peerConnectionEvent);

        callInfo.peerConnectionClient.createPeerConnection(eglBase.getEglBaseContext(), callInfo.localRender, callInfo.remoteRender, signalingParameters);

        // The initiator clears both candidate lists and creates an offer. The responder clears
        // only the outgoing list, so candidates already received are kept, then applies the remote
        // offer before creating its answer.
        if (signalingParameters.initiator) {
            callInfo.reciveCandidates.clear();
            callInfo.sendCandidates.clear();
            ZalveToLog.i(TAG, "--createOffer()-");
            callInfo.peerConnectionClient.createOffer();
        } else {
            callInfo.sendCandidates.clear();
            ZalveToLog.i(TAG, "--createAnswer()-");
            callInfo.peerConnectionClient.setRemoteDescription(signalingParameters.offerSdp);
            callInfo.peerConnectionClient.createAnswer();
        }
    }

    @Override
    public void createOffer(boolean isVideoCall) {
        // The video flag has to be stored before createConnectedToInternal, because
        // getPeerConnectionParameters reads it when building the factory.
        callInfo.isVideoCall = isVideoCall;
        // Calling side: ICE servers from initMediaServer, initiator true and no offer SDP.
        createConnectedToInternal(new SignalingParameters(getIceServers(), true, null));
    }
    /*
     * <p>拨号</p>
     *
     * @param registerUserinfo-注册信息
     * @param cid-回调ID
     * @param host-远端信息
     * @param ext-其他信息
     * @param SDP-呼叫SDP
     *
     * @return 该次呼叫ID，请保存，下次调用使用
     */
    @Override
    public int dail(final String destUid, final String host, final String registerUserinfo, final String cid, final String ext, final String SDP) {
        // The latch makes this method synchronous: the caller waits until the executor has run the
        // block, even when no client exists.
        final CountDownLatch latch = new CountDownLatch(1);
        looperExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Without a peer connection (no createOffer or createAnswer beforehand) no native
                // dial happens, and the method returns whatever veCallNo already holds, typically
                // -1.
                if (callInfo.peerConnectionClient != null) {
                    ZalveToLog.i(TAG, String.format("--dail--destUid : %s, registerUserinfo : %s, cid : %s, host : %s, ext : %s--",
                            destUid, registerUserinfo, cid, host, ext));
                    callInfo.netWorkChanged = false;
                    callInfo.isCaller = true;
                    callInfo.called = destUid;
                    callInfo.ext = ext;
                    callInfo.callId = cid;
                    // Dials through the signalServer stored by register; the native call number it
                    // returns becomes veCallNo and the method's result.
                    callInfo.veCallNo = zaldaViaSipJni.rk_dial(destUid, callInfo.signalServer, SDP, 60);
                }
                latch.countDown();
            }
        });
        try {
            // If the wait is interrupted, the method returns veCallNo as it stands, possibly
            // before the executor has updated it.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return callInfo.veCallNo;
    }

    @Override
    public int directCall(final String callID, final String callerUid, final String callerPwd, final String ip, final int port, final String calleeUid, final String sdp) {
        // Same blocking pattern as dail, but this path also initialises the native layer and sets
        // its own credentials and server instead of relying on register.
        final CountDownLatch latch = new CountDownLatch(1);
        looperExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callInfo.peerConnectionClient != null) {
                    ZalveToLog.i(TAG, String.format("--direct--dail--localName : %s, localPwd : %s  destUid : %s, signalServer : %s, signalPort : %d, cid : %s",
                            callerUid, "******", calleeUid, ip, port, callID));
                    initializeVe();
                    callInfo.netWorkChanged = false;
                    callInfo.isCaller = true;
                    callInfo.callerId = callerUid;
                    callInfo.callerPwd = callerPwd;
                    // Stores the server as "ip:port", the same form that register splits on ':'.
                    callInfo.signalServer = ip + ":" + port;
                    callInfo.called = calleeUid;
                    callInfo.callId = callID;
                    // Uses the name and number stored by setcallerid, so setcallerid should run
                    // before directCall; otherwise whatever those callInfo fields hold is sent.
                    zaldaViaSipJni.rk_set_callerid(callInfo.callerUid, callInfo.callerName);
                    callInfo.veCallNo = zaldaViaSipJni.rk_dial_direct(callerUid, callerPwd, ip, port, 1, calleeUid, sdp, 35);
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return callInfo.veCallNo;
    }

    @Override
    public String getCallInfo(int callNo) {
        // Not implemented; it always returns null.
        return null;
    }

    /*
    * <p>获取当前呼叫ID</p>
    *
    * @return 返回正确高ID
    */
    @Override
    public int getCurrentCallno() {
        // While WebRTC is in any state other than STATE_CLOSED, this returns the fixed value 1
        // instead of a real call number.
        synchronized (callInfo) {
            ZalveToLog.i(TAG, "--getCurrentCallno-WebRTCClostState-" + callInfo.webrtcState);
            if (CallInfo.WebRtcState.STATE_CLOSED != callInfo.webrtcState) {
                return 1;
            }
        }
        ZalveToLog.d(TAG, "--getCurrentCallno-callVE = " + callInfo.veCallNo + ", regId = " + callInfo.regId);

        // After close, the registration id wins when one exists. Example: regId 5 and veCallNo 3
        // give 5; regId -1 and veCallNo 3 give 3.
        return callInfo.regId > -1 ? callInfo.regId : callInfo.veCallNo;
    }

    public List<PeerConnection.IceServer> getIceServers() {
        // With no ICE server configured (null or empty), this returns an empty list and the
        // connection gets no STUN or TURN servers.
        if (TextUtils.isEmpty(callInfo.iceServer)) {
            return new ArrayList<>();
        }

        LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
        // One configured server yields two entries: a STUN url without credentials and a TURN url
        // with iceUser and icePwd, both built as scheme + ":" + the stored value.
        iceServers.add(new PeerConnection.IceServer("stun:" + callInfo.iceServer));
        iceServers.add(new PeerConnection.IceServer("turn:" + callInfo.iceServer, callInfo.iceUser, callInfo.icePwd));
        return iceServers;
    }
    /*
     * <p>获取网络级别</p>
     *
     * @param callNo-呼叫ID
     */
    @Override
    public int getNetLevel(int callNo) {
        // Not implemented; it always returns 0.
        return 0;
    }
    /*
     * <p>获取Net状态</p>
     *
     * @param callNo-呼叫ID
     */
    @Override
    public String getNetStat(int callNo) {
        // Not implemented; it always returns null.
        return null;
    }
    /*
     * <p>获取PeerConnectionParameters</>
     *
     * @return peerConnectionParameters
     */
    public PeerConnectionParameters getPeerConnectionParameters() {
        // Video codec is fixed to VP8 and audio to OPUS. The capture settings come from
        // ConfigVideo, and the video flag comes from createOffer or from the "m=video" check in
        // createAnswer.
        return new PeerConnectionParameters(callInfo.isVideoCall, callInfo.viedeoCaptureWidth, callInfo.viedeoCaptureHeight, callInfo.captureFrameRate,
                0, "VP8", 0, "OPUS", callInfo.rtcpConnection);
    }

    /*
     * <p>挂断</p>
     */
    @Override
    public void hangup(int mediaType) {
        // Queued on the executor so hangup cannot interleave with a dial or answer that is still
        // pending.
        looperExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // The timer is cancelled before any teardown.
                if (peerConnectionEvent != null) {
                    peerConnectionEvent.cancelTimer();
                }
                synchronized (callInfo) {
                    // With neither a peer connection nor a native call, it unregisters, notifies
                    // the listener that the line is free and stops here, so callInfo is not
                    // cleared on this path.
                    if (callInfo.peerConnectionClient == null && callInfo.veCallNo <= -1) {
                        unregister(callInfo.regId);
                        unInitializeVe();
                        notifyCallFree();
                        ZalveToLog.i(TAG, "--rk_hangup, not any call so just free anything-");
                        return;
                    }
                }
                ZalveToLog.d(TAG, "--rk_hangup---" + callInfo.veCallNo);
                // The native hangup is sent only for a valid call number; veCallNo is reset to -1
                // either way so later guards see no call.
                if (callInfo.veCallNo > -1) {
                    zaldaViaSipJni.rk_hangup(callInfo.veCallNo);
                }
                callInfo.veCallNo = -1;
                callInfo.netWorkChanged = false;
                unregister(callInfo.regId);

                // The client reference is detached under the lock before close(), so concurrent
                // readers see null rather than a closing client. The state is marked
                // STATE_CLOSING, which keeps getCurrentCallno returning 1 until the state moves
                // on.
                synchronized (callInfo) {
                    PeerConnectionClient peerConnectionClient = callInfo.peerConnectionClient;
                    callInfo.peerConnectionClient = null;
                    ZalveToLog.d(TAG, "--peerConnectionClient.close()-");
                    if (peerConnectionClient != null) {
                        ZalveToLog.d(TAG, "--peerConnectionClient.close()-step two");
                        callInfo.webrtcState = CallInfo.WebRtcState.STATE_CLOSING;
                        peerConnectionClient.close();
                    } else {
                        /**
                         * notify call free.
                         */
                        notifyCallFree();
                    }
                }
                unInitializeVe();
                // Runs last, after the native hangup and peer close have used the callInfo fields.
                callInfo.clear();
            }
        });
    }

    /**
     * Not implemented; holding a call has no effect.
     */
    @Override
    public void hold(int callNo, int isHold) {

    }

    @Override
    public void initMediaServer(String server, String username, String password) {
        // callInfo is cleared before the ICE settings are stored, so whatever CallInfo.clear()
        // resets is lost if it was set before this call; call this before ConfigVideo,
        // setVideoDisplay and the other setters.
        callInfo.clear();
        callInfo.iceServer = server;
        callInfo.iceUser = username;
        callInfo.icePwd = password;
    }

    /**
     * <p>初始化</p>
     *
     * @param listener-VE接口
     * @param context-上下文
     * @return 成功或失败
     */
    @Override
    public boolean initialize(ZaldaViaJNI.StatusListener listener, Context context) {
        // Same behaviour as changeListener: null arguments leave earlier values in place, and it
        // always returns true.
        if (listener != null) {
            this.listener = listener;
        }
        if (context != null) {
            this.context = context.getApplicationContext();
        }

        return true;
    }

    /*
     * <p>禁言</p>
     *
     * @param bMute-是否禁言
     * @param mediaType-媒体类型
     *
     * @return void
     */
    @Override
    public void mute(boolean bMute, int mediaType) {
        // Muting applies only in a connected call that has a native call number; in any other
        // state the request is ignored.
        if (callInfo.peerConnectionClient != null && callInfo.veCallNo > -1 && callInfo.callState == CallInfo.CallState.CALL_CONNECTED_STATE) {
            callInfo.peerConnectionClient.muteMedia(bMute, mediaType);
        }
    }

    /**
     * Sends event code 1 with activity 0 and the current veCallNo; nothing is sent when no
     * listener is set.
     */
    public void notifyCallFree() {
        JSONObject value = new JSONObject();

        try {
            value.put("activity", 0);
            value.put("callNo", callInfo.veCallNo);
            if (listener != null) {
                listener.onEvent(1, value.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends event code 101 with the same JSON shape as notifyCallFree.
     */
    public void notifyIceConnected() {
        JSONObject value = new JSONObject();

        try {
            value.put("activity", 0);
            value.put("callNo", callInfo.veCallNo);
            if (listener != null) {
                listener.onEvent(101, value.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends event code 102 with the same JSON shape as notifyCallFree.
     */
    public void notifyIceConnectfailed() {
        JSONObject value = new JSONObject();

        try {
            value.put("activity", 0);
            value.put("callNo", callInfo.veCallNo);
            if (listener != null) {
                listener.onEvent(102, value.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * <p>用于归类事件发送</p>
     */
    public void notifyInAnswer() {
        JSONObject value = new JSONObject();

        try {
            value.put("activity", 4);
            value.put("callNo", callInfo.veCallNo);
            if (listener != null) {
                listener.onEvent(1, value.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int register(String uid, String uname, String upwd, String host) {
        // Public entry point that uses a fixed expiry of 30.
        return register(uid, uname, upwd, host, 30);
    }

    /*
     * <p>注册</>
     *
     * @param uid-回调的ID
     * @param uname-用户名
     * @param upwd-密码
     * @param host-注册服务器(主机:端口)
     *
     * @return 注册的ID
     */
    private int register(String uid, String uname, String upwd, String host, int expirse) {
        ZalveToLog.i(TAG, String.format("--register--callId : %s, uid : %s, pwd : %s, host : %s，keepalive : %d--",
                uid, uname, "******", host, expirse));
        callInfo.callId = uid;
        callInfo.signalServer = host;
        callInfo.callerId = uname;
        callInfo.callerPwd = upwd;

        // The native layer is initialised before rk_register because the native handle may still
        // be null.
        initializeVe();

        String[] hosts = host.split(":");

        // callState becomes CALL_SETUP_STATE before registration; it returns to free only in
        // unregister.
        callInfo.callState = CallInfo.CallState.CALL_SETUP_STATE;
        callInfo.regId = zaldaViaSipJni.rk_register(uname, upwd, expirse, hosts[0],
                Integer.parseInt(hosts[1]), 1, 35);

        return callInfo.regId;
    }

    @Override
    public void rkcall_media_rtcp(boolean bUseRtcp) {
        // Only takes effect for peer connections built after this call, since it is read in
        // getPeerConnectionParameters.
        callInfo.rtcpConnection = bUseRtcp;
    }

    /*
     * <p>发送DTMF信息(预留)</>
     *
     * @param callNo-呼叫ID
     * @param pDigit-DTMF
     * @param duration-间隔
     *
     * @return void
     */
    @Override
    public void sendDtmf(int callNo, String pDigit, int duration) {

    }

    /*
     * <p>设置视频格式(预留)</>
     *
     * @param pType-格式类型
     *
     * @return
     */
    @Override
    public int setCodecFormat(int pType, int pSize) {
        // Not implemented; it always returns 0.
        return 0;
    }

    /*
     * <p>设置IaxReg，暂时没用</p>
     *
     * @param interval
     */
    @Override
    public void setIaxRegInterval(int interval) {

    }

    @Override
    public int setLayout(int isLandscape) {
        // Not implemented; it always returns 0.
        return 0;
    }

    /*
     * <p>设置视频显示的区域</p>
     *
     * @param localVideoView-本地视频
     * @param remoteVideoView-远端视频
     *
     * @return 0 code success
     */
    @Override
    public int setVideoDisplay(SurfaceViewRenderer localVideoView, SurfaceViewRenderer remoteVideoView) {
        // Only stores the renderers; they are initialised and attached in
        // createConnectedToInternal, so a change here after the connection exists has no effect on
        // it.
        callInfo.localRender = localVideoView;
        callInfo.remoteRender = remoteVideoView;

        return 0;
    }

    /*
     * <p>用户设置</p>
     *
     * @param pCallerName-昵称
     * @param pCallerNumber-昵称信息
     */
    @Override
    public void setcallerid(String pCallerName, String pCallerNumber) {
        ZalveToLog.i(TAG, "--setcallerid name : " + pCallerName + ", users : " + pCallerNumber);
        // The native layer is initialised here, but the name and number are only stored;
        // directCall is what passes them to rk_set_callerid.
        initializeVe();
        callInfo.callerName = pCallerName;
        callInfo.callerUid = pCallerNumber;
    }

    /*
     * <p>关闭SIP，暂时没用</p>
     */
    @Override
    public void shutdown() {

    }

    @Override
    public void unregister(int regid) {
        // A negative id skips the native unregister, yet callState is always set to
        // CALL_FREE_STATE, so hangup can call this unconditionally.
        if (regid > -1) {
            ZalveToLog.i(TAG, "--rk_unregister-" + callInfo.regId);
            zaldaViaSipJni.rk_unregister(regid);
            callInfo.regId = -1;
        }
        callInfo.callState = CallInfo.CallState.CALL_FREE_STATE;
    }

    @Override
    public void updateNetStauts() {

    }

    @Override
    public void createAnswer(final String remoteSDP, boolean isClose) {
        // Closes the existing peerConnectionEvent first only when the caller asks for it and an
        // event object exists.
        if (isClose && peerConnectionEvent != null) {
            peerConnectionEvent.close();
        }
        // The call counts as video when the remote SDP contains an "m=video" line; a null
        // remoteSDP throws NullPointerException here.
        callInfo.isVideoCall = remoteSDP.contains("m=video");
        // remoteSdp is stored so that answer() can later apply the same text.
        callInfo.remoteSdp = remoteSDP;
        SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm((SessionDescription.Type.OFFER.name())), callInfo.remoteSdp);
        // Responder side: initiator false with the remote offer, which leads
        // createConnectedToInternal to set it and create the local answer.
        createConnectedToInternal(new SignalingParameters(getIceServers(), false, sdp));
    }

    /**
     * Returns the live shared record rather than a snapshot, so changes made through it affect
     * every method above.
     */
    public CallInfo getCallInfo() {
        return callInfo;
    }
}
