/*
 * Closes a verification page when the page reports success. handleVerifyResult skips empty input,
 * and finishIfVerified parses status. Only when the status is 1 does it call VerificationHelper's
 * dispatchAndClear and then finish the hosting activity.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import com.elnoren.mobile.study.course.VerificationHelper;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_UNLOCK_SAFE_FILTER")
public class UnlockSafeFilterProtocol extends BaseJsExecutor {

    public UnlockSafeFilterProtocol(Activity activity, WebClient callback) {
        super(activity, callback);

    }

    @Override
    public void execute(String params) {
        handleVerifyResult(params);
    }


    public final void handleVerifyResult(String params) {
        if (StringUtils3.isEmpty(params)) return;
        finishIfVerified(params);
    }

    public final void finishIfVerified(String params) {
        try {
            JSONObject root = new JSONObject(params);
            // A missing status counts as 0, so the page stays open; malformed JSON is logged and
            // also leaves it open.
            int status = root.optInt("status", 0);
            if (status == 1) {
                VerificationHelper.getInstance().dispatchAndClear();
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the base cleanup runs, since this protocol keeps no fields of its own.
     */
    @Override
    public void destory() {
        super.destory();
    }
}
