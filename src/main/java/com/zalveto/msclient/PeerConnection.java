package com.zalveto.msclient;

import org.webrtc.PeerConnectionFactory;

/**
 * Stand-in for the vendor's renamed mediasoup client (com.zalveto.msclient, native): the options a
 * device and its transports are made with: the factory their tracks come from and the RTC
 * configuration.
 */
public class PeerConnection {

    public static class Options {
        PeerConnectionFactory factory;
        org.webrtc.PeerConnection.RTCConfiguration rtcConfig;

        public void setFactory(PeerConnectionFactory factory) {
            this.factory = factory;
        }

        public void setRTCConfig(org.webrtc.PeerConnection.RTCConfiguration rtcConfig) {
            this.rtcConfig = rtcConfig;
        }
    }
}
