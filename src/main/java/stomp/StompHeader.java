/*
 * Holds one STOMP header as a key and value pair, with constants for the standard header names.
 */
package stomp;

public class StompHeader {
    /**
     * The names are lowercase, and StompFrame.getHeader matches keys case-sensitively, so lookups
     * must use these exact spellings.
     */
    public static final String VERSION = "version";
    public static final String DESTINATION = "destination";
    public static final String CONTENT_TYPE = "content-type";
    public static final String CONTENT_LENGTH = "content-length";
    public static final String MESSAGE_ID = "message-id";
    public static final String SUBSCRIPTION = "subscription";
    public static final String ACK = "ack";
    public static final String ID = "id";
    public static final String HEART_BEAT = "heart-beat";

    public String key;
    public String value;

    public StompHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
