/*
 * Holds the RTC engine settings the app chooses: a region code, an optional private access point
 * with a log upload server, and video encoding dimension, frame rate and orientation kept as
 * constant names. getAreaCodeBits maps the region to a bit value, and buildAccessPointConfig turns
 * the access fields into a LocalAccessPointConfiguration. The video getters resolve the stored
 * names and fall back to 640x360, 15 fps and adaptive orientation when a name is unset.
 */
package app.meeting;

import android.text.TextUtils;
import android.util.Log;

import io.agora.rtc2.proxy.LocalAccessPointConfiguration;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class RtcConfig {
    public String areaCode = "GLOBAL";
    public String accessIp = "";
    /**
     * The three video fields hold constant names; null means unset, and the getters below
     * substitute defaults.
     */
    public String videoEncodingDimension;
    public String videoEncodingFrameRate;
    public String videoEncodingOrientation;
    public boolean advancedConfigEnabled = false;
    public String logServerDomain = "";
    public int logServerPort = 80;
    public String logServerPath = "";
    public boolean logServerHttps = false;

    public RtcConfig() {
    }

    /**
     * Each known region maps to one distinct bit, from CN 1 up to IN 32, while the default GLOBAL,
     * null and any unknown code give -1. Comparing from the literal side keeps a null areaCode
     * from throwing.
     */
    public int getAreaCodeBits() {
        if ("CN".equals(areaCode)) {
            return 1;
        }
        if ("NA".equals(areaCode)) {
            return 2;
        }
        if ("EU".equals(areaCode)) {
            return 4;
        }
        if ("AS".equals(areaCode)) {
            return 8;
        }
        if ("JP".equals(areaCode)) {
            return 16;
        }
        if ("IN".equals(areaCode)) {
            return 32;
        }
        return -1;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public LocalAccessPointConfiguration buildAccessPointConfig() {
        LocalAccessPointConfiguration config = new LocalAccessPointConfiguration();
        // With no access IP the returned configuration is the untouched default, so the advanced
        // settings below are ignored even when enabled.
        if (TextUtils.isEmpty(accessIp)) return config;
        config.ipList = new ArrayList<>();
        config.ipList.add(accessIp);
        config.domainList = new ArrayList<>();
        config.mode = 1;

        // The log server block is attached only when advancedConfigEnabled is set; with the field
        // defaults it would carry port 80, an empty domain and path, and serverHttps false.
        if (advancedConfigEnabled) {
            LocalAccessPointConfiguration.AdvancedConfigInfo advanced = new LocalAccessPointConfiguration.AdvancedConfigInfo();
            LocalAccessPointConfiguration.LogUploadServerInfo logServerInfo = new LocalAccessPointConfiguration.LogUploadServerInfo();
            logServerInfo.serverDomain = logServerDomain;
            logServerInfo.serverPort = logServerPort;
            logServerInfo.serverPath = logServerPath;
            logServerInfo.serverHttps = logServerHttps;
            advanced.logUploadServer = logServerInfo;

            config.advancedConfig = advanced;
        }
        return config;
    }

    public void setVideoDimension(String dimension) {
        videoEncodingDimension = dimension;
    }

    public void setVideoFrameRate(String frameRate) {
        videoEncodingFrameRate = frameRate;
    }

    public void setVideoOrientation(String orientation) {
        videoEncodingOrientation = orientation;
    }

    public String getVideoDimensionName() {
        return videoEncodingDimension == null ? VD_640x360 : videoEncodingDimension;
    }

    public VideoEncoderConfiguration.VideoDimensions getVideoDimensions() {
        if (videoEncodingDimension == null) return VideoEncoderConfiguration.VD_640x360;
        VideoEncoderConfiguration.VideoDimensions dimensions = VideoEncoderConfiguration.VD_640x360;
        try {
            // The stored name is looked up as a static field of VideoEncoderConfiguration, for
            // example VD_1280x720; a name with no such field is logged and leaves the 640x360
            // default.
            final Field field = VideoEncoderConfiguration.class.getDeclaredField(videoEncodingDimension);
            field.setAccessible(true);
            dimensions = (VideoEncoderConfiguration.VideoDimensions) field.get(null);
        } catch (NoSuchFieldException e) {
            Log.e("Field", "Can not find field " + videoEncodingDimension);
        } catch (IllegalAccessException e) {
            Log.e("Field", "Could not access field " + videoEncodingDimension);
        }
        return dimensions;
    }

    public String getFrameRateName() {
        return videoEncodingFrameRate == null ? VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15.name() : videoEncodingFrameRate;
    }

    public String getOrientationModeName() {
        return videoEncodingOrientation == null ? VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE.name() : videoEncodingOrientation;
    }

    private static final String VD_640x360 = "VD_640x360";
}
