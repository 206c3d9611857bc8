package attachment2;

/**
 * 判断当前 Attachment 类型是否支持
 */

public interface AttachmentSupportCheck {
    /**
     * Returns whether the current Attachment type is supported.
     */
    boolean isSupported();
}
