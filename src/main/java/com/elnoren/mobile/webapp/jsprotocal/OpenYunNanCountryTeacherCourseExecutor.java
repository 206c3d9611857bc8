/*
 * Handles CLIENT_OPEN_YUNNAN_COUNTRY_TEACHER_COURSE: execute parses the page's JSON into
 * YunNanTeacherJsExecutorValue and passes its miniprogramPath, uid and d to
 * MiniProgramLauncher.launchMiniProgramSecondary.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.util.Log;

import app.content.GsonHolder;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.MiniProgramLauncher;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import java.io.Serializable;

@Protocol(name = "CLIENT_OPEN_YUNNAN_COUNTRY_TEACHER_COURSE")
public class OpenYunNanCountryTeacherCourseExecutor extends BaseJsExecutor {

    public OpenYunNanCountryTeacherCourseExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {

        // Calls that isFastClick reports as too quick return before any parsing, so they launch
        // nothing.
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (StringUtils3.isEmpty(value)) {
            return;
        }
        Log.i("aaaa",value);
        // Gson returns null for a JSON null, checked below; keys missing from the JSON leave their
        // fields null, and they are passed to the launcher as null.
        YunNanTeacherJsExecutorValue executorValue = GsonHolder.gson().fromJson(value, YunNanTeacherJsExecutorValue.class);
        if (executorValue == null) {
            return;
        }

        MiniProgramLauncher.launchMiniProgramSecondary(activity, executorValue.getMiniprogramPath(), executorValue.getUid(), executorValue.getD());
    }

    /**
     * Filled by Gson from the page's JSON; none of its three strings is checked before the launch.
     */
    public class YunNanTeacherJsExecutorValue implements Serializable {

        public String uid;
        public String miniprogramPath;
        public String d;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getMiniprogramPath() {
            return miniprogramPath;
        }

        public void setMiniprogramPath(String miniprogramPath) {
            this.miniprogramPath = miniprogramPath;
        }

        public String getD() {
            return d;
        }

        public void setD(String d) {
            this.d = d;
        }
    }
}
