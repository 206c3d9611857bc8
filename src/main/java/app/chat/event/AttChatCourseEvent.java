/*
 * Wraps one AttChatCourse so it can be handed on as a single object; the getter returns the public
 * field as passed in.
 */
package app.chat.event;

import com.elnoren.mobile.attachment.model.AttChatCourse;

public class AttChatCourseEvent {
    public AttChatCourse attChatCourse;

    public AttChatCourseEvent(AttChatCourse attChatCourse) {
        this.attChatCourse = attChatCourse;
    }

    public AttChatCourse getAttChatCourse() {
        return attChatCourse;
    }
}
