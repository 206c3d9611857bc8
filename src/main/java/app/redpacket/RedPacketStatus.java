package app.redpacket;

/**
 * What the signed-in user did with one red packet (RedPacketStatus table): its id and a status,
 * 0 while untouched.
 */
public class RedPacketStatus {

    private String id;
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
