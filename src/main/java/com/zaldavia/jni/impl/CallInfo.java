/*
 * Holds the mutable state of one call: registration credentials, signalling and ICE server
 * settings, local and remote SDP, the peer connection and its renderers, capture settings and
 * candidate lists. Fields are public and other classes read and write them directly; the peer
 * connection event handler, for instance, updates the SDP, gathering state and call state as
 * WebRTC events arrive. clear() restores the per-call fields to their starting values so the same
 * object can be reused. Two synchronized static counters hand out increasing call and registration
 * numbers.
 */
package com.zaldavia.jni.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.appspot.apprtc.PeerConnectionClient;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

/**
 * 类名称:CallInfo<br/>
 * 类描述:呼叫信息，包括注册信息，通话对端，媒体协商信息等<br/>
 */
public class CallInfo {
	/**
	 * 通话状态
	 * 
	 */
	public enum CallState {
		CALL_SETUP_STATE, 
		CALL_FREE_STATE, 
		CALL_CONNECTED_STATE
	}

	/**
	 * WEBRTC渠道状态
	 * 
	 */
	public enum WebRtcState {
		STATE_CONNECTED, 
		STATE_CLOSING, 
		STATE_CLOSED
	}
	
	public static final int CAMERA_FACING_BACK = 0;
	public static final int CAMERA_FACING_FRONT = 1;
	
	/** 通话计数器 */
	private static int GLOBAL_CALL_NUM = 1;
	
	/** 注册计数器 */
	private static int GLOBAL_REG_NUM = 1;
	
	/** 本地视频渲染VIEW */
	public SurfaceViewRenderer localRender;
	
	/** 远程视频渲染VIEW */
	public SurfaceViewRenderer remoteRender;
	
	/** 本地媒体描述字符串 */
	public String localSdp;
	
	/** 远程媒体描述字符串 */
	public String remoteSdp;
	
	/** peerconnection */
	public volatile PeerConnectionClient peerConnectionClient;
	
	/** egl上下文 */
	public EglBase eglBase;
	
	/** 内部生产的呼叫ID */
	public String callId;
	
	/** 信令服务器地址 */
	public String signalServer;
	
	/** ice服务器地址 */
	public String iceServer;
	
	/** 被叫 */
	public String called;
	
	/** 扩展信息 */
	public String ext;
	
	/** 注册用户名 */
	public String callerId;

	/** 注册用户密码 */
	public String callerPwd;

	/** ice连接密码 */
	public String icePwd;
	
	/** ice连接用户名 */
	public String iceUser;
	
	/** VE返回的呼叫序列号 */
	public int veCallNo = -1;
	
	/**
	 * ICE收集状态，收集完成后才会INVITE
	 */
	public PeerConnection.IceGatheringState iceGatheringState = PeerConnection.IceGatheringState.NEW;
	
	/** VE返回的注册ID */
	public int regId = -1;
	
	/** 通话状态 */
	public CallState callState = CallState.CALL_FREE_STATE;
	
	/**
	 * 本地是否是发起方
	 * 
	 */
	public boolean isCaller = false;
	
	/**
	 * 视频通话 
	 * 
	 */
	public boolean isVideoCall = false;
	
	/**
	 * 注册状态
	 * 
	 */
	public boolean isReciveRegisterEvent = false;
	
	/** 摄像头索引 0 back 1 front*/
	public int cameraId = CAMERA_FACING_FRONT;
	
	/**
	 * WEBRTC渠道状态
	 * 
	 */
	public WebRtcState webrtcState = WebRtcState.STATE_CLOSED;
	
	// 默认采集640x480，15帧
	public int viedeoCaptureWidth = 640;
	public int viedeoCaptureHeight = 480;
	public int captureFrameRate = 15;
	
	// 接收到的ICE
	public List<IceCandidate> reciveCandidates = new ArrayList<IceCandidate>();
	
	/// 发送到对端的ICE candidate
	public List<IceCandidate> sendCandidates = new ArrayList<IceCandidate>();
	
	// SIP消息集合
	public Set<String> sipMessage = new HashSet<String>();
	
	/** 其他扩展 **/
	public String callerName = ""; // 呼叫方用户名
	public String callerUid = ""; // 呼叫人UID
	public List<IceCandidate> ices = new ArrayList<IceCandidate>();
	
	/**
	 * 是否发送RTCP
	 * 
	 */
	public boolean rtcpConnection = true; 
	
	/**
	 * 是否断网重连
	 * 
	 */
	public boolean netWorkChanged = false; 
	
	/**
	 * 申请下一个独一无二的通话ID
	 * 
	 */
	public synchronized static int getNextCallNo() {
		// Returns the current value and then increments it, so the first call yields 1 and later
		// calls 2, 3 and so on; being synchronized and static, concurrent callers always get
		// distinct numbers.
		return GLOBAL_CALL_NUM++;
	}
	
	/**
	 * 申请下一个独一无二的注册ID
	 * 
	 */
	public synchronized static int getNextRegNo() {
		// Works like the call counter but is independent of it, so a call number and a
		// registration number can be equal.
		return GLOBAL_REG_NUM++;
	}
	
	
	/**
	 * Restores per-call fields to their declared starting values. The two candidate lists and the
	 * message set are emptied in place rather than replaced, so a reference obtained earlier also
	 * sees them empty. netWorkChanged, webrtcState, callerName, callerUid and ices are left as
	 * they are.
	 */
	public void clear() {
		regId = -1;
		// -1 marks no assigned call; the event handler only treats a call as live when veCallNo is
		// above -1.
		veCallNo = -1;
		localSdp = null;
		remoteSdp = null;
		localRender = null;
		remoteRender = null;
		iceGatheringState = PeerConnection.IceGatheringState.NEW;
		iceServer = null;
		iceUser = null;
		icePwd = null;
		isCaller = false;
		isVideoCall = false;
		called = null;
		signalServer = null;
		ext = null;
		peerConnectionClient = null;
		eglBase = null;
		callId = null;
		callerId = null;
		callerPwd = null;
		isReciveRegisterEvent = false;
		cameraId = CAMERA_FACING_FRONT;
		callState = CallState.CALL_FREE_STATE;
		rtcpConnection = true;
		viedeoCaptureWidth = 640;
		viedeoCaptureHeight = 480;
		captureFrameRate = 15;
		reciveCandidates.clear();
		sendCandidates.clear();
		sipMessage.clear();
	}
	
}
