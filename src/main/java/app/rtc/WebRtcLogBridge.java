/*
 * Sends log output from the client Logger and from WebRTC to AppLog, splitting long messages into
 * chunks. initWebRtc sets up that logging first, and only when WebRTC is enabled does it
 * initialize the peer-connection factory with webRtcLogger as its injected logger.
 */
package app.rtc;

import android.content.Context;

import com.zalveto.msclient.Logger;

import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;

/**
 * WebRTC 日志与初始化封装。
 */
public class WebRtcLogBridge {

    // Long messages are split into chunks of this many characters
    private static final int LOGCAT_LINE_LIMIT = 2048;

    /**
     * LS_INFO goes to the debug level and LS_VERBOSE to the info level; any other severity, such
     * as LS_NONE, is dropped.
     */
    public static final Loggable webRtcLogger = (message, severity, tag) -> {
        switch (severity) {
            case LS_ERROR:
                logError(tag, message);
                break;
            case LS_WARNING:
                logWarn(tag, message);
                break;
            case LS_INFO:
                logDebug(tag, message);
                break;
            case LS_VERBOSE:
                logInfo(tag, message);
                break;
        }
    };

    /**
     * When withWebRTC is false, a null handler is installed and the log level is left as it was.
     * When true, the level is set to warnings and the handler sends levels 1 to 4 on, dropping any
     * other value.
     */
    public static void configureLogging(boolean withWebRTC) {
        Logger.LogHandlerInterface logHandlerInterface = null;
        if (withWebRTC) {
            Logger.setLogLevel(Logger.LogLevel.LOG_WARN);
            // level: 1 error, 2 warn, 3 debug, 4 info
            logHandlerInterface = (level, tag, message) -> {
                switch (level) {
                    case 1:
                        logError(tag, message);
                        break;
                    case 2:
                        logWarn(tag, message);
                        break;
                    case 3:
                        logDebug(tag, message);
                        break;
                    case 4:
                        logInfo(tag, message);
                        break;
                }
            };
        }
        Logger.setHandler(logHandlerInterface);
    }

    public static void initWebRtc(Context context, boolean withWebRTC) {
        configureLogging(withWebRTC);
        if (withWebRTC) {
            // Sets no field trials, turns the internal tracer on, names the native library, and
            // sets webRtcLogger with LS_INFO as the severity given for it.
            PeerConnectionFactory.InitializationOptions initializationOptions = PeerConnectionFactory.InitializationOptions.builder(context)
                    .setFieldTrials(null)
                    .setEnableInternalTracer(true)
                    .setNativeLibraryName("rkrtcmsclient_android")
                    .setInjectableLogger(webRtcLogger, Logging.Severity.LS_INFO)
                    .createInitializationOptions();
            PeerConnectionFactory.initialize(initializationOptions);
        }
    }

    /**
     * Writes one log call per chunk of LOGCAT_LINE_LIMIT characters: 5000 characters become chunks
     * of 2048, 2048 and 904. Empty content logs nothing, and null content throws. The three
     * methods below work the same way at their own level.
     */
    public static void logDebug(String tag, String content) {
        for (int i = 0; i < content.length(); i += LOGCAT_LINE_LIMIT) {
            AppLog.debug(tag, content.substring(i, Math.min(content.length(), i + LOGCAT_LINE_LIMIT)));
        }
    }

    public static void logError(String tag, String content) {
        for (int i = 0; i < content.length(); i += LOGCAT_LINE_LIMIT) {
            AppLog.error(tag, content.substring(i, Math.min(content.length(), i + LOGCAT_LINE_LIMIT)));
        }
    }

    public static void logInfo(String tag, String content) {
        for (int i = 0; i < content.length(); i += LOGCAT_LINE_LIMIT) {
            AppLog.info(tag, content.substring(i, Math.min(content.length(), i + LOGCAT_LINE_LIMIT)));
        }
    }

    public static void logWarn(String tag, String content) {
        for (int i = 0; i < content.length(); i += LOGCAT_LINE_LIMIT) {
            AppLog.warn(tag, content.substring(i, Math.min(content.length(), i + LOGCAT_LINE_LIMIT)));
        }
    }
}
