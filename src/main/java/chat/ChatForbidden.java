/*
 * Carries one flag saying whether chat is forbidden, set at construction.
 */
package chat;

public class ChatForbidden {
    public boolean forbidden;

    public ChatForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }

    public boolean isForbidden() {
        return forbidden;
    }
}
