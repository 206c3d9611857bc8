/*
 * Wraps a ChatCourseInfo and gives it a compact string form.
 */
package app.chat.event;

import com.elnoren.mobile.chat.ChatCourseInfo;

public class ExitCourseChatEvent {
    public ChatCourseInfo chatCourseInfo;

    public ExitCourseChatEvent(ChatCourseInfo chatCourseInfo) {
        this.chatCourseInfo = chatCourseInfo;
    }

    public ChatCourseInfo getChatCourseInfo() {
        return chatCourseInfo;
    }

    /**
     * Prints only courseid and classid, writing null for a missing info object so it is never
     * dereferenced; with courseid 5 and classid 7 the result is
     * ExitCourseChatEvent{info=courseid:5 ;classid:7}.
     */
    @Override
    public String toString() {
        return "ExitCourseChatEvent{" +
                "info=" + (chatCourseInfo==null?"null":("courseid:"+chatCourseInfo.courseid+" ;classid:"+chatCourseInfo.classid)) + '}';
    }
}
