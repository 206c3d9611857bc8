// Stand-in for the Agora RTM signalling SDK 1.x (io.agora.rtm): options of a sent message.
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;
    public boolean enableHistoricalMessaging;
}
