/*
 * Bundles screen-share options in public mutable fields: whether to capture audio and video, an
 * Android Intent, and a capture resolution that defaults to R720P. Both capture flags start false
 * and the intent starts null.
 */
package com.zalveto.conferenceengine.entity;

import android.content.Intent;

import com.zalveto.rtcengine.constants.ZalveToRTCEngineResolution;

public class ShareConfig {
    public boolean captureAudio = false;
    public boolean captureVideo = false;
    public Intent intent = null;
    public ZalveToRTCEngineResolution resolution = ZalveToRTCEngineResolution.R720P;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ShareConfig{");
        sb.append("captureAudio=").append(captureAudio);
        sb.append(", captureVideo=").append(captureVideo);
        sb.append(", intent=").append(intent);
        sb.append(", resolution=").append(resolution);
        sb.append('}');
        return sb.toString();
    }
}
