/*
 * Bundles a Context, a data string, an int status and optionally an AttChatCourse; the two
 * constructors differ only in whether the course is supplied.
 */
package app.chat.event;

import android.content.Context;

import com.elnoren.mobile.attachment.model.AttChatCourse;

public class OpenLiveEvent {
    public Context context;
    public String data;
    public int status;
    public AttChatCourse attChatCourse;
    public OpenLiveEvent(Context context, String data, AttChatCourse attChatCourse, int status) {
        this.context = context;
        this.data = data;
        this.attChatCourse = attChatCourse;
        this.status = status;
    }

    public AttChatCourse getAttChatCourse() {
        return attChatCourse;
    }

    public Context getContext() {
        return context;
    }

    public String getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Leaves attChatCourse null, so getAttChatCourse returns null for objects built this way and
     * callers must check before use.
     */
    public OpenLiveEvent(Context context, String data, int status) {
        this.context = context;
        this.data = data;
        this.status = status;
    }
}
