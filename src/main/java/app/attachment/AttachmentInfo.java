/*
 * Read-only view of an item's state: index, progress, type, count, total, status and an untyped
 * extra.
 */
package app.attachment;

public interface AttachmentInfo {
    int getIndex();

    int getProgress();

    int getType();

    int getCount();

    int getTotal();

    int getStatus();

    Object getExtra();
}
