// Stand-in for the Agora RTM signalling SDK 1.x (io.agora.rtm): a message; the app supplies its own text message class.
package io.agora.rtm;

public abstract class RtmMessage {
    public abstract String getText();

    public abstract void setText(String text);

    public abstract byte[] getRawMessage();

    public abstract void setRawMessage(byte[] data);

    public abstract void setRawMessage(byte[] data, String description);

    public abstract int getMessageType();

    public abstract long getServerReceivedTs();

    public abstract boolean isOfflineMessage();
}
