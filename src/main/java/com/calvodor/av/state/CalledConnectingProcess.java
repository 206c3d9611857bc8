/*
 * Handles call events for the called side once it is connecting. It dials the caller through the
 * native layer with the local SDP, or recreates the answer when ICE had already failed. It hangs
 * up on a matching remote RMC, RJC or ASR message, on a local reject, or on ICE failure. Each
 * hang-up branch first records a reason on the shared CallInfo, then calls hangup with the stored
 * iaxNo. Messages for other call ids are ignored, except an RMC, which is saved as a call record
 * and reported upward.
 */
package com.calvodor.av.state;

import android.os.Bundle;
import android.os.Message;

import com.calvodor.av.ZalveToAVCallLog;
import com.calvodor.av.entity.ASR;
import com.calvodor.av.entity.CallEvent;
import com.calvodor.av.entity.CallInfo;
import com.calvodor.av.entity.RJC;
import com.calvodor.av.entity.RMC;
import com.calvodor.av.impl.CallStateMachine;
import com.calvodor.av.impl.ZalveToAVManagerImpl;
import com.calvodor.av.util.AVAudioHelper;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.Locale;

public class CalledConnectingProcess extends CallStateProcess {
	/**
	 * The tag is the runtime simple class name, so any subclass logs under its own name.
	 */
	private String TAG = getClass().getSimpleName();
    public CalledConnectingProcess(CallStateMachine callStateMachine) {
        this.callStateMachine = callStateMachine;
       
    }
	
	@SuppressWarnings("UnnecessaryLocalVariable")
    @Override
	public void processCallEvent(CallEvent event) {
		CallInfo callInfo = callStateMachine.getCallInfo();
        switch (event.action) {

            case 0:  //sdp收集完成
             //开始发送invite信令
                ZalveToLog.i(TAG, "recive sdp gather complete.");

                callInfo.log("callee_dial");
                // The local SDP gets an extra i= line carrying the call id and own uid as escaped
                // JSON. For example, cid abc and uid 42 give i={\"cid\":\"abc\",\"uid\":\"42\"}
                // followed by CRLF.
                String localSdp = callInfo.localSdp + String.format(Locale.US, "i={\\\"cid\\\":\\\"%s\\\",\\\"uid\\\":\\\"%s\\\"}\r\n",
                	callStateMachine.getCallInfo().mCallId, ZalveTo.getUid());
                // dail targets rs:rsTcpPort with uid:pwd credentials and returns the channel
                // number kept in iaxNo; every hangup call in this class passes that value.
                callInfo.iaxNo = callStateMachine.getZaldaViaJNI().dail(callInfo.remoteUid, callInfo.rs + ":" + callInfo.rsTcpPort,
                        ZalveTo.getUid() + ":" + ZalveTo.getPwd(), callInfo.mCallId, "", localSdp);
                ZalveToLog.d(TAG, String.format("answer--callerUid=%s,rs=%s,userinfo=%s,cid=%s, iaxno=%s",
                        callInfo.remoteUid, callInfo.rs, ZalveTo.getUid(),
                        callInfo.mCallId, callInfo.iaxNo));
                break;
            case 31: //点击了接听按钮
            	
            	// The ICE failure flag was set by the prepare state. In that case the ringtone is
            	// stopped and the answer is recreated from the remote SDP with the extra flag
            	// true, and returning skips the dial.
            	if(callInfo.iceConnectedFailed) {
            		ZalveToLog.i(TAG, "CalledConnectingProcess ui answer, but ice connectedFailed.");
            		AVAudioHelper.getInstance().stopAudioPlayer();	
            		callStateMachine.getZaldaViaJNI().createAnswer(callInfo.remoteSdp, true);
            		return;
            	}else {
                //开始发送invite信令
                callInfo.log("callee_dial");
            	// This is the same dial as for event 0, so answering after a normal gather sends
            	// the invite at this point.
            	localSdp = callInfo.localSdp + String.format(Locale.US, "i={\\\"cid\\\":\\\"%s\\\",\\\"uid\\\":\\\"%s\\\"}\r\n", 
                		callStateMachine.getCallInfo().mCallId, ZalveTo.getUid());
                callInfo.iaxNo = callStateMachine.getZaldaViaJNI().dail(callInfo.remoteUid, callInfo.rs + ":" + callInfo.rsTcpPort,
                        ZalveTo.getUid() + ":" + ZalveTo.getPwd(), callInfo.mCallId, "", localSdp);
                ZalveToLog.d(TAG, String.format("answer--callerUid=%s,rs=%s,userinfo=%s,cid=%s, iaxno=%s",
                        callInfo.remoteUid, callInfo.rs, ZalveTo.getUid(),
                        callInfo.mCallId, callInfo.iaxNo));
            	}
                break;
            case 1:
                // Payloads are read with the base class KEY_ constants; the cast expects the
                // sender to have stored that entity type.
                RMC rmcInfo = (RMC) event.get(CallStateProcess.KEY_RMC_MSG);
                onRMC(rmcInfo);
                break;
            case 3:
                RJC rjcInfo = (RJC) event.get(CallStateProcess.KEY_RJC_MSG);
                onRJC(rjcInfo);
                break;
                
            case 5:
                ASR asrMsg = (ASR) event.get(CallStateProcess.KEY_RMC_ASR);
                onASR(asrMsg);
                break;
            case 32: //本人拒接
                //设置挂断原因
                callInfo.hangUpReason = 3004;
                ZalveToAVManagerImpl.getInstance().pushCalleeRejectMessage(callInfo.remoteAccount, callInfo.mCallId, 3004);
                callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
                break;
            case 14:
            	ZalveToLog.i(TAG, "recive ice connect failed.");
            	// ICE failure in this state ends the call with reason 3007.
            	callInfo.hangUpReason = 3007;
            	callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
            case 12:
            	callInfo.hangUpReason = 3007;
            default:
                break;
        }
	}

	 /**
     * 收到RMC：若是当前通话则挂断，否则记录通话日志并通知上层
     * @param rmcInfo
     */
    private void onRMC(RMC rmcInfo) {
        ZalveToLog.d(TAG, "----------onRMC--begin----------");
        // An RMC with the current call id ends this call with reason 3008; any other id is treated
        // as a different call and only logged.
        if (rmcInfo.callId.equals(callStateMachine.getCallInfo().mCallId)) {
            callStateMachine.getCallInfo().hangUpReason = 3008;
            callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
        } else {
            ZalveToAVCallLog callLog = new ZalveToAVCallLog();
            callLog.realCallId = rmcInfo.callId;
            callLog.callType = 1;
            callLog.number = rmcInfo.srcname;
            callLog.duration = 0;
            // The message time is in seconds and start is stored in milliseconds; for example,
            // time 1200 gives start 1200000. Duration and realStart stay 0.
            callLog.start = rmcInfo.time * 1000L;
            callLog.realStart = 0;
            callLog.isVideoCall = rmcInfo.isVideoCall;
            // The upper layer is told only when addCallLog accepts the record and a new-call
            // callback is registered. The bundle's time stays in seconds, unscaled.
            if (ZalveToAVManagerImpl.getInstance().addCallLog(callLog)) {
                if (ZalveToAVManagerImpl.getInstance().mNewCallCallBack != null) {
                    Message msg = Message.obtain();
                    Bundle data = new Bundle();
                    data.putString("name", rmcInfo.srcname);
                    data.putBoolean("isVideoCall", rmcInfo.isVideoCall);
                    data.putLong("time", rmcInfo.time);

                    msg.setData(data);
                    msg.what = 1;
                    ZalveToAVManagerImpl.getInstance().sendMessage(msg);
                }
            }
        }
        ZalveToLog.d(TAG, "----------onRMC--end----------");
    }
    
    /**
     * 收到ASR事件时挂断当前通话
     * @param asrInfo
     */
    private void onASR(ASR asrInfo) {
        ZalveToLog.d(TAG, "----------onASR--begin----------");
        // An ASR for a different call id is only logged and leaves this call untouched.
        if (!asrInfo.callId.equals(callStateMachine.getCallInfo().mCallId)) {
            ZalveToLog.d(TAG, String.format("onASR -- receive RJC, callId=%s, currCallId=%s", asrInfo.callId, callStateMachine.getCallInfo().mCallId));
            return;
        }

        CallInfo callInfo = callStateMachine.getCallInfo();
        // Reason 3010 is set unconditionally here, whereas the prepare state picks it from
        // mCallState.
        callInfo.hangUpReason = 3010;
        
        callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
        ZalveToLog.d(TAG, "----------onASR--end----------");
    }

    private void onRJC(RJC rjcInfo) {
        ZalveToLog.d(TAG, "----------onRJC--begin----------");
        if (!rjcInfo.callId.equals(callStateMachine.getCallInfo().mCallId)) {
            ZalveToLog.d(TAG, String.format("onRJC -- receive RJC, callId=%s, currCallId=%s", rjcInfo.callId, callStateMachine.getCallInfo().mCallId));
            return;
        }

        CallInfo callInfo = callStateMachine.getCallInfo();
        // The remote reject cause becomes the hang-up reason unchanged.
        callInfo.hangUpReason = rjcInfo.cause;
        callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
        ZalveToLog.d(TAG, "----------onRJC--end----------");
    }
}
