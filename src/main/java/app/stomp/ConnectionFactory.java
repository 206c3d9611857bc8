/*
 * Keeps one process-wide STOMP connection together with the screencast listeners and
 * per-destination callbacks that must outlive it. Listeners and subscriptions are stored here
 * first and forwarded to the current client when one exists. connect builds the client on first
 * use, then replays every stored listener and callback onto it, so registrations made before
 * connect or after disconnect are not lost. disconnect closes and drops the client but keeps the
 * stored registrations for the next connect.
 */
package app.stomp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.screencast2.MessageCallback;
import app.screencast2.ScreencastListener;
import app.screencast2.WebSocketCallback;
import stomp.StompFrame;
import stomp.StompHeader;

public class ConnectionFactory {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile ConnectionFactory instance;
    public ScreenCastConnection client;
    public List<ScreencastListener> listeners = new ArrayList<ScreencastListener>();
    /**
     * Maps each destination to its callbacks; a destination is removed once its list becomes
     * empty, so connect does not replay it.
     */
    public HashMap<String, List<MessageCallback>> subscriptions = new HashMap<>();

    public static ConnectionFactory getInstance() {
        if (instance == null) {
            synchronized (ConnectionFactory.class) {
                if (instance == null) {
                    instance = new ConnectionFactory();
                }
            }
        }
        return instance;
    }

    public static void onFailure(final Throwable e) throws Exception {
    }

    public static void onOpen() throws Exception {
    }

    public synchronized void addListener(ScreencastListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Forwarded even when the listener was already stored; the client ignores duplicates and
        // null.
        if (client != null) {
            client.addListener(listener);
        }
    }

    public synchronized void removeListener(ScreencastListener listener) {
        listeners.remove(listener);
        if (client != null) {
            client.removeListener(listener);
        }
    }

    public synchronized void disconnect() {
        if (client != null) {
            client.close();
        }
        client = null;
    }

    /**
     * The URL is used only when a new client is built; with an existing client the old URL stays
     * and the client reopens only from a disconnected or failed state. For channel "42" the query
     * becomes ?channel=42&user=resourcePageXXT_42.
     */
    public synchronized ScreenCastConnection connect(final String channel) {
        String url = "https://screencast.example/endpointWS"
                + "?channel=" + channel +"&user=resourcePageXXT_" + channel;
        if (client == null) {
            ArrayList<StompHeader> headers = new ArrayList<>();

            client = new ScreenCastConnection.Builder()
                    .setUrl(url)
                    .setConnectTimeout(10000)
                    .setHeaders(headers)
                    .setReadTimeout(10000)
                    .setPingInterval(0)
                    .setWriteTimeout(3000)
                    .build();
        }

        // Replay runs right after connect; each SUBSCRIBE waits inside the client until it sees
        // CONNECTED, so it does not depend on the socket being open yet.
        client.connect();

        for (ScreencastListener listener : listeners) {
            client.addListener(listener);
        }
        for (String destination : subscriptions.keySet()) {
            List<MessageCallback> disposable = subscriptions.get(destination);
            if(disposable == null || disposable.isEmpty()){
                continue;
            }
            for (MessageCallback dis : disposable) {
                client.subscribe2(destination, dis);
            }

        }

        return client;
    }

    /**
     * Not synchronized, so client is read once into a local to keep the null check and the call on
     * the same instance; without a client the frame is dropped silently.
     */
    public void send(StompFrame document) {
        ScreenCastConnection current = client;
        if (current != null) {
            current.sendMessage(document)
                    .subscribe(() -> onOpen(), throwable -> onFailure(throwable));
        }
    }

    public void sendWithCallback(StompFrame stompMessage, WebSocketCallback callback) {
        ScreenCastConnection current = client;
        if (current != null) {
            current.sendMessageWithCallback(stompMessage, callback);
        } else if(callback != null){
            callback.onError("send message error:not connect");
        }
    }

    /**
     * Callbacks are stored even while disconnected so connect can replay them; the same callback
     * on one destination is kept once, and a new list is put back only when none existed.
     */
    public synchronized void subscribe(String destination, MessageCallback disposable) {
        List<MessageCallback> newDisposable = subscriptions.get(destination);
        if(newDisposable == null){
            newDisposable = new ArrayList<>();
        }
        if(!newDisposable.contains(disposable)){
            newDisposable.add(disposable);
        }
        subscriptions.put(destination,newDisposable);

        if (client != null) {
            client.subscribe2(destination, disposable);
        }
    }

    public synchronized void unsubscribe(String destination, MessageCallback disposable) {
        List<MessageCallback> newDisposable = subscriptions.get(destination);
        if(newDisposable != null) {
            newDisposable.remove(disposable);
            if(newDisposable.isEmpty()){
                subscriptions.remove(destination);
            }
        }
        if (client != null) {
            client.removeSubscriber(destination, disposable);
        }
    }
}
