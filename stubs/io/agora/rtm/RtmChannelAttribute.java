// Stand-in for the Agora RTM signalling SDK 1.x (io.agora.rtm): a channel attribute (key, value).
package io.agora.rtm;

public class RtmChannelAttribute {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
