/*
 * Wraps a single message text, kept as a CharSequence rather than a String.
 */
package chat;

public class MessageHolder {
    public CharSequence message;

    public MessageHolder(CharSequence message) {
        this.message = message;
    }

    public CharSequence getMessage() {
        return message;
    }
}
