/*
 * Declares the call engine's API as abstract methods with no state of its own. getInstance hands
 * back whatever ZaldaViaJNIImpl.getInstance returns, so callers use this type while that class
 * does the work. The methods fall into groups: engine lifetime and listener, media server and SIP
 * registration, offer and answer, call setup and in-call controls, network figures, and video
 * capture and display. Results come back either as return values, mostly int codes, or later
 * through the StatusListener that initialize or changeListener receives.
 */
package com.zaldavia.jni;

import android.content.Context;

import com.zaldavia.jni.impl.ZaldaViaJNIImpl;
import com.zaldavia.jni.interfaces.RKCallStatisticalCallBack;

import org.webrtc.SurfaceViewRenderer;

/**
 * The call engine's front (SIP registration and calls over the relay server, the WebRTC offer/answer and media
 * of a call); ZaldaViaJNIImpl is the engine. It reports through StatusListener.onEvent: 0 register reply, 1 call
 * state, 3 log, 4 call message, 6 control event, 100 the local SDP, 101 ICE connected, 102 ICE closed.
 */
public abstract class ZaldaViaJNI {

	public interface StatusListener {
		void onEvent(int type, String json);
	}

	/**
	 * Every call delegates to the implementation's own getInstance, so whether one shared instance
	 * is returned is decided there.
	 */
	public static ZaldaViaJNI getInstance() {
		return ZaldaViaJNIImpl.getInstance();
	}

	public abstract boolean initialize(StatusListener listener, Context context);

	public abstract boolean changeListener(StatusListener listener, Context context);

	public abstract void shutdown();

	public abstract void initMediaServer(String server, String username, String password);

	public abstract void rkcall_media_rtcp(boolean bUseRtcp);

	/**
	 * Returns an int, and unregister takes an int registration id.
	 */
	public abstract int register(String uid, String uname, String upwd, String host);

	public abstract void unregister(int regid);

	public abstract void setIaxRegInterval(int interval);

	public abstract void setcallerid(String pCallerName, String pCallerNumber);

	/**
	 * Only a flag for a video call is taken here; no SDP is returned, and the existing comment
	 * names event 100 as the one carrying the local SDP.
	 */
	public abstract void createOffer(boolean isVideoCall);

	public abstract void createAnswer(String remoteSDP);

	public abstract void createAnswer(String remoteSDP, boolean isClose);

	/**
	 * Both dail and directCall take the SDP as a String and return an int.
	 */
	public abstract int dail(String destUid, String host, String registerUserinfo, String cid, String ext, String SDP);

	public abstract int directCall(String callID, String callerUid, String callerPwd, String ip, int port, String calleeUid, String sdp);

	public abstract void answer(int callNo);

	public abstract void hangup(int mediaType);

	public abstract void hold(int callNo, int isHold);

	public abstract void mute(boolean bMute, int mediaType);

	public abstract void sendDtmf(int callNo, String pDigit, int duration);

	public abstract int SendText(int callNo, String message);

	public abstract int getCurrentCallno();

	public abstract String getCallInfo(int callNo);

	public abstract int getNetLevel(int callNo);

	public abstract String getNetStat(int callNo);

	public abstract void updateNetStauts();

	public abstract int setCodecFormat(int pType, int pSize);

	public abstract int ConfigVideo(int callNo, int viedeoCaptureWidth, int viedeoCaptureHeight, int captureFrameRate);

	public abstract int PreviewVideo(boolean bLocalPreview, int process, int mediaType);

	public abstract int StartVideo(int callNo, int mediaType);

	public abstract int StopVideo(int callNo, int mediaType);

	public abstract int SetCamera(int ucCallNo, int usOpration, int usParam);

	public abstract int SetRotation(int rotation);

	public abstract int setLayout(int isLandscape);

	/**
	 * Local and remote video are drawn into WebRTC SurfaceViewRenderer views supplied by the
	 * caller.
	 */
	public abstract int setVideoDisplay(SurfaceViewRenderer localVideoView, SurfaceViewRenderer remoteVideoView);

	/**
	 * The callback receives arrays of WebRTC StatsReport, per RKCallStatisticalCallBack; isStart
	 * and the elapsed realtime value are passed along with it.
	 */
	public abstract void getStatisticalData(boolean isStart, RKCallStatisticalCallBack l, long elapsedRealtime);
}
