/*
 * Event object carrying one mutable channel string, readable and replaceable through the field or
 * accessors.
 */
package app.event;

public class ChannelEvent {
    public String channel;
    public ChannelEvent(String channel){
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
