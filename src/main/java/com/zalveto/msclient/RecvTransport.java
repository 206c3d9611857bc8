/*
 * Receiving transport that turns each consume call into a Consumer holding a fresh local track of
 * the requested kind. The track comes from the factory in the transport's options. The first
 * consume connects the transport through Transport.connectIfNeeded. Each consumer is remembered,
 * so that closing the transport can tell every one of them.
 */
package com.zalveto.msclient;

import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's renamed mediasoup client (com.zalveto.msclient, native): the receiving
 * transport. consume makes a remote track of the consumer's kind from the options' factory.
 */
public class RecvTransport extends Transport {

    public interface Listener extends Transport.Listener {
    }

    /**
     * Only onClosed reads this list, to notify and then drop the consumers.
     */
    private final List<Consumer> consumers = new ArrayList<>();

    RecvTransport(Listener listener, String id, String iceParameters, String dtlsParameters,
                  PeerConnection.Options options, String appData) {
        super(listener, id, iceParameters, dtlsParameters, options, appData);
    }

    public Consumer consume(Consumer.Listener consumerListener, String id, String producerId,
                            String kind, String rtpParameters, String appData) throws MSException {
        if (id == null || producerId == null || rtpParameters == null) {
            throw new MSException("missing consumer parameters");
        }
        if (!"audio".equals(kind) && !"video".equals(kind)) {
            throw new MSException("invalid kind " + kind);
        }
        // Both missing options and options without a factory end in the same error, raised before
        // connecting.
        PeerConnectionFactory factory = options == null ? null : options.factory;
        if (factory == null) {
            throw new MSException("no peer connection factory");
        }
        // Runs after validation, so a rejected consume never triggers onConnect. On a closed
        // transport it throws instead.
        connectIfNeeded();
        // The consumer's id is used as the track id; audio gets a source with empty constraints.
        MediaStreamTrack track = "audio".equals(kind)
                ? factory.createAudioTrack(id, factory.createAudioSource(new MediaConstraints()))
                : factory.createVideoTrack(id, factory.createVideoSource(false));
        Consumer consumer = new Consumer(consumerListener, id, producerId, kind, track,
                appData == null ? "{}" : appData);
        consumers.add(consumer);
        return consumer;
    }

    @Override
    void onClosed() {
        // Each consumer is told once, and the list is then emptied. Any later consume fails in
        // connectIfNeeded, so the list is not refilled.
        for (Consumer consumer : consumers) {
            consumer.transportClosed();
        }
        consumers.clear();
    }
}
