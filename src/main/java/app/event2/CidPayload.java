/*
 * Pairs a cid with an untyped payload object, which callers must cast back to the type they
 * stored.
 */
package app.event2;

/**
 * cid及附加信息
 */
public class CidPayload {

    public String cid;

    public Object payload;
    /**
     * Leaves both fields null until the setters run.
     */
    public CidPayload(){}

    public String getCid() {
        return cid;
    }

    public Object getPayload() {
        return payload;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setPayload(Object object) {
        this.payload = object;
    }

    public CidPayload(String cid, Object object) {
        this.cid = cid;
        this.payload = object;
    }
}
