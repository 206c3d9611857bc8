/*
 * Provides one shared instance for each STOMP frame command and a parser that maps command text to
 * those instances.
 */
package stomp;

public class StompCommand {
    /**
     * fromString always returns these shared objects, so a parsed command can be compared with ==
     * against them.
     */
    public static StompCommand SEND = new StompCommand("SEND");
    public static StompCommand SUBSCRIBE = new StompCommand("SUBSCRIBE");
    public static StompCommand UNSUBSCRIBE = new StompCommand("UNSUBSCRIBE");
    public static StompCommand BEGIN = new StompCommand("BEGIN");
    public static StompCommand COMMIT = new StompCommand("COMMIT");
    public static StompCommand ABORT = new StompCommand("ABORT");
    public static StompCommand DISCONNECT = new StompCommand("DISCONNECT");
    public static StompCommand CONNECT = new StompCommand("CONNECT");
    public static StompCommand CONNECTED = new StompCommand("CONNECTED");
    public static StompCommand MESSAGE = new StompCommand("MESSAGE");
    public static StompCommand RECEIPT = new StompCommand("RECEIPT");
    public static StompCommand ERROR = new StompCommand("ERROR");
    public static StompCommand UNKNOWN = new StompCommand("UNKNOWN");

    public String value;

    /**
     * A command built here is a distinct object, so == against the shared constants is false even
     * for equal text.
     */
    public StompCommand(String value) {
        this.value = value;
    }

    /**
     * Surrounding whitespace is trimmed, and matching is exact and case-sensitive, so " SEND\n"
     * gives SEND while "send" gives UNKNOWN. Null is replaced by " ", which matches no case and
     * also gives UNKNOWN.
     */
    public static StompCommand fromString(String command) {
        String cmd = command != null ? command.trim() : null;
        switch (cmd != null ? cmd : " ") {
            case "SEND":
                return SEND;
            case "SUBSCRIBE":
                return SUBSCRIBE;
            case "UNSUBSCRIBE":
                return UNSUBSCRIBE;
            case "BEGIN":
                return BEGIN;
            case "COMMIT":
                return COMMIT;
            case "ABORT":
                return ABORT;
            case "DISCONNECT":
                return DISCONNECT;
            case "CONNECT":
                return CONNECT;
            case "CONNECTED":
                return CONNECTED;
            case "MESSAGE":
                return MESSAGE;
            case "RECEIPT":
                return RECEIPT;
            case "ERROR":
                return ERROR;
            default:
                return UNKNOWN;
        }
    }

    public String getValue() {
        return value;
    }
}
