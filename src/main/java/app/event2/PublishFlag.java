/*
 * Mutable boolean flag wrapper; the no-arg constructor leaves publish false until setPublish is
 * called.
 */
package app.event2;

/**
 * 发布标记
 */
public class PublishFlag {
    /**
     * 是否发布
     */
    public boolean publish;
    public PublishFlag(){}

    public boolean isPublish() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public PublishFlag(boolean isPublish) {
        this.publish = isPublish;
    }
}
