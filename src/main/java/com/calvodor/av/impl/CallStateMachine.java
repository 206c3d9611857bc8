/*
 * Drives an audio or video call through states by giving each CallState its own handler object and
 * passing each CallEvent to whichever handler is current. Native engine callbacks arrive through
 * onEvent, which moves onto the looper executor and dispatches by numeric type to register, state,
 * control, SDP and ICE handling. State callbacks both feed synchronous events to the current
 * handler and move the machine between states, reporting results through the manager singleton.
 * The state and its handler are swapped together under stateLock, while event delivery is
 * serialized on the machine's own monitor. A single-thread scheduler runs delayed tasks handed to
 * schedule.
 */
package com.calvodor.av.impl;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zaldavia.jni.ZaldaViaJNI;
import com.calvodor.av.ZalveToAVCallLog;
import com.calvodor.av.entity.CallEvent;
import com.calvodor.av.entity.CallInfo;
import com.calvodor.av.state.CallStateProcess;
import com.calvodor.av.state.CalledConnectingProcess;
import com.calvodor.av.state.CalledPrepareProcess;
import com.calvodor.av.state.CallingPrepareProcess;
import com.calvodor.av.state.IdleProcess;
import com.calvodor.av.state.TalkingProcess;
import com.calvodor.av.util.AVAudioHelper;
import com.calvodor.foundation.common.util.LooperExecutor;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音视频状态机，根据不同的状态初始化不同的状态
 */
public class CallStateMachine implements ZaldaViaJNI.StatusListener {

	private final static String TAG = "CallStateMachine";
	
	/**
	 * Changed through setState, which also swaps callStateProcess, so the state and its handler
	 * are updated as a pair.
	 */
	private CallState callState = CallState.IDLE;
	
	/*
	 * 音视频通话信息
	 */
	private CallInfo callInfo;
	
	/**
	 * 当前的状态的处理类
	 */
	private CallStateProcess callStateProcess;
	
	private ZaldaViaJNI mEngine;
	
	/**
	 * 所有的状态map
	 */
	private Map<CallState, CallStateProcess> stateMap = new HashMap<CallState, CallStateProcess>();
	
	private ScheduledExecutorService scheduledExecutorService;
	
	private LooperExecutor looperExecutor;
	
	/**
	 * Guards the callState and callStateProcess pair; innerSynProcessCallEvent reads the handler
	 * under the machine's own monitor instead.
	 */
	private Object stateLock = new Object();
	
	public CallStateMachine(ZalveToAVManagerImpl manager, LooperExecutor looperExecutor) {
		
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		
		// One worker thread, so scheduled tasks run one after another and never overlap.
		scheduledExecutorService = Executors.newScheduledThreadPool(1);
		
		this.looperExecutor = looperExecutor;
		
		callInfo = new CallInfo();
		
		// Must run before setState, because setState looks the handler up in stateMap; with an
		// empty map callStateProcess would be null and the first event would throw.
		initStateMap();
		
		// 默认设置为空闲状态
		setState(CallState.IDLE);
		// mEngine stays null until this line, so getZaldaViaJNI returns null if called earlier in
		// construction.
		mEngine = ZaldaViaJNI.getInstance();
	}
	
	
	/**
	 * A state without an entry here would leave callStateProcess null after setState(state).
	 */
	private void initStateMap() {
		stateMap.put(CallState.IDLE, new IdleProcess(CallStateMachine.this));
		stateMap.put(CallState.CALLING_PREPARE, new CallingPrepareProcess(CallStateMachine.this));
		stateMap.put(CallState.CALLED_PREPARE, new CalledPrepareProcess(CallStateMachine.this));
		stateMap.put(CallState.CALLED_CONNECTING, new CalledConnectingProcess(CallStateMachine.this));
		stateMap.put(CallState.TALKING, new TalkingProcess(CallStateMachine.this));
	}
	
	public void processCallEvent(final CallEvent callEvent) {
		
		// Returns at once; the event reaches a handler later on the looper thread, and it goes to
		// whichever handler is current at that time.
		looperExecutor.asyExecute(new Runnable() {
			
			@Override
			public void run() {
				innerSynProcessCallEvent(callEvent); // 异步
			}
		});
	}
	
	/**
	 * Synchronized so direct calls from procesStateEvent and queued ones never run two handlers at
	 * once; a setState just before the call decides which handler sees the event.
	 */
	public synchronized void innerSynProcessCallEvent(final CallEvent callEvent) {
		callStateProcess.processCallEvent(callEvent);
	}


	/**
	 * JNI的事件回调函数
	 */
	@Override
	public void onEvent(final int type, final String json) {

		// All callback work is moved onto the looper executor, so JSON parsing and state changes
		// run there rather than on the calling thread; unlisted types are ignored.
		looperExecutor.asyExecute(new Runnable() {
			
			@Override
			public void run() {
				ZalveToLog.i(TAG, String.format("onEvent--type=%s,json=%s", type, json));
				switch (type) {
				case 0: // 注册回调
					processRegisterEvent(json);
					break;
				case 3: // 日志
					processLogEvent(json);
					break;
				case 1: // 状态回调
					procesStateEvent(json);
					break;
				case 6: // 控制事件
					processControlEvent(json);
					break;
				case 100: // sdp回调
					gatheringSDP(json);
					break;
					
				case 101: // ice连通
					callInfo.log("ice_connected");
					break;
					
				case 102: // 关闭ice
					// An ICE close is turned into an action 14 event and queued for the current
					// handler.
					CallEvent event = new CallEvent();
					event.action = 14;
					processCallEvent(event);
					break;
					
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 处理sdp回调
	 */
	private void gatheringSDP(final String localSdpString) {
		// Null or empty SDP is dropped, so no action 0 event is sent.
		if(TextUtils.isEmpty(localSdpString)){
			return;
		}
		// Stored before the event is queued, so the handler running action 0 can read localSdp.
		callInfo.localSdp = localSdpString;
		final CallEvent callEvent = new CallEvent();
		callEvent.action = 0;
		processCallEvent(callEvent); // 异步执行
	}
	
	
	// 处理回调中的不同的action事件
	private void procesStateEvent(final String eventJson){
		ZalveToLog.d(TAG, "----------procesStateEvent--begin----------");
		ZalveToLog.d(TAG, "procesStateEvent--eventStr: " + eventJson);
		// Both default to -1: a missing activity matches no case and nothing happens, while a ring
		// without callNo passes -1 to answer.
		int iaxNo = -1;
		int activity = -1; 
		try {
			// Square brackets are swapped for ^ and * first, so JSONObject never reads them as the
			// start or end of an array.
			JSONObject jsonObject = new JSONObject(eventJson.replace("[", "^").replace("]", "*"));
			if(jsonObject.has("activity")){
				activity = jsonObject.getInt("activity");
			}			
			if(jsonObject.has("callNo")){
				iaxNo = jsonObject.getInt("callNo");
			}			
			ZalveToLog.d(TAG, "procesStateEvent--iaxNo=" + iaxNo);
			
			//添加对普通状态事件处理
			switch (activity) {
			case 2:// caller side send ring msg
				String curCallid = callInfo.mCallId;
				String toReportCallid = jsonObject.optString("cid");
				ZalveToLog.d(TAG, String.format("procesStateEvent--curr callid=%s, remote callId=%s", curCallid, toReportCallid));
				
				// A ring whose cid is empty or differs from the current call, such as cid "B"
				// while mCallId is "A", returns here, skipping the end log.
				if(TextUtils.isEmpty(toReportCallid) || !toReportCallid.equals(curCallid)) { //意味着收的回执包中的callid与当前进行时的callid不一致，则不处理
					return;
				}
				
				callInfo.log("caller_sipring");
				
				CallEvent callEvent = new CallEvent();
				callEvent.action = 13;
				// Action 13 is handled synchronously before iaxNo is saved and answer is called.
				innerSynProcessCallEvent(callEvent); // 同步执行
				
				// 保存iaxno
				callInfo.iaxNo = iaxNo;
				ZalveToLog.d(TAG, String.format("procesStateEvent--answer iaxno=%s", iaxNo));

				callInfo.log("caller_set_calleesdp");
				callInfo.log("caller_sipanswer");
				
				// 调用sip应答接口
				mEngine.answer(iaxNo);
				
				break;

			case 4://被叫发送了应答，主叫收到被叫应答
				callInfo.log("sip_in_answer");
				// Set to 4 here; the callfree branch below treats a value of 0 as never answered.
				ZalveToAVManagerImpl.getInstance().mCallState = 4; // 当前通话状态
				AVAudioHelper.getInstance().stopAudioPlayer();
				
				// 被叫方上报已收到应答
				if (!callInfo.isCaller) {
					ZalveToAVManagerImpl.getInstance().pushCalledAnswerReceivedMessage(ZalveTo.getUserName(), callInfo.mCallId);
				}
				ZalveToAVManagerImpl.getInstance().setAudioMode(true);
				
				final CallEvent callEvent2 = new CallEvent();
				callEvent2.action = 11;
				// Action 11 still goes to the pre-talk handler, because the switch to TALKING
				// happens only afterwards.
				innerSynProcessCallEvent(callEvent2); // 同步执行
				
				// Used by reciveCallFreeAddCallLog to compute the talk duration.
				callInfo.callAnswerTime = System.currentTimeMillis();
				setState(CallState.TALKING);// 进入通话状态
				ZalveToAVManagerImpl.getInstance().sendMessage(4, 3000);// 通话中
				
				if (callInfo.isVideoCall) {
					ZalveToLog.i(TAG, "-------------------------------report video init---------------------------------------------");
					// 视频通话
					ZalveToAVManagerImpl.getInstance().sendMessage(11, 3000);// 视频通话初始化完成
				}
				
				break;
			case 0:// callfree msg
				
				// A callfree that arrives after the machine is already idle is ignored, so a
				// repeat does not log or report the call twice.
				if(getCallState() == CallState.IDLE) {
					ZalveToLog.w(TAG, "current call state was idle, so not process callfree");
					return;
				}
								
				final CallEvent callEvent1 = new CallEvent();
				callEvent1.action = 12;
				innerSynProcessCallEvent(callEvent1); // 同步执行
				
				
				// hangUpReason is read only after action 12 has been handled; no call log is
				// written for reason 3010 or for a reason of zero or less.
				if (callInfo.hangUpReason > 0) {
					if (callInfo.hangUpReason != 3010) {
						reciveCallFreeAddCallLog();
					}
				}
				
				
				if (callInfo.hangUpReason > 0) {
					// A missed call is reported only on the callee side when the manager state
					// never reached 4; otherwise the hang-up reason is reported.
					if (ZalveToAVManagerImpl.getInstance().mCallState == 0 && !callInfo.isCaller) {// not start to talking call was missed
						ZalveToLog.i(TAG, "callfree report misscall");
						Message message = Message.obtain();
						message.what = 1;
						Bundle data = new Bundle();
						data.putString("name", callInfo.remoteAccount);
						data.putBoolean("isVideoCall", callInfo.isVideoCall);
						// Seconds since the epoch, not milliseconds.
						data.putLong("time", System.currentTimeMillis() / 1000);
						message.setData(data);
						ZalveToAVManagerImpl.getInstance().sendMessage(message);
					} else {
						ZalveToLog.i(TAG, "callfree report callstate");
						ZalveToAVManagerImpl.getInstance().sendMessage(5, callInfo.hangUpReason);
					}
				}
				// The machine returns to idle whatever the hang-up reason, including zero.
				ZalveToAVManagerImpl.getInstance().switchToIdle();
				setState(CallState.IDLE);

				break;
			}
			
		} catch (Exception e) {
			// Any exception, from parsing or from a handler, reports 3009 and forces the machine
			// idle.
			ZalveToLog.d(TAG, "procesStateEvent--exception info=" + e.getMessage());
			ZalveToAVManagerImpl.getInstance().sendMessage(5, 3009);
			// 释放资源
			ZalveToAVManagerImpl.getInstance().switchToIdle();
			setState(CallState.IDLE);
		}
		
		
		ZalveToLog.d(TAG, "----------procesStateEvent--end----------");
		
	}
	
	/**
	 * Reads callState directly, so it must run before setState(IDLE), which the callfree branch
	 * does.
	 */
	private void reciveCallFreeAddCallLog() {
		ZalveToAVCallLog avLog = new ZalveToAVCallLog();
		avLog.realCallId = callInfo.mCallId;
		avLog.number = callInfo.remoteAccount;
		
		avLog.isVideoCall = callInfo.isVideoCall;
		avLog.start = callInfo.callStartTime;
		// Callee states before talking log type 1, the caller prepare state logs type 2, and
		// talking logs 3 or 2 depending on callInfo.callType; any other state leaves type and
		// duration unset.
		switch (callState) {
			case CALLED_PREPARE:
				avLog.callType = 1;
				avLog.duration = 0;
				break;
			case CALLED_CONNECTING:
				avLog.callType = 1;
				avLog.duration = 0;
				break;
			case CALLING_PREPARE:
				avLog.callType = 2;
				avLog.duration = 0;
				break;
			case TALKING:
				avLog.callType = callInfo.callType == 0 ? 3 : 2;
				// Rounded up to whole seconds: answered at 10000 ms and ended at 12500 ms gives
				// ceil(2.5) = 3.
				avLog.duration = callInfo.callAnswerTime > 0 ? (int) Math.ceil((System.currentTimeMillis() - callInfo.callAnswerTime) / 1000.0) : 0;
				avLog.realStart = callInfo.callAnswerTime;
				break;
			default:
				break;
		}	
		
		ZalveToLog.d(TAG, "add log : " + avLog);
		boolean ret = ZalveToAVManagerImpl.getInstance().addCallLog(avLog);
		ZalveToLog.i(TAG, "add calllog result : " + ret);
	}
	
	/*
	 * 处理控制事件
	 */
	private void processControlEvent(final String json) {
		ZalveToLog.d(TAG, "----------processControlEvent--begin----------");
		// Control events are ignored while idle.
		if(CallState.IDLE == getCallState()){
			ZalveToLog.d(TAG, "procesStateEvent--current call status has idle.");
			return;
		}
		ZalveToLog.d(TAG, "processControlEvent--eventStr： " + json);
		try {
			JSONObject eventObject = new JSONObject(json);
			// getInt throws when type or value is missing; the JSONException is only logged.
			int type = eventObject.getInt("type");
			int value = eventObject.getInt("value");//控制类型value: 1 打开摄像头动作 2 关闭摄像头动作 4 远端已经关闭摄像头
			
			if (1 == type) { // 视频控制
				switch (value) {
				case 1:// 打开摄像头
					ZalveToAVManagerImpl.getInstance().sendMessage(11, 3000);
					break;
				case 2: // 关闭摄像头
					ZalveToAVManagerImpl.getInstance().sendMessage(12, 3000);
					break;
				case 4: //远端已经关闭摄像头
					// Cleared before the listener is told, so it sees the camera as closed.
					callInfo.mIsCurrVideoOpen = false;
					ZalveToAVManagerImpl.getInstance().sendMessage(13, 3000);
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			ZalveToLog.e(TAG, "processControlEvent--exception info： " + json, e);
		}
		
		ZalveToLog.d(TAG, "----------processControlEvent--end----------");

	}

	/**
	 * 处理注册回调事件
	 * 
	 * @param eventString 注册回调参数
	 */
	private void processRegisterEvent(final String eventString) {
		ZalveToLog.d(TAG, "----------processRegisterEvent--begin----------");
		// Register replies are ignored while idle.
		if(CallState.IDLE == getCallState()){
			ZalveToLog.d(TAG, "processRegisterEvent--current call status has idle.");
			return;
		}
		
		ZalveToLog.d(TAG, "processRegisterEvent--eventstring=" + eventString);
		
		CallEvent callEvent = new CallEvent();
		callEvent.action = 10;

		try {
			JSONObject eventObject = new JSONObject(eventString);
			// optInt yields 0 when id is absent, so such a reply matches only when callInfo.regId
			// is 0.
			int regId = eventObject.optInt("id");
			
			if (regId != callInfo.regId) {
				ZalveToLog.w(TAG, "recive register event, but register id not equals, recId : " + regId + ", regId : " + callInfo.regId);
				// A reply for another register id is dropped and no action 10 event is sent.
				return;
			}
			
			int reply = eventObject.getInt("reply");
			
			ZalveToLog.d(TAG, "processRegisterEvent--register result=" + reply);
			
			// A reply of 0 counts as success.
			callEvent.put("key_register_event", reply == 0);
			
			processCallEvent(callEvent);
			
		} catch (Exception e) {
			ZalveToLog.w(TAG, "processRegisterEvent--exception info=" + e.getMessage());
			// A parse failure still queues action 10 with false, so the handler is told
			// registration failed.
			callEvent.put("key_register_event", false);
			processCallEvent(callEvent);
		}
		ZalveToLog.d(TAG, "----------processRegisterEvent--end----------");

	}
	
	/**
	 * 处理日志回调
	 */
	private void processLogEvent(final String logEvent) {
		ZalveToLog.i(TAG, "IAX LOG:" + logEvent);
	}
	
	public ZaldaViaJNI getZaldaViaJNI() { 
		return mEngine;
	}

	
	public CallState getCallState() {
		synchronized (stateLock) {
			return callState;
		}
	}

	
	public void setState(CallState callState) {
		synchronized (stateLock) {
			this.callState = callState;
			// The handler comes from stateMap.
			callStateProcess = stateMap.get(callState);
		}
	}

	public CallInfo getCallInfo() {
		return callInfo;
	}

	public ScheduledFuture<?> schedule(Runnable runnable, int delaySeconds) {
		// Delay is in whole seconds.
		return scheduledExecutorService.schedule(runnable, delaySeconds, TimeUnit.SECONDS);
	}
	
}
