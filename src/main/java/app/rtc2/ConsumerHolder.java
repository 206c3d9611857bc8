/*
 * Pairs a consumer object with the remote peer's ID and name so they travel together. The
 * constructor sets all three fields, and there are no setters.
 */
package app.rtc2;

import com.zalveto.msclient.Consumer;

public class ConsumerHolder {
    public final static String PEER_CONSUMER_TAG = "ZalveToRTCEnginePeerConsumer";
    public Consumer consumer; // Consumer 原始类型
    public String peerId; // 远端 ID
    public String peerName; // 远端名称

    public ConsumerHolder(String peerId, String peerName, Consumer consumer) {
        this.peerId = peerId;
        this.peerName = peerName;
        this.consumer = consumer;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getPeerName() {
        return peerName;
    }

}
