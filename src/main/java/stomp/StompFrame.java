/*
 * Holds one STOMP frame as a command, an ordered list of headers and an optional text body.
 */
package stomp;

import java.util.ArrayList;
import java.util.List;

public class StompFrame {

    public StompCommand command;

    public String body;

    public List<StompHeader> headers;

    /**
     * Headers and body stay null, and getHeader handles a null header list.
     */
    public StompFrame(StompCommand command) {
        this(command, null, null);
    }

    /**
     * Builds a SEND frame whose only header is the destination; the new list is mutable, so more
     * headers can be added afterwards.
     */
    public StompFrame(String destination, String data) {
        command = StompCommand.SEND;
        headers = new ArrayList<>();
        StompHeader header = new StompHeader(StompHeader.DESTINATION, destination);
        headers.add(header);
        body = data;
    }

    public StompFrame(StompCommand command, List<StompHeader> headers) {
        this(command, headers, null);
    }

    public StompFrame(StompCommand command, List<StompHeader> headers, String body) {
        this.command = command;
        // The caller's list is stored as given, so later changes to it show in this frame.
        this.headers = headers;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public StompCommand getCommand() {
        return command;
    }

    /**
     * Returns the first header whose key equals the argument exactly, so a duplicate key later in
     * the list is never returned. It returns null when there is no match or no list, and a null
     * key throws NullPointerException.
     */
    public StompHeader getHeader(String key) {
        if (headers != null) {
            for (StompHeader header : headers) {
                if (key.equals(header.getKey())) {
                    return header;
                }
            }
        }
        return null;
    }

    public List<StompHeader> getHeaders() {
        return headers;
    }
}
