/*
 * Runs the caller side of a call while the state machine is in the preparing state, reacting to
 * numbered actions passed to processCallEvent. Action 30 fetches an RS address and ICE credentials
 * over HTTP and registers with RS. Action 10 reports the registration result and, on success, asks
 * the native layer for an offer. Action 0 carries the local SDP, which newCall uploads. After
 * that, a 45-second timer waits for an answer. CallInfo from the state machine is shared state:
 * getRs writes the RS and ICE fields that newCall later reads, and every failure path ends by
 * setting hangUpReason before calling hangup.
 */
package com.calvodor.av.state;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.calvodor.av.entity.CallEvent;
import com.calvodor.av.entity.CallInfo;
import com.calvodor.av.entity.RJC;
import com.calvodor.av.impl.AVHttpRequestType;
import com.calvodor.av.impl.CallState;
import com.calvodor.av.impl.CallStateMachine;
import com.calvodor.av.impl.ZalveToAVManagerImpl;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话前准备,为通话做准备,包括创建本地SDP，向云通道通知主叫事件，向RS/SIP注册已进行通信，等
 */
public class CallingPrepareProcess extends CallStateProcess {
	/**
	 * Built from the runtime class, so a subclass logs under its own simple name.
	 */
	private String TAG = getClass().getSimpleName();
	private static final int WAIT_ANSWER_TIMEOUT = 45; 	// 已拨打电话等待应答超时时间，单位是秒
	
	/**
	 * Pending wait-for-answer task, set only by a successful newCall response and cleared by
	 * cancelTimer; null means no timer is pending.
	 */
	private ScheduledFuture<?> waitAnswerTimer;
	
	/**
	 * 构造函数，保存通话状态机
	 */
	public CallingPrepareProcess(CallStateMachine callStateMachine){
		this.callStateMachine = callStateMachine;
	}
	
	private void cancelTimer(){
		// Reads the field into a local so the null check and cancel act on one reference;
		// cancel(false) lets a task that is already running finish, and nulling the field makes
		// repeated calls harmless.
		Future waitAnswerTimer = this.waitAnswerTimer;
		if(waitAnswerTimer != null){
			waitAnswerTimer.cancel(false);
			this.waitAnswerTimer = null;
		}
	}
	
	@Override
	public void processCallEvent(CallEvent event) {
		CallInfo callInfo = callStateMachine.getCallInfo();
		switch (event.action) {// 处理各种动作
		// Sets mCallState to 2 before uploading, which action 32 checks later to decide whether
		// the callee must be told about the cancel.
		case 0:
			callInfo.log("caller_sdp",true);
			/* =================传送sdp到服务器========================= */
			ZalveToAVManagerImpl.getInstance().mCallState = 2;	
			newCall(callStateMachine.getCallInfo().localSdp);
			break;
		// These actions only stop the answer timer and do not end the call.
		case 11:
		case 12:
			cancelTimer();
			break;		
		case 10:
			// The value must be a non-null Boolean, otherwise the cast or the unboxing throws.
			boolean result = (Boolean) event.get("key_register_event");
			callInfo.log("caller_sipreg", result);
			if (result) {
				//注册成功
				if(callStateMachine.getCallInfo().isVideoCall){
					// The video view is created before the offer is requested.
					ZalveToAVManagerImpl.getInstance().createVideoView();
				}
				callInfo.log("caller_sdp");
				callStateMachine.getZaldaViaJNI().createOffer(callStateMachine.getCallInfo().isVideoCall);
			} else {
				//注册失败
				callStateMachine.getCallInfo().hangUpReason = 3009;
				callStateMachine.getZaldaViaJNI().hangup(-1);
			}
			break;
		case 30:
			getRs();
			break;
		// Local cancel: the reject message goes to the callee only when mCallState is still 2,
		// i.e. the SDP upload has started.
		case 32:
			cancelTimer();
			callStateMachine.getCallInfo().hangUpReason = 3008;
			if (2 == ZalveToAVManagerImpl.getInstance().mCallState) {
				ZalveToAVManagerImpl.getInstance().pushCallerRejectMessage(callStateMachine.getCallInfo().remoteAccount, callStateMachine.getCallInfo().mCallId);
			}
			callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
			break;
		case 2:
			onRJC((RJC) event.get("key_rjc_msg"));
			break;
		// Action 20 is what registerTimerTask posts.
		case 20:
			callStateMachine.getCallInfo().hangUpReason = 3009;
			callStateMachine.getZaldaViaJNI().hangup(-1);
			break;
		case 21:
			// 本地等待应答超时
		    cancelTimer();
			// Unlike action 32, the reject push here does not depend on mCallState.
			ZalveToAVManagerImpl.getInstance().pushCallerRejectMessage(callStateMachine.getCallInfo().remoteAccount, callStateMachine.getCallInfo().mCallId);
			callStateMachine.getCallInfo().hangUpReason = 3006;
			callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
			break;
		default:
			break;
		}

	}
		
	/**
	 * 请求RS服务地址
	 */
	private void getRs() {
		final CallInfo callInfo = callStateMachine.getCallInfo();
		ZalveToLog.d(TAG, "----------getRs--begin----------");
		callInfo.log("caller_getrs");
		Request request = new Request(AVHttpRequestType.AV_GET_RS, ZalveTo.getAPIHost(), "/3.0/getRs.do");
		request.params = new HashMap<String, String>();
		request.params.put("dest", callInfo.remoteAccount);
		request.mHttpCallback = new HttpCallback() {

			@Override
			public void onThreadProgress(Progress progress) {

			}

			@Override
			public void onThreadResponse(Result result) {
				// The call may have moved on while the request was in flight, so a late reply must
				// not register or hang up.
				if(CallState.CALLING_PREPARE != callStateMachine.getCallState()){
					// 状态已不是通话准备，忽略返回结果
					ZalveToLog.i(TAG, "recive get rs result, but current state : " + callStateMachine.getCallState());
					return;
				}
				
				 if (result.getResultCode() == 0) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(result.getJsonResult());
						// A missing status counts as 0, so a reply like {"rs":"h"} without status
						// hangs up with reason 3003.
						int iStatus = 0;
						if (jsonObj.has("status")) {
							iStatus = Integer.parseInt(jsonObj.getString("status"));
						}
						ZalveToLog.d(TAG, "----------mCallIdmCallIdmCallIdmCallIdmCallId---------->"+ callStateMachine.getCallInfo().mCallId);
						if (iStatus == 0) {
							callStateMachine.getCallInfo().hangUpReason = 3003;
							callStateMachine.getZaldaViaJNI().hangup(-1);
						} else {
							CallInfo callInfo = callStateMachine.getCallInfo();
							// rs defaults to "" and the three ports use optString defaults, but
							// ice, authnm and authpwd are required: if any is absent, getString
							// throws into the catch below.
							callInfo.rs = jsonObj.has("rs") ? jsonObj.getString("rs") : "";
							callInfo.rsTcpPort = jsonObj.optString("tcp");
							callInfo.rsWssPort = jsonObj.optString("wss");
							callInfo.rsTlsPort = jsonObj.optString("tls");
							callInfo.iceServer = jsonObj.getString("ice");
							callInfo.iceUser = jsonObj.getString("authnm");
							callInfo.icePwd = jsonObj.getString("authpwd");
							// The media server is set up with the ICE data before RS registration
							// starts.
							callStateMachine.getZaldaViaJNI().initMediaServer(callInfo.iceServer, callInfo.iceUser, callInfo.icePwd);
							callStateMachine.getZaldaViaJNI().rkcall_media_rtcp(false);
							callInfo.log("caller_getrs", true);
							callInfo.log("caller_sipreg");
							
							// 向RS注册
							callInfo.regId = callStateMachine.getZaldaViaJNI().register(callInfo.mCallId, ZalveTo.getUid(), ZalveTo.getPwd(), callInfo.rs+":"+callInfo.rsTcpPort);
							// The password is logged only as a mask.
							ZalveToLog.d(TAG, String.format("getRs--register info: username=%s, useruid=%s, pwd=%s, callId=%s, rs=%s, regid=%s", 
									ZalveTo.getUserName(), ZalveTo.getUid(), "******", callInfo.mCallId, callInfo.rs, callInfo.regId));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				} else {
					callStateMachine.getCallInfo().log("caller_getrs",false);
					callStateMachine.getCallInfo().hangUpReason = 3009;
					callStateMachine.getZaldaViaJNI().hangup(-1);
				}
			}
		};
		ZalveTo.multiVoiceRequest(request);
		ZalveToLog.d(TAG, "----------getRs--end----------");
	}

	/**
	 * Uploads the local offer together with the RS and ICE values that getRs stored in CallInfo;
	 * srcname falls back to "" so the parameter is never null.
	 */
	private void newCall(String offer) {
		callStateMachine.getCallInfo().log("caller_newcall");
		ZalveToLog.d(TAG, "----------newCall--begin----------");
		Request request = new Request(AVHttpRequestType.AV_NEW_CALL, ZalveTo.getAPIHost(), "/3.0/newCall.do");
		request.params = new HashMap<String, String>();
		request.params.put("rs", callStateMachine.getCallInfo().rs);
		request.params.put("dest", callStateMachine.getCallInfo().remoteAccount);
		request.params.put("id", callStateMachine.getCallInfo().mCallId);
        request.params.put("isvideo", callStateMachine.getCallInfo().isVideoCall ? "1" : "0");
		request.params.put("ice", callStateMachine.getCallInfo().iceServer);
		request.params.put("authnm", callStateMachine.getCallInfo().iceUser);
		String srcname = ZalveTo.notificationDisplayName();
		if (TextUtils.isEmpty(srcname)) {
			srcname = "";
		}
		request.params.put("srcname", srcname);
		request.params.put("wss", callStateMachine.getCallInfo().rsWssPort);
		request.params.put("tcp", callStateMachine.getCallInfo().rsTcpPort);
		request.params.put("tls", callStateMachine.getCallInfo().rsTlsPort);
		request.params.put("authpwd", callStateMachine.getCallInfo().icePwd);
		request.params.put("sdp", offer);
		request.mHttpCallback = new HttpCallback() {
			@Override
			public void onThreadProgress(Progress progress) {
			}

			@Override
			public void onThreadResponse(Result result) {
				// Logged before the state check, so even replies that are ignored are recorded.
				callStateMachine.getCallInfo().log("caller_newcall",result.getResultCode() == 0);
				if(CallState.CALLING_PREPARE != callStateMachine.getCallState()){
					// 状态已不是通话准备，忽略返回结果
					ZalveToLog.i(TAG, "recive new call result, but current state : " + callStateMachine.getCallState());
					return;
				}
				if (result.getResultCode() == 0) {
					// SDP上传成功
					ZalveToLog.d(TAG, "newCall--send sucess.");
					// After a successful upload the answer timer starts; actions 11, 12, 21, 32
					// and a matching RJC cancel it.
					ZalveToAVManagerImpl.getInstance().sendMessage(2, 3000);
					
					waitAnswerTimer = callStateMachine.schedule(waitingAnswerTimerTask, WAIT_ANSWER_TIMEOUT);
				} else if(1006 == result.getResultCode()){
                    // Result code 1006 maps to hang-up reason 5, not the generic 3009.
                    callStateMachine.getCallInfo().hangUpReason = 5;
                    callStateMachine.getZaldaViaJNI().hangup(-1);
                } else {
					ZalveToLog.d(TAG, "newCall--send failed, errorcode=" + result.getResultCode());
					callStateMachine.getCallInfo().hangUpReason = 3009;
					callStateMachine.getZaldaViaJNI().hangup(-1);
				}
			}
		};
		ZalveTo.avRequest(request);
		ZalveToLog.d(TAG, "----------newCall--end----------");
	}

	/**
	 * 解析服务端通知，挂断通话
	 * 
	 * @param rjc
	 */
	private void onRJC(RJC rjc) {
		ZalveToLog.d(TAG, "----------onRJC--begin----------");
		if (!rjc.callId.equals(callStateMachine.getCallInfo().mCallId)) {
			// 不是当前通话的RJC，忽略
			ZalveToLog.d(TAG, String.format("onRJC -- receive RJC, callId=%s, currCallId=%s", rjc.callId, callStateMachine.getCallInfo().mCallId));
			return;
		}
		cancelTimer();
		callStateMachine.getCallInfo().hangUpReason = rjc.cause;
		callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
		ZalveToLog.d(TAG, "----------onRJC--end----------");
	}

	/**
	 * 拨打电话等待应答处理
	 */
	private Runnable waitingAnswerTimerTask = new Runnable() {
		public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

		@Override
		public void run() {
			NBSRunnableInstrumentation.preRunMethod(this);
			ZalveToLog.d(TAG, "--waitingAnswerTimerTask wake up--");
			CallEvent event = new CallEvent();
			event.action = 21;
			callStateMachine.processCallEvent(event);
			NBSRunnableInstrumentation.sufRunMethod(this);
		}
	};

	/**
	 * Posts action 20 through the state machine, which in this state hangs up with reason 3009.
	 */
	private Runnable registerTimerTask = new Runnable() {
		public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

		@Override
		public void run() {
			NBSRunnableInstrumentation.preRunMethod(this);
			ZalveToLog.d(TAG, "--registerTimerTask wake up--");
			CallEvent event = new CallEvent();
			event.action = 20;
			callStateMachine.processCallEvent(event);
			NBSRunnableInstrumentation.sufRunMethod(this);
		}
	};
}
