/*
 * Reports a failed token join to the manager's listener on the manager's handler. It uses the same
 * code and message mapping as RTM channel join failures.
 */
package com.elnoren.mobile.conferencesw;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import io.agora.rtm.ErrorInfo;

@NBSInstrumented
public class TokenJoinErrorRunnable implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final TokenJoinCallback tokenCallback;
    final ErrorInfo errorInfo;

    public TokenJoinErrorRunnable(final TokenJoinCallback tokenCallback, final ErrorInfo errorInfo) {
        this.tokenCallback = tokenCallback;
        this.errorInfo = errorInfo;
    }

    @Override
    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Codes are offset by 2000: RTM error 4 becomes 2004 with a localized timeout text, other
        // codes get an empty message, and a null ErrorInfo yields 2000.
        int errorCode = 2000;
        String errorMessage = "";
        if (errorInfo != null){
            errorCode += errorInfo.getErrorCode();
            // 4：加入频道超时
            if (errorInfo.getErrorCode() == 4){
                errorMessage = OnlineCourseRtcManager.getContext(tokenCallback.manager).getString(R.string.course_online_rtm_join_channel_timeout);
            }
        }

        // The listener is checked for null first; without one, nothing is reported.
        if (OnlineCourseRtcManager.getListener(tokenCallback.manager) != null) {
            OnlineCourseRtcManager.getListener(tokenCallback.manager).onErrorMessage(errorCode,
                    errorMessage);
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
