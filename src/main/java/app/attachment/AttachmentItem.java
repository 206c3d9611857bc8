/*
 * Pairs a display title with an untyped value.
 */
package app.attachment;

public interface AttachmentItem {
    String getTitle();

    Object getValue();
}
