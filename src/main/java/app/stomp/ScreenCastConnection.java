/*
 * Runs a STOMP session over a WebSocket: frames are encoded by the codec and sent as text, and
 * incoming text is decoded and pushed into one shared Rx stream that per-destination streams
 * filter. A socket state listener sends CONNECT when the socket opens, and the server's CONNECTED
 * frame sets connectionState to true, which releases every SUBSCRIBE and UNSUBSCRIBE waiting in
 * awaitConnected and restarts the heartbeat. subscribe2 keeps, per destination, a list of
 * callbacks and a single Rx subscription whose frames reach those callbacks on the Android main
 * thread. The constructor copies the Builder's values before init wires everything, and connect
 * then opens the socket.
 */
package app.stomp;

import app.convert.DocumentConverterFactory;
import app.screencast2.MessageCallback;
import app.screencast2.ScreencastListener;
import app.screencast2.WebSocketCallback;
import com.elnoren.study.screencast.websocket.core.ConnectionState;
import com.elnoren.study.screencast.websocket.core.ConnectionStateListener;
import com.elnoren.study.screencast.websocket.core.MessageListener;
import com.elnoren.study.screencast.websocket.core.OkWebSocketClient;
import com.elnoren.study.screencast.websocket.core.WebSocketClient2;
import com.elnoren.study.screencast.websocket.stomp.heartbeat.HeartbeatListener;
import com.elnoren.study.screencast.websocket.stomp.heartbeat.HeartbeatManager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import stomp.StompCommand;
import stomp.StompFrame;
import stomp.StompHeader;

public class ScreenCastConnection {
    public static final String TAG = "f";

    /**
     * Last socket state seen; init sets it to disconnected and connect reads it to decide whether
     * to open the socket.
     */
    public ConnectionState stompState;
    public String endpointUrl;
    public List<ScreencastListener> listeners = new ArrayList<ScreencastListener>();

    public WebSocketClient2 socket;
    public DocumentConverterFactory codec;
    public HeartbeatManager heartbeat;
    public long connectTimeout;
    public long readTimeout;
    public long writeTimeout;
    public List<StompHeader> headers;
    public int pingInterval;
    /**
     * Number of retries for a failed SUBSCRIBE send; the constructor turns 0 into 3.
     */
    public int maxRetries;
    public static final String ACCEPT_VERSIONS = "1.1,1.0";

    /**
     * Each new destination gets "sub-" plus the current count, then the count goes up, so the
     * first two destinations get sub-0 and sub-1.
     */
    public int subscriptionCounter;
    /**
     * Receives every frame that onMessage passes on; it keeps no history, so a destination stream
     * only sees frames pushed after it subscribes.
     */
    public io.reactivex.processors.PublishProcessor<StompFrame> publisher;
    public Flowable<StompFrame> sharedMessages;
    /**
     * True only from a CONNECTED frame until the next heartbeat timeout, socket close or failure,
     * or CONNECT send error; as a BehaviorProcessor it hands the current value to each new
     * subscriber at once.
     */
    public io.reactivex.processors.BehaviorProcessor<Boolean> connectionState;
    /**
     * Cached destination streams from subscribeToDestination; an entry leaves only after its
     * UNSUBSCRIBE has been sent.
     */
    public ConcurrentHashMap<String, Flowable<StompFrame>> subscriptions;
    /**
     * Destination to subscription id, so UNSUBSCRIBE carries the same id as the SUBSCRIBE it
     * cancels.
     */
    public ConcurrentHashMap<String, String> subscriptionIds;
    /**
     * At most one live Rx subscription per destination, created by subscribe2 and disposed by
     * removeSubscriber or close.
     */
    public Map<String, Disposable> disposables = new HashMap<>();
    /**
     * Callbacks per destination; deliverMessage hands each matching frame to every entry in order.
     */
    public Map<String, List<MessageCallback>> subscribers = new HashMap<>();


    /**
     * Must run after the builder values are copied, since the socket is built from them; the
     * socket must exist before the heartbeat manager and registerCallbacks, which both use it.
     */
    public final void init() {
        // A sorted map keeps only the last value of a repeated key, and a null header list yields
        // an empty map.
        TreeMap<String, String> httpHeaders = new TreeMap<>();
        if (headers != null) {
            for (StompHeader header : headers) {
                httpHeaders.put(header.getKey(), header.getValue());
            }
        }

        // 初始化WebSocket客户端
        socket = new OkWebSocketClient(
                endpointUrl,
                connectTimeout,
                pingInterval,
                writeTimeout,
                httpHeaders);

        subscriptions = new ConcurrentHashMap<>();
        subscriptionIds = new ConcurrentHashMap<>();
        publisher = PublishProcessor.create();
        // onBackpressureBuffer holds frames for slow consumers, and share lets all destination
        // filters read through one subscription to the processor.
        sharedMessages = publisher.onBackpressureBuffer().share();
        // Starts false so awaitConnected holds every send until the first CONNECTED frame.
        connectionState = BehaviorProcessor.createDefault(false);

        codec = DocumentConverterFactory.create();

        heartbeat = new HeartbeatManager(socket);

        stompState = ConnectionState.disconnected();

        registerCallbacks();
    }

    public final void registerCallbacks() {
        heartbeat.setTimeoutListener(new HeartbeatListener() {
            @Override
            public void onTimeout() {
                // Marks the session down first so new sends wait in awaitConnected, then reports
                // the reason and asks the socket to reconnect.
                connectionState.onNext(false);
                ConnectionState disconnected = ConnectionState.disconnectedWithReason("heartbeat timeout");
                stompState = disconnected;
                notifyListeners(disconnected);
                if (socket != null) {
                    socket.reconnect();
                }
            }
        });

        socket.setStateListener(new ConnectionStateListener() {
            @Override
            public void onStateChanged(ConnectionState newState) {

                // Every socket state is stored, but listeners are told "open" only when CONNECTED
                // arrives, not when the socket opens.
                stompState = newState;

                if (newState.isConnecting()) {
                    notifyListeners(newState);

                } else if (newState.isOpen()) {
                    // WebSocket connected, send CONNECT frame
                    sendConnect();

                } else if (newState.isDisconnected() || newState.isFailed()) {
                    // Stopping the heartbeat and pushing false makes pending sends wait for the
                    // next CONNECTED.
                    heartbeat.stop();
                    connectionState.onNext(false);
                    notifyListeners(newState);
                }
            }
        });

        socket.setMessageListener(new MessageListener() {
            @Override
            public void onMessage(String rawData) {

                // Decode as STOMP frame
                StompFrame stompMessage = codec.reverse().convert(rawData);
                // CONNECTED opens the session; every other frame goes through the heartbeat check,
                // and only frames for which handlePongMessage returns true reach emitMessage.
                String command = stompMessage.getCommand().getValue();

                if (StompCommand.CONNECTED.getValue().equals(command)) {
                    // Setting true here releases every SUBSCRIBE and UNSUBSCRIBE waiting in
                    // awaitConnected.
                    connectionState.onNext(true);
                    notifyListeners(ConnectionState.open());

                    StompHeader heartBeatHeader = stompMessage.getHeader("heart-beat");
                    // A running heartbeat is stopped before configure so a reconnect restarts it
                    // with the server's heart-beat value; with no header, configure is skipped and
                    // start uses whatever the manager already holds.
                    if (heartbeat.isConnected()) {
                        heartbeat.stop();
                    }
                    if (heartBeatHeader != null) {
                        heartbeat.configure(heartBeatHeader.getValue());
                    }
                    heartbeat.start();

                } else if (heartbeat.handlePongMessage(stompMessage)) {
                    // The Heartbeat verifies if the StompMessage is a PONG
                    // Ignore pong messages
                    emitMessage(stompMessage);
                }
            }
        });
    }

    /**
     * Runs when the CONNECT frame cannot be sent; it drops connectionState and reports a
     * disconnect carrying the error's message.
     */
    private void onConnectError(final Throwable err) throws Exception {
        com.elnoren.android.log.LogFacade.createWriter().d(TAG, "send connect message error");
        connectionState.onNext(false);
        notifyListeners(ConnectionState.disconnectedWithReason(err.getMessage()));
    }

    /**
     * Only the send result is logged or reported here; the session counts as up only once
     * CONNECTED comes back.
     */
    public final void sendConnect() {
        List<StompHeader> headers = new ArrayList<>();
        headers.add(new StompHeader("version", ACCEPT_VERSIONS));
        // readTimeout fills both heart-beat values, so a readTimeout of 10000 sends "10000,10000".
        headers.add(new StompHeader("heart-beat", readTimeout + "," + readTimeout));

        sendMessage(new StompFrame(StompCommand.CONNECT, headers))
                .subscribe(() -> onConnectSuccess(),
                        e -> onConnectError(e));
    }

    /**
     * Encoding and logging happen when sendMessage is called, but sendText runs only when the
     * Completable is subscribed, and again on each resubscribe or retry; a false return from
     * sendText becomes an error.
     */
    public io.reactivex.Completable sendMessage(StompFrame stompMessage) {
        final String message = codec.forward().convert(stompMessage);
        com.elnoren.android.log.LogFacade.createWriter().d(TAG + " send message:", message);
        return io.reactivex.Completable.create(new io.reactivex.CompletableOnSubscribe() {
            @Override
            public void subscribe(io.reactivex.CompletableEmitter completable) throws Exception {
                try {
                    if (socket.sendText(message)) {
                        completable.onComplete();
                    } else {
                        completable.onError(new Exception("send message error"));
                    }
                } catch (Exception e) {
                    completable.onError(e);
                }
            }
        });
    }

    public static void onConnectSuccess() throws Exception {
        com.elnoren.android.log.LogFacade.createWriter().d(TAG, "send connect message success");
    }

    /**
     * Feeds the shared stream read by every filterDestination.
     */
    public final void emitMessage(final StompFrame stompMessage) {
        publisher.onNext(stompMessage);
    }

    /**
     * Listeners are called in the order they were added, on whichever thread raised the state
     * change.
     */
    public final void notifyListeners(ConnectionState ConnectionState) {
        if (listeners.isEmpty()) {
            return;
        }
        for (ScreencastListener listener : listeners) {
            listener.onPacket(ConnectionState);
        }
    }

    /**
     * Returns a never-ending Flowable that delivers stomp messages
     * matching a given destination.
     *
     * @param destination destination path
     */

    public final Flowable<StompFrame> subscribeToDestination(final String destination) {
        // A destination already set up returns its cached stream, so its id and SUBSCRIBE frame
        // are made once until unsubscribe removes the entry.
        if (subscriptions.containsKey(destination)) {
            return subscriptions.get(destination);
        }
        String subscriptDestination = destination;
        final String subscriptionId = "sub-" + subscriptionCounter++;
        subscriptionIds.put(subscriptDestination, subscriptionId);

        List<StompHeader> headers = new ArrayList<>();
        headers.add(new StompHeader("id", subscriptionId));
        headers.add(new StompHeader("destination", subscriptDestination));

        // Order: wait for connectionState true, send SUBSCRIBE (retried up to maxRetries times
        // while still connected), then emit matching MESSAGE frames; any later error restarts the
        // whole chain, including the wait and a fresh SUBSCRIBE, and dispose or termination sends
        // UNSUBSCRIBE.
        Flowable<StompFrame> streamMessages = sendMessage(new StompFrame(StompCommand.SUBSCRIBE, headers))
                .retry(maxRetries, e -> onSubscribeError(subscriptDestination, e))
                .startWith(awaitConnected())
                .andThen( filterDestination(subscriptDestination))
                .retry(e -> onReceiveError(subscriptDestination, e))
                .doFinally(() -> onSubscriptionEnd(subscriptDestination));

        subscriptions.put(subscriptDestination, streamMessages);
        return streamMessages;
    }

    /**
     * Always true, so the outer retry resubscribes after every error once it is logged.
     */
    public static boolean onReceiveError(final String subscriptDestination, final Throwable e) throws Exception {
        com.elnoren.android.log.LogFacade.createWriter().d(TAG, "receive subscribe " + subscriptDestination + " message error:" + e.getMessage());
        return true;
    }

    /**
     * Retries SUBSCRIBE only while connected; with connectionState false the error stops the send
     * retries and falls through to the outer retry.
     */
    private boolean onSubscribeError(final String subscriptDestination, final Throwable e) throws Exception {
        com.elnoren.android.log.LogFacade.createWriter().d(TAG, "subscribe " + subscriptDestination + " error:" + e.getMessage());
        return connectionState.getValue().booleanValue();

    }

    /**
     * Runs when the destination stream is disposed or terminates.
     */
    private void onSubscriptionEnd(final String subscriptDestination) throws Exception {
        unsubscribe(subscriptDestination);
    }

    /**
     * 取消订阅
     */
    public final void unsubscribe(final String destination) {

        List<StompHeader> headers = new ArrayList<>();
        // Uses the id stored at subscribe time, so the server can match this frame to the earlier
        // SUBSCRIBE.
        headers.add(new StompHeader("id", subscriptionIds.get(destination)));
        headers.add(new StompHeader("destination", destination));

        // UNSUBSCRIBE waits for a connected session, and the cached stream and id are dropped only
        // after it is sent, so a later subscribe to the same destination builds a new stream with
        // a new id.
        sendMessage(new StompFrame(
                StompCommand.UNSUBSCRIBE, headers))
                .startWith(awaitConnected())
                .doOnComplete(() -> {
                    subscriptions.remove(destination);
                    subscriptionIds.remove(destination);
                }).subscribe(() -> com.elnoren.android.log.LogFacade.createWriter().d(getTag(), "unSubscribe:" + destination + " success"),
                e -> com.elnoren.android.log.LogFacade.createWriter().d(getTag(), "unSubscribe:" + destination + " error:" + e.getMessage()));
    }

    /**
     * 发送消息并回调结果
     *
     * @param callback 回调
     */
    public void sendMessageWithCallback(StompFrame document, final WebSocketCallback callback) {
        String message = codec.forward().convert(document);
        com.elnoren.android.log.LogFacade.createWriter().d(TAG + " send message:", message);
        // The callback gets the original frame on success, or only the error's message on failure;
        // a null callback turns both into no-ops.
        sendMessage(document)
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (callback != null) {
                            callback.onSuccess(document);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null) {
                            callback.onError(throwable.getMessage());
                        }
                    }
                });
    }


    /**
     * Completes at once if connectionState already holds true, otherwise on the first true; false
     * values are skipped, so it never fails.
     */
    public final io.reactivex.Completable awaitConnected() {
        return connectionState.filter(new Predicate<Boolean>() {
            @Override
            public boolean test(Boolean o) throws Exception {
                return o;
            }
        }).firstElement().ignoreElement();
    }


    /**
     * 监听STOMP消息
     */
    public synchronized void subscribe2(final String destination, final MessageCallback newDisposable) {
        // A null callback is ignored, so it never starts an Rx subscription on its own.
        if (newDisposable == null) {
            return;
        }
        List<MessageCallback> msgList = subscribers.get(destination);
        if (msgList == null) {
            msgList = new ArrayList<>();
            subscribers.put(destination, msgList);
        }
        if (!msgList.contains(newDisposable)) {
            msgList.add(newDisposable);
        }
        Disposable disposable = disposables.get(destination);
        // A new Rx subscription starts only when none exists or the last one was disposed, so
        // several callbacks on one destination share one stream and one SUBSCRIBE.
        if (disposable == null || disposable.isDisposed()) {
            // Subscription work runs on the io scheduler and frames arrive on the Android main
            // thread, so every callback runs there.
            disposable = subscribeToDestination(destination)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<StompFrame>() {
                        @Override
                        public void accept(StompFrame stompMessage) throws Exception {
                            deliverMessage(destination, stompMessage);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            com.elnoren.android.log.LogFacade.createWriter().d(getTag(), "receive subscribe " + destination + " message error:" + throwable.getMessage());
                        }
                    });
            disposables.put(destination, disposable);
        }
    }

    /**
     * 发送消息给相应的监听者
     */
    public final void deliverMessage(String destination, StompFrame stompMessage) {
        // Callbacks run in registration order; a destination with no list is skipped.
        List<MessageCallback> subscriber = subscribers.get(destination);
        if (subscriber != null) {
            for (MessageCallback listener : subscriber) {
                listener.onEvent(stompMessage);
            }
        }
    }

    /**
     * 过滤出相应的消息
     */
    public final Flowable<StompFrame> filterDestination(final String destination) {
        // Only MESSAGE frames whose destination header equals the given destination exactly pass;
        // a missing header compares as an empty string, and an exception while reading the frame
        // drops it.
        return sharedMessages.filter(new Predicate<StompFrame>() {
            @Override
            public boolean test(StompFrame stompMessage) throws Exception {
                try {
                    if (StompCommand.MESSAGE.getValue().equals(stompMessage.getCommand().getValue())) {
                        String toDestination = stompMessage.getHeader("destination") != null ? stompMessage.getHeader("destination").getValue() : "";
                        if (toDestination != null && destination != null && destination.equals(toDestination)) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * 取消相应的消息订阅
     */
    public synchronized void removeSubscriber(String destination, MessageCallback disposable) {
        // Removing the last callback disposes the destination's Rx subscription, and its doFinally
        // sends UNSUBSCRIBE; the empty list stays in subscribers.
        List<MessageCallback> listener = subscribers.get(destination);
        if (listener != null) {
            listener.remove(disposable);
            if (listener.isEmpty()) {
                Disposable disp = disposables.get(destination);
                if (disp != null && !disp.isDisposed()) {
                    disp.dispose();
                }
                disposables.remove(destination);
            }
        }
    }

    /**
     * Null and duplicate listeners are ignored, so ConnectionFactory can replay its listeners on
     * each connect without double notifications.
     */
    public void addListener(ScreencastListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ScreencastListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Heartbeat and socket are always stopped, so a connect or retry still pending cannot open the
     * socket again. Callbacks and Rx subscriptions are always cleared, while state listeners are
     * kept.
     */
    public synchronized void close() {
        heartbeat.stop();
        socket.close();
        subscribers.clear();
        // Disposing each stream runs its doFinally, which starts an UNSUBSCRIBE that waits for
        // connectionState to be true.
        for (String destination : disposables.keySet()) {
            Disposable disposable = disposables.get(destination);
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        disposables.clear();
    }

    /**
     * Opens the socket only from a disconnected or failed state; calls while connecting or open do
     * nothing, and CONNECT follows from the state listener once the socket opens.
     */
    public void connect() {
        if (stompState.isDisconnected() || stompState.isFailed()) {
            socket.connect();
        }
    }

    /**
     * Copies the builder values before init, because init builds the socket from them; a
     * maxRetries of 0, the builder default, becomes 3.
     */
    public ScreenCastConnection(Builder builder) {
        this.endpointUrl = Builder.getUrl(builder);
        this.connectTimeout = Builder.getConnectTimeout(builder);
        this.readTimeout = Builder.getReadTimeout(builder);
        this.headers = Builder.getHeaders(builder);
        this.pingInterval = Builder.getPingInterval(builder);
        this.writeTimeout = Builder.getWriteTimeout(builder);
        this.maxRetries = Builder.getMaxRetries(builder) == 0 ? 3 : Builder.getMaxRetries(builder);
        this.init();
    }

    /**
     * Holds settings for the constructor; fields left unset stay 0 or null, except url, which
     * starts empty.
     */
    public static class Builder {

        public String url = "";

        public long connectTimeout;

        public long readTimeout;

        public List<StompHeader> headers;

        public int pingInterval;

        public long writeTimeout;

        public int maxRetries;

        public Builder setHeaders(final List<StompHeader> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setConnectTimeout(final long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setUrl(final String url) {
            this.url = url;
            return this;
        }

        public Builder setReadTimeout(final long readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setPingInterval(final int pingInterval) {
            this.pingInterval = pingInterval;
            return this;
        }

        public Builder setWriteTimeout(final long writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        public Builder setMaxRetries(final int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public static String getUrl(Builder builder) {
            return builder.url;
        }

        public static long getConnectTimeout(Builder builder) {
            return builder.connectTimeout;
        }

        public static long getReadTimeout(Builder builder) {
            return builder.readTimeout;
        }

        public static List<StompHeader> getHeaders(Builder builder) {
            return builder.headers;
        }

        public static int getPingInterval(Builder builder) {
            return builder.pingInterval;
        }

        public static long getWriteTimeout(Builder builder) {
            return builder.writeTimeout;
        }

        public static int getMaxRetries(Builder builder) {
            return builder.maxRetries;
        }

        public ScreenCastConnection build() {
            return new ScreenCastConnection(this);
        }

    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns the connection's own map, not a copy, so changes through it affect the live
     * subscriptions.
     */
    public static ConcurrentHashMap getSubscriptions(ScreenCastConnection connection) {
        return connection.subscriptions;
    }

    public static ConcurrentHashMap getSubscriptionIds(ScreenCastConnection connection) {
        return connection.subscriptionIds;
    }

    public static BehaviorProcessor getConnectionState(ScreenCastConnection connection) {
        return connection.connectionState;
    }

    /**
     * Assigns the state without notifying listeners and returns the new value.
     */
    public static ConnectionState setStompState(ScreenCastConnection connection, ConnectionState stompState) {
        return connection.stompState = stompState;
    }

    public static void notifyStateListeners(ScreenCastConnection connection, ConnectionState state) {
        connection.notifyListeners(state);
    }

    public static WebSocketClient2 getSocket(ScreenCastConnection connection) {
        return connection.socket;
    }

    /**
     * Only re-sends CONNECT over the current socket; it does not reopen a closed socket.
     */
    public static void retryConnect(ScreenCastConnection connection) {
        connection.sendConnect();
    }

    public static HeartbeatManager getHeartbeat(ScreenCastConnection connection) {
        return connection.heartbeat;
    }

    public static DocumentConverterFactory getCodec(ScreenCastConnection connection) {
        return connection.codec;
    }

    /**
     * Pushes the frame straight into the shared stream, skipping the CONNECTED and heartbeat
     * checks in onMessage.
     */
    public static void publishMessage(ScreenCastConnection connection, StompFrame stompMessage) {
        connection.emitMessage(stompMessage);
    }

    public static void deliverToDestination(ScreenCastConnection connection, String destination, StompFrame stompMessage) {
        connection.deliverMessage(destination, stompMessage);
    }
}
