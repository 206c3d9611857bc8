/*
 * Base call-signal message holding action, sender, receiver, call and channel IDs, timestamp and
 * an extension field.
 */
package rtc.signal;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * 音视频消息体
 */
public class CallMessage {
    public EaseCallAction action;
    public String sender;
    public String receiver;
    public String callId;
    public String channelId;
    public long timestamp;
    public String content;//扩展字段
}
