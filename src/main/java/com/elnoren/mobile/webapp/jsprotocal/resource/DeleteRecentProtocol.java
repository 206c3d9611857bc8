/*
 * Handles the page request that deletes one recently used resource record or asks to clear all of
 * them. execute parses the JSON argument and shows a confirmation dialog. Confirming a single
 * delete runs deleteRecord on the shared EXECUTOR pool through AsyncTasks and observes the result
 * on the fragment lifecycle. Confirming clear-all observes the repository's hasRecordsAsync
 * LiveData instead. Every reply goes back through triggerCallback as JSON: single deletes echo the
 * page's arguments with a status field, clear-all replies carry only clearAll, and cancelling
 * either dialog replies with status 0 or clearAll 0.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LiveData;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.recent.RecentResourceManager;
import com.elnoren.mobile.study.record.persistence.RecentRecordRepository;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.resource.db.ResourceLogDao;
import app.util4.CommonUtils2;
import asynctask.AsyncTasks;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除最近使用的资源
 * 参数：{"clearAll":1,"cataid":"","key":""} clearAll为1时清空所有记录
 * 返回：{"clearAll":0,"status":0}
 */
@Protocol(name = "CLIENT_DEL_RECENTLY")
public class DeleteRecentProtocol extends BaseJsExecutor {
    /**
     * Shared pool from ThreadPools; deleteRecord runs here so the database delete happens off the
     * calling thread.
     */
    public static final Executor EXECUTOR = ThreadPools.getExecutor();

    public DeleteRecentProtocol(Activity activity, WebClient webviewClient) {
        super(activity, webviewClient);
    }

    /**
     * Maps the observed Boolean to clearAll 1 for TRUE and 0 for anything else, including null,
     * then replies; a JSON error is only printed and leaves the page without a reply.
     */
    private void reportClearAll(Boolean clearAll) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clearAll", clearAll == Boolean.TRUE ? 1 : 0);
            triggerCallback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context Context
     * @param cataid  cataid
     * @param key     key
     * @param args    json参数，删除后加上“status”属性再回调
     * @return json参数
     */
    public static String deleteRecord(Context context, String cataid, String key, String args) throws Throwable {
        // 删除记录
        ResourceLogDao resourceLogDao = ResourceLogDao.getInstance(context);
        // Rows are matched under the signed-in account's uid, so the delete only touches that
        // user's records.
        String uid = AccountManager.getInstance().getAccount().getUid();
        // count is the number of rows removed; zero means no stored row matched this uid, cataid
        // and key.
        int count = resourceLogDao.deleteByKey(uid, cataid, key);
        RecentResourceManager.getInstance().addRecentRecord(cataid, key);

        // 返回删除的状态
        JSONObject jsonObject = new JSONObject(args);
        // Example: deleting one stored row gives count 1 and status 1, while a key with no row
        // gives status 0; every other field in args is kept in the reply.
        jsonObject.put("status", count > 0 ? 1 : 0);
        return jsonObject.toString();
    }

    /**
     * On success it forwards the JSON built by deleteRecord. When callData is null or not
     * successful, it echoes the original arguments with status 0 so the page still hears back.
     */
    private void reportDeleteResult(String argument, CallData<String> callData) {
        if (callData != null && callData.isSuccess()) {
            triggerCallback(callData.getData());
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(argument);
            jsonObject.put("status", 0);
            triggerCallback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies once per value the repository LiveData emits; the observer is tied to getFragment(),
     * so it is removed when that lifecycle is destroyed.
     */
    public final void observeClearAll() {
        Context context = getActivity().getApplicationContext();
        LiveData<Boolean> observable = RecentRecordRepository.getInstance().hasRecordsAsync(context);
        observable.observe(getFragment(), this::reportClearAll);
    }

    public final void deleteRecordAsync(String args, String cataid, String key) {
        // A blank cataid or key returns without any callback, so the page gets no reply for such a
        // request.
        if (CommonUtils2.isBlank(cataid) || CommonUtils2.isBlank(key)) {
            return;
        }

        Context context = getActivity().getApplicationContext();
        // deleteRecord runs on EXECUTOR and its result is observed on the fragment lifecycle, with
        // the original args kept for the failure reply.
        AsyncTasks.execute(() -> deleteRecord(context, cataid, key, args), EXECUTOR)
                .execute()
                .observe(getFragment(), callData -> reportDeleteResult(args, callData));
    }

    // 显示“清空记录”的对话框
    public final void showClearAllDialog() {
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.addMessage("\u662f\u5426\u6e05\u7a7a\u8bb0\u5f55");
        // The dialog is not cancelable, so the reply depends on the user pressing one of the two
        // buttons.
        customerDialog.setCancelable(false);
        // Confirming does not reply here; the reply comes later from the LiveData that
        // observeClearAll subscribes to.
        customerDialog.setPositiveButton("\u6e05\u7a7a", (dialog, which) -> observeClearAll())
                .setNegativeButton(R.string.cancel, (dlg, idx) -> {
                    try {
                        // The cancel reply carries only clearAll 0 and no status field.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("clearAll", 0);
                        triggerCallback(jsonObject.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
        customerDialog.show();
    }

    // 显示“删除一条资源的”对话框
    public final void showDeleteDialog(String args, String cataid, String key) {
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.addMessage("\u786e\u8ba4\u5220\u9664\uff1f");
        customerDialog.setCancelable(false);
        // Confirming starts the async delete; a blank cataid or key there means the page gets no
        // reply at all.
        customerDialog.setPositiveButton(com.gartetor.R.string.delete, (dialog, which) -> deleteRecordAsync(args, cataid, key))
                .setNegativeButton(R.string.cancel, (dlg, idx) -> {
                    try {
                        // Cancel echoes the page's own arguments with status 0, the same shape as
                        // a failed delete.
                        JSONObject jsonObject = new JSONObject(args);
                        jsonObject.put("status", 0);
                        triggerCallback(jsonObject.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
        customerDialog.show();
    }

    @Override
    public void execute(String argument) {
        if (StringUtils3.isEmpty(argument)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(argument);
            // A missing or non-numeric clearAll defaults to 0, so only an explicit 1 clears all;
            // cataid and key become empty strings when absent.
            int clearaAll = jsonObject.optInt("clearAll", 0);
            String cataid = jsonObject.optString("cataid");
            String key = jsonObject.optString("key");
            if (clearaAll == 1) {
                showClearAllDialog();
            } else {
                // The raw argument string is passed on so every single-delete reply echoes the
                // page's fields.
                showDeleteDialog(argument, cataid, key);
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed; no dialog opens and no callback is sent.
            e.printStackTrace();
        }
    }
}
