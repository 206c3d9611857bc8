package app.flags;

/**
 * 特性开关
 */
public class FeatureFlags {
    public final boolean allowComment;
    public final boolean allowShare;
    public final boolean allowDownload;
    public final boolean allowReview;

    /**
     * All four flags are fixed at construction, so a different set of permissions needs a new
     * instance.
     */
    public FeatureFlags(boolean allowComment, boolean allowShare, boolean allowDownload, boolean allowReview) {
        this.allowComment = allowComment;
        this.allowShare = allowShare;
        this.allowDownload = allowDownload;
        this.allowReview = allowReview;
    }

}
