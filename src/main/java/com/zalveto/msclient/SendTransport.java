/*
 * Sending transport: produce connects on first use and builds an RTP-parameters JSON from the
 * track and its encodings. It hands that JSON, the kind and the app data to the listener's
 * onProduce, and uses the returned string as the new producer's id. Producers are kept in order of
 * creation. Their count gives each one its mid, and closing the transport notifies every one of
 * them.
 */
package com.zalveto.msclient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's renamed mediasoup client (com.zalveto.msclient, native): the sending
 * transport. produce describes the track's RTP parameters (its encodings, one mid per producer)
 * to the listener, whose answer is the producer's id.
 */
public class SendTransport extends Transport {

    public interface Listener extends Transport.Listener {
        String onProduce(Transport transport, String kind, String rtpParameters, String appData);
    }

    /**
     * Kept here with its sending type so that onProduce can be called; the base class holds the
     * same object only as a plain Transport.Listener.
     */
    private final Listener listener;
    private final List<Producer> producers = new ArrayList<>();

    SendTransport(Listener listener, String id, String iceParameters, String dtlsParameters,
                  PeerConnection.Options options, String appData) {
        super(listener, id, iceParameters, dtlsParameters, options, appData);
        this.listener = listener;
    }

    public Producer produce(Producer.Listener producerListener, MediaStreamTrack track,
                            List<RtpParameters.Encoding> encodings, String codecOptions,
                            String appData) throws MSException {
        if (track == null) {
            throw new MSException("missing track");
        }
        // Connecting comes before the parameters are built, so onConnect reaches the listener
        // before its first onProduce.
        connectIfNeeded();
        // Any track that is not an AudioTrack is reported as video.
        String kind = track instanceof AudioTrack ? "audio" : "video";
        JSONObject rtpParameters = new JSONObject();
        try {
            // The mid is the number of producers already made: the first gets "0", the second "1".
            rtpParameters.put("mid", String.valueOf(producers.size()));
            JSONArray list = new JSONArray();
            if (encodings != null) {
                for (RtpParameters.Encoding encoding : encodings) {
                    JSONObject item = new JSONObject();
                    item.put("rid", encoding.rid);
                    item.put("active", encoding.active);
                    // A null scale factor is left out of the item instead of being written.
                    if (encoding.scaleResolutionDownBy != null) {
                        item.put("scaleResolutionDownBy", encoding.scaleResolutionDownBy);
                    }
                    list.put(item);
                }
            }
            rtpParameters.put("encodings", list);
            if (codecOptions != null) {
                // The codec options must be JSON-object text; otherwise the JSONException becomes
                // an MSException and nothing is sent to the listener.
                rtpParameters.put("codecOptions", new JSONObject(codecOptions));
            }
        } catch (JSONException e) {
            throw new MSException(e.getMessage());
        }
        String data = appData == null ? "{}" : appData;
        // The listener's answer becomes the producer id.
        String id = listener.onProduce(this, kind, rtpParameters.toString(), data);
        // A null or empty id creates no producer and adds nothing to the list, so the next produce
        // gets the same mid.
        if (id == null || id.isEmpty()) {
            throw new MSException("no producer id");
        }
        Producer producer = new Producer(producerListener, id);
        producers.add(producer);
        return producer;
    }

    @Override
    void onClosed() {
        // Each producer still open gets its onTransportClose, and the list is then emptied.
        for (Producer producer : producers) {
            producer.transportClosed();
        }
        producers.clear();
    }
}
