/*
 * Runs smart-band commands one at a time on a dedicated background thread. A caller posts a
 * command code and an ExecutorData parcel through sendCmdMessage. CmdHandler, on this thread's
 * looper, checks the band connection, switches on the code and calls a method that drives
 * bandManager. Each method fills a JSON reply with result, msg, data and cmd keys and hands its
 * string to the RunCmdListener. init must run before any command, because it starts the thread and
 * creates the handler. Real-time heart-rate polling and firmware-update callbacks send further
 * replies through the same listener.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.elnoren.android.log.LogFacade;
import com.gartetor.util.StringUtils3;
import com.landicorp.android.band.LDBandControllerProxy;
import com.landicorp.android.band.bean.LDAlarmClockRecord;
import com.landicorp.android.band.bean.LDDeviceInfo;
import com.landicorp.android.band.bean.LDDisplayOptionSwitch;
import com.landicorp.android.band.bean.LDHeartRateRecord;
import com.landicorp.android.band.bean.LDPersonalInfo;
import com.landicorp.android.band.bean.LDReminderSwitch;
import com.landicorp.android.band.bean.LDSimpleSportData;
import com.landicorp.android.band.bean.LDSleepDayEnum;
import com.landicorp.android.band.bean.LDSleepRecord;
import com.landicorp.android.band.bean.LDSportDayEnum;
import com.landicorp.android.band.bean.LDSportRecord;
import com.landicorp.android.band.interfaces.LDUpdateFirmwareListener;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.content.GsonHolder;
import storage.LakalaStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A HandlerThread whose looper serves CmdHandler. All band calls made for posted commands
 * therefore run on this thread, not on the caller's.
 */
public class RunCmdHandler extends HandlerThread {
    private static final String TAG = "RunCmdHandler";
    /**
     * Set only by init. While it is null, checkConnect and isConnect report the band as
     * disconnected.
     */
    private LDBandControllerProxy bandManager;
    /**
     * Created in init on this thread's looper and cleared in quit. While it is null,
     * sendCmdMessage drops commands without any reply.
     */
    private CmdHandler mCmdHandler;
    /**
     * Receives every reply string and disconnect notice. It is read from the handler thread, the
     * heart-rate polling thread and the firmware-update callbacks.
     */
    private RunCmdListener runCmdListener;
    /**
     * The most recently started polling task. startRealHeart replaces it, and both startRealHeart
     * and stopRealHeart raise its stop flag.
     */
    private RealHeartTask mGetRealHeartTask;
    /**
     * The application context, which lives as long as the process; used only to resolve the
     * firmware download directory.
     */
    private Context mContext;

    public RunCmdHandler(Context context, String name) {
        super(name);
        this.mContext = context.getApplicationContext();
    }

    public RunCmdHandler(Context context, String name, int priority) {
        super(name, priority);
        this.mContext = context.getApplicationContext();
    }

    /**
     * 返回结果标识和信息
     */
    public static final String TAG_RESULT = "result";
    public static final String TAG_MSG = "msg";
    /**
     * The same string that sendCmdMessage uses as the Bundle key and checkBundle reads back, so
     * the key in both places must stay identical.
     */
    public static final String TAG_DATA = "data";
    public static final String TAG_CMD = "cmd";

    /**
     * Values stored under TAG_RESULT. An error reply also carries a TAG_MSG text and a success
     * reply usually carries TAG_DATA.
     */
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_SUCCESS = 1;

    /**
     * Must be called once, after the controller exists. start has to come before getLooper, which
     * blocks until the thread has prepared its looper. A second call would start the thread again,
     * and Thread.start then throws IllegalThreadStateException.
     */
    public void init(LDBandControllerProxy bandManage) {
        this.bandManager = bandManage;
        //手环有了 再开线程
        start();
        // Because getLooper has waited for this thread's looper, the handler is bound to this
        // thread and processes messages in the order they were sent.
        mCmdHandler = new CmdHandler(getLooper());

    }

    /**
     * Public form of the connection test. It returns false before init, because bandManager is
     * still null then.
     */
    public boolean isConnect(){
        if (bandManager != null) {
            return bandManager.isDeviceConnect();
        }

        return false;
    }

    @Override
    public boolean quit() {
        // Clearing the handler first makes later sendCmdMessage calls no-ops instead of posting to
        // a looper that is shutting down.
        mCmdHandler = null;
        return super.quit();
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    /**
     * Same test as isConnect. handleMessage runs it before every command.
     */
    private boolean checkConnect() {
        if (bandManager != null && bandManager.isDeviceConnect()) {
            return true;
        }
        return false;
    }

    /**
     * message.what carries the command code and the parcel travels in a Bundle. A null data is
     * allowed: for example, sendCmdMessage(0xa000, null) reaches getBattery, which never reads the
     * bundle, while commands that need parameters reply with an error from checkBundle.
     */
    public void sendCmdMessage(int cmd, ExecutorData data) {
        if (mCmdHandler != null) {
            Message message = Message.obtain();
            message.what = cmd;
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", data);
            message.setData(bundle);
            mCmdHandler.sendMessage(message);
        }
    }

    @NBSInstrumented
    public class CmdHandler extends Handler {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        /**
         * Binds to the looper of the thread that constructs it. init uses the looper constructor
         * instead.
         */
        public CmdHandler() {
            super();
        }

        public CmdHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            // When the band is not connected, no JSON reply is built for the command; only
            // onDisconnect fires. The post-run instrumentation call must precede the early return
            // so that it pairs with the pre-run call.
            if (!checkConnect()) {
                if (runCmdListener != null) {
                    runCmdListener.onDisconnect();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }
            JSONObject res = new JSONObject();
            try {
                Bundle bundle = msg.getData();
                //返回的携带cmd
                res.put(TAG_CMD, msg.what);
                // A code with no matching case sends no reply at all.
                switch (msg.what) {
                    case 0xa000:
                        getBattery(res);
                        break;
                    case 0xa001:
                        getBandInfo(res);
                        break;
                    case 0xa002:
                        syncTime(res);
                        break;
                    case 0xa003:
                        findBand(res);
                        break;
                    case 0xa004:
                        bindBand(res);
                        break;
                    case 0xa005:
                        restoreSetting(res);
                        break;
                    case 0xa006:
                        updateDate(bundle, res);
                        break;
                    case 0xa007:
                        setDisplayOptionSwitch(bundle, res);
                        break;
                    case 0xa008:
                        getDisplayOptionSwitch(res);
                        break;
                    case 0xa009:
                        setRemindSwitch(bundle, res);
                        break;
                    case 0xa00a:
                        getRemindSwitch(res);
                        break;
                    case 0xa00b:
                        //设置闹钟
                        setAlarmClock(bundle, res);
                        break;
                    case 0xa00c:
                        //获起闹钟
                        getAlarmClock(bundle, res);
                        break;
                    case 0x0041:
                        setPersionInfo(bundle, res);
                        break;
                    case 0x0042:
                        getPersionInfo(res);
                        break;
                    case 0x0043:
                        setSportGloas(bundle, res);
                        break;
                    case 0x0044:
                        getSportGloas(res);
                        break;
                    case 0x0045:
                        //获取运动天
                        getEffctiveSportIndexs(res);
                        break;
                    case 0x0046:
                        //获取睡眠天
                        getEffctiveSleepIndexs(res);
                        break;
                    case 0x0047:
                        //获取运动概要数据
                        getSimpleSportData(res);
                        break;
                    case 0x0048:
                        //运动数据
                        getSportData(res, bundle);
                        break;
                    case 0x0049:
                        //睡眠数据
                        getSleepData(res, bundle);
                        break;
                    case 0x0050:
                        //删除运动数据
                        delSportData(res, bundle);
                        break;
                    case 0x0051:
                        //删除睡眠数据
                        delSleepData(res, bundle);
                        break;
                    case 0x0052:
                        //获取心率
                        getHeartData(res);
                        break;
                    case 0x0053:
                        //实时心率
                        startRealHeart(res);
                        break;
                    case 0x0054:
                        //获取本地心率
                        getLocalHeartData(res);
                        break;
                    case 0x0055:
                        //删除本地心率
                        delLocalHeartData(res);
                        break;
                    case 0x0056:
                        //停止实时心率
                        stopRealHeart(res);
                        break;
                    case 0xff05:
                        cancelComment(res);
                        break;
                }
            } catch (Exception e) {
                try {
                    setErrorJson(res, "未知异常");
                    sendResult(res);
                } catch (JSONException json) {
                    json.printStackTrace();
                }
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    /**
     * Serializes the record with Gson, so the data field holds JSON text rather than a nested
     * object.
     */
    private void getPersionInfo(JSONObject res) throws JSONException {
        LDPersonalInfo persionInfo = bandManager.getPersonalInfo();
        if (persionInfo == null) {
            setErrorJson(res, "没有取到数据");
            sendResult(res);
            return;
        }
        String data = new Gson().toJson(persionInfo);
        setDataJson(res, data);
        setSuccessJson(res);
        sendResult(res);
    }


    /**
     * A null parcel has already been answered by checkBundle, so the method just returns. A
     * JSONException here is printed and no reply follows.
     */
    private void setPersionInfo(Bundle bundle, JSONObject res) {
        try {
            ExecutorData data = checkBundle(bundle, res);
            if (data == null) {
                return;
            }
            LDPersonalInfo persionInfo = data.getLdPersonalInfo();
            if (persionInfo == null) {
                setErrorJson(res, "参数传递出错");
                sendResult(res);
                return;
            }
            bandManager.setPersonalInfo(persionInfo);
            setSuccessJson(res);
            sendResult(res);
        } catch (JSONException json) {
            json.printStackTrace();
        }
    }

    /**
     * Needs both a parcel and an alarm id. The controller's record for that id is returned as Gson
     * text under data.
     */
    private void getAlarmClock(Bundle bundle, JSONObject res) throws JSONException {
        ExecutorData data = checkBundle(bundle, res);
        if (data == null || data.getLdAlarmIdEnum() == null) {
            setErrorJson(res, "没有拿到参数");
            sendResult(res);
            return;
        }
        LDAlarmClockRecord alarmClock = bandManager.getAlarmClock(data.getLdAlarmIdEnum());
        if (alarmClock == null) {
            setErrorJson(res, "没有拿到数据");
            sendResult(res);
            return;
        }
        setSuccessJson(res);
        setDataJson(res, GsonHolder.gson().toJson(alarmClock));
        sendResult(res);
    }

    /**
     * Replies success as soon as the controller call returns, without checking any outcome.
     * Because it is queued like any other message, it runs only after the command currently being
     * handled has returned.
     */
    private void cancelComment(JSONObject res) throws JSONException {
        bandManager.cancelCommand();
        setSuccessJson(res);
        sendResult(res);
    }


    /**
     * Both the alarm id and the record must be present before the controller is called.
     */
    private void setAlarmClock(Bundle bundle, JSONObject res) throws JSONException {
        ExecutorData data = checkBundle(bundle, res);
        if (data == null || data.getLdAlarmClockRecord() == null || data.getLdAlarmIdEnum() == null) {
            setErrorJson(res, "没有拿到参数");
            sendResult(res);
            return;
        }

        LDAlarmClockRecord.LDAlarmIdEnum ldAlarmIdEnum = data.getLdAlarmIdEnum();
        LDAlarmClockRecord ldAlarmClockRecord = data.getLdAlarmClockRecord();
        bandManager.setAlarmClock(ldAlarmIdEnum, ldAlarmClockRecord);
        setSuccessJson(res);
        sendResult(res);
    }


    /**
     * A null from the controller is treated as an error; otherwise the switches are returned as
     * Gson text.
     */
    private void getRemindSwitch(JSONObject res) throws JSONException {
        LDReminderSwitch remind = bandManager.getRemind();
        if (remind == null) {
            setErrorJson(res, "没有拿到参数");
            sendResult(res);
            return;
        }
        setSuccessJson(res);
        setDataJson(res, GsonHolder.gson().toJson(remind));
        sendResult(res);
    }

    /**
     * Forwards the parcel's reminder switches unchanged and reports success without a result from
     * the controller.
     */
    private void setRemindSwitch(Bundle bundle, JSONObject res) throws JSONException {
        ExecutorData data = checkBundle(bundle, res);
        if (data == null || data.getLdReminderSwitch() == null) {
            setErrorJson(res, "没有拿到参数");
            sendResult(res);
            return;
        }

        LDReminderSwitch ldReminderSwitch = data.getLdReminderSwitch();
        bandManager.setRemind(ldReminderSwitch);
        setSuccessJson(res);
        sendResult(res);
    }

    /**
     * Same shape as getRemindSwitch, applied to the display options.
     */
    private void getDisplayOptionSwitch(JSONObject res) throws JSONException {
        LDDisplayOptionSwitch displayOptionSwitch = bandManager.getDisplayOptionSwitch();
        if (displayOptionSwitch == null) {
            setErrorJson(res, "没有拿到参数");
            sendResult(res);
            return;
        }
        setSuccessJson(res);
        setDataJson(res, GsonHolder.gson().toJson(displayOptionSwitch));
        sendResult(res);
    }

    /**
     * 设置显示开关
     */
    private void setDisplayOptionSwitch(Bundle bundle, JSONObject res) throws JSONException {
        try {
            ExecutorData data = checkBundle(bundle, res);
            if (data == null) {
                return;
            }
            LDDisplayOptionSwitch displayOptionSwitch = data.getDisplayOptionSwitch();
            if (displayOptionSwitch == null) {
                setErrorJson(res, "没有拿到参数");
                sendResult(res);
                return;
            }
            bandManager.setDisplayOptionSwitch(displayOptionSwitch);
            setSuccessJson(res);
            sendResult(res);
        } catch (Exception e) {
            setErrorJson(res, "没有拿到参数");
            sendResult(res);
            e.printStackTrace();

        }


    }

    /**
     * Stores the string as given, so a reply looks like {"data":"{\"k\":1}"}. The caller must
     * parse the data field a second time. Getters that put TAG_DATA directly produce the same
     * shape.
     */
    private void setDataJson(JSONObject res, String data) throws JSONException {
        res.put(TAG_DATA, data);
    }

    /**
     * The goal is returned under its own "sportGloas" key, not under data.
     */
    private void getSportGloas(JSONObject res) throws JSONException {
        int sportGoals = bandManager.getSportGoals();
        res.put("sportGloas", sportGoals);
        setSuccessJson(res);
        sendResult(res);
    }

    /**
     * Passes the parcel's int to the controller as is; no range is checked here.
     */
    private void setSportGloas(Bundle bundle, JSONObject res) throws JSONException {
        ExecutorData data = checkBundle(bundle, res);
        if (data == null) {
            setErrorJson(res, "参数传递出错");
            sendResult(res);
            return;
        }
        bandManager.setSportGoals(data.getSportGloas());
        setSuccessJson(res);
        sendResult(res);
    }

    /**
     * Returns the parcel, or null after it has already sent an error reply. A null from here means
     * the command has been answered with an error.
     */
    @Nullable
    private ExecutorData checkBundle(Bundle bundle, JSONObject res) throws JSONException {
        if (bundle == null) {
            setErrorJson(res, "参数传递出错");
            sendResult(res);
            return null;
        }
        ExecutorData data = bundle.getParcelable(TAG_DATA);
        if (data == null) {
            setErrorJson(res, "参数传递出错");
            sendResult(res);
            return null;
        }
        return data;
    }

    /**
     * Maps the controller's boolean straight to a success or error reply.
     */
    private void delLocalHeartData(JSONObject res) throws JSONException {
        boolean b = bandManager.clearHeartRateRecord();
        if (b) {
            setSuccessJson(res);
            sendResult(res);
        } else {
            setErrorJson(res, "操作失败");
            sendResult(res);
        }
    }

    /**
     * Calling onCancelled directly only raises the task's isStop flag, so polling ends on the
     * loop's next check even if the controller call then fails.
     */
    private void stopRealHeart(JSONObject res) throws JSONException {
        if (mGetRealHeartTask != null) mGetRealHeartTask.onCancelled();

        boolean b = bandManager.stopRealTimeHeartRate();
        if (b) {
            setSuccessJson(res);
            sendResult(res);
        } else {
            setErrorJson(res, "操作失败");
            sendResult(res);
        }

    }

    /**
     * An empty list is reported as an error, the same as null, so success always carries at least
     * one record.
     */
    private void getLocalHeartData(JSONObject res) throws JSONException {
        List<LDHeartRateRecord> heartRateRecord = bandManager.getLocalHeartRateRecord();
        if (heartRateRecord != null && !heartRateRecord.isEmpty()) {
            Gson gson = new Gson();
            res.put(TAG_DATA, gson.toJson(heartRateRecord));
            setSuccessJson(res);
            sendResult(res);
        } else {
            setErrorJson(res, "获取参数出错");
            sendResult(res);
        }
    }


    /**
     * The loop task is started even when startRealTimeHeartRate returns false. Each call stops the
     * earlier task before creating a new one.
     */
    private void startRealHeart(JSONObject res) throws JSONException {

        // This reply is sent synchronously, before the polling task is created, so it always
        // reaches the listener ahead of the first polled reading.
        boolean result = bandManager.startRealTimeHeartRate();
        if (result) {
            setSuccessJson(res);
            sendResult(res);
        } else {
            setErrorJson(res, "操作失败");
            sendResult(res);
        }
        //后台循环读取心率并回传
        if (mGetRealHeartTask != null) mGetRealHeartTask.onCancelled();
        mGetRealHeartTask = new RealHeartTask();
        // The thread-pool executor runs the loop in parallel with this handler thread. Its
        // readings reach the listener interleaved with replies to other commands, from a different
        // thread.
        mGetRealHeartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @NBSInstrumented
    public class RealHeartTask extends AsyncTask<Void, Void, Void> {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        /**
         * volatile because the handler thread writes it through onCancelled while the pool thread
         * reads it in the loop.
         */
        private volatile boolean isStop = false;

        private RealHeartTask() {
            super();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            isStop = true;
        }

        @Override
        public Void doInBackground(Void... params) {
            NBSRunnableInstrumentation.preRunMethod(this);
            while (!isStop) {
                if (bandManager != null) {
                    try {
                        JSONObject res = new JSONObject();
                        int heartRate = bandManager.getHeartRate();
                        res.put("cmd", 0x53);
                        res.put("heartRate",heartRate);
                        setSuccessJson(res);
                        sendResult(res);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
            return null;
        }
    }

    /**
     * A single reading in the same heartRate key as the polled readings, but its cmd is the
     * request's own code, 0x0052 (82).
     */
    private void getHeartData(JSONObject res) throws JSONException {
        int heartRate = bandManager.getHeartRate();
        res.put("heartRate", heartRate);
        setSuccessJson(res);
        sendResult(res);
    }

    /**
     * Each day string is parsed to an int and mapped through LDSleepDayEnum.fromValue. For
     * example, ["1","3"] yields fromValue(1) and fromValue(3) before one delete call. A
     * non-numeric string throws and ends in the generic error from handleMessage.
     */
    private void delSleepData(JSONObject res, Bundle bundle) throws JSONException {
        ExecutorData data = checkBundle(bundle, res);
        if (data == null) {
            return;
        }
        List<String> days = data.getDays();
        if (days == null || days.isEmpty()) {
            setErrorJson(res, "参数解析出错");
            sendResult(res);
            return;
        }
        List<LDSleepDayEnum> dayEnums = new ArrayList<>();
        for (String s : days) {
            dayEnums.add(LDSleepDayEnum.fromValue(Integer.parseInt(s)));
        }
        bandManager.delSleepRecord(dayEnums);
        setSuccessJson(res);
        sendResult(res);
    }

    /**
     * Same conversion as delSleepData, but it builds LDSportDayEnum values and deletes sport
     * records.
     */
    private void delSportData(JSONObject res, Bundle bundle) throws JSONException {
        ExecutorData data = checkBundle(bundle, res);
        if (data == null) {
            return;
        }
        List<String> days = data.getDays();
        if (days == null || days.isEmpty()) {
            setErrorJson(res, "参数解析出错");
            sendResult(res);
            return;
        }
        List<LDSportDayEnum> dayEnums = new ArrayList<>();
        for (String s : days) {
            dayEnums.add(LDSportDayEnum.fromValue(Integer.parseInt(s)));
        }
        bandManager.delSportRecord(dayEnums);
        setSuccessJson(res);
        sendResult(res);
    }

    /**
     * The parcel's single int day is mapped to an enum, and a null from fromValue is rejected
     * before the controller is asked. The record is returned as Gson text.
     */
    private void getSleepData(JSONObject res, Bundle bundle) throws JSONException {
        ExecutorData data = checkBundle(bundle, res);
        if (data == null) {
            return;
        }
        LDSleepDayEnum sleepDay = LDSleepDayEnum.fromValue(data.getDay());
        if (sleepDay == null) {
            setErrorJson(res, "参数解析失败");
            sendResult(res);
            return;
        }
        LDSleepRecord sleepRecord = bandManager.getSleepRecord(sleepDay);
        if (sleepRecord == null) {
            setErrorJson(res, "获取数据为空");
            sendResult(res);
            return;
        }
        Gson gson = new Gson();
        res.put(TAG_DATA, gson.toJson(sleepRecord));
        setSuccessJson(res);
        sendResult(res);
    }

    /**
     * Mirrors getSleepData for sport records: an unknown day value is rejected and an empty result
     * is an error.
     */
    private void getSportData(JSONObject res, Bundle bundle) throws JSONException {
        ExecutorData data = checkBundle(bundle, res);
        if (data == null) {
            return;
        }
        LDSportDayEnum sportDay = LDSportDayEnum.fromValue(data.getDay());
        if (sportDay == null) {
            setErrorJson(res, "参数解析失败");
            sendResult(res);
            return;
        }
        LDSportRecord sportRecord = bandManager.getSportRecord(sportDay);
        if (sportRecord == null) {
            setErrorJson(res, "获取数据为空");
            sendResult(res);
            return;
        }
        Gson gson = new Gson();
        res.put(TAG_DATA, gson.toJson(sportRecord));
        setSuccessJson(res);
        sendResult(res);
    }

    /**
     * The summary is returned as Gson text under data; null is an error.
     */
    private void getSimpleSportData(JSONObject res) throws JSONException {
        LDSimpleSportData simpleSportData = bandManager.getSimpleSportData();
        if (simpleSportData == null) {
            setErrorJson(res, "没取到数据");
            sendResult(res);
            return;
        }
        Gson gson = new Gson();
        res.put(TAG_DATA, gson.toJson(simpleSportData));
        setSuccessJson(res);
        sendResult(res);
    }

    /**
     * Converts each enum to its value() int so the reply carries plain numbers. For example, two
     * days whose values are 0 and 2 give data "[0,2]". An empty list is an error, not "[]".
     */
    private void getEffctiveSleepIndexs(JSONObject res) throws JSONException {
        List<LDSleepDayEnum> effectiveSleepTagIndexs = bandManager.getEffectiveSleepTagIndexs();
        if (effectiveSleepTagIndexs == null || effectiveSleepTagIndexs.isEmpty()) {
            setErrorJson(res, "没取到数据");
            sendResult(res);
            return;
        }
        List<Integer> sportEnumsIndex = new ArrayList<>();
        for (LDSleepDayEnum sportDayEnum : effectiveSleepTagIndexs) {
            sportEnumsIndex.add(sportDayEnum.value());
        }
        Gson gson = new Gson();
        res.put(TAG_DATA, gson.toJson(sportEnumsIndex));
        setSuccessJson(res);
        sendResult(res);
    }

    /**
     * Same conversion as getEffctiveSleepIndexs, applied to the sport day list.
     */
    private void getEffctiveSportIndexs(JSONObject res) throws JSONException {
        List<LDSportDayEnum> effectiveSportTagIndexs = bandManager.getEffectiveSportTagIndexs();
        if (effectiveSportTagIndexs == null || effectiveSportTagIndexs.isEmpty()) {
            setErrorJson(res, "没取到数据");
            sendResult(res);
            return;
        }
        List<Integer> sportEnumsIndex = new ArrayList<>();
        for (LDSportDayEnum sportDayEnum : effectiveSportTagIndexs) {
            sportEnumsIndex.add(sportDayEnum.value());
        }
        Gson gson = new Gson();
        res.put(TAG_DATA, gson.toJson(sportEnumsIndex));
        setSuccessJson(res);
        sendResult(res);
    }

    /**
     * Replies success once the controller call returns; no result is checked.
     */
    private void restoreSetting(JSONObject res) throws JSONException {
        bandManager.restoreFactorySettings();
        setSuccessJson(res);
        sendResult(res);
    }

    /**
     * Same pattern: success is reported without any result from the controller.
     */
    private void findBand(JSONObject res) throws JSONException {
        bandManager.findBand();
        setSuccessJson(res);
        sendResult(res);
    }

    /**
     * The time sent is taken when the message is handled, not when it was posted, so a long queue
     * delays it.
     */
    private void syncTime(JSONObject res) {
        bandManager.setSysTime(new Date());
        try {
            setSuccessJson(res);
            sendResult(res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions are caught and printed here, so they do not reach the generic handler in
     * handleMessage.
     */
    private void getBandInfo(JSONObject res) {
        try {
            LDDeviceInfo deviceInfo = bandManager.getDeviceInfo();
            if (deviceInfo != null) {
                setSuccessJson(res);
                Gson gson = new Gson();
                setDataJson(res, gson.toJson(deviceInfo));
                sendResult(res);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The battery value goes under its own "battery" key. Failures are printed and produce no
     * reply from this method.
     */
    private void getBattery(JSONObject res) {
        try {
            int battery = bandManager.getBattery();
            setSuccessJson(res);
            res.put("battery", battery);
            sendResult(res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the controller's boolean result to a success or error reply.
     */
    private void bindBand(JSONObject res) throws JSONException {
        boolean result = bandManager.bindBand();
        if (result) {
            setSuccessJson(res);
            sendResult(res);
        } else {
            setErrorJson(res, "操作失败");
            sendResult(res);
        }
    }

    /**
     * Starts a firmware update from a file in the "bind_date" download directory to the given
     * address. After an immediate acknowledgement, the listener callbacks keep sending replies
     * through the same res object, so every one of them carries this command's cmd.
     */
    private void updateDate(Bundle bundle, final JSONObject res) {
        try {
            ExecutorData data = checkBundle(bundle, res);
            if (data == null) {
                return;
            }
            if (data.getDownloadDate() == null) {
                return;
            }
            // The download entry's name is used as a file name inside the download directory.
            final String filename = data.getDownloadDate().name;
            final String address = data.getAddress();
            if (StringUtils3.isEmpty(filename) || StringUtils3.isEmpty(address)) {
                setErrorJson(res, "地址为空");
                sendResult(res);
                return;
            }
            // Rejects names that could point outside the download directory before the file path
            // is built. For example, "../fw.bin" contains '/' and is refused, while "fw.bin"
            // passes.
            if (!isPlainFileName(filename)) {
                setErrorJson(res, "参数传递出错");
                sendResult(res);
                return;
            }
            LogFacade.createWriter().i(TAG, "updateDate: filename:" + filename);
            LogFacade.createWriter().i(TAG, "updateDate: address:" + address);

            // Shared by all callbacks and serialized into data each time. Status 1 means progress,
            // 2 error and 3 complete; it starts at status 0, progress 0.
            final UpdateResult updateResult = new UpdateResult();
            final File updateFile = new File(LakalaStorage.getNestedDirectory(mContext, "bind_date").getDirectory(), filename);
            bandManager.updateFirmware(address, updateFile.getAbsolutePath(), new LDUpdateFirmwareListener() {
                @Override
                public void updateError(int i) {
                    // Only the status changes, so progress keeps the last reported value in the
                    // error reply.
                    updateResult.status = 2;
                    LogFacade.createWriter().i(TAG, "updateDate: status:2" );

                    try {
                      res.put(RunCmdHandler.TAG_DATA, GsonHolder.gson().toJson(updateResult));
                      setErrorJson(res, "更新出错");
                      sendResult(res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateProgress(int progress) {
                    LogFacade.createWriter().i(TAG, "updateDate: status:1"+"\t progress:"+progress );

                    // Each progress callback updates both fields and sends a success reply with
                    // the current snapshot.
                    updateResult.progress = progress;
                    updateResult.status = 1;
                    try {
                      res.put(RunCmdHandler.TAG_DATA, GsonHolder.gson().toJson(updateResult));
                      setSuccessJson(res);
                      sendResult(res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateComplete() {
                    // Completion reuses the last progress value and sets status 3.
                    updateResult.status = 3;
                    LogFacade.createWriter().i(TAG, "updateDate: status:3" );


                    try {
                        res.put(RunCmdHandler.TAG_DATA, GsonHolder.gson().toJson(updateResult));
                        setSuccessJson(res);
                        sendResult(res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Acknowledges that the update was started as soon as updateFirmware returns. Later
            // state arrives through the callbacks above.
            setSuccessJson(res);
            sendResult(res);

        } catch (JSONException e) {
            try {
                setErrorJson(res, "更新出错");
                sendResult(res);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Accepts only a bare name: it rejects "." and "..", plus any name containing '/', '\\' or a
     * NUL character. new File(dir, name) then names a direct child of dir.
     */
    private static boolean isPlainFileName(String name) {
        return !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * Reads the listener field on each call and drops the reply when no listener is set. It is
     * called from the handler thread, the polling thread and the update callbacks.
     */
    private void sendResult(JSONObject res) {
        if (runCmdListener != null) {
            runCmdListener.onResult(res.toString());
        }
    }

    /**
     * Only overwrites result. A msg left by an earlier setErrorJson on the same object stays in
     * place.
     */
    private void setSuccessJson(JSONObject res) throws JSONException {
        res.put(TAG_RESULT, RESULT_SUCCESS);
    }

    /**
     * Sets result and msg together, so every error reply explains itself.
     */
    private void setErrorJson(JSONObject res, String msg) throws JSONException {
        res.put(TAG_RESULT, RESULT_ERROR);
        res.put(TAG_MSG, msg);
    }

    /**
     * onResult receives the reply's JSON text. onDisconnect fires instead of a reply when a
     * command arrives while the band is not connected.
     */
    public interface RunCmdListener {
        void onResult(String data);

        void onDisconnect();
    }

    /**
     * Can be called before or after init. Replies produced while no listener is set are lost.
     */
    public void setRunCmdListener(RunCmdListener runCmdListener) {
        this.runCmdListener = runCmdListener;
    }


    /**
     * Progress snapshot for a firmware update, sent as Gson text in the data field. It is also
     * Parcelable.
     */
    public static class UpdateResult implements Parcelable {
        public int progress;
        public int status;

        public UpdateResult() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.progress);
            dest.writeInt(this.status);
        }

        /**
         * Reads the fields in the same order writeToParcel wrote them.
         */
        public UpdateResult(Parcel in) {
            this.progress = in.readInt();
            this.status = in.readInt();
        }

        /**
         * The static CREATOR that Parcelable requires to rebuild instances and arrays from a
         * Parcel.
         */
        public static final Creator<UpdateResult> CREATOR = new Creator<UpdateResult>() {
            @Override
            public UpdateResult createFromParcel(Parcel source) {
                return new UpdateResult(source);
            }

            @Override
            public UpdateResult[] newArray(int size) {
                return new UpdateResult[size];
            }
        };
    }
}
