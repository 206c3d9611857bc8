/*
 * Reads and updates the user's notification settings through AccountRepository and reports each
 * outcome to a callback the caller supplies. The helper is its own lifecycle owner, held in the
 * resumed state, so each LiveData the repository returns is observed at once without an activity.
 * The two IM-style calls turn the raw reply into a new ResponseResult through parseNoticeResponse,
 * which also stores the returned display style in AppSettingStore. The two remind-state calls hand
 * the repository's ResponseResult to the callback unchanged. Every call first reads the current
 * account from AccountManager and sends its puid.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;

import account.AccountRepository;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils3;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeStatusSetHelper implements LifecycleOwner {
    public LifecycleRegistry lifecycleRegistry;
    public AccountRepository noticeRepository;

    public NoticeStatusSetHelper() {
        lifecycleRegistry = new LifecycleRegistry(this);
        // Marked RESUMED at construction so observers registered with this owner receive emissions
        // right away. Nothing here moves the state on, so those observers stay attached as long as
        // the helper lives.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        noticeRepository = new AccountRepository();
    }

    public interface NoticeCallback {
        void onResult(ResponseResult result);
    }

    /**
     * Requests IM user info for the account's puid. Each emission of the returned LiveData fills
     * the single ResponseResult created for this call, which is then passed to the callback.
     */
    public void fetchNoticeStatus(Context context, NoticeCallback callback) {
        Account account = AccountManager.getInstance().getAccount();
        ResponseResult response = new ResponseResult();
        noticeRepository.fetchImUserInfo(account.getPuid()).observe(this, result -> {
            String body = null;
            if (result != null) {
                body = result.getRawData();
                parseNoticeResponse(context, account, body, response);
            } else {
                //失败处理
                response.setResult(0);
                // A null emission skips parsing and is reported as result 0 with the generic
                // failure message.
                response.setMsg("操作失败");
            }
            if (callback != null) {
                callback.onResult(response);
            }
        });
    }

    /**
     * Sends the chosen notification style type for the account's puid and handles the reply the
     * same way fetchNoticeStatus does, so a successful reply also refreshes the stored display
     * style.
     */
    public void updateNoticeStatus(Context context, int type, NoticeCallback callback) {
        Account account = AccountManager.getInstance().getAccount();
        ResponseResult response = new ResponseResult();
        noticeRepository.setImNotificationStyle(account.getPuid(), type).observe(this, result -> {
            String body = null;
            if (result != null) {
                body = result.getRawData();
                parseNoticeResponse(context, account, body, response);
            } else {
                //失败处理
                response.setResult(0);
                response.setMsg("操作失败");
            }
            if (callback != null) {
                callback.onResult(response);
            }
        });
    }

    /**
     * Fills responseResult in place. On success the first entity's display style is stored in the
     * static default and persisted per user id; parse errors are printed and reported as a
     * failure.
     */
    public final void parseNoticeResponse(Context mContext,Account user,String body,ResponseResult responseResult){
        // An empty or null body counts as a failure and sets no message.
        if (StringUtils3.isEmpty(body)) {
            responseResult.setResult(0);
            return;
        }
        try {
            JSONObject objMain = new JSONObject(body);
            int ret = objMain.optInt("result");
            responseResult.setResult(ret);
            // Only result 1 counts as success. For example,
            // {"result":1,"msg":{"entities":[{"notification_display_style":2}]}} sets
            // noticeDetailState to 2 and saves 2 under noticeDetailStatePrefix plus the uid, not
            // the puid used for the request. An empty entities array keeps result 1 and changes no
            // setting.
            if (ret == 1) {
                // Throws if "msg" is missing; the catch below then reports the result as failed.
                JSONArray result = objMain.optJSONObject("msg").getJSONArray("entities");
                if (result.length() > 0) {
                    AppSettingStore.noticeDetailState = result.getJSONObject(0).optInt("notification_display_style");
                    AppSettingStore.putIntSetting(mContext, AppSettingStore.noticeDetailStatePrefix + user.getUid(), AppSettingStore.noticeDetailState);
                }
            } else {
                // Any other result value is passed through, and the message becomes the server's
                // errorMsg, or an empty string when that key is absent.
                responseResult.setMsg(objMain.optString("errorMsg"));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // A JSON error replaces whatever result was already copied from the reply with 0.
            responseResult.setResult(0);
            responseResult.setMsg("操作失败");
        }
    }

    /**
     * The repository already yields a ResponseResult here, so each emission goes to the callback
     * without parsing and nothing is stored locally.
     */
    public void fetchWxNoticeStatus(NoticeCallback callback) {
        Account mAccount = AccountManager.getInstance().getAccount();
        String uid = mAccount.getPuid();
        noticeRepository.fetchRemindState(uid)
                .observe(this, data -> {
                    if (callback != null) {
                        callback.onResult(data);
                    }
                });
    }

    /**
     * Sends the new remind state for the account's puid and forwards the repository's result
     * unchanged, without updating any local setting.
     */
    public void updateWxNoticeStatus(int state, NoticeCallback callback) {
        Account mAccount = AccountManager.getInstance().getAccount();
        String uid = mAccount.getPuid();
        noticeRepository.updateRemindStateLive(uid, state)
                .observe(this, result -> {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                });
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

}
