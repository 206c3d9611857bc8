/*
 * Static access point to one AttachmentHost. The getters forward to whichever host was installed
 * last, and until setServiceProvider runs, a NoOpAttachmentCallback answers them.
 */
package attachment2;

import androidx.annotation.NonNull;

import com.elnoren.mobile.attachment.callback.IAttVoiceManager;

import app.attachment.AttachmentHost;
import app.attachment.AttachmentUploader;
import app.attachment.ChatCourseCallback;

/**
 * 前端常用业务处理
 */

public class AttachmentServiceLocator {
    // 前端常用业务处理类
    public static AttachmentHost service = new NoOpAttachmentCallback();

    public static ChatCourseCallback getCoreService() {
        return service.getChatCourseCallback();
    }

    public static AttachmentUploader getStorageService() {
        return service.getUploader();
    }

    public static IAttVoiceManager getVoiceManager() {
        return service.getVoiceManager();
    }

    public static AttachmentHost getServiceProvider() {
        return service;
    }

    /**
     * Replaces the host seen by every later getter call, including the download check in
     * AttachmentViewFactory.
     */
    public static void setServiceProvider(@NonNull AttachmentHost attCallBack) {
        service = attCallBack;
    }
}
