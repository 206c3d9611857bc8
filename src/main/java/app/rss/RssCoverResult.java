package app.rss;

/**
 * A subscription channel's cover as the channel cover request answers it: the channel's uuid and
 * its cover addresses for Android and for iPhone.
 */
public class RssCoverResult {

    public String chnlUuid;
    public String adrCover;
    public String iphCover;

    public void setChnlUuid(String chnlUuid) {
        this.chnlUuid = chnlUuid;
    }

    public void setAdrCover(String adrCover) {
        this.adrCover = adrCover;
    }

    public void setIphCover(String iphCover) {
        this.iphCover = iphCover;
    }

    /** The cover this app shows: the Android one. */
    public String getCoverUrl() {
        return adrCover;
    }
}
