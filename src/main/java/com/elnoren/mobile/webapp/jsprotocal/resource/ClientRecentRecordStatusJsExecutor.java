/*
 * Reports the pinned state of resources the page asks about. execute checks the payload and the
 * logged-in account, then runs buildStatusJson in a job enqueued with the fragment. That method
 * parses "resinfos" into JsResourceLog entries, matches them against the account's resource log by
 * cataid and key, sets topsign to 1 or 0, and returns {"status":[...]}. Only a non-blank result is
 * passed to triggerCallback, and errors are only printed.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import app.content.GsonHolder;
import app.json.JsonUtils;
import app.resource.db.ResourceLogDao;
import app.util4.CommonUtils2;
import task.JobFactory;
import task.TaskCallback;
import com.google.gson.reflect.TypeToken;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_RECENT_RECORD_STATUS")
public class ClientRecentRecordStatusJsExecutor extends BaseJsExecutor {

    public ClientRecentRecordStatusJsExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Runs inside the job submitted by execute. It returns null, so no callback is sent, when
     * nothing parses or the JSON cannot be built. Entries with no matching log keep the topsign
     * they were parsed with, which is 0 when the page omitted it.
     */
    private String buildStatusJson(String resInfoJson, Account account) {
        List<ClientRecentRecordStatusJsExecutor.JsResourceLog> jsResourceLogList = parseResourceLogs(resInfoJson);
        if (jsResourceLogList == null || jsResourceLogList.isEmpty()) return null;
        ResourceLogDao resourceLogDao = ResourceLogDao.getInstance(AppLifecycleManager.getInstance().getApplication());
        List<ResourceLog> logList = resourceLogDao.queryPositiveTop(account.getUid(), -1);
        if (logList != null && !logList.isEmpty()) {
            for (ClientRecentRecordStatusJsExecutor.JsResourceLog jsResourceLog : jsResourceLogList) {
                for (ResourceLog resourceLog : logList) {
                    // Objects.equals treats two null ids as equal. The break means the first
                    // matching log entry decides the flag.
                    if (Objects.equals(jsResourceLog.cataid, resourceLog.getCataid()) &&
                            Objects.equals(jsResourceLog.key, resourceLog.getKey())) {
                        // Any positive top sign becomes 1 and everything else becomes 0; for
                        // example, 3 gives 1 and -2 gives 0.
                        jsResourceLog.topsign = resourceLog.getTopSign() > 0 ? 1 : 0;
                        break;
                    }
                }
            }
        }
        JSONObject res = new JSONObject();
        try {
            // The list is serialized by JsonUtils and re-parsed into a JSONArray so it nests as an
            // array rather than a string.
            res.put("status", new JSONArray(JsonUtils.toJson(jsResourceLogList)));
            return res.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Never throws: malformed JSON or any Gson failure is printed and yields null. A missing
     * "resinfos" becomes an empty string, which Gson turns into null.
     */
    public final List<ClientRecentRecordStatusJsExecutor.JsResourceLog> parseResourceLogs(String resourceLogJson) {
        List<ClientRecentRecordStatusJsExecutor.JsResourceLog> jsResourceLogList = null;
        try {
            JSONObject resInfos = new JSONObject(resourceLogJson);
            String logListStr = resInfos.optString("resinfos");
            jsResourceLogList = GsonHolder.gson().fromJson(logListStr, new TypeToken<List<ClientRecentRecordStatusJsExecutor.JsResourceLog>>() {
            }.getType());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return jsResourceLogList;
    }


    @Override
    public void execute(String jsValue) {
        if (CommonUtils2.isBlank(jsValue)) {
            return;
        }
        // The account is captured here and reused inside the job.
        Account account = AccountManager.getInstance().getAccount();
        if (account == null || CommonUtils2.isBlank(account.getUid())) {
            return;
        }
        // The database work goes into a job instead of running in this call, and the fragment is
        // passed along when the job is enqueued.
        JobFactory.createRetryJob().submit(() -> buildStatusJson(jsValue, account)).enqueueWithLifecycle(getFragment(), new TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                if (CommonUtils2.isNotBlank(result)) {
                    triggerCallback(result);
                }
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
            }
        });
    }


    /**
     * Gson target for each entry in "resinfos" and the shape sent back to the page. writeToParcel
     * and the Parcel constructor must keep the same field order: cataid, key, then topsign.
     */
    public static class JsResourceLog implements Parcelable {

        public String cataid;
        public String key;
        public int topsign;

        /**
         * The no-argument constructor lets Gson create instances before filling the public fields.
         */
        public JsResourceLog() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.cataid);
            dest.writeString(this.key);
            dest.writeInt(this.topsign);
        }

        public JsResourceLog(Parcel in) {
            this.cataid = in.readString();
            this.key = in.readString();
            this.topsign = in.readInt();
        }

        public static final Parcelable.Creator<ClientRecentRecordStatusJsExecutor.JsResourceLog> CREATOR = new Parcelable.Creator<ClientRecentRecordStatusJsExecutor.JsResourceLog>() {
            @Override
            public ClientRecentRecordStatusJsExecutor.JsResourceLog createFromParcel(Parcel source) {
                return new ClientRecentRecordStatusJsExecutor.JsResourceLog(source);
            }

            @Override
            public ClientRecentRecordStatusJsExecutor.JsResourceLog[] newArray(int size) {
                return new ClientRecentRecordStatusJsExecutor.JsResourceLog[size];
            }
        };
    }
}
