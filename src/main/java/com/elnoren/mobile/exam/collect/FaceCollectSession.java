/*
 * Lazily created, lock-guarded singleton that remembers the last session id passed to logEvent and
 * writes each message at debug level under the exam_face_collect tag.
 */
package com.elnoren.mobile.exam.collect;

import com.elnoren.android.log.LogFacade;

import java.util.Objects;

public class FaceCollectSession {
    private static FaceCollectSession instance;
    private String tag = "exam_face_collect";
    private String sessionId;

    public static FaceCollectSession getInstance() {
        if (instance == null) {
            synchronized (FaceCollectSession.class) {
                if (instance == null){
                    instance = new FaceCollectSession();
                }

            }

        }
        return instance;
    }

    public void logEvent(String sessionId, String log) {
        this.sessionId = sessionId;
        if (Objects.equals(this.sessionId, sessionId)) {
            LogFacade.createWriter().subLogger().d(tag, log);
        }
    }

    public void reset() {
        // After reset, getSessionId returns an empty string; before any logEvent it returns null.
        this.sessionId = "";
    }

    public String getSessionId() {
        return sessionId;
    }
}
