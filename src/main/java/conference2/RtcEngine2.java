/*
 * Runs one conference session on Android. It opens a signaling socket, loads the router's RTP
 * capabilities into a Device, creates the send and receive transports the session needs, and then
 * sends join. After that it publishes local microphone, camera and screen media and shows remote
 * peers' media in renderers. Signaling traffic enters through protocolListener and is routed by
 * onRoomResponse, onRoomNotification and onNewConsumerRequest, while the two transport listeners
 * pass DTLS connect and produce calls back to the protocol. Calls must come in this order:
 * setContext, initialize, joinRoom, publish or subscribe, then leaveRoom and unInitialize. Network
 * and teardown work runs on workHandler, and view work and RtcEngineListener callbacks are posted
 * to mainHandler.
 */
package conference2;

import android.content.Context;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.rtc.AppLog;
import app.rtc.RtcUtils;
import app.rtc.WebRtcLogBridge;
import app.rtc.size.SizeUtils;

import layers.EncodingBuilder;
import layers.ScalableLayers;

import util.log.Logger2;

import app.data.MediaListener;
import app.data.MediaReporter;

import result.ResultCodes;

import app.rtc2.ConsumerHolder;
import app.rtc2.JoinedMemberInfo;
import app.rtc2.MemberStateInfo;
import app.rtc2.PeerInfo;
import app.rtc2.RoomSession;

import screenshot.ScreenshotCallback;

import signal.Notification2;
import signal.Request2;
import signal.RequestError;
import signal.Response2;

import stats.MediaStats;
import stats.VolumeCallback;

import com.zalveto.conferenceengine.constants.RKConfConstants;
import com.zalveto.conferenceengine.entity.ZalveToConfVideoStreamType;
import com.zalveto.conferenceengine.entity.RKConfVideoSourceType;
import com.zalveto.msclient.Consumer;
import com.zalveto.msclient.Device;
import com.zalveto.msclient.MSClient;
import com.zalveto.msclient.MSException;
import com.zalveto.msclient.PeerConnection;
import com.zalveto.msclient.Producer;
import com.zalveto.msclient.RecvTransport;
import com.zalveto.msclient.SendTransport;
import com.zalveto.msclient.Transport;
import com.zalveto.rtcengine.constants.ErrorMessages;
import com.zalveto.rtcengine.constants.ZalveToRTCEngineAudio;
import com.zalveto.rtcengine.constants.ZalveToRTCEngineCamera;
import com.zalveto.rtcengine.constants.ZalveToRTCEngineResolution;
import com.zalveto.rtcengine.constants.ZalveToRTCEngineScalingType;
import com.zalveto.rtcengine.protoo.ZalveToProtocol;
import com.zalveto.rtcengine.protoo.ProtocolListener;
import com.zalveto.rtcengine.tools.PeerConnectionUtils;
import com.zalveto.rtcengine.volume.VolumeMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.RendererCommon;
import org.webrtc.Size;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

/**
 * Keeps the whole session state in public fields. Public entry points that change state are
 * synchronized on the instance, and Java monitors are reentrant, so these methods can call one
 * another, for example onNewConsumerRequest calling muteConsumerVideo.
 */
public final class RtcEngine2 {

    /**
     * Shared engine returned by getInstance and created on its first call.
     */
    public static RtcEngine2 instance;

    // local renderer parent viewgroup
    public ViewGroup localVideoParent;
    // local renderer
    public SurfaceViewRenderer localRenderer;
    /**
     * Built in joinRoom from the PeerConnectionUtils factory and an RTCConfiguration with an empty
     * ICE server list. The same options are passed to Device.load and to both transport
     * constructors.
     */
    public PeerConnection.Options peerConnectionOptions;
    /**
     * Application context stored by setContext. initialize, camera listing, renderer construction
     * and the AudioManager calls all read it, so setContext has to run first.
     */
    public Context appContext;
    // PeerConnectionUtils object
    public PeerConnectionUtils peerConnectionUtils;
    // protoo mediasoupDevice
    public Device mediasoupDevice;
    // signaling protocol
    public ZalveToProtocol protocol;
    // sendTransport
    public SendTransport sendTransport;
    // receiveTransport
    public RecvTransport receiveTransport;
    /**
     * Shared by microphone and screen-audio publishing. enablePublishAudio and
     * enablePublishScreenAudio each create it only while it is null, so whichever starts first
     * creates the producer and the other reuses it.
     */
    public volatile Producer audioProducer;
    /**
     * Camera producer, non-null while camera video is published. enablePublishVideo refuses to
     * start a second one, and changeCamera requires this producer before it switches.
     */
    public Producer camProducer;
    /**
     * Screen-share producer. While it is set, screenShot for the user's own id captures the local
     * screen instead of a remote renderer.
     */
    public Producer deskProducer;
    // local audio Track
    public AudioTrack localAudioTrack;
    // local video Track
    public VideoTrack localVideoTrack;
    // desk video Track
    public VideoTrack deskVideoTrack;
    /**
     * Filled by RtcUtils.listCameras in initialize and cleared in releaseEngine. Only the first
     * name in each facing's list is ever used as a device name.
     */
    public HashMap<ZalveToRTCEngineCamera, ArrayList<String>> cameraDevices;
    /**
     * Chosen by setCameraDevice, or defaulted in enablePublishVideo to front and then back. It is
     * updated after a successful switch and set to null when room resources are released, so each
     * new room picks a default again.
     */
    public String cameraDeviceName;
    // current user's session info
    public RoomSession userInfo;
    // main handler
    public Handler mainHandler;
    // work handler
    public Handler workHandler;
    /**
     * Application callback. Each call on it in this class is posted to mainHandler, so the app
     * receives errors, member changes, joined members and volume levels on the main thread.
     */
    public RtcEngineListener listener;
    // logTag
    public final String logTag = "ZalveToRTCEngine";
    // local resolution
    public ZalveToRTCEngineResolution resolution = ZalveToRTCEngineResolution.R360P;
    // sendTransport creation flag
    public boolean sendTransportCreated = false;
    // receiveTransport creation flag
    public boolean receiveTransportCreated = false;
    // sdk init flag
    public boolean sdkInitialized = false;
    // joined room flag
    public volatile boolean joinedRoom = false;
    // set local audio route
    public ZalveToRTCEngineAudio audioRoute = ZalveToRTCEngineAudio.SPEAKER;
    // audio suspend
    public boolean audioSuspended = false;
    // video suspend
    public boolean videoSuspended = false;
    // Peers data map
    public final Map<String, PeerInfo> peers = new ConcurrentHashMap<>();
    // Consumers data map
    public final Map<String, ConsumerHolder> consumers = new ConcurrentHashMap<>();
    // PublishIds data map
    public final Map<String, String> publishIds = new ConcurrentHashMap<>();

    /**
     * Scaling applied to the local renderer when enablePublishVideo creates it. It is set by
     * setLocalVideoDisplay and stays null until that runs.
     */
    public RendererCommon.ScalingType scalingType = null;

    /**
     * Per-view scaling choice, keyed like displayViews as "peerId-video" or "peerId-share".
     * createRemoteRenderer reads it when the consumer arrives.
     */
    public final Map<String, ZalveToRTCEngineScalingType> scalingTypes = new HashMap<>();
    // displayView data map
    public final Map<String, ViewGroup> displayViews = new HashMap<>();
    // remoteRenderers data map
    public Map<String, SurfaceViewRenderer> remoteRenderers = new ConcurrentHashMap<>();

    // enable local dualstream
    public boolean dualStreamEnabled = false;
    // scalable layers of remote camera streams
    public Map<String, ScalableLayers> scalableLayers = new ConcurrentHashMap<>();
    // local default dual stream
    public ZalveToConfVideoStreamType defaultStreamType = ZalveToConfVideoStreamType.VIDEO_STREAM_HIGH; //默认大小流
    // local remote Video StreamType
    public Map<String, ZalveToConfVideoStreamType> remoteStreamTypes = new ConcurrentHashMap<>();
    // MediaListener object
    public MediaListener mediaListener = null;

    /**
     * ZalveToProtocalListener接口实现
     */
    public ProtocolListener protocolListener = new ProtocolListener() {

        // Passes the socket close reason on. onRoomDisconnected raises no error for code 4000 and
        // raises 502 for any other code.
        @Override
        public void onDisconnected(int reason) {
            // Has no effect unless a room is joined, because onRoomDisconnected returns early
            // otherwise.
            onRoomDisconnected(reason);
        }

        /**
         * websocket 信令通道出错回调
         * @param requestError
         */
        @Override
        public void onError(RequestError requestError) {
            // A failed signaling request arrives here with the method name that failed.
            // onRoomError maps that method to an SDK error code.
            onRoomError(requestError);
        }

        /**
         * wesocket信令通道收到通知回调
         * @param notification
         */
        @Override
        public void onNotification(Notification2 notification) {
            // Each server notification is routed by its method name in onRoomNotification.
            // Notifications that arrive before joinRoom or after leaveRoom are dropped there.
            onRoomNotification(notification);
        }

        // Receives every server-initiated request. onNewConsumerRequest acts only on "newConsumer"
        // and ignores the other methods.
        @Override
        public void onRequest(Request2 request) {
            // 信令回调
            onNewConsumerRequest(request);
        }

        /**
         * wesocket信令通道请求成功回调
         * @param response
         */
        @Override
        public void onResponse(Response2 response) {

            // onRoomResponse declares both MSException and JSONException. They are logged here, so
            // a bad response does not propagate out of the protocol listener.
            try {
                onRoomResponse(response);
            } catch (MSException e) {
                AppLog.error("ZalveToRTCEngine", "initialize--ZalveToProtocalClientEvent--onResponse--execute exception 1, info:" + e.getMessage());
            } catch (JSONException e) {
                AppLog.error("ZalveToRTCEngine", "initialize--ZalveToProtocalClientEvent--onResponse--execute exception 2, info:" + e.getMessage());
            }
        }

        /**
         * websocket connect成功回调
         * @param value
         */
        @Override
        public void onConnected(boolean value) {
            // The boolean argument is ignored. Any successful connect starts the setup sequence by
            // asking the server for the router's RTP capabilities.
            onRoomConnected();
        }

    };


    /**
     * 初始化sendTransportListener
     */
    public SendTransport.Listener sendTransportListener = new SendTransport.Listener() {
        // Called by the send transport when it needs its DTLS parameters delivered. The string is
        // parsed to JSON and sent with type "produce", so the server connects its sending side. A
        // parse failure is only logged.
        @Override
        public void onConnect(Transport transport, String dtlsParameters) {
            try {
                AppLog.debug("ZalveToRTCEngine", String.format("sendTransportListener--onConnect--enter, parameters: transportId=%s,dtlsParameters=%s,type=%s", transport.getId(), new JSONObject(dtlsParameters).toString(), "produce"));
                protocol.sendConnectWebRtcTransport(transport.getId(), new JSONObject(dtlsParameters), "produce");
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.error("ZalveToRTCEngine","sendTransportListener--onConnect, execute protocal.sendConnectWebRtcTransport() exception, info: "+e.getMessage());
            }
        }

        @Override
        public void onConnectionStateChange(Transport transport, String connectionState) {
            AppLog.debug("ZalveToRTCEngine", String.format("sendTransportListener--onConnectionStateChange--enter: transportId=%s, connectionState=%s", transport.getId(), connectionState));
            // Only the "failed" state acts. It tears down the whole room through
            // onMediaTransportFailed, which reports error 518.
            if(connectionState.equals("failed")){
                onMediaTransportFailed(true);
            }
        }

        // Sends the produce request and returns the transport's own id without waiting for the
        // reply. The server-assigned producer id comes back later in onProduceResponse, which
        // files it in publishIds under "audio", "video" or "share".
        @Override
        public String onProduce(Transport transport, String rtpParameters, String kindParameters, String appData) {
            try {
                AppLog.debug("ZalveToRTCEngine", String.format("sendTransportListener--onProduce--enter, parameters: transportId=%s, rtpParameters=%s, appData=%s", transport.getId(), rtpParameters, new JSONObject(kindParameters).toString(), new JSONObject(appData).toString()));
                protocol.sendProduce(transport.getId(),rtpParameters,new JSONObject(kindParameters),new JSONObject(appData));
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.error("ZalveToRTCEngine","sendTransportListener--onProduce, execute protocal.sendProduce() exception, info: "+e.getMessage());
            }
            // This return value is what the transport receives from the produce callback.
            return transport.getId();
        }
    };

    /**
     * 初始化recvTransportListener
     */
    public RecvTransport.Listener recvTransportListener = new RecvTransport.Listener() {
        // Same as the send side, but marked "consume" so the server connects its receiving
        // transport.
        @Override
        public void onConnect(Transport transport, String dtlsParameters) {
            try {
                AppLog.debug("ZalveToRTCEngine", String.format("receiveTransportListener--onConnect--enter, parameters: transportId=%s, dtlsParameters=%s, type=%s", transport.getId(), new JSONObject(dtlsParameters).toString(), "consume"));
                protocol.sendConnectWebRtcTransport(transport.getId(),new JSONObject(dtlsParameters),"consume");
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.error("ZalveToRTCEngine","receiveTransportListener--onConnect, execute protocal.sendConnectWebRtcTransport() exception, info: "+e.getMessage());
            }
        }

        @Override
        public void onConnectionStateChange(Transport transport, String connectionState) {
            AppLog.debug("ZalveToRTCEngine", String.format("receiveTransportListener--onConnectionStateChange--enter, parameters: transportId=%s, connectionState=%s", transport.getId(), connectionState));
            // A failed receive transport also leaves the room, and it reports 519 instead of 518.
            if(connectionState.equals("failed")){
                onMediaTransportFailed(false);
            }
        }
    };

    /**
     * 音量监听
     */
    public VolumeCallback volumeListener = new VolumeCallback() {
        // Runs on the main thread because onMaxVolume posts it there. RtcUtils.scaleLevel converts
        // the raw volume into the level passed to onVolumeChanged. Nothing is delivered when no
        // listener is set.
        private void notifyVolume(final String peerId, final int volumeParam) {
            if (listener != null) {
                Logger2.log(Log.DEBUG, "ZalveToRTCEngine", "--onMaxVolume : peerId = " + peerId + ", volume = " + volumeParam);
                int volumeLevel = RtcUtils.scaleLevel(volumeParam);
                listener.onVolumeChanged(peerId, volumeLevel);
            }
        }

        @Override
        public void onMaxVolume(String peerId, int volume) {
            // Posting moves the callback onto the main thread, whatever thread VolumeMonitor calls
            // it from.
            mainHandler.post(() -> notifyVolume(peerId, volume));
        }
    };

    /**
     * 连接信令服务器
     */
    private void connectRoom(String signalingUrl) {
        // Runs on the work thread, posted by joinRoom. The server's connect answer comes back
        // through protocolListener.onConnected.
        protocol.connectWebSocket(signalingUrl);
    }

    /**
     * Creates the engine on first use. Later calls return the same object until the process ends,
     * because instance is never cleared here.
     */
    public static RtcEngine2 getInstance() {
        if (instance == null) {
            instance = new RtcEngine2();
        }
        return instance;
    }

    /**
     * Runs on the work thread, posted by setRemoteVideoStreamType. It asks the server to prefer
     * the spatial layer given by the stream type's code, with temporal layer 2, the same values
     * enableSubscribeVideo subscribes with. The protocol's result code is only logged.
     */
    private void applyRemoteVideoStreamType(String consumerId, ZalveToConfVideoStreamType streamType, String userId) {
        AppLog.debug("ZalveToRTCEngine", String.format("setRemoteVideoStreamType--execute  , userId: %s, consumerId: %s , result: %s", userId, consumerId,
                Integer.valueOf(protocol.setConsumerLayer(consumerId, streamType.getCode(), 2))));
    }

    /**
     * Runs on the main thread, posted from onNewConsumerRequest. It builds a renderer named
     * "peerId-type", applies that key's scaling choice, and places it in the view registered by
     * setVideoDisplay. The track is attached only while the surface exists, and remoteRenderers
     * follows the same lifetime, so screenshot lookups find only renderers with a live surface.
     */
    private void createRemoteRenderer(String peerId, String type, long enterTime, String producerId, String kind, VideoTrack track) {
        String key = String.format("%s-%s", peerId, type);
        SurfaceViewRenderer renderer = new SurfaceViewRenderer(appContext, key);
        renderer.setZOrderMediaOverlay(true);
        // With no registration, or with SCALE_ASPECT_FIT, the renderer uses aspect fit. Only fill
        // and balanced change it.
        ZalveToRTCEngineScalingType engineScalingType = scalingTypes.get(key);
        RendererCommon.ScalingType rendererScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        if (engineScalingType != null) {
            switch (engineScalingType) {
                case SCALE_ASPECT_FILL:
                    rendererScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                    break;
                case SCALE_ASPECT_BALANCED:
                    rendererScalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
                    break;
                default:
                    break;
            }
        }
        renderer.setScalingType(rendererScalingType);
        // Uses the shared EGL context from PeerConnectionUtils, the same one the local renderer
        // uses.
        renderer.init(PeerConnectionUtils.getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
                // Measures from when the newConsumer request arrived. For example, a request at
                // t=1000 ms and a first frame at t=1450 ms logs a duration of 450.
                long duration = System.currentTimeMillis() - enterTime;
                AppLog.debug("ZalveToRTCEngine", String.format("onRoomRequest--onFirstFrameRendered--remoteRender onFirstFrameRendered enter, peerId: %s, producerId: %s, type: %s, duration: %d, peersSize: %d, publishIdsSize: %d, consumersSize: %d, remoteRenderersSize: %d",
                        peerId, producerId, type, Long.valueOf(duration), Integer.valueOf(peers.size()),
                        Integer.valueOf(publishIds.size()), Integer.valueOf(consumers.size()),
                        Integer.valueOf(displayViews.size())));
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                AppLog.debug("ZalveToRTCEngine", String.format("onRoomRequest--onFrameResolutionChanged--remoteRender onFrameResolutionChanged enter, parameters: videoWidth=%s, videoHeight=%s, rotation=%s",
                        Integer.valueOf(videoWidth), Integer.valueOf(videoHeight), Integer.valueOf(rotation)));
                if (mediaListener != null) {
                    // The caller passes the consumer type as kind, so "video" reports a camera
                    // source and "share" reports a screen-share source.
                    RKConfVideoSourceType sourceType = kind.equals("video") ? RKConfVideoSourceType.VIDEO_SOURCE_CAMERA
                            : RKConfVideoSourceType.VIDEO_SOURCE_SCREEN_SHARE;
                    mediaListener.onVideoSizeChanged(peerId, sourceType, videoWidth, videoHeight, rotation);
                }
            }
        });
        renderer.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                AppLog.debug("ZalveToRTCEngine", "onRoomRequest--remoteRender--surfaceChanged  , format = " + format + " , width = " + width
                        + " , height = " + height);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                AppLog.debug("ZalveToRTCEngine", String.format("onRoomRequest--remoteRender--surfaceCreated--enter, peerId: %s, type: %s", peerId, type));
                // Sink and map entry are added only once the surface exists, and removed again in
                // surfaceDestroyed.
                track.addSink(renderer);
                remoteRenderers.put(key, renderer);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                AppLog.debug("ZalveToRTCEngine", String.format("onRoomRequest--remoteRender--surfaceDestroyed--enter, peerId: %s, type: %s", peerId, type));
                if (track != null) {
                    track.removeSink(renderer);
                }
                // Removing the key makes screenShot and userCameraPic return -1 for this peer
                // until a new surface is created.
                remoteRenderers.remove(key);
            }
        });
        // Rendering is switched on before the renderer is attached to a parent.
        renderer.setEnabled(true);
        // With no view registered for "peerId-type", only a warning is logged. The renderer is
        // then never added to any layout.
        ViewGroup displayView = displayViews.get(peerId + "-" + type);
        if (displayView == null) {
            AppLog.warn("ZalveToRTCEngine", String.format("onRoomRequest--method[%s], can't find peer[%s]'s displayView object.", "newConsumer", peerId));
        } else {
            // Clears anything already in the view, such as an older renderer for the same key,
            // before the new one is added.
            displayView.removeAllViews();
            // LinearLayout and RelativeLayout parents get a centred wrap-content renderer. Any
            // other ViewGroup gets its default layout params.
            if (displayView instanceof LinearLayout) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                displayView.addView(renderer, params);
            } else if (displayView instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                displayView.addView(renderer, params);
            } else {
                displayView.addView(renderer);
            }
        }
    }

    /**
     * Runs on the work thread, posted by leaveRoom after joinedRoom is already false. It disposes
     * the transports and device first, then the socket and capture utilities, then local tracks
     * and producers, and last the bookkeeping maps and the session. Because userInfo becomes null,
     * a later joinRoom needs a fresh RoomSession.
     */
    private void releaseRoomResources() {
        // Closes both transports before the Device they were created from.
        disposeTransportDevice();
        if (protocol != null) {
            AppLog.warn("ZalveToRTCEngine", "leaveRoom--execute protocal.disconnectWebSocket()");
            protocol.disconnectWebSocket();
        }
        AppLog.warn("ZalveToRTCEngine", "leaveRoom--execute peerConnectionUtils's function, contains closeCamareCapture()\u3001closeDeskCapture()\u3001closeAudioCapture().");
        AppLog.debug("ZalveToRTCEngine", "leaveRoom--execute peerConnectionUtils.dispose()");
        if (peerConnectionUtils != null) {
            peerConnectionUtils.dispose();
            peerConnectionUtils = null;
        }
        // Disposes the microphone track before the producer that sends it is closed.
        if (localAudioTrack != null) {
            AppLog.debug("ZalveToRTCEngine", "leaveRoom--execute localAudioTrack.dispose(), and set localAudioTrack's  value is null .");
            localAudioTrack.dispose();
            localAudioTrack = null;
        }
        if (audioProducer != null) {
            AppLog.debug("ZalveToRTCEngine", "leaveRoom--execute audioProducer.close(), and set audioProducer's value is  null.");
            audioProducer.close();
            audioProducer = null;
        }
        if (localVideoTrack != null) {
            AppLog.warn("ZalveToRTCEngine", "leaveRoom--set localVideoTrack's value is null.");
            localVideoTrack = null;
        }
        if (deskVideoTrack != null) {
            AppLog.warn("ZalveToRTCEngine", "leaveRoom--set deskVideoTrack's value is null.");
            deskVideoTrack = null;
        }
        if (camProducer != null) {
            camProducer.isClosed();
            AppLog.warn("ZalveToRTCEngine", "leaveRoom--set camProducer's value is null.");
            camProducer = null;
        }
        if (deskProducer != null) {
            deskProducer.isClosed();
            AppLog.warn("ZalveToRTCEngine", "leaveRoom--set deskProducer's value is null.");
            deskProducer = null;
        }
        // These maps are cleared after the objects they refer to are released. remoteStreamTypes
        // keeps its entries across rooms.
        publishIds.clear();
        consumers.clear();
        peers.clear();
        userInfo = null;
        cameraDeviceName = null;
    }

    /**
     * Runs on the main thread, posted by leaveRoom. It releases the renderer held in the local
     * parent and in each registered display view, then drops all registrations, so a new room
     * needs setVideoDisplay again for every remote view.
     */
    private void releaseRenderers() {
        releaseSurfaceViewRenderer(localVideoParent);
        for (ViewGroup displayView : displayViews.values()) {
            releaseSurfaceViewRenderer(displayView);
        }
        localRenderer = null;
        displayViews.clear();
        scalingTypes.clear();
    }

    /**
     * Runs on the work thread, posted by unInitialize. If a room is still joined, leaveRoom posts
     * releaseRoomResources to this same handler. Because the looper quits safely, that
     * already-queued release still runs before the thread stops.
     */
    private void releaseEngine() {
        if (joinedRoom) {
            AppLog.warn("ZalveToRTCEngine", "unInitialize--execute leaveRoom()");
            leaveRoom();
        }
        AppLog.debug("ZalveToRTCEngine", "unInitialize--execute peerConnectionUtils.dispose()");
        if (peerConnectionUtils != null) {
            peerConnectionUtils.dispose();
            peerConnectionUtils = null;
        }
        // This quits the work thread's looper once the tasks already queued have run, so the work
        // handler runs no later tasks. initialize() creates a fresh thread and handler.
        workHandler.getLooper().quitSafely();
        if (protocol != null && protocol.isConnected()) {
            protocol.disconnectWebSocket();
        }
        protocol = null;
        // initialize fills this again from RtcUtils.listCameras.
        cameraDevices.clear();
    }

    /**
     * Runs on the work thread, posted by changeCamera, and switches to the first device of the
     * requested facing. cameraDeviceName changes only in the success callback. On failure, error
     * 516 is posted to the listener on the main thread.
     */
    private void switchCamera(ZalveToRTCEngineCamera camera) {
        peerConnectionUtils.switchCamera(cameraDevices.get(camera).get(0), new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                AppLog.debug("ZalveToRTCEngine", "changeCamera--onCameraSwitchDone enter, result: " + isFrontCamera);
                cameraDeviceName = cameraDevices.get(camera).get(0);
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                AppLog.warn("ZalveToRTCEngine", "changeCamera--onCameraSwitchError enter, error info: " + errorDescription);
                if (listener != null) {
                    mainHandler.post(() -> listener.onError(516, ErrorMessages.getMessage(516)));
                }
            }
        });
    }

    /**
     * Returns -1 for an empty userId or null type, -2 when no room is joined, and -3 for an
     * unknown peer. It returns -5 when the peer's camera stream has no scalable layers, -4 when no
     * video consumer exists, and 0 when the layer change is queued. Each non-zero result also
     * posts error 520 with details.
     */
    public synchronized int setRemoteVideoStreamType(String userId, ZalveToConfVideoStreamType streamType) {
        AppLog.debug("ZalveToRTCEngine", "setRemoteVideoStreamType--enter, userId = " + userId + " streamType=" + streamType);
        if (!TextUtils.isEmpty(userId) && streamType != null) {
            if (!joinedRoom) {
                AppLog.warn("ZalveToRTCEngine", "setRemoteVideoStreamType-- " + "hasn't join room");
                notifySwitchVideoStreamError(userId, streamType, "hasn't join room");
                return -2;
            }
            // The preference is saved before the peer checks, so a later enableSubscribeVideo uses
            // it even when this call then returns -3, -4 or -5.
            remoteStreamTypes.put(userId, streamType);
            PeerInfo peer = peers.get(userId);
            if (peer == null) {
                AppLog.warn("ZalveToRTCEngine", "setRemoteVideoStreamType-- " + "can't find peer object");
                notifySwitchVideoStreamError(userId, streamType, "can't find peer object");
                AppLog.warn("ZalveToRTCEngine", "setRemoteVideoStreamType--, can't find peer object peerId: " + userId);
                return -3;
            }
            String consumerId = peer.getPublishVideoConsumerId();
            if (consumerId != null && !consumerId.isEmpty()) {
                // Layers are recorded only when the consumer's first RTP encoding carries a
                // scalabilityMode, so single-encoding camera streams return -5.
                if (!hasScalableLayers(userId)) {
                    AppLog.warn("ZalveToRTCEngine", "setRemoteVideoStreamType-- producer not enable  dualStream peerId: " + userId);
                    notifySwitchVideoStreamError(userId, streamType, "producer not enable  dualStream");
                    return -5;
                }
                // A result of 0 means only that the request is queued. A signaling failure comes
                // back through onRoomError as error 520.
                workHandler.post(() -> applyRemoteVideoStreamType(consumerId, streamType, userId));
                return 0;
            }
            AppLog.warn("ZalveToRTCEngine", "setRemoteVideoStreamType-- peer object's videoConsumerId is null peerId: " + userId);
            notifySwitchVideoStreamError(userId, streamType, "peer object's videoConsumerId is null");
            return -4;
        }
        AppLog.warn("ZalveToRTCEngine", "setRemoteVideoStreamType-- " + "params is empty");
        notifySwitchVideoStreamError(userId, streamType, "params is empty");
        return -1;
    }

    /**
     * extData carries the kind and appData of the produce request being answered. A video producer
     * whose appData has a "share" key is filed under "share", so publishIds ends up keyed by
     * "audio", "video" and "share". For example, kind "video" with appData {"share":true} stores
     * publishIds["share"] = id.
     */
    public void onProduceResponse(Response2 response, JSONObject extData) {
        String publishId = response.getData().optString("id");
        String type = extData.optString("kind");
        if (extData.optString("kind").equals("video") && extData.has("appData")
                && extData.optJSONObject("appData").has("share")) {
            type = "share";
        }
        AppLog.debug("ZalveToRTCEngine", String.format("onRoomResponse--enter, method[%s], publishId[%s], type[%s]", "produce", publishId, type));
        publishIds.put(type, publishId);
    }

    /**
     * When the local screen is being shared and userId is this user's peer id, the capture goes to
     * PeerConnectionUtils on the work handler. Otherwise it grabs one frame from the remote
     * "userId-share" renderer. With no such renderer it reports (0, 0, -3) and returns -1;
     * otherwise it returns 0 and the outcome arrives later through the callback.
     */
    public int screenShot(String userId, String path, ScreenshotCallback callback) {
        long startTime = System.currentTimeMillis();
        if (deskProducer != null) {
            if (userInfo != null && userInfo.getPeerId().equals(userId)) {
                return peerConnectionUtils.takeScreenshot(path, callback, workHandler);
            }
        }
        SurfaceViewRenderer renderer = remoteRenderers.get(userId + "-share");
        if (renderer == null) {
            AppLog.debug("ZalveToRTCEngine", "screenShot--: renderer is null");
            callback.onResult(0, 0, -3);
            return -1;
        }
        // WebRTC's renderer frame listener delivers a single frame, and scale 1.0 asks for it at
        // full size.
        renderer.addFrameListener(bitmap -> {
            // frames arriving more than 1.5s after the request are treated as a failure
            if (System.currentTimeMillis() - startTime > 1500L) {
                callback.onResult(0, 0, -3);
            } else {
                // The bitmap is saved on the work thread, so file I/O stays off the thread that
                // delivered the frame.
                workHandler.post(() -> RtcUtils.saveBitmap(bitmap, path, callback));
            }
        }, 1.0F);
        return 0;
    }

    /**
     * Only stores the flag, and it always returns 0. enablePublishVideo reads it when it creates
     * the camera track and encodings, so a change made while the camera is published takes effect
     * the next time the camera starts.
     */
    public synchronized int enableDualStreamMode(boolean enabled) {
        AppLog.debug("ZalveToRTCEngine", "enableDualStreamMode--enter, enabled=" + enabled);
        dualStreamEnabled = enabled;
        if (joinedRoom) {
            AppLog.warn("ZalveToRTCEngine", "enableDualStreamMode-- set success , next camera will be worked ");
        }
        return 0;
    }

    /**
     * Builds a JSON reason such as
     * {"userId":"p1","streamType":"VIDEO_STREAM_HIGH","reason":"hasn't join room"} and posts it as
     * error 520. A null stream type is written as the string "null". Nothing is sent when no
     * listener is set.
     */
    public final void notifySwitchVideoStreamError(String userId, ZalveToConfVideoStreamType streamType, String reason) {
        if (listener != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("userId", userId);
                object.put("streamType", String.valueOf(streamType));
                object.put("reason", reason);
                mainHandler.post(() -> listener.onError(520, object.toString()));
            } catch (JSONException e) {
                AppLog.error("ZalveToRTCEngine", "switchVideoStreamError: " + e.getMessage());
            }
        }
    }

    /**
     * Pauses or resumes the server-side video consumer of userId's camera. It returns true only
     * when the protocol call returns ResultCodes.SUCCESS, and false when the engine is not
     * initialized, userId is empty, the peer is unknown, or no camera consumer id is recorded.
     */
    public synchronized boolean muteConsumerVideo(String userId, boolean isMute) {
        AppLog.debug("ZalveToRTCEngine", String.format("muteConsumerVideo--enter, parameters: userId=%s, isMute=%s", userId, isMute));
        if (!sdkInitialized) {
            AppLog.warn("ZalveToRTCEngine", "muteConsumerVideo--RTC SDK has not init, so return false.");
            return false;
        }
        if (userId != null && !userId.isEmpty()) {
            PeerInfo peer = peers.get(userId);
            if (peer == null) {
                AppLog.warn("ZalveToRTCEngine", "muteConsumerVideo--can't find peer object, so return false, peerId: " + userId);
                return false;
            }
            String consumerId = peer.getPublishVideoConsumerId();
            if (consumerId != null && !consumerId.isEmpty()) {
                int result;
                if (isMute) {
                    result = protocol.sendPauseConsumer(consumerId);
                } else {
                    result = protocol.sendResumeConsumer(consumerId);
                }
                AppLog.warn("ZalveToRTCEngine", String.format("muteConsumerVideo--execute sendPauseConsumer() or sendResumeConsumer(), userId: %s, consumerId: %s, isMute: %s, result: %s",
                        userId, consumerId, Boolean.valueOf(isMute), Integer.valueOf(result)));
                return result == ResultCodes.SUCCESS;
            }
            AppLog.warn("ZalveToRTCEngine", "muteConsumerVideo--peer object's videoConsumerId is null, so return false, peerId: " + userId);
            return false;
        }
        AppLog.warn("ZalveToRTCEngine", "muteConsumerVideo--params is empty, so return false.");
        return false;
    }

    /**
     * Stores the application context rather than the one passed in, then initializes MSClient with
     * it. Returns this so calls can be chained.
     */
    public RtcEngine2 setContext(Context context) {
        appContext = context.getApplicationContext();
        MSClient.initialize(appContext);
        return this;
    }

    /**
     * Starts or stops microphone publishing. userInfo is dereferenced first, so a session from
     * joinRoom is required, and the Device must be loaded and the send transport created. It
     * returns true on success, including disabling when nothing is published.
     */
    public synchronized boolean enablePublishAudio(boolean isEnable) {
        AppLog.debug("ZalveToRTCEngine", "enablePublishAudio--enter, isEnable=" + isEnable);
        if (!userInfo.isPublishing()) {
            AppLog.warn("ZalveToRTCEngine", "enablePublishAudio--user is cannot publish media, so return false.");
            return false;
        }
        if (!mediasoupDevice.isLoaded()) {
            AppLog.warn("ZalveToRTCEngine", "enablePublishAudio--mediasoupDevice has not loaded, so return false.");
            return false;
        }
        if (sendTransport == null) {
            AppLog.warn("ZalveToRTCEngine", "enablePublishAudio--SendTransport hasn't ready, so return false.");
            return false;
        }
        if (isEnable) {
            try {
                if (!mediasoupDevice.canProduce("audio")) {
                    AppLog.warn("ZalveToRTCEngine", "enablePublishAudio--cannot produce audio, so return false.");
                    return false;
                }
                if (peerConnectionUtils == null) {
                    AppLog.warn("ZalveToRTCEngine", "enablePublishAudio--peerConnectionUtils is null, so return false.");
                    return false;
                }
                // Recording starts before any producer exists. If audioProducer already exists,
                // for example from screen audio, the existing producer is reused without creating
                // a new track.
                if (!peerConnectionUtils.startAudioRecording()) {
                    AppLog.warn("ZalveToRTCEngine", "enablePublishAudio--startRecording fail , so return false.");
                    return false;
                }
                if (audioProducer == null) {
                    AppLog.debug("ZalveToRTCEngine", "enablePublishAudio--localAudioTrack is null, so execute createAudioTrace().");
                    localAudioTrack = peerConnectionUtils.createAudioTrack("mic");
                    // The producer's transport-close callback only logs a warning.
                    audioProducer = sendTransport.produce(producer -> AppLog.warn("ZalveToRTCEngine", "enablePublishAudio--onTransportClose--enter"),
                            localAudioTrack, null, null, null);
                    // Registers the new producer with MediaReporter so its stats are collected.
                    MediaReporter.getInstance().addProducer(audioProducer);
                }
                AppLog.debug("ZalveToRTCEngine", String.format("enablePublishAudio--audioProducer id=%s", audioProducer.getId()));
            } catch (MSException e) {
                e.printStackTrace();
                AppLog.error("ZalveToRTCEngine", "enablePublishAudio--exception, info: " + e.getMessage());
                if (localAudioTrack != null) {
                    AppLog.error("ZalveToRTCEngine", "enablePublishAudio--exception, because localAudioTrack is not null, so execute localAudioTrack.dispose()");
                    localAudioTrack.dispose();
                    localAudioTrack = null;
                }
                return false;
            }
        } else {
            // Closes microphone capture first. The shared producer and track are torn down only
            // when neither microphone nor loopback recording remains, so active screen audio keeps
            // them alive.
            peerConnectionUtils.closeAudioCapture();
            if (!peerConnectionUtils.isRecording() && !peerConnectionUtils.isLoopbackRecording()) {
                if (audioProducer != null) {
                    AppLog.debug("ZalveToRTCEngine", "enablePublishAudio--execute audioProducer.close(), and set audioProducer's value is null.");
                    audioProducer.close();
                    audioProducer = null;
                    MediaReporter.getInstance().resumeAll();
                }
                if (localAudioTrack != null) {
                    AppLog.debug("ZalveToRTCEngine", "enablePublishAudio--execute localAudioTrack.dispose(), and set localAudioTrack's value is null.");
                    localAudioTrack.dispose();
                    localAudioTrack = null;
                }
                AppLog.debug("ZalveToRTCEngine", "enablePublishAudio--execute peerConnectionUtils.closeAudioCapture().");
                // Asks the server to close the producer filed under "audio" in publishIds by
                // onProduceResponse.
                protocol.sendCloseProducer(publishIds.get("audio"));
                AppLog.debug("ZalveToRTCEngine", "enablePublishAudio--execute protocal.sendCloseProducer().");
            }
        }
        AppLog.debug("ZalveToRTCEngine", "enablePublishAudio-- success.");
        return true;
    }

    /**
     * Marks both transports as not created, closes each one only if it is still open, and disposes
     * the Device last. Calling it again, or with nothing created, just resets the flags.
     */
    public synchronized void disposeTransportDevice() {
        AppLog.debug("ZalveToRTCEngine", "disposeTransportDevice--enter");
        sendTransportCreated = false;
        if (sendTransport != null) {
            if (!sendTransport.isClosed()) {
                AppLog.debug("ZalveToRTCEngine", "disposeTransportDevice--execute sendTransport.close()");
                sendTransport.close();
            }
            AppLog.debug("ZalveToRTCEngine", "disposeTransportDevice--set sendTransport's value is null, and set sendTransportCreateFlag's value is false.");
            sendTransport = null;
        }
        receiveTransportCreated = false;
        if (receiveTransport != null) {
            if (!receiveTransport.isClosed()) {
                AppLog.debug("ZalveToRTCEngine", "disposeTransportDevice--execute receiveTransport.close()");
                receiveTransport.close();
            }
            AppLog.debug("ZalveToRTCEngine", "disposeTransportDevice--set receiveTransport's value is null, and set receiveTransportCreateFlag's value is false.");
            receiveTransport = null;
        }
        if (mediasoupDevice != null) {
            AppLog.debug("ZalveToRTCEngine", "disposeTransportDevice--execute mediasoupDevice.dispose()");
            mediasoupDevice.dispose();
            AppLog.debug("ZalveToRTCEngine", "disposeTransportDevice--set mediasoupDevice's value is null.");
            mediasoupDevice = null;
        }
    }

    /**
     * Collects one entry for the local audio producer, parsed from its "media-source" report under
     * the user's peer id. It adds one entry for each open audio consumer, parsed from its "track"
     * report under that consumer's peer id. Null parses are skipped, and the result is an empty
     * list when nothing is open.
     */
    public LinkedList<MediaStats> getAudioStats() throws JSONException {
        LinkedList<MediaStats> statsList = new LinkedList<>();
        if (audioProducer != null && !audioProducer.isClosed()) {
            MediaStats stats = RtcUtils.parseVolume(audioProducer.getStats(), "media-source", userInfo.getPeerId());
            if (stats != null) {
                statsList.add(stats);
            }
        }
        for (ConsumerHolder holder : consumers.values()) {
            Consumer consumer = holder.getConsumer();
            if ("audio".equals(consumer.getKind()) && !consumer.isClosed()) {
                MediaStats stats = RtcUtils.parseVolume(consumer.getStats(), "track", holder.getPeerId());
                if (stats != null) {
                    statsList.add(stats);
                }
            }
        }
        return statsList;
    }

    /**
     * Only acts while joined. It leaves the room, which also disconnects the socket and releases
     * media. Code 4000 raises no error; any other code posts error 502.
     */
    public synchronized void onRoomDisconnected(int code) {
        AppLog.debug("ZalveToRTCEngine", "onRoomDisconnected--enter code ==" + code);
        if (!joinedRoom) {
            AppLog.warn("ZalveToRTCEngine", "onRoomDisconnected--hasn't join room, so return.");
            return;
        }
        AppLog.debug("ZalveToRTCEngine", "onRoomDisconnected--execute leaveRoom(true).");
        leaveRoom();
        if (listener != null && code != 4000) {
            mainHandler.post(() -> listener.onError(502, ErrorMessages.getMessage(502)));
        }
    }

    /**
     * Expects the group's first child, if any, to be a SurfaceViewRenderer; another view type at
     * index 0 throws ClassCastException. It releases that renderer and then removes every child. A
     * null group is ignored.
     */
    public void releaseSurfaceViewRenderer(ViewGroup viewGroup) {
        Log.d("ZalveToRTCEngine", "releaseSurfaceViewRenderer: " + viewGroup);
        if (viewGroup == null) {
            return;
        }
        SurfaceViewRenderer renderer;
        if (viewGroup.getChildAt(0) != null) {
            renderer = (SurfaceViewRenderer) viewGroup.getChildAt(0);
        } else {
            renderer = null;
        }
        if (renderer != null) {
            renderer.release();
        }
        viewGroup.removeAllViews();
    }

    /**
     * Records the parent for the local camera view. A null type means aspect fit. An unrecognized
     * type returns early with the parent already stored and the previous scalingType kept.
     */
    public void setLocalVideoDisplay(ViewGroup viewGroup, ZalveToRTCEngineScalingType engineScalingType) {
        localVideoParent = viewGroup;
        RendererCommon.ScalingType rendererScalingType;
        if (engineScalingType != null) {
            switch (engineScalingType) {
                case SCALE_ASPECT_FIT:
                    rendererScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
                    break;
                case SCALE_ASPECT_FILL:
                    rendererScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                    break;
                case SCALE_ASPECT_BALANCED:
                    rendererScalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
                    break;
                default:
                    return;
            }
        } else {
            rendererScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        }
        scalingType = rendererScalingType;
    }

    /**
     * Registers a peer announced after joining and sends a "Join" state change. A peer id already
     * present is ignored, so duplicates raise no second event.
     */
    public void onNewPeer(Notification2 notification) {
        String peerId = notification.getData().optString("id");
        String displayName = notification.getData().optString("displayName");
        AppLog.debug("ZalveToRTCEngine", String.format("onRoomNotification--enter, method[%s], peerId[%s], displayName[%s]", "newPeer", peerId, displayName));
        if (peers.containsKey(peerId)) {
            AppLog.warn("ZalveToRTCEngine", String.format("onRoomNotification--method[%s], peers has contain peerId[%s], so return.", "newPeer", peerId));
            return;
        }
        MemberStateInfo stateInfo = new MemberStateInfo(peerId, displayName, "Join");
        PeerInfo peer = new PeerInfo(peerId, displayName);
        peers.put(peerId, peer);
        if (listener != null) {
            mainHandler.post(() -> listener.onMemberStateChanged(stateInfo));
        }
    }

    /**
     * Scalable-layer entries are keyed "peerId-camera". This removes that key, so
     * hasScalableLayers then reports false for the peer.
     */
    public final void removeScalableLayers(String peerId) {
        scalableLayers.remove(peerId + "-camera");
    }

    /**
     * The same ICE parameters from the restartIce reply are applied to both the send and receive
     * transports.
     */
    public void onRestartIceResponse(JSONObject data) {
        sendTransport.restartIce(data.toString());
        receiveTransport.restartIce(data.toString());
    }

    /**
     * The route is stored even while audio is suspended, so setAudioSuspended(false) can re-apply
     * it. Every route switches the AudioManager to communication mode and sets SCO and
     * speakerphone to match. For example, BLUETOOTH starts SCO and turns the speakerphone off.
     */
    public synchronized void setOrSwitchSpeaker(ZalveToRTCEngineAudio audioRoute) {
        this.audioRoute = audioRoute;
        AppLog.debug("ZalveToRTCEngine", "setOrSwitchSpeaker--enter, audio: " + audioRoute);
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        switch (audioRoute) {
            case PHONE:
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.stopBluetoothSco();
                audioManager.setSpeakerphoneOn(false);
                audioManager.setBluetoothScoOn(false);
                break;
            case SPEAKER:
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setSpeakerphoneOn(true);
                break;
            case BLUETOOTH:
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                audioManager.setSpeakerphoneOn(false);
                break;
            default:
                break;
        }
    }

    /**
     * Only picks the first device name of the given facing. The choice takes effect when
     * enablePublishVideo next creates a camera track. It returns false before initialize or when
     * that facing has no camera.
     */
    public boolean setCameraDevice(ZalveToRTCEngineCamera camera) {
        if (!sdkInitialized) {
            return false;
        }
        AppLog.debug("ZalveToRTCEngine", "setCameraDevices--enter, cameraDeviceName: " + camera);
        if (cameraDevices.get(camera) == null) {
            AppLog.warn("ZalveToRTCEngine", "setCameraDevices--cameraDeviceName is not exists");
            return false;
        }
        cameraDeviceName = cameraDevices.get(camera).get(0);
        return true;
    }

    /**
     * Read when the next camera track is created. In dual-stream mode, enablePublishVideo may
     * replace it with a resolution matching what the camera supports.
     */
    public void setResolution(ZalveToRTCEngineResolution resolution) {
        this.resolution = resolution;
    }

    /**
     * Forgets the view registered for "userId-share" or "userId-video" and releases its renderer
     * on the main thread. It returns true even when nothing was registered.
     */
    public boolean removeVideoDisplay(String userId, boolean isShare) {
        String key = String.format("%s-%s", userId, isShare ? "share" : "video");
        ViewGroup displayView = displayViews.get(key);
        if (displayView != null) {
            mainHandler.post(() -> releaseSurfaceViewRenderer(displayView));
            displayViews.remove(key);
            scalingTypes.remove(key);
        }
        return true;
    }

    /**
     * Maps the failed request's method to an SDK error code and posts it. Methods not listed below
     * leave the code at 0, which sends nothing. For produce and closeProducer, extData decides the
     * kind; for example, a failed produce of video with appData {"share":true} reports 506.
     */
    public synchronized void onRoomError(RequestError requestError) {
        AppLog.warn("ZalveToRTCEngine", String.format("onRoomError--enter, method[%s], responseId[%s], errorCode[%s], errorReason[%s], extData[%s]",
                requestError.getMethod(), requestError.getResponseId(), requestError.getErrorCode(),
                requestError.getErrorReason(), requestError.getExtData()));
        JSONObject extData = requestError.getExtData();
        int errorCode = 0;
        switch (requestError.getMethod()) {
            case "restartIce":
                errorCode = 517;
                break;
            case "getRouterRtpCapabilities":
            // A failure in any setup step means the room never finished joining, so the engine
            // leaves before reporting 503.
            case "join":
            case "createWebRtcTransport":
            case "connectWebRtcTransport":
                AppLog.warn("ZalveToRTCEngine", "onRoomError--execute leaveRoom(true)");
                leaveRoom();
                errorCode = 503;
                break;
            case "setConsumerPreferredLayers":
                errorCode = 520;
                break;
            case "produce": {
                String kind = extData.optString("kind");
                if (extData.optString("kind").equals("video") && extData.has("appData")
                        && extData.optJSONObject("appData").has("share")) {
                    kind = "share";
                }
                switch (kind) {
                    case "audio":
                        errorCode = 504;
                        break;
                    case "share":
                        errorCode = 506;
                        break;
                    case "video":
                        errorCode = 505;
                        break;
                    default:
                        break;
                }
                break;
            }
            case "closeProducer": {
                String kind = extData.optString("kind");
                if (extData.optString("kind").equals("video") && extData.has("appData")
                        && extData.optJSONObject("appData").has("share")) {
                    kind = "share";
                }
                switch (kind) {
                    case "audio":
                        errorCode = 507;
                        break;
                    case "share":
                        errorCode = 515;
                        break;
                    case "video":
                        errorCode = 508;
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        if (listener != null && errorCode != 0) {
            int code = errorCode;
            mainHandler.post(() -> listener.onError(code, ErrorMessages.getMessage(code)));
        }
    }

    /**
     * Starts or stops camera publishing, and needs a session that may publish. When starting, it
     * picks a default camera, creates the track once, and attaches the local renderer to
     * localVideoParent. It builds simulcast encodings in dual-stream mode and produces on the send
     * transport. When stopping, it closes the producer, disposes the track and renderer, stops
     * capture, and asks the server to close the "video" producer.
     */
    public synchronized boolean enablePublishVideo(boolean isEnable) {
        AppLog.debug("ZalveToRTCEngine", String.format("enablePublishVideo--enter, isEnable: %s", Boolean.valueOf(isEnable)));
        if (!userInfo.isPublishing()) {
            AppLog.warn("ZalveToRTCEngine", "enablePublishVideo--user is cannot publish media, so return false.");
            return false;
        }
        // The default camera is chosen even on a disable call: front if present, otherwise back.
        // It fails when neither exists.
        if (cameraDeviceName == null) {
            AppLog.debug("ZalveToRTCEngine", "enablePublishVideo--do not set camera device, then set it is default.");
            if (cameraDevices.isEmpty()) {
                AppLog.warn("ZalveToRTCEngine", "enablePublishVideo--this device has no camera. can not start video, so return false.");
                return false;
            }
            ZalveToRTCEngineCamera camera = ZalveToRTCEngineCamera.FRONT;
            if (!cameraDevices.containsKey(camera)) {
                camera = ZalveToRTCEngineCamera.BACK;
                if (!cameraDevices.containsKey(camera)) {
                    AppLog.warn("ZalveToRTCEngine", "enablePublishVideo--can not find front or back camera, so return false.");
                    return false;
                }
            }
            cameraDeviceName = cameraDevices.get(camera).get(0);
        }
        if (isEnable) {
            if (camProducer != null) {
                AppLog.warn("ZalveToRTCEngine", "enablePublishVideo--producer has been started, so return false.");
                return false;
            }
            try {
                if (!mediasoupDevice.isLoaded()) {
                    AppLog.warn("ZalveToRTCEngine", "enablePublishVideo--mediasoupDevice is not loaded");
                    return false;
                }
                if (!mediasoupDevice.canProduce("video")) {
                    AppLog.warn("ZalveToRTCEngine", "enablePublishVideo--cannot produce video, so return false.");
                    return false;
                }
                Size captureSize;
                // A track is created only when none exists, so camera, resolution and dual-stream
                // changes apply only after publishing has been disabled and enabled again.
                if (localVideoTrack == null) {
                    if (dualStreamEnabled) {
                        Size inputSize = new Size(resolution.getWidth(), resolution.getHeight());
                        // Looks up the camera format nearest to the requested size. If the camera
                        // gives a different size, resolution is replaced by the simulcast
                        // resolution for the size it does give, and that size also drives the
                        // encodings below.
                        captureSize = SizeUtils.findCaptureFormat(appContext, cameraDeviceName, inputSize);
                        if (!inputSize.equals(captureSize)) {
                            resolution = ZalveToRTCEngineResolution.getSimCastResolution(captureSize);
                        }
                        Log.d("ZalveToRTCEngine", "enablePublishVideo: findCaptureFormat inputSize= " + inputSize + " , final Resolution = " + resolution);
                    } else {
                        captureSize = null;
                    }
                    peerConnectionUtils.setCameraId(cameraDeviceName);
                    peerConnectionUtils.setCameraResolution(resolution);
                    localVideoTrack = peerConnectionUtils.createVideoTrack(appContext, "cam");
                    localVideoTrack.setEnabled(true);
                } else {
                    captureSize = null;
                }
                // The local parent must be set by setLocalVideoDisplay before publishing.
                // Otherwise the call returns false here, after the track has already been created.
                if (localVideoParent == null) {
                    AppLog.warn("ZalveToRTCEngine", "enablePublishVideo--has not set localVideoParentViewGroup, so return false.");
                    return false;
                }
                long enterTime = System.currentTimeMillis();
                AppLog.debug("ZalveToRTCEngine", String.format("enablePublishVideo--do publish, enterTime: %d", Long.valueOf(enterTime)));
                // The first start creates a renderer named after the user's peer id. Later starts
                // take the renderer from the parent, drop its map entry and detach it, so it can
                // be added back below.
                if (localRenderer == null) {
                    localRenderer = new SurfaceViewRenderer(appContext, userInfo.getPeerId());
                    localRenderer.init(PeerConnectionUtils.getEglBaseContext(), new RendererCommon.RendererEvents() {
                        @Override
                        public void onFirstFrameRendered() {
                            AppLog.debug("ZalveToRTCEngine", String.format("enablePublishVideo--localRender onFirstFrameRendered--enter, duration: %d",
                                    Long.valueOf(System.currentTimeMillis() - enterTime)));
                        }

                        @Override
                        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                            AppLog.debug("ZalveToRTCEngine", String.format("enablePublishVideo--localRender onFrameResolutionChanged--enter, parameters: videoWidth=%s, videoHeight=%s, rotation=%s",
                                    Integer.valueOf(videoWidth), Integer.valueOf(videoHeight), Integer.valueOf(rotation)));
                            if (mediaListener != null) {
                                mediaListener.onVideoSizeChanged(userInfo.getPeerId(),
                                        RKConfVideoSourceType.VIDEO_SOURCE_CAMERA, videoWidth, videoHeight, rotation);
                            }
                        }
                    });
                    localRenderer.setZOrderMediaOverlay(true);
                    localRenderer.setScalingType(scalingType);
                    localRenderer.getHolder().addCallback(new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                            AppLog.debug("ZalveToRTCEngine", "enablePublishVideo--localRenderSurfaceView--surfaceChanged , format = " + format
                                    + " , width = " + width + " , height = " + height);
                        }

                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            AppLog.debug("ZalveToRTCEngine", String.format("enablePublishVideo--localRenderSurfaceView--surfaceCreated--enter, current PeerId: %s, type: video",
                                    userInfo.getPeerId()));
                            localVideoTrack.addSink(localRenderer);
                            // The local renderer is stored under the bare peer id rather than
                            // "peerId-video". userCameraPic with the user's own id therefore
                            // captures the local camera.
                            remoteRenderers.put(userInfo.getPeerId(), localRenderer);
                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {
                            AppLog.debug("ZalveToRTCEngine", String.format("enablePublishVideo--localRenderSurfaceView--surfaceDestroyed--enter, current PeerId: %s, type: video",
                                    userInfo.getPeerId()));
                            if (localVideoTrack != null && localRenderer != null) {
                                localVideoTrack.removeSink(localRenderer);
                            }
                            remoteRenderers.remove(userInfo.getPeerId());
                        }
                    });
                } else {
                    localRenderer = (SurfaceViewRenderer) localVideoParent.getChildAt(0);
                    remoteRenderers.remove(userInfo.getPeerId());
                    localVideoParent.removeAllViews();
                }
                // Uses the same layout rules as remote renderers: centred wrap-content for
                // LinearLayout and RelativeLayout, default params otherwise.
                if (localVideoParent instanceof LinearLayout) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    localVideoParent.addView(localRenderer, params);
                } else if (!(localVideoParent instanceof RelativeLayout)) {
                    localVideoParent.addView(localRenderer);
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    localVideoParent.addView(localRenderer, params);
                }
                List encodings;
                // Explicit encodings are built only in dual-stream mode at 360p quality or higher.
                // Otherwise null is passed to produce.
                if (dualStreamEnabled && resolution.getQuality() >= ZalveToRTCEngineResolution.R360P.getQuality()) {
                    encodings = EncodingBuilder.build(captureSize);
                } else {
                    encodings = null;
                }
                AppLog.debug("ZalveToRTCEngine", "enablePublishVideo: -- RtpParameters.Encodings = " + encodings);
                camProducer = sendTransport.produce(producer -> AppLog.warn("ZalveToRTCEngine",
                        String.format("enablePublishVideo--camProducer onTransportClose--enter,  parameters:  producerId=%s", producer.getId())),
                        localVideoTrack, encodings, null, null);
                // The media listener is told camera video started right after produce returns.
                if (mediaListener != null) {
                    mediaListener.onVideoStateChanged(userInfo.getPeerId(), RKConfConstants.RKConferenceEngineMediaType.VIDEO,
                            RKConfConstants.RKConferenceEngineVideoState.STARTED);
                }
                MediaReporter.getInstance().closeProducer(camProducer);
            } catch (Exception e) {
                AppLog.error("ZalveToRTCEngine", "enablePublishVideo--exception, info: " + e.getMessage());
                e.printStackTrace();
                if (localVideoTrack != null) {
                    AppLog.error("ZalveToRTCEngine", "enablePublishVideo--exception, because localVideoTrack is not null, so exceute localVideoTrack.dispose()");
                    localVideoTrack.dispose();
                    localVideoTrack = null;
                }
                return false;
            }
        } else {
            if (camProducer != null) {
                AppLog.debug("ZalveToRTCEngine", "enablePublishVideo--execute camProducer.close(), and set camProducer's value is null.");
                camProducer.close();
                camProducer = null;
            }
            // The disable path runs even when no producer exists. It closes capture and still
            // sends a close for the "video" id.
            MediaReporter.getInstance().stopAll();
            if (localVideoTrack != null) {
                localVideoTrack.removeSink(localRenderer);
                AppLog.debug("ZalveToRTCEngine", "enablePublishVideo--execute localVideoTrack.dispose(), and set localVideoTrack's value is null.");
                localVideoTrack.dispose();
                localVideoTrack = null;
            }
            // Releasing the renderer and clearing localRenderer means the next enable builds a new
            // renderer.
            releaseSurfaceViewRenderer(localVideoParent);
            localRenderer = null;
            peerConnectionUtils.closeCameraCapture();
            // Asks the server to close the producer filed under "video" in publishIds.
            protocol.sendCloseProducer(publishIds.get("video"));
        }
        return true;
    }

    /**
     * Handles a consumer the server closed. It closes the local consumer, removes its media from
     * MediaReporter, and drops it from consumers. Unknown ids are ignored, and the peer's stored
     * consumer id fields are left unchanged.
     */
    public void onConsumerClosed(Notification2 notification) {
        String consumerId = notification.getData().optString("consumerId");
        ConsumerHolder holder = consumers.get(consumerId);
        if (holder != null) {
            if (holder.getConsumer() == null) {
                AppLog.warn("ZalveToRTCEngine", String.format("onRoomNotification--method[%s], can't find consumerId[%s] object, so return.", "consumerClosed", consumerId));
                return;
            }
            holder.getConsumer().close();
            MediaReporter.getInstance().removeMedia(holder.getPeerId(), holder.getPeerName());
            AppLog.debug("ZalveToRTCEngine", String.format("onRoomNotification--enter, method[%s], consumerId[%s]", "consumerClosed", consumerId));
            consumers.remove(consumerId);
        }
    }

    /**
     * Handles the server's newConsumer request. It replies 403 when the session does not
     * subscribe, consumes on the receive transport, and replies success. It then classifies the
     * stream as audio, video or share, records scalable layers, and updates the peer. Suspended
     * audio or video is paused at once, and video renderers are built on the main thread.
     */
    public synchronized void onNewConsumerRequest(Request2 request) {
        long enterTime = System.currentTimeMillis();
        AppLog.debug("ZalveToRTCEngine", String.format("onRoomRequest--enter, method[%s], request[%s], enterTime[%d]", request.getMethod(), request.toString(), enterTime));
        if (request.getMethod().equals("newConsumer")) {
            if (!userInfo.isSubscribing()) {
                AppLog.warn("ZalveToRTCEngine", String.format("onRoomRequest--method[%s], user isn't subscript, so return.", "newConsumer"));
                // The refusal is sent as a response to the request, so the server does not wait
                // for this consumer.
                protocol.sendNewConsumerResponse(request.getRequestId(), 403, "I do not want to consume for android");
                return;
            }
            try {
                request.getType();
                String peerId = request.getPeerId();
                String consumerId = request.getConsumerId();
                String producerId = request.getProducerId();
                String kind = request.getKind();
                JSONObject rtpParameters = request.getRtpParameters();
                JSONObject appData = request.getAppData();
                PeerInfo peer = peers.get(peerId);
                // For a peer not in peers, the method returns here and sends no response.
                if (peer == null) {
                    AppLog.warn("ZalveToRTCEngine", String.format("onRoomRequest--method[%s], can't find peer[%s] object, so return. ", "newConsumer", peerId));
                    return;
                }
                // If consume throws, the catch below only logs, and no response is sent.
                Consumer consumer = receiveTransport.consume(new Consumer.Listener() {
                    @Override
                    public void onTransportClose(Consumer closedConsumer) {
                        AppLog.warn("ZalveToRTCEngine", String.format("onRoomRequest--onTransportClose--enter, parameters: id=%s, kind=%s, appData=%s",
                                closedConsumer.getId(), closedConsumer.getKind(), closedConsumer.getAppData()));
                        // A consumer closed with its transport is dropped from MediaReporter and
                        // from consumers, the same cleanup onConsumerClosed does for a server
                        // close.
                        ConsumerHolder holder = consumers.get(closedConsumer.getId());
                        if (holder != null) {
                            MediaReporter.getInstance().removeMedia(holder.getPeerId(), holder.getPeerName());
                        }
                        consumers.remove(closedConsumer.getId());
                    }
                }, consumerId, producerId, kind, rtpParameters.toString(), appData.toString());
                // The success reply is sent only after the local consumer exists.
                protocol.sendNewConsumerResponse(request.getRequestId(), ResultCodes.SUCCESS, "");
                String type = kind;
                // The share check comes first, so a screen-share stream never records scalable
                // layers, even when it has encodings.
                if (kind.equals("video") && appData.has("share")) {
                    type = "share";
                } else if (rtpParameters.has("encodings")) {
                    JSONArray encodings = rtpParameters.optJSONArray("encodings");
                    if (encodings != null && encodings.length() > 0) {
                        JSONObject encoding = encodings.getJSONObject(0);
                        if (encoding.has("scalabilityMode")) {
                            // The parsed mode string is read as JSON. Missing spatialLayers or
                            // temporalLayers fields become 0 through optInt.
                            String scalabilityMode = MSClient.parseScalabilityMode(encoding.optString("scalabilityMode"));
                            JSONObject modeObject = new JSONObject(scalabilityMode);
                            ScalableLayers layers = new ScalableLayers(modeObject.optInt("spatialLayers"), modeObject.optInt("temporalLayers"));
                            AppLog.debug("ZalveToRTCEngine", "onRoomRequest: scalableVideoCoding = " + layers);
                            putScalableLayers(peerId, layers);
                        }
                    }
                }
                // consumers is keyed by consumer id. The holder keeps the peer id and type that
                // audio stats and close handling need.
                consumers.put(consumerId, new ConsumerHolder(peerId, type, consumer));
                switch (type) {
                    case "video":
                        peer.setPublishVideoState("PublishVideoCamera");
                        peer.setPublishVideoConsumerId(consumerId);
                        // Suspended video pauses each new camera consumer as soon as it exists.
                        // The reentrant lock lets this synchronized call run inside the current
                        // one.
                        if (videoSuspended) {
                            muteConsumerVideo(peerId, true);
                        }
                        if (mediaListener != null) {
                            mediaListener.onVideoStateChanged(peerId, RKConfConstants.RKConferenceEngineMediaType.VIDEO, RKConfConstants.RKConferenceEngineVideoState.STARTED);
                        }
                        break;
                    case "share":
                        peer.setPublishSharedState("PublishVideoShare");
                        peer.setPublishSharedConsumerId(consumerId);
                        if (mediaListener != null) {
                            mediaListener.onVideoStateChanged(peerId, RKConfConstants.RKConferenceEngineMediaType.SHARE, RKConfConstants.RKConferenceEngineVideoState.STARTED);
                        }
                        break;
                    case "audio":
                        peer.setPublishAudioState("PublishAudio");
                        peer.setPublicAudioConsumerId(consumerId);
                        if (audioSuspended) {
                            muteConsumerAudio(peerId, true);
                        }
                        break;
                    default:
                        break;
                }
                MediaReporter.getInstance().addConsumer(peerId, type, consumer);
                if (type.equals("video") || type.equals("share")) {
                    // Only video and share consumers reach this point, so the track is a
                    // VideoTrack.
                    VideoTrack track = (VideoTrack) consumer.getTrack();
                    String mediaType = type;
                    // The type is passed as both the renderer type and the kind, so
                    // createRemoteRenderer reports a camera or a share source correctly.
                    mainHandler.post(() -> createRemoteRenderer(peerId, mediaType, enterTime, producerId, mediaType, track));
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error("ZalveToRTCEngine", "onRoomRequest--method[newConsumer], exceute exception, info:" + e.getMessage());
            }
        }
    }

    /**
     * Routes signaling replies while joined; joinedRoom is set by joinRoom before connecting, so
     * setup replies get through. Setup runs getRouterRtpCapabilities, then one or two
     * createWebRtcTransport replies, then join. Produce replies fill publishIds, and restartIce
     * replies reset ICE. Other methods are ignored.
     */
    public synchronized void onRoomResponse(Response2 response) throws MSException, JSONException {
        AppLog.debug("ZalveToRTCEngine", "onRoomResponse--  " + response);
        if (!joinedRoom) {
            AppLog.warn("ZalveToRTCEngine", "onRoomResponse--hasn't join room, so return.");
            return;
        }
        JSONObject data = response.getData();
        JSONObject extData = response.getExtData();
        switch (response.getMethod()) {
            case "restartIce":
                onRestartIceResponse(data);
                break;
            case "getRouterRtpCapabilities":
                onRouterRtpCapabilitiesResponse(data);
                break;
            case "produce":
                onProduceResponse(response, extData);
                break;
            case "join":
                onJoinResponse(response, data, extData);
                break;
            case "createWebRtcTransport":
                onCreateWebRtcTransportResponse(response, data);
                break;
            default:
                break;
        }
    }

    /**
     * The "produce" flag in the reply's extData tells which transport was created. The receive
     * transport also receives the whole reply data as its app data string.
     */
    public void onCreateWebRtcTransportResponse(Response2 response, JSONObject data) throws MSException {
        String id = data.optString("id");
        String iceParameters = data.optString("iceParameters");
        String iceCandidates = data.optString("iceCandidates");
        String dtlsParameters = data.optString("dtlsParameters");
        // Setting the creation flag before the transport is built lets the join check below see
        // it.
        if (response.getExtData().optBoolean("produce")) {
            sendTransportCreated = true;
            sendTransport = mediasoupDevice.createSendTransport(sendTransportListener, id, iceParameters, iceCandidates, dtlsParameters, peerConnectionOptions, null);
            MediaReporter.getInstance().setSendTransport(sendTransport);
        } else {
            receiveTransportCreated = true;
            receiveTransport = mediasoupDevice.createRecvTransport(recvTransportListener, id, iceParameters, iceCandidates, dtlsParameters, peerConnectionOptions, response.getData().toString());
            MediaReporter.getInstance().setRecvTransport(receiveTransport);
        }
        AppLog.debug("ZalveToRTCEngine", String.format("onRoomResponse--enter, method[%s], isProducer: %s, isReceiver: %s, id: %s, iceParameters: %s, iceCandidates: %s, dtlsParameters: %s, data: %s",
                "createWebRtcTransport", Boolean.valueOf(sendTransportCreated), Boolean.valueOf(receiveTransportCreated), id, iceParameters, iceCandidates, dtlsParameters, response.getData().toString()));
        // join only once every transport the user needs has been created
        boolean sendReady = userInfo.isPublishing() ? sendTransportCreated : true;
        // For example, a session that publishes and subscribes sends join only after the second
        // transport reply. A publish-only session sends join after the first.
        boolean receiveReady = userInfo.isSubscribing() ? receiveTransportCreated : true;
        if (sendReady && receiveReady) {
            try {
                // Join carries the user's name, "android", and the Device's RTP capabilities
                // loaded earlier.
                protocol.sendJoin(userInfo.getPeerName(), "android", new JSONObject(mediasoupDevice.getRtpCapabilities()));
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.error("ZalveToRTCEngine", String.format("onRoomResponse--method[%s], execute protocal.sendJoin() exception, info: %s",
                        "createWebRtcTransport", e.getMessage()));
            }
        }
    }

    /**
     * Only reports the new stream as a member state change, such as "PublishVideoCamera" for type
     * "video". An unknown type gives an empty state. Media flows later, when the server sends a
     * newConsumer request.
     */
    public void onNewProducer(Notification2 notification) {
        JSONObject data = notification.getData();
        String type = data.optString("type");
        String peerId = data.optString("peerId");
        String displayName = data.optString("displayName");
        if (peers.get(peerId) == null) {
            AppLog.warn("ZalveToRTCEngine", String.format("onRoomNotification--method[%s], can't find peerId[%s] object, so return.", "newProducer", peerId));
            return;
        }
        String state;
        switch (type) {
            case "audio":
                state = "PublishAudio";
                break;
            case "share":
                state = "PublishVideoShare";
                break;
            case "video":
                state = "PublishVideoCamera";
                break;
            default:
                state = "";
                break;
        }
        AppLog.debug("ZalveToRTCEngine", String.format("onRoomNotification--enter, method[%s], type[%s], state[%s], peerId[%s], displayName[%s]",
                "newProducer", type, state, peerId, displayName));
        MemberStateInfo stateInfo = new MemberStateInfo(peerId, displayName, state);
        if (listener != null) {
            mainHandler.post(() -> listener.onMemberStateChanged(stateInfo));
        }
    }

    /**
     * Builds a JoinedMemberInfo for each listed peer, with false stream flags when "stream" is
     * absent, and registers each peer with a fresh PeerInfo that replaces any existing entry. It
     * then starts MediaReporter collection without the user's own peer and starts volume reports
     * every 1000 ms.
     */
    public void onJoinResponse(Response2 response, JSONObject data, JSONObject extData) {
        AppLog.debug("ZalveToRTCEngine", String.format("onRoomResponse--method[%s], data[%s], extData[%s]", "join", data.toString(), extData.toString()));
        JSONArray peerArray = response.getData().optJSONArray("peers");
        ArrayList<JoinedMemberInfo> members = new ArrayList<>();
        for (int index = 0; index < peerArray.length(); index++) {
            JSONObject peerObject = peerArray.optJSONObject(index);
            String displayName = peerObject.optString("displayName");
            String device = peerObject.optString("device");
            JSONObject stream = peerObject.optJSONObject("stream");
            String peerId = peerObject.optString("id");
            boolean hasAudio;
            boolean hasVideo;
            boolean hasShare;
            if (stream != null) {
                hasAudio = stream.optBoolean("audio");
                hasVideo = stream.optBoolean("video");
                hasShare = stream.optBoolean("share");
            } else {
                hasAudio = false;
                hasVideo = false;
                hasShare = false;
            }
            members.add(new JoinedMemberInfo(peerId, displayName, device, hasAudio, hasVideo, hasShare));
            peers.put(peerId, new PeerInfo(peerId, displayName));
        }
        if (listener != null) {
            mainHandler.post(() -> listener.onJoinedMembers(members));
        }
        MediaReporter.getInstance().removePeer(userInfo.getPeerId());
        MediaReporter.getInstance().startCollecting();
        enableAudioVolumeIndication(true, 1000);
    }

    /**
     * Suspending resets the audio mode. Resuming re-applies the stored route. Only audio consumers
     * created afterwards are paused on arrival by onNewConsumerRequest.
     */
    public void setAudioSuspended(boolean suspended) {
        audioSuspended = suspended;
        if (suspended) {
            resetAudioMode();
        } else {
            setOrSwitchSpeaker(audioRoute);
        }
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * Returns true at once if already initialized. Otherwise it starts WebRTC logging, creates the
     * main handler and a new "work" thread with its handler, wires the protocol singleton to
     * protocolListener, lists the cameras, and clears both suspension flags.
     */
    public synchronized boolean initialize() {
        AppLog.debug("ZalveToRTCEngine", "initialize--enter");
        if (sdkInitialized) {
            AppLog.warn("ZalveToRTCEngine", "initialize--has been inited, so return true.");
            return true;
        }
        WebRtcLogBridge.initWebRtc(appContext, true);
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread thread = new HandlerThread("work");
        thread.start();
        workHandler = new Handler(thread.getLooper());
        protocol = ZalveToProtocol.getInstance();
        protocol.setListener(protocolListener);
        cameraDevices = RtcUtils.listCameras(appContext);
        audioSuspended = false;
        videoSuspended = false;
        sdkInitialized = true;
        return true;
    }

    public final void putScalableLayers(String peerId, ScalableLayers layers) {
        scalableLayers.put(peerId + "-camera", layers);
    }

    /**
     * Drops everything when no room is joined. Paused, resumed, score and active-speaker
     * notifications are accepted but have no effect.
     */
    public synchronized void onRoomNotification(Notification2 notification) {
        AppLog.debug("ZalveToRTCEngine", "onRoomNotification-- " + notification);
        if (!joinedRoom) {
            AppLog.warn("ZalveToRTCEngine", "onRoomNotification--hasn't join room, so return.");
            return;
        }
        switch (notification.getMethod()) {
            case "producerClosed":
                onProducerClosed(notification);
                break;
            case "consumerLayersChanged":
                onConsumerLayersChanged(notification);
                break;
            case "consumerClosed":
                onConsumerClosed(notification);
                break;
            case "consumerPaused":
            case "consumerScore":
            case "consumerResumed":
            case "activeSpeaker":
                break;
            case "newProducer":
                onNewProducer(notification);
                break;
            case "peerClosed":
                onPeerClosed(notification);
                break;
            case "newPeer":
                onNewPeer(notification);
                break;
            case "peerKicked":
                onPeerKicked(notification);
                break;
            default:
                AppLog.debug("ZalveToRTCEngine", "onRoomNotification--enter default " + notification);
                break;
        }
    }

    /**
     * Only stores the flag. onNewConsumerRequest pauses new camera consumers while it is set.
     */
    public void setVideoSuspended(boolean suspended) {
        videoSuspended = suspended;
    }

    /**
     * Creates a new Device on every call. It moves the first VP8 entry in the router's codec list
     * to the front, loads the Device, and then requests a send transport if publishing and a
     * receive transport if subscribing. JSON errors while reordering are rethrown as
     * RuntimeException.
     */
    public void onRouterRtpCapabilitiesResponse(JSONObject data) throws MSException {
        mediasoupDevice = new Device();
        if (data.has("codecs")) {
            try {
                JSONArray codecs = data.getJSONArray("codecs");
                int vp8Index = -1;
                for (int index = 0; index < codecs.length(); index++) {
                    JSONObject codec = codecs.getJSONObject(index);
                    if (codec.has("mimeType") && "video/VP8".equalsIgnoreCase(codec.optString("mimeType"))) {
                        vp8Index = index;
                        break;
                    }
                }
                // move the VP8 codec to the front of the list
                if (-1 != vp8Index) {
                    // Swaps rather than shifts. For example, [opus, H264, VP8] becomes [VP8, H264,
                    // opus].
                    JSONObject firstCodec = codecs.getJSONObject(0);
                    codecs.put(0, codecs.getJSONObject(vp8Index));
                    codecs.put(vp8Index, firstCodec);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        AppLog.debug("ZalveToRTCEngine", "getRouterRtpCapabilities-- mediasoupDevice final load " + data);
        mediasoupDevice.load(data.toString(), peerConnectionOptions);
        // Without a session the Device is still loaded, but no transports are requested.
        if (userInfo == null) {
            AppLog.debug("ZalveToRTCEngine", String.format("onRoomResponse--method[%s], current userInfo is null, so return.", "getRouterRtpCapabilities"));
            return;
        }
        if (userInfo.isPublishing()) {
            // The second argument is true only for the send-transport request.
            // onCreateWebRtcTransportResponse checks the "produce" value in the reply's extData to
            // tell the two apart.
            protocol.sendCreateWebRtcTransport(false, true);
        }
        if (userInfo.isSubscribing()) {
            protocol.sendCreateWebRtcTransport(false, false);
        }
    }

    public void setListener(RtcEngineListener listener) {
        this.listener = listener;
    }

    /**
     * Intervals under 1000 ms are raised to 1000; for example, 200 becomes 1000 and 1500 stays
     * 1500. Disabling stops the monitor whatever cycleTime is.
     */
    public void enableAudioVolumeIndication(boolean isEnable, int cycleTime) {
        AppLog.warn("ZalveToRTCEngine", "enableAudioVolumeIndication--: isEnable = " + isEnable + ",cycleTime = " + cycleTime);
        if (isEnable) {
            int interval = cycleTime < 1000 ? 1000 : cycleTime;
            VolumeMonitor.INSTANCE.start(interval, volumeListener);
        } else {
            VolumeMonitor.INSTANCE.stop();
        }
    }

    /**
     * Removes the peer and its scalable layers at once. View release, unregistration and the
     * "Leave" notice run together on the main thread. The listener is read when that task runs, so
     * a listener cleared in the meantime gets nothing.
     */
    public void onPeerClosed(Notification2 notification) {
        String peerId = notification.getData().optString("peerId");
        AppLog.debug("ZalveToRTCEngine", String.format("onRoomNotification--enter, method[%s], peerId[%s]", "peerClosed", peerId));
        PeerInfo peer = peers.get(peerId);
        if (peer == null) {
            AppLog.warn("ZalveToRTCEngine", String.format("onRoomNotification--method[%s], can't find peerId[%s] object, so return.", "peerClosed", peerId));
            return;
        }
        String displayName = peer.getDisplayName();
        MemberStateInfo stateInfo = new MemberStateInfo(peerId, displayName, "Leave");
        peers.remove(peerId);
        removeScalableLayers(peer.getPeerId());
        String shareKey = String.format("%s-%s", peerId, "share");
        String videoKey = String.format("%s-%s", peerId, "video");
        ViewGroup shareView = displayViews.get(shareKey);
        ViewGroup videoView = displayViews.get(videoKey);
        mainHandler.post(() -> {
            if (shareView != null) {
                releaseSurfaceViewRenderer(shareView);
                displayViews.remove(shareKey);
                scalingTypes.remove(shareKey);
            }
            if (videoView != null) {
                releaseSurfaceViewRenderer(videoView);
                displayViews.remove(videoKey);
                scalingTypes.remove(videoKey);
            }
            RtcEngineListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onMemberStateChanged(stateInfo);
            }
        });
    }

    /**
     * Passes both flags to PeerConnectionUtils.setScreenPortrait. It does nothing before joinRoom
     * or after the room is released, while peerConnectionUtils is null.
     */
    public void setCaptureFlags(boolean flag, boolean secondFlag) {
        if (peerConnectionUtils != null) {
            peerConnectionUtils.setScreenPortrait(flag, secondFlag);
        }
    }

    /**
     * Only the first transport failure while joined takes effect: leaveRoom clears joinedRoom, so
     * a failure on the other transport returns early. It reports 518 for the send side and 519 for
     * the receive side.
     */
    public synchronized void onMediaTransportFailed(boolean isSendPort) {
        AppLog.debug("ZalveToRTCEngine", "processSendOrReceivedPortMediaFail--enter, isSendPort: " + isSendPort);
        if (!joinedRoom) {
            AppLog.warn("ZalveToRTCEngine", "processSendOrReceivedPortMediaFail--hasn't join room, so return.");
            return;
        }
        AppLog.debug("ZalveToRTCEngine", "processSendOrReceivedPortMediaFail--execute leaveRoom(true).");
        leaveRoom();
        int code = isSendPort ? 518 : 519;
        if (listener != null) {
            mainHandler.post(() -> listener.onError(code, ErrorMessages.getMessage(code)));
        }
    }

    /**
     * Only registers the target view and scaling under "userId-type". The renderer is built when
     * the matching consumer arrives, so registration must come first. type must be "video" or
     * "share", and userId must not be null.
     */
    public synchronized boolean setVideoDisplay(ViewGroup viewGroup, String userId, String type, ZalveToRTCEngineScalingType engineScalingType) {
        AppLog.debug("ZalveToRTCEngine", String.format("setVideoDisPlay--enter, parameters: userId=%s, type=%s, ZalveToRTCEngineScalingType=%s ", userId, type, engineScalingType));
        if (!sdkInitialized) {
            AppLog.warn("ZalveToRTCEngine", "setVideoDisPlay--RTC SDK has not init, so return false.");
            return false;
        }
        if (!userId.isEmpty() && (type.equals("video") || type.equals("share"))) {
            String key = String.format("%s-%s", userId, type);
            displayViews.put(key, viewGroup);
            scalingTypes.put(key, engineScalingType);
            return true;
        }
        AppLog.warn("ZalveToRTCEngine", "setVideoDisPlay--params is error, so return false.");
        return false;
    }

    /**
     * Prepares the peer connection factory and options, stores the session, and builds the
     * signaling URL. For example, roomUrl R, roomId 7, peerId p1 and token T give
     * "R/?roomId=7&peerId=p1&token=T", with "&reconnect=true" added on reconnect. The connect runs
     * on the work thread.
     */
    public synchronized boolean joinRoom(RoomSession session) {
        AppLog.debug("ZalveToRTCEngine", "joinRoom--enter");
        if (!sdkInitialized) {
            AppLog.warn("ZalveToRTCEngine", "joinRoom--RTC SDK has not init, so return false.");
            return false;
        }
        if (joinedRoom) {
            AppLog.warn("ZalveToRTCEngine", "joinRoom--has join room, so return false.");
            return false;
        }
        peerConnectionUtils = PeerConnectionUtils.getInstance(appContext);
        peerConnectionOptions = new PeerConnection.Options();
        peerConnectionOptions.setFactory(peerConnectionUtils.getPeerConnectionFactory());
        peerConnectionOptions.setRTCConfig(new org.webrtc.PeerConnection.RTCConfiguration(new ArrayList<>()));
        userInfo = session;
        StringBuilder builder = new StringBuilder();
        builder.append(session.getRoomUrl());
        builder.append("/?roomId=");
        builder.append(session.getRoomId());
        builder.append("&peerId=");
        builder.append(session.getPeerId());
        builder.append("&token=");
        builder.append(session.getToken());
        if (session.isReconnect()) {
            builder.append("&reconnect=");
            builder.append(true);
        }
        String signalingUrl = builder.toString();
        workHandler.post(() -> connectRoom(signalingUrl));
        // Set before the connection exists, so setup replies and notifications are accepted. A
        // later setup failure can call leaveRoom through this flag.
        joinedRoom = true;
        return true;
    }

    /**
     * Requires an initialized, joined engine with a camera already chosen and the camera
     * publishing. It returns true when the requested facing's first device is already selected.
     * Otherwise true only means the switch was queued, and a failure arrives later as error 516.
     */
    public synchronized boolean changeCamera(ZalveToRTCEngineCamera camera) {
        AppLog.debug("ZalveToRTCEngine", "changeCamera--enter, camera: " + camera);
        if (!sdkInitialized) {
            AppLog.warn("ZalveToRTCEngine", "changeCamera--RTC SDK has not init, so return false.");
            return false;
        }
        if (!joinedRoom) {
            AppLog.warn("ZalveToRTCEngine", "changeCamera--no joined room, so return false.");
            return false;
        }
        if (cameraDeviceName == null) {
            AppLog.warn("ZalveToRTCEngine", "changeCamera--cameraDeviceName is null, can not set camera device, so return false.");
            return false;
        }
        if (cameraDevices.get(camera) == null) {
            AppLog.warn("ZalveToRTCEngine", "changeCamera--camera device is not exists, so return false.");
            return false;
        }
        if (cameraDevices.get(camera).get(0) == cameraDeviceName) {
            AppLog.warn("ZalveToRTCEngine", "changeCamera--device is not change, so return true.");
            return true;
        }
        if (camProducer == null) {
            AppLog.warn("ZalveToRTCEngine", "changeCamera--camProducer is null, so return false.");
            return false;
        }
        workHandler.post(() -> switchCamera(camera));
        return true;
    }

    /**
     * Maps cause "RepeatLogin" to state "repeatLogin" and "banned" to "beKickedOut", with the
     * operator's peer id attached. Other causes, or no listener, send nothing. The display name is
     * left null.
     */
    public void onPeerKicked(Notification2 notification) {
        String cause = notification.getData().optString("cause");
        String peerId = notification.getData().optString("peerId");
        String operatorPeerId = notification.getData().optString("optPeerId");
        AppLog.debug("ZalveToRTCEngine", String.format("onRoomNotification--enter, method[%s], cause[%s]", "peerKicked", cause));
        String state;
        if ("RepeatLogin".equals(cause)) {
            state = "repeatLogin";
        } else if ("banned".equals(cause)) {
            state = "beKickedOut";
        } else {
            state = null;
        }
        if (state != null && listener != null) {
            MemberStateInfo stateInfo = new MemberStateInfo(peerId, null, state);
            stateInfo.setOpeMemberId(operatorPeerId);
            mainHandler.post(() -> listener.onMemberStateChanged(stateInfo));
        }
    }

    /**
     * True only after onNewConsumerRequest saw a scalabilityMode for the peer's camera, and until
     * producerClosed or peerClosed removes it.
     */
    public final boolean hasScalableLayers(String peerId) {
        return scalableLayers.containsKey(peerId + "-camera");
    }

    /**
     * Same flow as muteConsumerVideo, applied to the peer's audio consumer id.
     */
    public synchronized boolean muteConsumerAudio(String userId, boolean isMute) {
        AppLog.debug("ZalveToRTCEngine", String.format("muteConsumerAudio--enter, parameters: userId=%s, isMute=%s", userId, isMute));
        if (!sdkInitialized) {
            AppLog.warn("ZalveToRTCEngine", "muteConsumerAudio--RTC SDK has not init, so return false.");
            return false;
        }
        if (userId != null && !userId.isEmpty()) {
            PeerInfo peer = peers.get(userId);
            if (peer == null) {
                AppLog.warn("ZalveToRTCEngine", "muteConsumerAudio--can't find peer object, so return false, peerId: " + userId);
                return false;
            }
            String consumerId = peer.getPublicAudioConsumerId();
            if (consumerId != null && !consumerId.isEmpty()) {
                int result;
                if (isMute) {
                    result = protocol.sendPauseConsumer(consumerId);
                } else {
                    result = protocol.sendResumeConsumer(consumerId);
                }
                AppLog.warn("ZalveToRTCEngine", String.format("muteConsumerAudio--execute sendPauseConsumer() or sendResumeConsumer(), userId: %s, consumerId: %s, isMute: %s, result: %s",
                        userId, consumerId, Boolean.valueOf(isMute), Integer.valueOf(result)));
                return result == ResultCodes.SUCCESS;
            }
            AppLog.warn("ZalveToRTCEngine", "muteConsumerAudio--peer object's audioConsumerId is null, so return false, peerId: " + userId);
            return false;
        }
        AppLog.warn("ZalveToRTCEngine", "muteConsumerAudio--params is empty, so return false.");
        return false;
    }

    /**
     * Mirrors enablePublishAudio, but the audio comes from the MediaProjection share capture. It
     * reuses or creates the same shared audioProducer, with a track also named "mic". Unlike
     * enablePublishAudio, a null userInfo passes the publish check.
     */
    public synchronized boolean enablePublishScreenAudio(boolean isEnable, MediaProjection projection) {
        AppLog.debug("ZalveToRTCEngine", "enablePublishScreenAudio--isEnable = " + isEnable);
        if (userInfo != null && !userInfo.isPublishing()) {
            AppLog.warn("ZalveToRTCEngine", "enablePublishScreenAudio--user is cannot publish media, so return false.");
            return false;
        }
        if (!mediasoupDevice.isLoaded()) {
            AppLog.warn("ZalveToRTCEngine", "enablePublishScreenAudio--mediasoupDevice has not loaded, so return false.");
            return false;
        }
        if (sendTransport == null) {
            AppLog.warn("ZalveToRTCEngine", "enablePublishAudio--SendTransport hasn't ready, so return false.");
            return false;
        }
        if (isEnable) {
            try {
                if (!mediasoupDevice.canProduce("audio")) {
                    AppLog.warn("ZalveToRTCEngine", "enablePublishScreenAudio--cannot produce audio, so return false.");
                    return false;
                }
                if (peerConnectionUtils == null) {
                    AppLog.warn("ZalveToRTCEngine", "enablePublishScreenAudio--peerConnectionUtils is null, so return false.");
                    return false;
                }
                // A non-zero result from startShareAudioCapture means capture did not start.
                if (peerConnectionUtils.startShareAudioCapture(projection) != 0) {
                    AppLog.warn("ZalveToRTCEngine", "enablePublishScreenAudio--startScreenCaptureAudio fail, so return false.");
                    return false;
                }
                if (audioProducer == null) {
                    AppLog.debug("ZalveToRTCEngine", "enablePublishScreenAudio--localAudioTrack is null, so execute createAudioTrace().");
                    localAudioTrack = peerConnectionUtils.createAudioTrack("mic");
                    audioProducer = sendTransport.produce(producer -> AppLog.warn("ZalveToRTCEngine",
                            "enablePublishScreenAudio--onTransportClose--enter, producerId: " + producer.getId()),
                            localAudioTrack, null, null, null);
                    MediaReporter.getInstance().addProducer(audioProducer);
                }
                AppLog.debug("ZalveToRTCEngine", String.format("enablePublishScreenAudio--audioProducer id=%s", audioProducer.getId()));
            } catch (MSException e) {
                AppLog.error("ZalveToRTCEngine", "enablePublishScreenAudio--exception, info: " + e.getMessage());
                if (localAudioTrack != null) {
                    AppLog.error("ZalveToRTCEngine", "enablePublishScreenAudio--exception, because localAudioTrack is not null, so execute localAudioTrack.dispose()");
                    localAudioTrack.dispose();
                    localAudioTrack = null;
                }
                return false;
            }
        } else {
            // Stops share capture first. The shared track and producer are torn down, and the
            // "audio" producer closed on the server, only when no microphone or loopback recording
            // remains.
            peerConnectionUtils.closeShareAudioCapture();
            if (!peerConnectionUtils.isRecording() && !peerConnectionUtils.isLoopbackRecording()) {
                if (localAudioTrack != null) {
                    AppLog.debug("ZalveToRTCEngine", "enablePublishScreenAudio--execute localAudioTrack.dispose(), and set localAudioTrack's value is null.");
                    localAudioTrack.dispose();
                    localAudioTrack = null;
                }
                if (audioProducer != null) {
                    AppLog.debug("ZalveToRTCEngine", "enablePublishScreenAudio--execute audioProducer.close(), and set audioProducer's value is null.");
                    audioProducer.close();
                    audioProducer = null;
                }
                AppLog.debug("ZalveToRTCEngine", "enablePublishScreenAudio--execute peerConnectionUtils.closeAudioCapture().");
                protocol.sendCloseProducer(publishIds.get("audio"));
                AppLog.debug("ZalveToRTCEngine", "enablePublishScreenAudio--execute protocal.sendCloseProducer().");
            }
        }
        return true;
    }

    /**
     * Clears the peer's state and consumer id for the closed stream type, using empty strings. For
     * camera video it also drops scalable layers. For video or share it releases the view on the
     * main thread and unregisters it, so a new stream of that type needs setVideoDisplay again. An
     * "Un…" state is then reported.
     */
    public void onProducerClosed(Notification2 notification) {
        String peerId = notification.getData().optString("peerId");
        String type = notification.getData().optString("type");
        PeerInfo peer = peers.get(peerId);
        if (peer == null) {
            AppLog.warn("ZalveToRTCEngine", String.format("onRoomNotification--method[%s], can't find peerId[%s] object, so return.", "producerClosed", peerId));
            return;
        }
        String state = "";
        switch (type) {
            case "audio":
                peer.setPublishAudioState("");
                peer.setPublicAudioConsumerId("");
                state = "UnPublishAudio";
                break;
            case "share":
            case "video": {
                if (type.equals("video")) {
                    peer.setPublishVideoState("");
                    peer.setPublishVideoConsumerId("");
                    removeScalableLayers(peerId);
                    state = "UnPublishVideoCamera";
                } else {
                    peer.setPublishSharedState("");
                    peer.setPublishSharedConsumerId("");
                    state = "UnPublishVideoShare";
                }
                ViewGroup displayView = displayViews.get(peerId + "-" + type);
                if (displayView != null) {
                    mainHandler.post(() -> releaseSurfaceViewRenderer(displayView));
                }
                String key = String.format("%s-%s", peerId, type);
                displayViews.remove(key);
                scalingTypes.remove(key);
                break;
            }
            default:
                break;
        }
        AppLog.debug("ZalveToRTCEngine", String.format("onRoomNotification--enter, method[%s], type[%s], state[%s], peerId[%s]", "producerClosed", type, state, peerId));
        MemberStateInfo stateInfo = new MemberStateInfo(peerId, peer.getDisplayName(), state);
        mainHandler.post(() -> {
            RtcEngineListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onMemberStateChanged(stateInfo);
            }
        });
    }

    /**
     * Starts or stops screen-share publishing. It needs a MediaProjection when enabling and
     * refuses to start a second share. The track is built with deskResolution only when none
     * exists. When disabling, it closes the producer and desk capture and asks the server to close
     * the "share" producer.
     */
    public synchronized boolean enablePublishDesktop(boolean isEnable, MediaProjection projection, ZalveToRTCEngineResolution deskResolution) {
        AppLog.debug("ZalveToRTCEngine", "enablePublishDesktop--enter, parameters: isEnable=" + isEnable);
        if (userInfo != null && !userInfo.isPublishing()) {
            AppLog.warn("ZalveToRTCEngine", "enablePublishDesktop--user is cannot publish media, so return false.");
            return false;
        }
        if (isEnable) {
            if (projection == null) {
                AppLog.warn("ZalveToRTCEngine", "enablePublishDesktop--intent is null, so return false.");
                return false;
            }
            if (deskProducer != null) {
                AppLog.warn("ZalveToRTCEngine", "enablePublishDesktop--producer has been started, so return false.");
                return false;
            }
            try {
                if (!mediasoupDevice.isLoaded()) {
                    AppLog.warn("ZalveToRTCEngine", "enablePublishDesktop--mediasoupDevice is not loaded, so return false.");
                    return false;
                }
                if (!mediasoupDevice.canProduce("video")) {
                    AppLog.warn("ZalveToRTCEngine", "enablePublishDesktop--cannot produce video, so return false.");
                    return false;
                }
                if (deskVideoTrack == null) {
                    AppLog.warn("ZalveToRTCEngine", "enablePublishDesktop--deskVideoTrack is null, so execute peerConnectionUtils.createDeskVideoTrack().");
                    deskVideoTrack = peerConnectionUtils.createDeskVideoTrack(projection, deskResolution);
                    deskVideoTrack.setEnabled(true);
                }
                JSONObject appData = new JSONObject();
                try {
                    // The "share" flag in appData is how onProduceResponse and onRoomError tell
                    // this video producer apart from the camera.
                    appData.put("share", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                deskProducer = sendTransport.produce(producer -> AppLog.warn("ZalveToRTCEngine",
                        "enablePublishDesktop--onTransportClose--enter, producerId: " + producer.getId()),
                        deskVideoTrack, null, null, appData.toString());
                // The media listener hears of the share start right after produce returns, using
                // the user's own peer id.
                if (mediaListener != null) {
                    mediaListener.onVideoStateChanged(userInfo.getPeerId(), RKConfConstants.RKConferenceEngineMediaType.SHARE,
                            RKConfConstants.RKConferenceEngineVideoState.STARTED);
                }
                MediaReporter.getInstance().removeProducer(deskProducer);
            } catch (MSException e) {
                e.printStackTrace();
                AppLog.error("ZalveToRTCEngine", "enablePublishDesktop--exception, info: " + e.getMessage());
                if (deskVideoTrack != null) {
                    AppLog.error("ZalveToRTCEngine", "enablePublishDesktop--exception, execute deskVideoTrack.dispose(), and set deskVideoTrack is null.");
                    deskVideoTrack.dispose();
                    deskVideoTrack = null;
                }
                return false;
            }
        } else {
            if (deskProducer != null) {
                AppLog.warn("ZalveToRTCEngine", "enablePublishDesktop--execute deskProducer.close(), and set deskProducer's value is null.");
                deskProducer.close();
                deskProducer = null;
            }
            MediaReporter.getInstance().pauseAll();
            AppLog.debug("ZalveToRTCEngine", "enablePublishDesktop--execute peerConnectionUtils.closeDeskCapture().");
            peerConnectionUtils.closeDeskCapture();
            if (deskVideoTrack != null) {
                AppLog.debug("ZalveToRTCEngine", "enablePublishDesktop--set deskVideoTrack's value is null.");
                deskVideoTrack = null;
            }
            protocol.sendCloseProducer(publishIds.get("share"));
        }
        return true;
    }

    /**
     * Enabling sends a one-item subscription such as [{"peerId":"p1","type":"audio"}], and the
     * server answers with a newConsumer request. Disabling asks the server to close the peer's
     * audio consumer. It fails before initialize, for an empty userId, or for an unknown peer when
     * disabling.
     */
    public synchronized boolean enableSubscribeAudio(boolean isEnable, String userId) {
        AppLog.debug("ZalveToRTCEngine", String.format("enableSubscribeAudio--enter, parameters: isEnable=%s, userId=%s", Boolean.valueOf(isEnable), userId));
        if (!sdkInitialized) {
            AppLog.warn("ZalveToRTCEngine", "enableSubscribeAudio--RTC SDK has not init, so return false.");
            return false;
        }
        if (userId.isEmpty()) {
            AppLog.warn("ZalveToRTCEngine", "enableSubscribeAudio--params is error, so return false.");
            return false;
        }
        JSONArray subscriptions = new JSONArray();
        JSONObject subscription = new JSONObject();
        try {
            subscription.put("peerId", userId);
            subscription.put("type", "audio");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        subscriptions.put(subscription);
        if (isEnable) {
            protocol.sendConsumer(subscriptions);
        } else {
            PeerInfo peer = peers.get(userId);
            if (peer == null) {
                AppLog.warn("ZalveToRTCEngine", "enableSubscribeAudio--can't find peer object, so return false, peerId: " + userId);
                return false;
            }
            String consumerId = peer.getPublicAudioConsumerId();
            if (consumerId == null) {
                AppLog.warn("ZalveToRTCEngine", "enableSubscribeAudio--can't find consumerId, so return false.");
                return false;
            }
            AppLog.debug("ZalveToRTCEngine", "enableSubscribeAudio--execute protocal.sendCloseConsumer().");
            protocol.sendCloseConsumer(consumerId);
        }
        return true;
    }

    /**
     * Returns false if no room is joined. The synchronous part stops stats collection and volume
     * reports, resets the audio mode, and clears joinedRoom, so repeated triggers from errors
     * return false. Media and socket release then run on the work thread, and renderer release
     * runs on the main thread.
     */
    public synchronized boolean leaveRoom() {
        AppLog.warn("ZalveToRTCEngine", "leaveRoom--enter ");
        if (!joinedRoom) {
            AppLog.warn("ZalveToRTCEngine", "leaveRoom--no joined room, so return false.");
            return false;
        }
        MediaReporter.getInstance().stopCollecting();
        enableAudioVolumeIndication(false, 1000);
        resetAudioMode();
        joinedRoom = false;
        workHandler.post(() -> releaseRoomResources());
        mainHandler.post(() -> releaseRenderers());
        return true;
    }

    /**
     * Enabling builds one subscription for userId and type. Camera video adds the stream-type code
     * saved for that user, or defaultStreamType if none is saved, with temporal layer 2. Disabling
     * closes the peer's camera or share consumer. Types other than "video" or "share" are
     * rejected.
     */
    public synchronized boolean enableSubscribeVideo(boolean isEnable, String userId, String type) {
        AppLog.debug("ZalveToRTCEngine", String.format("enableSubscribeVideo--enter, parameters: isEnable=%s, userId=%s, type=%s", Boolean.valueOf(isEnable), userId, type));
        if (!sdkInitialized) {
            AppLog.warn("ZalveToRTCEngine", "enableSubscribeVideo--RTC SDK has not init, so return false.");
            return false;
        }
        if (!userId.isEmpty() && (type.equals("video") || type.equals("share"))) {
            if (isEnable) {
                JSONArray subscriptions = new JSONArray();
                JSONObject subscription = new JSONObject();
                try {
                    subscription.put("peerId", userId);
                    subscription.put("type", type);
                    if (type.equals("video")) {
                        ZalveToConfVideoStreamType streamType = remoteStreamTypes.get(userId);
                        subscription.put("spatialLayer", (streamType == null ? defaultStreamType : streamType).getCode());
                        subscription.put("temporalLayer", 2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
                subscriptions.put(subscription);
                protocol.sendConsumer(subscriptions);
            } else {
                PeerInfo peer = peers.get(userId);
                if (peer == null) {
                    AppLog.warn("ZalveToRTCEngine", "enableSubscribeVideo--can't find peer object, so return false, peerId: " + userId);
                    return false;
                }
                String consumerId;
                if (type.equals("video")) {
                    consumerId = peer.getPublishVideoConsumerId();
                } else {
                    consumerId = peer.getPublishSharedConsumerId();
                }
                if (consumerId == null) {
                    AppLog.warn("ZalveToRTCEngine", "enableSubscribeVideo--can't find consumerId, so return false.");
                    return false;
                }
                AppLog.debug("ZalveToRTCEngine", "enableSubscribeVideo--execute protocal.sendCloseConsumer().");
                protocol.sendCloseConsumer(consumerId);
            }
            return true;
        }
        AppLog.warn("ZalveToRTCEngine", "enableSubscribeVideo--params is error, so return false.");
        return false;
    }

    /**
     * Looks up a renderer directly by key: "peerId-video" or "peerId-share" for remote streams, or
     * the user's own peer id for the local camera. It returns -1 with a (0, 0, -3) result when the
     * key has no live renderer; otherwise 0, with the result delivered later.
     */
    public int userCameraPic(String rendererKey, String path, ScreenshotCallback callback) {
        long startTime = System.currentTimeMillis();
        SurfaceViewRenderer renderer = remoteRenderers.get(rendererKey);
        if (renderer == null) {
            AppLog.debug("ZalveToRTCEngine", "userCameraPic--: renderer is null");
            callback.onResult(0, 0, -3);
            return -1;
        }
        renderer.addFrameListener(bitmap -> {
            // frames arriving more than 1.5s after the request are treated as a failure
            if (System.currentTimeMillis() - startTime > 1500L) {
                callback.onResult(0, 0, -3);
            } else {
                workHandler.post(() -> RtcUtils.saveBitmap(bitmap, path, callback));
            }
        }, 1.0F);
        return 0;
    }

    /**
     * The first signaling step after the socket connects. Its reply leads to
     * onRouterRtpCapabilitiesResponse.
     */
    public synchronized void onRoomConnected() {
        AppLog.debug("ZalveToRTCEngine", "onRoomConnected--enter, execute protocal.sendGetRouterRtpCapabilities()");
        protocol.sendGetRouterRtpCapabilities();
    }

    /**
     * Returns the AudioManager to normal mode with speakerphone and Bluetooth SCO off. It is used
     * when leaving a room and while audio is suspended.
     */
    public final void resetAudioMode() {
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        audioManager.stopBluetoothSco();
    }

    /**
     * Clears sdkInitialized at once, so later public calls fail their init checks. The actual
     * release runs on the work thread, and it leaves the room first if still joined.
     */
    public synchronized void unInitialize() {
        AppLog.debug("ZalveToRTCEngine", "unInitialize--enter");
        if (!sdkInitialized) {
            AppLog.warn("ZalveToRTCEngine", "unInitialize--hasn't init, so return.");
            return;
        }
        sdkInitialized = false;
        workHandler.post(() -> releaseEngine());
    }

    /**
     * Sets the stream type used for camera subscriptions that have no per-user choice. It works
     * only before joining; while joined it returns -1 and changes nothing.
     */
    public synchronized int setRemoteDefaultVideoStreamType(ZalveToConfVideoStreamType streamType) {
        AppLog.debug("ZalveToRTCEngine", "setRemoteDefaultVideoStreamType--enter, streamType=" + streamType);
        if (joinedRoom) {
            AppLog.warn("ZalveToRTCEngine", "setRemoteDefaultVideoStreamType--execute fail, it  is useful only before joining room");
            return -1;
        }
        defaultStreamType = streamType;
        return 0;
    }

    /**
     * For a known consumer this only logs the layer change. Nothing in the engine's state is
     * updated.
     */
    public void onConsumerLayersChanged(Notification2 notification) {
        String consumerId = notification.getData().optString("consumerId");
        ConsumerHolder holder = consumers.get(consumerId);
        if (holder != null) {
            if (holder.getConsumer() == null) {
                AppLog.warn("ZalveToRTCEngine", String.format("onRoomNotification--method[%s], can't find consumerId[%s] object, so return.", "consumerClosed", consumerId));
                return;
            }
            AppLog.debug("ZalveToRTCEngine", String.format("onRoomNotification--enter, method[%s], consumerId[%s]", "consumerLayersChanged", consumerId));
        }
    }
}
