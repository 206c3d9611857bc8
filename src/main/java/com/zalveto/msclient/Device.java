/*
 * Holds the router's RTP capabilities as a JSON string and uses them to answer whether a kind can
 * be produced and to gate the creation of send and receive transports. load must run first: every
 * other public method except isLoaded and dispose throws "not loaded" until it has. The options
 * given to load are the default for each transport made afterwards, unless a creation call passes
 * its own. dispose returns the device to the unloaded state, so load can be called again.
 */
package com.zalveto.msclient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's renamed mediasoup client (com.zalveto.msclient, native): the device
 * loaded with the media router's RTP capabilities. It can produce a kind when the router has a
 * codec of that kind, and makes the send and receive transports.
 */
public class Device {

    /**
     * Null means not loaded; isLoaded and checkLoaded test only this field.
     */
    private String rtpCapabilities;
    private PeerConnection.Options options;

    public void load(String routerRtpCapabilities, PeerConnection.Options options) throws MSException {
        // A second load without a dispose in between is refused, so the stored capabilities and
        // options cannot be swapped silently.
        if (rtpCapabilities != null) {
            throw new MSException("already loaded");
        }
        try {
            // Parsed only to validate; the original string is kept as given. Input that is not
            // JSON-object text, or that is null, ends as the same MSException.
            new JSONObject(routerRtpCapabilities);
        } catch (JSONException | NullPointerException e) {
            throw new MSException("invalid router RTP capabilities");
        }
        this.rtpCapabilities = routerRtpCapabilities;
        this.options = options;
    }

    public boolean isLoaded() {
        return rtpCapabilities != null;
    }

    public String getRtpCapabilities() throws MSException {
        checkLoaded();
        return rtpCapabilities;
    }

    public boolean canProduce(String kind) throws MSException {
        checkLoaded();
        // Any other kind, including null, is rejected before the capabilities are read.
        if (!"audio".equals(kind) && !"video".equals(kind)) {
            throw new MSException("invalid kind " + kind);
        }
        try {
            // The capabilities are parsed again on each call. With codecs [{"kind":"audio"}],
            // canProduce("video") finds no match and returns false, and a missing codecs array
            // also gives false.
            JSONArray codecs = new JSONObject(rtpCapabilities).optJSONArray("codecs");
            for (int i = 0; codecs != null && i < codecs.length(); i++) {
                if (kind.equals(codecs.getJSONObject(i).optString("kind"))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // A codecs entry that is not an object raises JSONException, which is passed on as
            // MSException with the same message.
            throw new MSException(e.getMessage());
        }
        return false;
    }

    public SendTransport createSendTransport(SendTransport.Listener listener, String id,
                                             String iceParameters, String iceCandidates,
                                             String dtlsParameters, PeerConnection.Options options,
                                             String appData) throws MSException {
        // The loaded check and the listener and id check run before any transport object exists,
        // so a failed call creates nothing.
        checkTransport(listener, id);
        return new SendTransport(listener, id, iceParameters, dtlsParameters,
                options != null ? options : this.options, appData);
    }

    public RecvTransport createRecvTransport(RecvTransport.Listener listener, String id,
                                             String iceParameters, String iceCandidates,
                                             String dtlsParameters, PeerConnection.Options options,
                                             String appData) throws MSException {
        checkTransport(listener, id);
        return new RecvTransport(listener, id, iceParameters, dtlsParameters,
                options != null ? options : this.options, appData);
    }

    /**
     * Clearing the capabilities puts the device back in the state load expects.
     */
    public void dispose() {
        rtpCapabilities = null;
        options = null;
    }

    private void checkLoaded() throws MSException {
        if (rtpCapabilities == null) {
            throw new MSException("not loaded");
        }
    }

    private void checkTransport(Object listener, String id) throws MSException {
        checkLoaded();
        // An empty id is refused just as a null one is.
        if (listener == null || id == null || id.isEmpty()) {
            throw new MSException("missing transport parameters");
        }
    }
}
