/*
 * Receives WebRTC peer connection events and turns them into call-level actions, running most
 * handlers on the owner's looper executor so they update the shared CallInfo one at a time. Local
 * candidates are spliced into the stored local SDP as they arrive. Once gathering completes, or
 * 3000 ms after it starts, the finished SDP is sent once: as event 100 to the listener, or as a
 * re-INVITE after a network change. ICE connection moves the call to connected, and close() blocks
 * until onPeerConnectionClosed releases it through the isReport flag; a closed callback with no
 * waiter hangs up the call instead.
 */
package com.zaldavia.jni.impl;

import android.text.TextUtils;

import com.zaldavia.jni.interfaces.RKCallStatisticalCallBack;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.appspot.apprtc.PeerConnectionEvents;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * Package Name:com.zaldavia.jni.impl.ConnectionEvent<br/>
 * ClassDescription:发送本地ICE信息到远端，增加计时机制<br/>
 *
 */
public class ConnectionEvent implements PeerConnectionEvents {
	protected String TAG = getClass().getSimpleName();
	
	/**主RongKeJNIImpl*/
	protected final ZaldaViaJNIImpl zaldaViaJNIImpl;
	
	/**ICE收集超时时间3000ms*/
	private static final long GATHERING_TIMEOUT = 3000;
	// 防多次上报
	private AtomicBoolean isReportSDP = new AtomicBoolean(false);
	
	// 关闭PEERCONNECTION
	private AtomicBoolean isReport = new AtomicBoolean(true);

	// ICE收集开始后超时未完成，则认为已完成收集，上报SDP或重新INVITE
	private Timer timer;

	public ConnectionEvent(ZaldaViaJNIImpl zaldaViaJNIImpl) {
		this.zaldaViaJNIImpl = zaldaViaJNIImpl;
	}
	
	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public void onIceCandidate(final IceCandidate candidate) {
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
			@Override 
			public void run() {
				ZalveToLog.i(TAG, "--onIceCandidate--mid = " + candidate.sdpMid + ",  sdp = " + candidate.sdp);
				String sdpLocal = zaldaViaJNIImpl.callInfo.localSdp;
				// Candidates that arrive before onLocalDescription has stored the SDP are dropped,
				// not queued.
				if(TextUtils.isEmpty(sdpLocal)) {
					ZalveToLog.w(TAG, "--Local SDP was null--");
					return;
				}
				
				// 媒体描述位置，负数代表未找到
				int newsdp=-1;
				if (candidate.sdpMid.compareTo("audio") == 0) {
					newsdp = sdpLocal.indexOf("m=audio");
				}
					
				
				if (candidate.sdpMid.compareTo("video") == 0) {
					newsdp = sdpLocal.indexOf("m=video");
				}
				// The SDP changes only when the matching m= line is found at a positive index; any
				// other mid leaves it unchanged, though it is still written back.
				if (newsdp > 0) {
					// 跳过媒体描述头部三行及已有的candidate行
					int index = sdpLocal.indexOf("\r\n", newsdp);
					index = sdpLocal.indexOf("\r\n", index + 2);
					index = sdpLocal.indexOf("\r\n", index + 2);
					while (true) {
						if (sdpLocal.substring(index + 2, index + 2 + 11).compareTo("a=candidate") == 0) {
							index = sdpLocal.indexOf("\r\n", index + 2);
						} else {
							break;
						}
					}
					
					// 加入ICE信息
					sdpLocal = sdpLocal.substring(0, index + 2)
							+ "a=" + candidate.sdp
							+ "\r\n"
							+ sdpLocal.substring(index + 2, sdpLocal.length());
				}
				zaldaViaJNIImpl.callInfo.localSdp = sdpLocal;
			}
		});
	}

	@Override
	public void onIceConnected() {
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ZalveToLog.i(TAG, "--onIceConnected-");
				
				// The notification runs before the checks below, so it fires even when the client
				// is gone or no call number exists.
				zaldaViaJNIImpl.notifyIceConnected();
				
				if(zaldaViaJNIImpl.callInfo.peerConnectionClient == null) return;
				
				// Only a call with an assigned number becomes connected; the inner check sends
				// notifyInAnswer once per transition into the connected state.
				if (zaldaViaJNIImpl.callInfo.veCallNo > -1) {
					zaldaViaJNIImpl.callInfo.webrtcState = CallInfo.WebRtcState.STATE_CONNECTED;
					if(zaldaViaJNIImpl.callInfo.callState != CallInfo.CallState.CALL_CONNECTED_STATE) {
						zaldaViaJNIImpl.callInfo.callState = CallInfo.CallState.CALL_CONNECTED_STATE;
						zaldaViaJNIImpl.notifyInAnswer();
					}
				}
			}
		});
	}

	@Override
	public void onIceDisconnected() {
	}

	@Override
	public void onIceGatheringStateChange(final PeerConnection.IceGatheringState state) {
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ZalveToLog.i(TAG, "--onIceGatheringStateChange--state--" + state);
				zaldaViaJNIImpl.callInfo.iceGatheringState = state;
				// After a network change the finished SDP goes out as a re-INVITE; otherwise it
				// goes to the listener as event 100.
				if(zaldaViaJNIImpl.callInfo.netWorkChanged) {
					
					if (state == PeerConnection.IceGatheringState.COMPLETE) {										
						// Returns if the timeout already reported in this round, so the SDP is
						// never sent twice.
						if(!isReportSDP.compareAndSet(false, true)) return;
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						
						zaldaViaJNIImpl.reInviteWithSDP();
					} else if (PeerConnection.IceGatheringState.GATHERING == state) {
						// A new gathering round re-arms reporting and replaces any earlier timer,
						// so only the latest 3000 ms deadline can fire.
						isReportSDP.set(false);
						
						if (timer != null) {
							timer.cancel();
						}
						
						timer = new Timer();
						timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								// Runs on the Timer's own thread, not the looper, so this
								// compareAndSet is what keeps it from also reporting after the
								// COMPLETE branch.
								if(!isReportSDP.compareAndSet(false, true)) return;
								
								zaldaViaJNIImpl.reInviteWithSDP();
							}
						}, GATHERING_TIMEOUT);
					}
					
				} else {					
					if (state == PeerConnection.IceGatheringState.COMPLETE) {										
						if(!isReportSDP.compareAndSet(false, true)) return;
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						
						String sdp = zaldaViaJNIImpl.callInfo.localSdp;
						// Nothing is sent once the client has been cleared, yet the flag stays set
						// for this round.
						if(zaldaViaJNIImpl.listener != null && zaldaViaJNIImpl.callInfo.peerConnectionClient != null) {
							zaldaViaJNIImpl.listener.onEvent(100, sdp);
						}
					} else if (PeerConnection.IceGatheringState.GATHERING == state) {
						isReportSDP.set(false);
						
						if (timer != null) {
							timer.cancel();
						}
						
						timer = new Timer();
						timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								if(!isReportSDP.compareAndSet(false, true)) return;
								String sdp = zaldaViaJNIImpl.callInfo.localSdp;
								if(zaldaViaJNIImpl.listener != null && zaldaViaJNIImpl.callInfo.peerConnectionClient != null) {
									zaldaViaJNIImpl.listener.onEvent(100, sdp);
								}
							}
						}, GATHERING_TIMEOUT);
					}
				}
			}
		});
	}

	public void close() {
		// With no client there is nothing to wait for; the flag stays true, and any later closed
		// callback takes the hang-up path.
		if (zaldaViaJNIImpl.callInfo.peerConnectionClient == null) {
			return;
		}
		isReport.set(false);
		zaldaViaJNIImpl.callInfo.peerConnectionClient.close();
		ZalveToLog.i(TAG, "--wait peerconnection closeed end.");
		// Clearing the flag tells onPeerConnectionClosed that this thread is waiting for it. That
		// callback then sets the flag back and wakes this thread instead of running the hang-up
		// path. The wait has no timeout and loops until the flag is set back.
		synchronized (isReport) {
			try {
				while (!isReport.get()) {
					isReport.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		ZalveToLog.i(TAG, "--wait peerconnection closeed end.");
	}
	
	@Override
	public void onLocalDescription(final SessionDescription sdp) {
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
			@Override
			public void run() {
				zaldaViaJNIImpl.callInfo.localSdp = sdp.description;
				ZalveToLog.i(TAG, "--onLocalDescription sdp : "+zaldaViaJNIImpl.callInfo.localSdp);
			}
		});
	}

	@Override
	public void onPeerConnectionClosed() {
		synchronized (isReport) {
			// False means close() is blocked waiting; setting it back and notifying releases that
			// thread, and the hang-up path below is skipped for this callback.
			if (!isReport.get()) {
				isReport.set(true);
				zaldaViaJNIImpl.callInfo.webrtcState = CallInfo.WebRtcState.STATE_CLOSED;
				ZalveToLog.i(TAG, "onPeerConnectionClosed was called notifyAll.");
				isReport.notifyAll();
				return;
			}
		}
		
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ZalveToLog.i(TAG, "--onPeerConnectionClosed--");
				zaldaViaJNIImpl.callInfo.webrtcState = CallInfo.WebRtcState.STATE_CLOSED;
				// The call is hung up at most once here, because its number is reset to -1 right
				// after.
				if(zaldaViaJNIImpl.callInfo.veCallNo > -1) {
					ZalveToLog.i(TAG, "--rk_hangup--"+zaldaViaJNIImpl.callInfo.veCallNo);
					zaldaViaJNIImpl.zaldaViaSipJni.rk_hangup(zaldaViaJNIImpl.callInfo.veCallNo);
					zaldaViaJNIImpl.callInfo.veCallNo=-1;
				}
				zaldaViaJNIImpl.notifyCallFree();
			}
		});
	}

	@Override
	public void onPeerConnectionError(final String description) {
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ZalveToLog.i(TAG, "--onPeerConnectionError--" + description);
				int fscallno=-1;
				// veCallNo is read under the CallInfo lock. A live call is hung up, while an error
				// before any call number exists is reported as an ICE connection failure.
				synchronized(zaldaViaJNIImpl.callInfo) {
					fscallno = zaldaViaJNIImpl.callInfo.veCallNo;
				}
				if(fscallno>-1)
					zaldaViaJNIImpl.hangup(fscallno);
				else
				{
					ZalveToLog.i(TAG, "--recive ice error, report app level");
					
					zaldaViaJNIImpl.notifyIceConnectfailed();
				}
			}
		});
	}

	@Override
	public void onPeerConnectionStatsReady(final StatsReport[] reports) {
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
			@Override
			public void run() {
				RKCallStatisticalCallBack rkCallStatisticalCallBack = zaldaViaJNIImpl.rkCallStatisticalCallBack;
				// Stats are dropped when no statistics callback is registered.
				if(null != rkCallStatisticalCallBack){
					rkCallStatisticalCallBack.onStatisticalDataReciver(reports);
				}
			}
		});
	}
}
