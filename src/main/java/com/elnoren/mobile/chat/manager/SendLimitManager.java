/*
 * Limits how fast the logged-in account can send messages. Six sends that fall within one second
 * block sending for 60 seconds. The block is stored per puid as JSON in shared preferences, so it
 * still applies after a restart. canSend returns true while sending is blocked, and Timer tasks
 * clear the flag when the block runs out.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import app.content.GsonHolder;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SendLimitManager extends BaseManager {

    public static final String SEND_LIMIT_KEY = "msg_send_limit_key";

    public static SendLimitManager instance;
    public boolean limited;
    /**
     * Ring buffer holding the times of the last six sends; sendIndex counts every send that was
     * not blocked.
     */
    public long[] sendTimes = new long[6];
    public int sendIndex;
    public ArrayList<SendRecord> sendRecords;
    public Timer timer = new Timer();

    public SendLimitManager(Context context) {
        super(context);
        loadRecords();
    }

    public static SendLimitManager getInstance(Context context) {
        if (instance == null) {
            instance = new SendLimitManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns true when the send must be refused and false when it may go ahead. A call that is
     * allowed is also recorded as a send.
     */
    public boolean canSend() {
        if (limited) {
            return true;
        }
        long time = System.currentTimeMillis();
        String uid = AccountManager.getInstance().getAccount().getPuid();
        long lastSendTime = getLastSendTime(uid);
        // 是否被限制
        if (lastSendTime != 0 && time - lastSendTime < 60000L) {
            limited = true;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    limited = false;
                }
            }, lastSendTime + 60000L - time);
            return true;
        }
        // 是否超限
        sendTimes[sendIndex % 6] = time;
        ++sendIndex;
        if (sendIndex < 6) {
            limited = false;
        } else if (time - sendTimes[(sendIndex - 6) % 6] < 1000L) {
            // 触发限制
            recordSend(uid, time);
            limited = true;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    limited = false;
                }
            }, 60000L);
        } else {
            limited = false;
        }
        return limited;
    }

    public final long getLastSendTime(String uid) {
        if (sendRecords != null) {
            for (SendRecord item : sendRecords) {
                if (StringUtils3.isEqual(uid, item.getUserId())) {
                    return item.getTime();
                }
            }
        }
        return 0;
    }

    /**
     * Loads only once. A null parse result leaves the list empty rather than null.
     */
    public final void loadRecords() {
        if (sendRecords == null) {
            sendRecords = new ArrayList<>();
            String json = SharedPrefsUtils.getString6(context, SEND_LIMIT_KEY, "");
            Type type = new com.google.gson.reflect.TypeToken<ArrayList<SendRecord>>() {}.getType();
            ArrayList<SendRecord> tempRecords = GsonHolder.gson().fromJson(json, type);
            if (tempRecords != null) {
                sendRecords.addAll(tempRecords);
            }
        }
    }

    public final void saveRecords() {
        String json = GsonHolder.gson().toJson(sendRecords);
        SharedPrefsUtils.putString2(context, SEND_LIMIT_KEY, json);
    }

    /**
     * Updates the account's existing record or appends a new one, and persists the whole list
     * either way.
     */
    public final void recordSend(String uid, long time) {
        if (sendRecords != null) {
            for (SendRecord item : sendRecords) {
                if (StringUtils3.isEqual(uid, item.getUserId())) {
                    item.setTime(time);
                    saveRecords();
                    return;
                }
            }
            SendRecord record = new SendRecord(uid, time);
            sendRecords.add(record);
            saveRecords();
        }
    }

    /**
     * Gson serializes these into the stored JSON, as a user id and a block start time.
     */
    public class SendRecord {

        public String userId;
        public long time;

        public SendRecord(String id, long t) {
            userId = id;
            time = t;
        }

        public String getUserId() {
            return userId;
        }

        public long getTime() {
            return time;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
