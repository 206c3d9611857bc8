/*
 * Callback that receives a chat course's new state as an AttachmentInfo.
 */
package app.attachment;

public interface ChatCourseListener {
    void onStateChanged(AttachmentInfo info);
}
