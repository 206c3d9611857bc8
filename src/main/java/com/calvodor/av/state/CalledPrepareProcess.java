/*
 * Handles call events for the called side before the user answers. Event 4 registers with the
 * relay server, and event 10 carries the result; on success it creates the answer from the
 * caller's SDP. Event 0 ends local SDP gathering: it starts ringing, informs the upper layer and
 * arms a timeout that feeds event 21 back to hang up. Answering cancels the timer, switches to
 * CALLED_CONNECTING and passes the same event on. Rejects, remote messages and failures set a
 * hang-up reason and hang up.
 */
package com.calvodor.av.state;

import android.content.Context;
import android.media.AudioManager;

import com.calvodor.av.entity.ASR;
import com.calvodor.av.entity.CallEvent;
import com.calvodor.av.entity.CallInfo;
import com.calvodor.av.entity.RJC;
import com.calvodor.av.entity.RMC;
import com.calvodor.av.impl.CallState;
import com.calvodor.av.impl.CallStateMachine;
import com.calvodor.av.impl.ZalveToAVManagerImpl;
import com.calvodor.av.util.AVAudioHelper;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.concurrent.ScheduledFuture;

public class CalledPrepareProcess extends CallStateProcess {
    private static final int WAIT_ANSWER_TIMEOUT = 45; 		//被叫等待接听的超时时长
    private static final String TAG = "CalledPrepareProcess";
    /**
     * This is the handle of the pending answer timeout, null when none is armed, so cancelTimer is
     * harmless to call repeatedly.
     */
    private ScheduledFuture<?> waitAnswerTimer;

    public CalledPrepareProcess(CallStateMachine callStateMachine) {
        this.callStateMachine = callStateMachine;
    }
    @Override
    public void processCallEvent(CallEvent event) {
        CallInfo callInfo = callStateMachine.getCallInfo();
        switch (event.action) {
            case 3:
                RJC rjcInfo = (RJC) event.get(CallStateProcess.KEY_RJC_MSG);
                onRJC(rjcInfo);
                break;
            case 1:
                RMC rmcInfo = (RMC) event.get(CallStateProcess.KEY_RMC_MSG);
                onRMC(rmcInfo);
                break;
            case 0: //sdp收集完成
            	// The speakerphone is turned on for the incoming call before ringing starts.
            	AudioManager audioManager = (AudioManager) ZalveTo.getContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(true);  // 默认使用外放
                callInfo.log("callee_sdp", true);
                // mCallState 3 means ringing already began. A repeated gather event then only
                // clears the ICE failure flag, so the ringtone, upper-layer message and timer are
                // not started twice.
                if(ZalveToAVManagerImpl.getInstance().mCallState == 3) {
                	callInfo.iceConnectedFailed = false;
                	return;
                }
                ZalveToAVManagerImpl.getInstance().mCallState = 3;
                //开始响铃
                AVAudioHelper.getInstance().startRingTone(2);
                //向上层发送消息
                ZalveToAVManagerImpl.getInstance().sendMessage(3, 3000, callInfo.isVideoCall);
                //启动定时器，超时后会主动挂断
                waitAnswerTimer = callStateMachine.schedule(waitingAnswerTimerTask, WAIT_ANSWER_TIMEOUT);
                break;
            case 31:  //用户接听，转入连接状态继续处理
                cancelTimer();
                // The state is switched before the event is passed back to the machine, so this
                // same answer event reaches the connecting handler, which dials or re-answers.
                callStateMachine.setState(CallState.CALLED_CONNECTING);
                callStateMachine.processCallEvent(event);
                break;
            case 5:
                ASR asrMsg = (ASR) event.get(CallStateProcess.KEY_RMC_ASR);
                onASR(asrMsg);
                break;
            case 4:
            	callInfo.log("callee_sipreg");
                // The returned register id is kept; registration is keyed by the call id and
                // targets rs:rsTcpPort.
                callInfo.regId = callStateMachine.getZaldaViaJNI().register(callInfo.mCallId, ZalveTo.getUid(), ZalveTo.getPwd(), callInfo.rs + ":" + callInfo.rsTcpPort);
                break;
            case 10:
                // This unboxing cast throws if the event has no Boolean under KEY_REGISTER_RESULT.
                boolean registerRet = (boolean) event.get(CallStateProcess.KEY_REGISTER_RESULT);
                callInfo.log("callee_sipreg", registerRet);
                if (registerRet) {	//sip注册成功才创建应答，不成功则挂断
                    if (callInfo.isVideoCall) {
                        // The video view is created before the answer, and only for video calls.
                        ZalveToAVManagerImpl.getInstance().createVideoView();
                    }
                	
                    callInfo.log("callee_set_callersdp");
                    
                    callInfo.log("callee_sdp");
                    callStateMachine.getZaldaViaJNI().createAnswer(callInfo.remoteSdp);
                } else {
                    // -10000 is the reason used for non-user failures: failed registration, event
                    // 20, and an ASR before ringing.
                    callInfo.hangUpReason = -10000;
                    callStateMachine.getZaldaViaJNI().hangup(callInfo.iaxNo);
                }
                break;
            case 11:
                cancelTimer();
                break;
            case 12:
                cancelTimer();
                break;
                //本人拒接
            case 32:
                cancelTimer();
                callInfo.hangUpReason = 3004;
                ZalveToAVManagerImpl.getInstance().pushCalleeRejectMessage(callInfo.remoteAccount, callInfo.mCallId, 3004);
                
                callStateMachine.getZaldaViaJNI().hangup(callInfo.iaxNo);
                break;
            // There is no cancelTimer here, because this event comes from the timer task itself.
            case 21: //等待接听超时
                callInfo.hangUpReason = 3006;
                callStateMachine.getZaldaViaJNI().hangup(callInfo.iaxNo);
                break;
            case 20:
                callInfo.hangUpReason = -10000;
                callStateMachine.getZaldaViaJNI().hangup(callInfo.iaxNo);
                break;
            case 14:
            	ZalveToLog.d(TAG, "recive ice connect failed");
            	// Only the flag is set and ringing continues; the connecting handler reads it on
            	// answer and recreates the answer instead of dialing.
            	callInfo.iceConnectedFailed = true;
            	break;
            default:
                break;
        }
    }

    /**
     * 取消定时器
     */
    private void cancelTimer() {
        if (waitAnswerTimer != null) {
            // cancel(false) does not interrupt a task already running, and clearing the field
            // makes later calls no-ops.
            waitAnswerTimer.cancel(false);

            waitAnswerTimer = null;
        }
    }

    /**
     * 等待接听超时后，向状态机发送超时事件
     */
    private Runnable waitingAnswerTimerTask = new Runnable() {
        @Override
        public void run() {
            ZalveToLog.d(TAG, "--waitingAnswerTimerTask wake up--");
            // The timeout is delivered as an ordinary event with action 21 through the state
            // machine rather than by hanging up directly.
            CallEvent event = new CallEvent();
            event.action = 21;
            callStateMachine.processCallEvent(event);
        }
    };

    /**
     * 收到RMC：若是当前通话则取消定时器并挂断
     *
     * @param rmcInfo
     */
    private void onRMC(RMC rmcInfo) {
        ZalveToLog.d(TAG, "----------onRMC--begin----------");
        // Unlike the connecting state, an RMC for another call id is ignored here. For the current
        // call, the timer is cancelled and reason 3008 is set.
        if (rmcInfo.callId.equals(callStateMachine.getCallInfo().mCallId)) {
            cancelTimer();
            //设置挂断原因
            callStateMachine.getCallInfo().hangUpReason = 3008;
            callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);    //挂断iax通道的通话
        }

        ZalveToLog.d(TAG, "----------onRMC--end----------");
    }

    private void onRJC(RJC rjcInfo) {
        ZalveToLog.d(TAG, "----------onRJC--begin----------");
        if (!rjcInfo.callId.equals(callStateMachine.getCallInfo().mCallId)) {
            ZalveToLog.d(TAG, String.format("onRJC -- receive RJC, callId=%s, currCallId=%s", rjcInfo.callId, callStateMachine.getCallInfo().mCallId));
            return;
        }

        cancelTimer();
        CallInfo callInfo = callStateMachine.getCallInfo();
        // The remote reject cause becomes the hang-up reason, after the timeout is cancelled.
        callInfo.hangUpReason = rjcInfo.cause;
        callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
        ZalveToLog.d(TAG, "----------onRJC--end----------");
    }

    /**
     * 收到ASR事件时挂断当前通话，已响铃则按网络原因处理，否则按取消处理
     *
     * @param asrInfo
     */
    private void onASR(ASR asrInfo) {
        ZalveToLog.d(TAG, "----------onASR--begin----------");
        if (!asrInfo.callId.equals(callStateMachine.getCallInfo().mCallId)) {
            ZalveToLog.d(TAG, String.format("onASR -- receive RJC, callId=%s, currCallId=%s", asrInfo.callId, callStateMachine.getCallInfo().mCallId));
            return;
        }

        cancelTimer();
        CallInfo callInfo = callStateMachine.getCallInfo();
        // The reason depends on whether ringing started: 3010 once mCallState is 3, otherwise
        // -10000.
        if (ZalveToAVManagerImpl.getInstance().mCallState == 3) {
            callInfo.hangUpReason = 3010;
        } else {
            callInfo.hangUpReason = -10000;
        }
        callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
        ZalveToLog.d(TAG, "----------onASR--end----------");
    }
}
