/*
 * Carries one flag saying whether chat is muted, set at construction.
 */
package chat;

public class ChatMute {
    public boolean muted;

    public ChatMute(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }
}
