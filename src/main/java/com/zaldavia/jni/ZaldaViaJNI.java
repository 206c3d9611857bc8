package com.zaldavia.jni;

import android.content.Context;

import com.zaldavia.jni.impl.ZaldaViaJNIImpl;
import com.zaldavia.jni.interfaces.RKCallStatisticalCallBack;

import org.webrtc.SurfaceViewRenderer;

/**
 * The SIP call engine: registration on the signal server, calls (dial, direct call, answer,
 * hang-up) whose media run over a peer connection, video and text in a call. Its state comes back
 * to the StatusListener as events (type and a JSON body). ZaldaViaJNIImpl is the engine.
 */
public abstract class ZaldaViaJNI {

    /** Events of the engine: 0 registration, 1 call state, 4, 6 and 100..102 call details (JSON). */
    public interface StatusListener {
        void onEvent(int type, String json);
    }

    public static ZaldaViaJNI getInstance() {
        return ZaldaViaJNIImpl.getInstance();
    }

    public abstract boolean initialize(StatusListener listener, Context context);

    public abstract boolean changeListener(StatusListener listener, Context context);

    public abstract void shutdown();

    public abstract void initMediaServer(String server, String username, String password);

    public abstract int register(String uid, String uname, String upwd, String host);

    public abstract void unregister(int regid);

    public abstract void setIaxRegInterval(int interval);

    public abstract void setcallerid(String pCallerName, String pCallerNumber);

    public abstract int dail(String destUid, String host, String registerUserinfo, String cid, String ext, String SDP);

    public abstract int directCall(String callID, String callerUid, String callerPwd, String ip, int port, String calleeUid, String sdp);

    public abstract void answer(int callNo);

    public abstract void hangup(int mediaType);

    public abstract void hold(int callNo, int isHold);

    public abstract void mute(boolean bMute, int mediaType);

    public abstract void createOffer(boolean isVideoCall);

    public abstract void createAnswer(String remoteSDP);

    public abstract void createAnswer(String remoteSDP, boolean isClose);

    public abstract int SendText(int callNo, String message);

    public abstract void sendDtmf(int callNo, String pDigit, int duration);

    public abstract String getCallInfo(int callNo);

    public abstract int getCurrentCallno();

    public abstract int getNetLevel(int callNo);

    public abstract String getNetStat(int callNo);

    public abstract void updateNetStauts();

    public abstract void rkcall_media_rtcp(boolean bUseRtcp);

    public abstract int setCodecFormat(int pType, int pSize);

    public abstract int ConfigVideo(int callNo, int viedeoCaptureWidth, int viedeoCaptureHeight, int captureFrameRate);

    public abstract int PreviewVideo(boolean bLocalPreview, int process, int mediaType);

    public abstract int StartVideo(int callNo, int mediaType);

    public abstract int StopVideo(int callNo, int mediaType);

    public abstract int SetCamera(int ucCallNo, int usOpration, int usParam);

    public abstract int SetRotation(int rotation);

    public abstract int setLayout(int isLandscape);

    public abstract int setVideoDisplay(SurfaceViewRenderer localVideoView, SurfaceViewRenderer remoteVideoView);

    /** Starts (with the callback that takes the reports) or stops the call's statistics. */
    public abstract void getStatisticalData(boolean isStart, RKCallStatisticalCallBack l, long elapsedRealtime);
}
