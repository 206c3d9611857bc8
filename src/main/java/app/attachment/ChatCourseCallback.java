/*
 * Supplies display items and state for chat courses, and registers listeners, either for one
 * course or in general, that receive state changes.
 */
package app.attachment;

import com.elnoren.mobile.attachment.model.AttChatCourse;

public interface ChatCourseCallback {
    AttachmentItem getCourseItem(AttChatCourse course);

    AttachmentInfo getStateFor(AttChatCourse course);

    void bindListener(AttChatCourse course, ChatCourseListener listener);

    void addListener(ChatCourseListener listener);

    AttachmentInfo getState();
}
