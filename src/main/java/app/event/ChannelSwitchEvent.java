/*
 * Same shape as ChannelEvent: a channel string set in the constructor and exposed by accessors.
 */
package app.event;

public class ChannelSwitchEvent {
    public String channel;
    public ChannelSwitchEvent(String channel){
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
