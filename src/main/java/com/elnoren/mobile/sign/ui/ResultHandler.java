/*
 * Parses the sign-in server's JSON reply and pushes the outcome into the owning SignInfoActivity.
 * The activity posts the raw response string as msg.obj. This handler stores the status code and
 * the sign-in details in the activity's public fields, then calls showSignResult, which reads
 * those fields. Each exit path closes the instrumentation bracket that opens at the start of
 * handleMessage.
 */
package com.elnoren.mobile.sign.ui;

import android.os.Handler;
import android.os.Message;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ResultHandler extends Handler {

        public transient NBSRunnableInspect nbsHandler;
        final SignInfoActivity owner;

        public ResultHandler(final SignInfoActivity owner) {
                nbsHandler = new NBSRunnableInspect();
                this.owner = owner;
        }

        public void handleMessage(android.os.Message msg) {
                NBSRunnableInstrumentation.preRunMethod(this);
                String response = (String) msg.obj;
                LogFacade.createWriter().log(response);
                try {
                        JSONObject object = new JSONObject(response);
                        // Only 300 lets parsing go on; any other code is turned into text by
                        // getErrorMessage, which returns null for codes it does not list.
                        owner.statusCode = object.getInt("statusCode");
                        if (300 != owner.statusCode) {
                                String errorMessage = owner.getErrorMessage(owner.statusCode);
                                owner.showSignResult(false, errorMessage);
                                // Closes the instrumentation bracket before the early return,
                                // since the closing call at the end is skipped on this path.
                                NBSRunnableInstrumentation.sufRunMethod(this);
                                return;
                        }
                        boolean status = object.getBoolean("status");// 成功与否
                        String message = object.getString("msg");
                        // stuName is read before status is checked, so a 300 reply without it
                        // falls into the JSONException branch even when status is false.
                        owner.stuName = object.getString("stuName");
                        if (status) {
                                JSONObject data = object.getJSONObject("data");
                                owner.userName = data.getString("userName");
                                owner.courseName = data.getString("courseName");
                                owner.className = data.getString("className");
                                JSONObject timeJson = data.getJSONObject("addTime");
                                // addTime.time holds epoch milliseconds, shown to the minute in
                                // the device's default time zone.
                                Long time = timeJson.getLong("time");
                                Date date = new Date(time);
                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                owner.addTime = dateFormat.format(date);
                        }
                        owner.showSignResult(status, message);

                } catch (JSONException e) {
                        // Any missing field or malformed reply shows the failure layout with an
                        // empty message, plus a toast.
                        owner.showSignResult(false, "");
                        CxToast.makeText(owner.context, R.string.json_unusual).show();
                        e.printStackTrace();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
        }
}
