/*
 * Bridges native SIP events and the WebRTC peer connection for one call, held in a single eagerly
 * created instance. onEvent posts each native event onto looperExecutor, whose runnable routes it
 * by type to the register, call-state, message or conference handler. The handlers read and update
 * the shared callInfo and report results to listener as new JSON with their own type codes: 0 for
 * register, 1 for call state, 4 for conference and 6 for messages. As a network observer it
 * restarts ICE when the link switches to Wi-Fi or 4G. getStatisticalData turns stats reporting on
 * the current peer connection on or off.
 */
package com.zaldavia.jni.impl;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.zaldavia.jni.ZaldaViaJNI;
import com.zaldavia.jni.interfaces.RKCallStatisticalCallBack;
import com.zaldavia.sipjni.ZaldaViaSipJNI;
import com.calvodor.sdkbase.ZalveToLog;

import org.appspot.apprtc.PeerConnectionClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.NetworkMonitorAutoDetect;
import org.webrtc.SessionDescription;

public class ZaldaViaJNIImpl extends AbstractZaldaViaJNI implements NetworkMonitorAutoDetect.Observer {
	/**
	 * Built at class load; the constructor hands this instance to ConnectionEvent, so every caller
	 * shares one callInfo and one event path.
	 */
	private static final ZaldaViaJNIImpl INSTANCE = new ZaldaViaJNIImpl();
	/**
	 * Set by getStatisticalData(true, ...) and cleared by getStatisticalData(false, ...).
	 */
	protected RKCallStatisticalCallBack rkCallStatisticalCallBack;// 统计上报回调函数
	 
	private ZaldaViaJNIImpl(){
		peerConnectionEvent = new ConnectionEvent(this);
	}

	/**
	 * 获取内部实例
	 * 
	 * @return
	 */
	public static ZaldaViaJNIImpl getInnerInstance() {
		return INSTANCE;
	}

	/**
	 * 获取实例
	 * 
	 * @return 实例
	 */
	public static ZaldaViaJNI getInstance() {
		return INSTANCE;
	}
 
	/**
	 * 开始或停止获取统计
	 */
	@Override
	public void getStatisticalData(boolean isStart,RKCallStatisticalCallBack l,long elapsedRealtime) {
		if(isStart){
			rkCallStatisticalCallBack = l;
		}else {
			rkCallStatisticalCallBack = null; 
		}
		// Stats are only toggled on a client that exists at call time; with no client, only the
		// callback is stored or cleared.
		if (callInfo.peerConnectionClient != null) {
			callInfo.peerConnectionClient.enableStatsEvents(isStart, elapsedRealtime); 
		}
	}

	@Override
	public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType type) {
		ZalveToLog.d(TAG, "onConnectionTypeChanged  newConnectionType : " + type);
		// 切换到wifi或4G时重新协商
		switch (type) {
		case CONNECTION_WIFI:
			reInvite();
			break;
		case CONNECTION_4G:
			reInvite();
			break;
		// Other connection types, including loss of connectivity, trigger no renegotiation.
		default:
			break;
		}
	}

	@Override
	public void onNetworkConnect(NetworkMonitorAutoDetect.NetworkInformation networkInfo) {
		ZalveToLog.d(TAG, "onNetworkConnect networkInfo : " + networkInfo);
	}

	@Override
	public void onNetworkDisconnect(long networkHandle) {
	}
	
	/**
	 * reinvite
	 */
	public void reInvite() {
		 PeerConnectionClient peerConnectionClient = callInfo.peerConnectionClient; 
		ZalveToLog.i(TAG, "netWorkChanged reInvite ");
		// The flag is set even when no peer connection exists, so a later call setup can still see
		// that the network changed.
		callInfo.netWorkChanged = true;
		if(peerConnectionClient!=null)
			peerConnectionClient.iceRestart();
	} 
	
	/**
	 * reinvite with sdp
	 */
	public void reInviteWithSDP(){
		 String localSdp = callInfo.localSdp; 
			ZalveToLog.e(TAG, "---------------------------------------modify-------------------------------------------");
			// The caller id is set again before rk_modify_call so the modify request for veCallNo
			// carries it with the stored local SDP.
			zaldaViaSipJni.rk_set_callerid(callInfo.callerUid, callInfo.callerName);
			zaldaViaSipJni.rk_modify_call(callInfo.veCallNo, localSdp);
	}

	@Override
	public void onEvent(int type, final String jsonEvent) {
		ZalveToLog.d(TAG, "--onEvent  type : " + type + ", jsonEvent : " + jsonEvent);
		// 内部设备事件直接忽略
		if(type == 3){
			return;
		}
		// 事件放到同一个线程中按顺序处理
		looperExecutor.asyExecute(new Runnable(){
			public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

			@Override
			public void run() { 
				NBSRunnableInstrumentation.preRunMethod(this);
				switch (type) {
				case 0:
					ZaldaViaJNIImpl.this.processRegisterEvent(jsonEvent);
					break; 
				case 1:
					ZaldaViaJNIImpl.this.processCallState(jsonEvent);
					break;
				case 2:
					ZaldaViaJNIImpl.this.processCallMessage(jsonEvent);
					break;
				case 4:
					ZaldaViaJNIImpl.this.processConfEvent(jsonEvent);
					break;
				case 3: 
				case 5:
					break; 
				
				// Any type other than 0 to 5 is passed to the listener unchanged, with the raw
				// native JSON.
				default:
					// 其他事件直接交给监听器
					if (listener != null) {
						listener.onEvent(type, jsonEvent);
					}
					break;
				}  
				NBSRunnableInstrumentation.sufRunMethod(this);
			}
		});
	}
	
	/**
	 * 收到会议事件上报
	 * @param jsonStr
	 */
	private void processConfEvent(String jsonStr){
		ZalveToLog.i(TAG, "--onRecive conf Event-" + jsonStr);
		if (listener != null) {
			listener.onEvent(4, jsonStr);
		}
	}

	/**
	 * 收到消息通道中的消息 {"callNo":callNo, "info":"info"}
	 * 
	 * @param jsonStr Json消息
	 */
	private void processCallMessage(String jsonStr) {
		ZalveToLog.i(TAG, "--receive call message : " + jsonStr);
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// The value is unused, but a missing callNo throws JSONException and drops the
			// message.
			jsonObj.getInt("callNo");
			String info = jsonObj.getString("info");
			// 如果之前的队列已经包含当前message，那么该消息已经被处理过就被抛弃
			if (callInfo.sipMessage.contains(info)) {
				ZalveToLog.w(TAG, "--reciver call message, but message was recived.");
				return;
			}
			
			callInfo.sipMessage.add(info);
			JSONObject msgContentObj = new JSONObject(info);
			int typoe = msgContentObj.getInt("type");
			
			// Type 1 carries a video command. For example, info {"type":1,"value":4} stops the
			// video source and emits event 6 {"type":1,"value":4,"callNo":veCallNo}. Values other
			// than 2 and 4 are still reported, and types other than 1 are recorded but not
			// reported.
			if (1 == typoe) {
				int start = msgContentObj.getInt("value");
				if (2 == start) {
					ZalveToLog.i(TAG, "receive call message video start.");
					if (callInfo.peerConnectionClient != null) {
						callInfo.peerConnectionClient.startVideoSource();
					}
				} else if (4 == start) {
					ZalveToLog.i(TAG, "receive call message video stop.");
					if (callInfo.peerConnectionClient != null) {
						callInfo.peerConnectionClient.stopVideoSource();
					}
				}
				JSONObject eventJsonObj = new JSONObject();
				eventJsonObj.put("type", typoe);
				eventJsonObj.put("value", start);
				eventJsonObj.put("callNo", callInfo.veCallNo);
				if (listener != null) {
					listener.onEvent(6, eventJsonObj.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 收到注册结果 {"regid":regid, "state":state}
	 * 
	 * @param eventJson Json
	 */
	private void processRegisterEvent(String eventJson) {
		ZalveToLog.i(TAG, "--register eventJson = " + eventJson);
		//如果收到过注册结果事件，那么就抛弃
		if(callInfo.isReciveRegisterEvent){
			ZalveToLog.i(TAG, "--recive register event, but processed....");
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(eventJson);
			int regid = jsonObject.getInt("regid"); 
			// Results for another registration are ignored without setting the flag, so the
			// matching one can still arrive later.
			if (regid != callInfo.regId) {
				return;
			}
			
			//主叫uid和名称都不为空时设置主叫信息
			if(!TextUtils.isEmpty(callInfo.callerUid) && !TextUtils.isEmpty(callInfo.callerName)){
				zaldaViaSipJni.rk_set_callerid(callInfo.callerUid ,callInfo.callerName); 
			}
		    // The flag is set before "state" is read, so a missing state swallows the only result.
		    callInfo.isReciveRegisterEvent = true;
			
			int reply = jsonObject.getInt("state");
			JSONObject eventJsonObj = new JSONObject();
			eventJsonObj.put("reply", reply); 
			eventJsonObj.put("id", regid);
			if (listener != null) {
				listener.onEvent(0, eventJsonObj.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理呼叫状态
	 * 
	 * @param jsonStr
	 */
	private void processCallState(String jsonStr) {
		// Decides whether the listener receives a type 1 event at the end.
		boolean isCallotherEvent = false;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int callno = jsonObj.getInt("callNo");
			int state = jsonObj.getInt("state");
			ZalveToLog.i(TAG, "--callNo : " + callno + ", state : " + state + "-");
			JSONObject eventJsonObj = new JSONObject();
			switch (state) {
			case 0:
				ZalveToLog.i(TAG, "--call_free-" + jsonStr);
				if (callInfo.veCallNo != callno) {
					ZalveToLog.w(TAG, "--reciver call free, but callNo not equals.");
					return;
				}
				
				// Teardown order: forget the call number, unregister, uninitialize, detach and
				// close the client, then clear callInfo.
				callInfo.veCallNo = -1;
				if (callInfo.regId > -1) {
					zaldaViaSipJni.rk_unregister(callInfo.regId);
					callInfo.regId = -1;
				}
				ZaldaViaJNIImpl.this.unInitializeVe();
				
				synchronized (callInfo) {
					PeerConnectionClient peerConnectionClient = callInfo.peerConnectionClient; 
					ZalveToLog.i(TAG, "--callfree--peerConnectionClient.close()-step 1-");
					// The client is detached under the callInfo lock before close, so code that
					// locks callInfo sees no client while it is closing.
					callInfo.peerConnectionClient = null;
					if (peerConnectionClient != null ) { 
						callInfo.webrtcState = CallInfo.WebRtcState.STATE_CLOSING;
						ZalveToLog.i(TAG, "--callfree--peerConnectionClient.close()--step 2-");
						peerConnectionClient.close();
					} else {
						// With no client to close, the call-free event is reported from here. When
						// a client exists, this method reports nothing.
						isCallotherEvent = true;
					}
				}
				
				callInfo.clear();
				
				break;
			case 2://来电
				ZalveToLog.i(TAG, "--call_ring-");
				isCallotherEvent = true;
				String remoteSdp = jsonObj.getString("info");
				if (TextUtils.isEmpty(remoteSdp)) {
					return;
				}
				
				/**
				 * 解析sdp最后一行的属性"i"值（json串），从中取出cid和对方的uid
				 */
				String[] info = remoteSdp.split("\r\n");  
				// If the last SDP line is i={"cid":"c1","uid":"u2"}, splitting on "=" gives ["i",
				// json], so cid "c1" is reported and "u2" becomes called. A JSON value containing
				// "=" splits into more parts and is skipped.
				String[] callIdCut = info[info.length - 1].split("=");
				if(callIdCut != null && callIdCut.length ==2 ){
					if("i".equals(callIdCut[0])){
						String callIdJson = callIdCut[1];
						ZalveToLog.i(TAG, "--callIdJson-Json-" + callIdJson);
						JSONObject jsonObjectJson = new JSONObject(callIdJson);  
						
						//将callId上报
						String cid = jsonObjectJson.optString("cid", "");
						//对方的uid解析出来
						callInfo.called = jsonObjectJson.optString("uid", "");
						
						ZalveToLog.i(TAG, "--callId-" + cid );
						eventJsonObj.put("cid", cid );
					}
				}

				// Recorded even when no "i" line was found, so the call can still be answered.
				callInfo.veCallNo = callno;
				callInfo.remoteSdp = remoteSdp;
				ZalveToLog.i(TAG, "--call_ring-veCallNo-" + callInfo.veCallNo);
				break;
			case 1://去电
				ZalveToLog.i(TAG, "--call_out_going-" + jsonStr);
				isCallotherEvent = true; 
				break;
			case 3://响铃
				ZalveToLog.i(TAG, "--call_ring_back-" + jsonStr);
				isCallotherEvent = true; 
				break;
			case 4:
				ZalveToLog.i(TAG, "--in_answer--"); 
				if (callInfo.veCallNo != callno) { 
					ZalveToLog.w(TAG, "--reciver in answer, but callNo not equals.");
					return;
				}
				// info中包含了sdp
				String infoSdp = jsonObj.optString("info", "");
				// Only text starting with "v=" is treated as SDP. The lock keeps the client from
				// being detached by call-free teardown while the answer is applied.
				if (!TextUtils.isEmpty(infoSdp) && infoSdp.startsWith("v=")) {
					synchronized (callInfo) {
						PeerConnectionClient peerConnectionClient = callInfo.peerConnectionClient;
						if (peerConnectionClient != null) { 
							callInfo.remoteSdp = infoSdp;
							// fromCanonicalForm("ANSWER") resolves to Type.ANSWER.
							SessionDescription mRemoteSdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(SessionDescription.Type.ANSWER.name()),infoSdp);
							peerConnectionClient.setRemoteDescription(mRemoteSdp); 
						}
					}
				} 
				// Repeated answer events are reported only on the first transition to connected.
				if (callInfo.callState != CallInfo.CallState.CALL_CONNECTED_STATE) {
					callInfo.callState = CallInfo.CallState.CALL_CONNECTED_STATE;
					isCallotherEvent = true; 
				}
				break;
			default:
				ZalveToLog.w(TAG, "--call_other_event--" + jsonStr);
				isCallotherEvent = true; 
				break;
			}

			if (isCallotherEvent) {
				eventJsonObj.put("activity", state);
				// For call free this reads veCallNo after callInfo.clear(), not the number
				// received.
				eventJsonObj.put("callNo", callInfo.veCallNo);
				if (listener != null) {
					listener.onEvent(1, eventJsonObj.toString());
				}
			}

		} catch (JSONException e) {
			// A parse failure in any case reports nothing to the listener.
			ZalveToLog.i(TAG, "--parse error event = " + jsonStr);
			e.printStackTrace();
		}
	}

}
