/*
 * Runs one automatic attendance punch as a chain of asynchronous steps: checkAutoPunch decides
 * from the user's switches and time windows whether to start, then the attendance rules and
 * today's punch records are fetched, a fresh location and the current Wi-Fi are read, the server
 * validates the Wi-Fi and location, and the punch record is submitted before a toast is shown.
 * Each step starts the next from its callback. The branches that stop a run call resetPunchState,
 * which clears the static PunchUtils.autoPunching and autoPunchQueued flags and the two switch
 * fields, stops locating and posts an AutoPunchSettings result event. While either flag is set, a
 * second run cannot start, so checkAutoPunch can be called repeatedly. Each request carries an MD5
 * signature built from the field values it sends, with PunchUtils.getSignTag appended.
 */
package com.elnoren.mobile.office.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.baidu.location.BDLocation;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.AutoPunchSettings;
import com.elnoren.mobile.office.bean.CommonFieldsBean;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesBean;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesResponse;
import com.elnoren.mobile.office.apiresponse.CommonResponse;
import com.elnoren.mobile.office.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.office.apiresponse.PunchResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.bean.AttendanceScheduleGroup;
import com.elnoren.mobile.office.bean.PunchNameBean;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.office.bean.QuickPunchParams;
import com.elnoren.mobile.office.bean.RemindInfo;
import com.elnoren.mobile.office.bean.WiFiBean;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.CurrentFidHelper;

import network.ResponseConverter;

import app.attendance.RemindSyncTask;
import app.attendance.RemindRepository;

import app.book.Md5Util;

import app.net2.RetrofitProvider;

import app.util4.CommonUtils2;
import app.util4.SafeRunner;

import app.content.GsonHolder;

import attendance.api.AttendanceApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Created once through getInstance; the constructor also stores the application context in a
 * static field that the static helpers onToastClick and startLocating read.
 */
@NBSInstrumented
public class WifiPunchManager {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a reference before
     * construction has finished.
     */
    private static volatile WifiPunchManager instance;

    /**
     * Bound to the main looper, so result events, the delayed locating start and the success toast
     * all run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Context appContext;

    // 设备id 尾数和型号
    private final String[] deviceInfo;

    // 上班签到
    private boolean onDutyAllowed;

    // 下班签退
    private boolean offDutyAllowed;

    /**
     * Reads the device info once; submitPunchRecord later takes entries 0, 1 and 2 from it.
     */
    private WifiPunchManager(Context context) {
        appContext = context.getApplicationContext();
        deviceInfo = PunchUtils.getDeviceInfo();
    }

    /**
     * Posts the same event as the main-thread branch of resetPunchState, for the case where that
     * method is reached on another thread.
     */
    private static void postPunchResult(boolean success) {
        EventBus.getDefault().post(new AutoPunchSettings(false, success));
    }

    private static Context getAppContext() {
        return appContext;
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static WifiPunchManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiPunchManager.class) {
                if (instance == null) {
                    instance = new WifiPunchManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Steps run in this order: migrate legacy preference data, possibly trigger a reminder sync,
     * then reload the on-duty and off-duty switches into the fields that later callbacks read. A
     * run starts only if auto punch is enabled, neither PunchUtils flag is set, and at least one
     * switch is on.
     */
    public void checkAutoPunch() {
        PunchSharedPreferences.transferLegacyData(appContext);
        refreshLocationIfStale();
        onDutyAllowed = OfficePrefs.isAutoWorkCard(appContext.getApplicationContext());
        offDutyAllowed = OfficePrefs.isAutoOffWorkCard(appContext.getApplicationContext());
        // 是否可以执行自动打卡
        boolean canExecutePunch = PunchUtils.isAutoPunchEnabled(appContext.getApplicationContext())
                && !PunchUtils.autoPunching
                && !PunchUtils.autoPunchQueued
                && (onDutyAllowed || offDutyAllowed);
        // When PunchUtils.isAutoPunchAllowed holds, a run starts only inside the day-time window,
        // or inside the daily window once PunchUtils.isPunchAfterWorkTime agrees; otherwise it
        // starts whatever the time.
        if (PunchUtils.isAutoPunchAllowed() && canExecutePunch) {
            if (DateTimeUtils.isInDayTimeWindow(appContext.getApplicationContext())) {
                tryAutoPunch();
            } else if (DateTimeUtils.isInDailyWindow(appContext.getApplicationContext())) {
                if (PunchUtils.isPunchAfterWorkTime(appContext)) {
                    tryAutoPunch();
                }
            }
        } else if (canExecutePunch) {
            tryAutoPunch();
        }
    }

    /**
     * Ends a run, whether it succeeded or not: clearing both PunchUtils flags lets the next
     * checkAutoPunch start, and the cleared switches are re-read on that next call.
     */
    private void resetPunchState(boolean success) {
        PunchUtils.autoPunching = false;
        PunchUtils.autoPunchQueued = false;
        onDutyAllowed = false;
        offDutyAllowed = false;
        // 结果事件在主线程发送
        boolean onMainLooper = Looper.myLooper() == Looper.getMainLooper();
        if (onMainLooper) {
            EventBus.getDefault().post(new AutoPunchSettings(false, success));
        } else {
            // 子线程回调
            mainHandler.post(() -> postPunchResult(success));
        }

        // 重置定位监听
        PunchLocationHelper.getInstance(appContext.getApplicationContext()).setListener(null);
        // 停止定位
        PunchLocationHelper.getInstance(appContext.getApplicationContext()).stopLocating();

    }

    /**
     * Sets autoPunchQueued before the asynchronous rules request, so checkAutoPunch calls made
     * while the request is in flight are refused until resetPunchState clears the flag.
     */
    private void tryAutoPunch() {
        if (!PunchUtils.autoPunching && !PunchUtils.autoPunchQueued) {
            // 已经排队
            PunchUtils.autoPunchQueued = true;
            queryAttendanceRules();
        }
    }

    /**
     * Runs at most once per 21,600,000 ms (6 × 60 × 60 × 1000): each reminder of the current
     * account with operation 3 and remind type 1 is saved back with operation 0. The stored reset
     * time is refreshed even when the list is empty; e.g. after a reset at 08:00, a call at 13:00
     * does nothing and a call at 15:00 resets.
     */
    private void remindIfNeeded() {
        long lastResetTime = OfficePrefs.getResetRemindOperationTime(appContext);
        // 每隔6小时重置一遍打卡提醒
        if (System.currentTimeMillis() - lastResetTime > 6 * 60 * 60 * 1000) {
            List<RemindInfo> remindInfoList =
                    // 使用用户的账号
                    RemindRepository.getInstance(appContext)
                            .getRemindInfosByPuid(AccountManager.getInstance().getAccount().getPuid());
            if (!CollectionUtils.isEmpty(remindInfoList)) {
                for (RemindInfo remindInfo : remindInfoList) {
                    if (remindInfo != null && remindInfo.getOperation() == 3 && remindInfo.getRemindType() == 1) {
                        remindInfo.setOperation(0);
                        RemindRepository.getInstance(appContext).updateRemindInfo(remindInfo);
                    }
                }
            }
            OfficePrefs.setResetRemindOperationTime(appContext);
        }
    }

    /**
     * When more than 420,000 ms (7 × 60 × 1000) have passed since the stored auto-reminder time,
     * starts a reminder sync with autoPunch false; this method does not update that stored time
     * itself.
     */
    private void refreshLocationIfStale() {
        long lastAutoReminderTime = OfficePrefs.getAutoSetReminderTime(appContext);
        // 距离上次自动设置提醒超过七分钟
        if ((System.currentTimeMillis() - lastAutoReminderTime) > (7 * 60 * 1000)) {
            startLocating(false);
        }
    }

    /**
     * Uses an hour key from the device clock, the current department id and the account puid
     * parsed as an int; parseInt throws NumberFormatException if puid is not a decimal int.
     */
    private ASQueryParams buildQueryParams() {
        ASQueryParams params = new ASQueryParams();
        params.setDateTime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));
        params.setDeptId(CurrentFidHelper.getCurrentWfwfid());
        params.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        return params;
    }

    private void queryAttendanceRules() {
        // post 参数
        ASQueryParams params = buildQueryParams();
        // MD5 hex of the bracketed fields in alphabetical key order, followed by the sign tag; the
        // values come from the same params object that fills the request, so they match what is
        // sent.
        String enc = Md5Util.md5Hex("[datetime=" + params.getDateTime() + "][deptId=" + params.getDeptId()
                + "][sign=officeApp][uid=" + params.getUid() + "]" + PunchUtils.getSignTag());
        params.setEnc(enc);

        // Parses the body with the shared Gson instance; with enqueue, an IOException or parse
        // error thrown here is delivered to onFailure.
        RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<AttendanceRulesResponse>() {
                    @Override
                    public AttendanceRulesResponse convert(ResponseBody value) throws IOException {
                        return GsonHolder.gson().fromJson(value.string(), AttendanceRulesResponse.class);
                    }
                }).build("https://supportoffice.example").create(AttendanceApi.class)
                .getAutoAttend(params.getDeptId(), params.getUid(), params.getDateTime(), "officeApp",
                        params.getEnc())
                .enqueue(new Callback<AttendanceRulesResponse>() {
                    @Override
                    public void onFailure(Call<AttendanceRulesResponse> call, Throwable throwable) {
                        resetPunchState(false);
                    }

                    @Override
                    public void onResponse(Call<AttendanceRulesResponse> call,
                            Response<AttendanceRulesResponse> response) {
                        // Only a 2xx response whose body reports success continues; anything else
                        // ends the run.
                        if (response.isSuccessful() && response.body() != null && response.body()
                                .isSuccess()) {
                            QuickPunchParams quickPunchParams = new QuickPunchParams();
                            AttendanceRulesBean data = response.body().getData();
                            AttendanceRules attendSchedule = null;
                            List<AttendanceScheduleGroup> attendScheduleGroup = null;
                            // If data is null, currentTime stays 0 and both the schedule and the
                            // group list stay null, and those values go through the clock check
                            // and the rule checks below.
                            long currentTime = 0;
                            if (NullCheckUtils.isNotNull(data)) {
                                attendSchedule = data.getAttendSchedule();
                                attendScheduleGroup = data.getAttendScheduleGroup();
                                currentTime = data.getCurrentTime();
                                quickPunchParams.setPunchNameList(data.getPunchNameList());
                            }
                            // 时间偏移过大则不执行打卡
                            if (DateTimeUtils.isClockOffset(currentTime)) {
                                resetPunchState(false);
                                return;
                            }

                            // 取第一个考勤组 0:不需要，1：需要
                            int facePunch = 0;
                            if (!CollectionUtils.isEmpty(attendScheduleGroup)) {
                                facePunch = attendScheduleGroup.get(0).getFacePunch();
                            }

                            // Starts false and is set true only on the rule-based path, which
                            // marks the flow these parameters belong to.
                            quickPunchParams.setHasAttendanceRules(false);

                            // 判断配置的规则是否为空(考勤组为空和考勤规则为空)
                            if (!NullCheckUtils.isNotNull(attendSchedule)
                                    && CollectionUtils.isEmpty(attendScheduleGroup)) {
                                // 处于白天签到的时间段
                                if (DateTimeUtils.isInDayTimeWindow(getAppContext())
                                        // 并且设置了签到
                                        && onDutyAllowed) {
                                    quickPunchParams.setPunchCard(true);
                                    // 查询打卡记录
                                    queryPunchRecords(null, quickPunchParams);
                                } else if (DateTimeUtils.isInDailyWindow(getAppContext()) && offDutyAllowed) {
                                    // 处于签退的时间段
                                    quickPunchParams.setPunchCard(false);
                                    // 查询打卡记录
                                    queryPunchRecords(null, quickPunchParams);
                                } else {
                                    resetPunchState(false);
                                }
                                return;
                            }

                            // 只有人脸识别返回0 且 punchCountStatus == 1 才执行查询打卡记录
                            // 1人脸打卡 0非人脸打卡
                            if (facePunch == 0 && NullCheckUtils.isNotNull(attendSchedule)
                                    && attendSchedule.getPunchCountStatus() == 1) {
                                quickPunchParams.setHasAttendanceRules(true);
                                queryPunchRecords(attendSchedule, quickPunchParams);
                            } else {
                                resetPunchState(false);
                            }
                        } else {
                            resetPunchState(false);
                        }
                    }
                });
    }

    private void queryPunchRecords(AttendanceRules rules, QuickPunchParams quickPunchParams) {
        // The date and hour key both come from DateTimeUtils.getGmt8Millis, unlike the rules
        // query, which formats the device's current millis.
        String date = DateTimeUtils.formatDate(DateTimeUtils.getGmt8Millis());
        String dateTime = DateTimeUtils.formatHourKey(DateTimeUtils.getGmt8Millis());
        // The signature adds clockinDate to the rules-query fields, still in alphabetical key
        // order and followed by the sign tag.
        String enc = Md5Util.md5Hex("[clockinDate=" + date + "][datetime=" + dateTime + "][deptId="
                + CurrentFidHelper.getCurrentWfwfid() + "][sign=officeApp][uid="
                + AccountManager.getInstance().getAccount().getPuid() + "]" + PunchUtils.getSignTag());
        RetrofitProvider.createRetrofit("https://supportoffice.example").create(AttendanceApi.class)
                .listAutoPunch(CurrentFidHelper.getCurrentWfwfid(),
                        Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()),
                        date, dateTime, "officeApp", enc)
                .enqueue(new Callback<PunchRecordResponse>() {
                    @Override
                    public void onFailure(Call<PunchRecordResponse> call, Throwable throwable) {
                        resetPunchState(false);
                    }

                    @Override
                    public void onResponse(Call<PunchRecordResponse> call,
                            Response<PunchRecordResponse> response) {
                        if (response.isSuccessful() && NullCheckUtils.isNotNull(response.body()) && response.body()
                                .isSuccess()) {
                            List<PunchRecord> punchRecordList = response.body().getData().getClockinList();
                            // Rule-based path: expected records are built from the rules with the
                            // localized on-duty and off-duty names, and today's server records are
                            // then merged into a copied list.
                            if (NullCheckUtils.isNotNull(rules)) {
                                String[] punchDutyNameArray =
                                        new String[]{getAppContext().getResources().getString(R.string.on_duty),
                                                getAppContext().getResources().getString(R.string.off_work)};
                                List<PunchRecord> records = PunchRecordHelper.buildPunchRecords(rules,
                                        punchDutyNameArray);

                                List<PunchRecord> newRecords = new ArrayList<>(records);
                                PunchRecordHelper.updatePunchRecords(newRecords, punchRecordList);

                                // midTimeSeq[1] is a zero-based punch index, while record seq
                                // values are one-based: index 2 matches a record with seq 3, which
                                // is what hasSeqRecord checks and what setSeq writes.
                                int[] midTimeSeq = PunchRecordHelper.getMidTimeSeq(rules.getPunchTimeArray(), newRecords);

                                // 该打卡序号已有有效打卡则跳过
                                if (hasSeqRecord(midTimeSeq, newRecords)) {
                                    resetPunchState(false);
                                    return;
                                }

                                // A result of -1 means no punch applies now; any value other than
                                // midTimeSeq[1] also ends the run below.
                                int currentSeq = PunchRecordHelper.getCurrentPunchSeq(getAppContext(),
                                        rules,
                                        midTimeSeq[1]);

                                // Flattened as start then end for each entry, so currentSeq
                                // indexes it directly: two entries give start0, end0, start1,
                                // end1, and currentSeq 2 picks start1.
                                List<String> punchNames = new ArrayList<>();
                                if (!CollectionUtils.isEmpty(rules.getPunchNameList())) {
                                    for (PunchNameBean punchName : rules.getPunchNameList()) {
                                        punchNames.add(punchName.getStartName());
                                        punchNames.add(punchName.getEndName());
                                    }
                                }

                                // An even currentSeq is a sign-in and an odd one a sign-out:
                                // currentSeq 0 gives (0+1)%2 = 1, which is not 0, so true;
                                // currentSeq 1 gives 2%2 = 0, so false. The fallback true is never
                                // read, because only the matching case uses the value.
                                boolean operationDuty =
                                        (currentSeq != -1 && midTimeSeq[1] == currentSeq) ? (((currentSeq + 1) % 2)
                                                == 0) ? false : true : true;
                                if (currentSeq != -1) {
                                    // 签到或签退 true签到，false签退
                                    if (midTimeSeq[1] == currentSeq) {
                                        quickPunchParams.setPunchCard(operationDuty);
                                        if (!CollectionUtils.isEmpty(punchNames)) {
                                            quickPunchParams.setPunchName(punchNames.get(currentSeq));
                                        }
                                        quickPunchParams.setSeq(currentSeq + 1);
                                        // The punch goes ahead only if the user enabled that
                                        // direction; otherwise the run ends.
                                        if (operationDuty && onDutyAllowed) {
                                            punchWithRecheck(quickPunchParams);
                                        } else if (!operationDuty && offDutyAllowed) {
                                            punchWithRecheck(quickPunchParams);
                                        } else {
                                            resetPunchState(false);
                                        }
                                    } else {
                                        resetPunchState(false);
                                    }
                                } else {
                                    resetPunchState(false);
                                }
                            } else {
                                // No-rules path: punches only if today has no valid record in the
                                // chosen direction. The duty stored here (0 for sign-in, 1 for
                                // sign-out) is read only for the toast title; the submitted record
                                // takes its duty from isPunchCard.
                                if (!hasValidRecord(punchRecordList, true) && quickPunchParams.isPunchCard()) {
                                    // 签到0
                                    quickPunchParams.setDuty(0);
                                    punchWithRecheck(quickPunchParams);
                                } else if (!hasValidRecord(punchRecordList, false) && !quickPunchParams.isPunchCard()) {
                                    // 签退1
                                    quickPunchParams.setDuty(1);
                                    punchWithRecheck(quickPunchParams);
                                } else {
                                    resetPunchState(false);
                                }
                            }
                        } else {
                            resetPunchState(false);
                        }
                    }
                });
    }

    /**
     * Commits the run: the reminder reset happens first, then autoPunching is set and
     * AutoPunchSettings(true, false) announces the start, so with no network the start event is
     * followed at once by a failure result.
     */
    private void punchWithRecheck(QuickPunchParams quickPunchParams) {
        // 每隔6小时重置一次打卡提醒
        remindIfNeeded();
        PunchUtils.autoPunching = true;
        // 通知开始自动打卡
        EventBus.getDefault().post(new AutoPunchSettings(true, false));
        // 检查网络
        if (!CommonUtils2.isNetworkAvailable(appContext.getApplicationContext())) {
            resetPunchState(false);
            return;
        }
        startPunchDelayed(quickPunchParams);
    }
    
    /**
     * Posted to the main looper after 100 ms, so locating always begins on the UI thread.
     */
    private void startPunchDelayed(QuickPunchParams quickPunchParams) {
        // 延时100ms后开始定位打卡
        mainHandler.postDelayed(() -> startLocationPunch(quickPunchParams), 100);
    }

    /**
     * Installs a new listener on each run, replacing any earlier one; a successful fix reads the
     * current Wi-Fi and the location's coordinates and address into the parameters before
     * validation, while an offline or failed fix ends the run.
     */
    private void startLocationPunch(QuickPunchParams quickPunchParams) {
        // 每次都最新定位
        PunchLocationHelper.getInstance(appContext.getApplicationContext())
                .setListener(new PunchLocationHelper.PunchLocatedListener() {
                    @Override
                    public void onLocated(BDLocation bdLocation) {
                        WiFiBean wiFiBean = PunchUtils.getCurrentWifi(getAppContext().getApplicationContext());
                        quickPunchParams.setWifiName(PunchUtils.getWifiNameOf(wiFiBean));
                        quickPunchParams.setWifiMac(PunchUtils.getWifiMacOf(wiFiBean));
                        quickPunchParams.setLatLng(PunchUtils.getLatLngString(bdLocation));
                        quickPunchParams.setAddress(PunchUtils.getLocationAddress(bdLocation));
                        submitWifiPunch(quickPunchParams);
                    }

                    @Override
                    public void onLocatedOffline(BDLocation bdLocation, boolean needOpen) {
                        resetPunchState(false);
                    }

                    @Override
                    public void onLocateFailed(BDLocation bdLocation) {
                        resetPunchState(false);
                    }

                    @Override
                    public boolean isFinished() {
                        return true;
                    }
                });
        PunchLocationHelper.getInstance(appContext.getApplicationContext()).startLocating();
    }

    // 判断当天打卡任务，true签到，false签退
    private boolean hasValidRecord(List<PunchRecord> punchRecordList, boolean operationDuty) {
        boolean hasValidRecord = false;
        if (!CollectionUtils.isEmpty(punchRecordList)) {
            for (PunchRecord record : punchRecordList) {
                if (record.getClockinDate() == 0 || record.getValid() != 1) {
                    continue;
                }
                // duty: 1签到，2签退
                if ((operationDuty && record.getDuty() == 1) || (!operationDuty && record.getDuty() == 2)) {
                    hasValidRecord = true;
                    break;
                }
            }
        }
        return hasValidRecord;
    }

    /**
     * Uses the same validity rule as hasValidRecord but matches the one-based seq midTimeSeq[1] +
     * 1 instead of the duty.
     */
    private boolean hasSeqRecord(int[] midTimeSeq, List<PunchRecord> punchRecordList) {
        boolean result = false;
        if (!CollectionUtils.isEmpty(punchRecordList)) {
            for (int i = 0; i < punchRecordList.size(); i++) {
                PunchRecord record = punchRecordList.get(i);
                if (record.getClockinDate() == 0 || record.getValid() != 1) {
                    continue;
                }
                if (record.getSeq() == (midTimeSeq[1] + 1)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Asks the server to judge the current Wi-Fi MAC and location; result 1 or 3 moves on to
     * submission, with wifiPunch true only for 1, and any other result ends the run. An exception
     * while building the request also ends it.
     */
    private void submitWifiPunch(QuickPunchParams quickPunchParams) {
        try {
            String dateTime = DateTimeUtils.formatHourKey(DateTimeUtils.getGmt8Millis());
            int deptId = CurrentFidHelper.getCurrentWfwfid();
            String sign = Md5Util.md5Hex("[datetime=" + dateTime + "][deptId=" + deptId
                    + "][latLng=" + quickPunchParams.getLatLng() + "][sign=officeApp][wifiMac="
                    + quickPunchParams.getWifiMac() + "]" + PunchUtils.getSignTag());

            RetrofitProvider.createRetrofit("https://supportoffice.example").create(AttendanceApi.class)
                    .validateAutoPunch(deptId, quickPunchParams.getWifiMac(),
                            quickPunchParams.getLatLng(),
                            dateTime, "officeApp", sign)
                    .enqueue(new Callback<CommonResponse<CommonFieldsBean>>() {
                        @Override
                        public void onFailure(Call<CommonResponse<CommonFieldsBean>> call, Throwable throwable) {
                            resetPunchState(false);
                        }

                        @Override
                        public void onResponse(Call<CommonResponse<CommonFieldsBean>> call,
                                Response<CommonResponse<CommonFieldsBean>> response) {
                            if (response.isSuccessful() && response.body() != null
                                    && response.body().isSuccess()) {
                                int result = response.body().getData().getResult();
                                if (result == 1 || result == 3) {
                                    quickPunchParams.setWifiPunch(result == 1);
                                    submitPunchRecord(quickPunchParams);
                                } else {
                                    resetPunchState(false);
                                }
                            } else {
                                resetPunchState(false);
                            }
                        }
                    });
        } catch (Exception e) {
            resetPunchState(false);
        }

    }

    /**
     * Duty is 1 for sign-in and 2 otherwise, matching how server records encode direction; the
     * Wi-Fi name and MAC are sent only when validation returned 1, and empty strings otherwise.
     * One GMT+8 timestamp fills the clock-in, insert and update times.
     */
    private void submitPunchRecord(QuickPunchParams quickPunchParams) {
        try {
            PunchRecord punchRecord = new PunchRecord();
            String address = quickPunchParams.getAddress();
            String latLng = quickPunchParams.getLatLng();
            int duty = 2;
            String wifiName = "";
            String wifiMac = "";
            if (quickPunchParams.isPunchCard()) {
                duty = 1;
            }
            if (quickPunchParams.isWifiPunch()) {
                wifiName = quickPunchParams.getWifiName();
                wifiMac = quickPunchParams.getWifiMac();
            }

            long clockinDate = DateTimeUtils.getGmt8Millis();
            String dateTime = DateTimeUtils.formatHourKey(clockinDate);

            punchRecord.setWifiName(wifiName);
            punchRecord.setWifiMac(wifiMac);
            punchRecord.setDuty(duty);
            punchRecord.setSeq(quickPunchParams.getSeq());
            punchRecord.setClockinAddress(address);
            punchRecord.setInserttime(clockinDate);
            punchRecord.setAutomatic(quickPunchParams.getAutomic());
            punchRecord.setUpdatetime(clockinDate);
            punchRecord.setDeptId(String.valueOf(CurrentFidHelper.getCurrentWfwfid()));
            punchRecord.setUid(AccountManager.getInstance().getAccount().getPuid());
            punchRecord.setClockinDate(clockinDate);
            punchRecord.setDatetime(dateTime);
            punchRecord.setClockinLngLat(latLng);

            // The device field is entry 1 followed by entry 2 in parentheses, and entry 0 becomes
            // msign.
            if (deviceInfo != null && deviceInfo.length > 0) {
                punchRecord.setDevice(deviceInfo[1] + "(" + deviceInfo[2] + ")");
                punchRecord.setMsign(deviceInfo[0]);
            }

            // deptId and uid are parsed back to int, and a parse failure lands in the catch and
            // ends the run; the last argument is the MD5 of PunchUtils.buildPunchRecordSign over
            // the finished record.
            RetrofitProvider.createRetrofit("https://supportoffice.example").create(AttendanceApi.class)
                    .addAutoPunch(Integer.parseInt(punchRecord.getDeptId()),
                            Integer.parseInt(punchRecord.getUid()),
                            punchRecord.getDevice(),
                            punchRecord.getMsign(),
                            punchRecord.getDuty(),
                            punchRecord.getSeq(),
                            punchRecord.getClockinAddress(),
                            punchRecord.getAutomatic(),
                            punchRecord.getClockinLngLat(),
                            punchRecord.getWifiName(),
                            punchRecord.getWifiMac(),
                            punchRecord.getDatetime(),
                            punchRecord.getSign(),
                            Md5Util.md5Hex(PunchUtils.buildPunchRecordSign(punchRecord)))
                    .enqueue(new Callback<PunchResponse>() {
                        @Override
                        public void onFailure(Call<PunchResponse> call, Throwable throwable) {
                            resetPunchState(false);
                        }

                        @Override
                        public void onResponse(Call<PunchResponse> call, Response<PunchResponse> response) {
                            if (!response.isSuccessful() || response.body() == null || !response
                                    .body().isSuccess()) {
                                resetPunchState(false);
                                return;
                            }
                            // A successful submission does not end the run here; the reset comes
                            // after the toast.
                            scheduleHandlePunch(response.body(), quickPunchParams);
                        }
                    });
        } catch (Exception e) {
            resetPunchState(false);
        }
    }

    /**
     * handlePunchResponse is declared to throw Throwable, so it runs through SafeRunner.runQuietly
     * rather than being called directly.
     */
    private void scheduleHandlePunch(PunchResponse response, QuickPunchParams quickPunchParams) {
        SafeRunner.runQuietly(() -> handlePunchResponse(response, quickPunchParams));
    }

    private void handlePunchResponse(PunchResponse response, QuickPunchParams quickPunchParams)
            throws Throwable {
        // Non-null data counts as a punch: the toast is posted to the main thread and
        // showPunchToast ends the run with success; null data ends it as a failure.
        if (response.getData() != null) {
            mainHandler.post(() -> showPunchToast(quickPunchParams));
        } else {
            resetPunchState(false);
        }
    }
    
    /**
     * Starts a reminder sync marked as following an auto punch, shows the toast when params is
     * present, and reports success through resetPunchState(true) in both cases.
     */
    private void showPunchToast(QuickPunchParams params) {
        startLocating(true);
        if (null != params) {
            ClockToastView clockToastView = new ClockToastView(appContext);
            clockToastView.setOnClickListener(WifiPunchManager::onToastClick);
            String title;
            // 具体判断打卡是上班还是下班
            if (params.getSeq() > 0) {
                if (!StringUtils3.isEmpty(params.getPunchName())) {
                    title = String.format(appContext.getApplicationContext().getResources().getString(R.string.auto_punch_success),
                            params.getPunchName());
                } else {
                    if (params.getSeq() % 2 == 0) {
                        title = appContext.getApplicationContext().getResources()
                                .getString(R.string.auto_punch_after_work_success);
                    } else {
                        title = appContext.getApplicationContext().getResources()
                                .getString(R.string.auto_punch_card_success);
                    }
                }
            } else {
                if (!StringUtils3.isEmpty(params.getPunchName())) {
                    title = String.format(
                            appContext.getApplicationContext().getResources().getString(R.string.auto_punch_success),
                            params.getPunchName());
                } else {
                    if (CollectionUtils.isEmpty(params.getPunchNameList())) {
                        if (params.getDuty() % 2 == 0) {
                            title = appContext.getApplicationContext().getResources()
                                    .getString(R.string.auto_punch_card_success);
                        } else {
                            title = appContext.getApplicationContext().getResources()
                                    .getString(R.string.auto_punch_after_work_success);
                        }
                    } else {
                        if ((params.getDuty() % 2) == 0) {
                            title = String.format(appContext.getApplicationContext().getResources()
                                    .getString(R.string.auto_punch_success), params.getEndName());
                        } else {
                            title = String.format(appContext.getApplicationContext().getResources()
                                    .getString(R.string.auto_punch_success), params.getStartName());
                        }
                    }
                }
            }
            // Shown at the top, centered horizontally, with a vertical offset of 100.
            CxToast.create(appContext)
                    .setView(clockToastView)
                    .setText(title)
                    .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100)
                    .show();
        }
        resetPunchState(true);
    }

    /**
     * Opens the Wi-Fi punch screen with no extra config; failures are printed and swallowed, and
     * the instrumentation enter and exit calls wrap the handler in both cases.
     */
    private static void onToastClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        try {
            PunchUtils.openWifiPunchWithConfig(appContext, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Runs a reminder sync through RemindSyncTask; autoPunch is true only when called from
     * showPunchToast after a punch.
     */
    private static void startLocating(boolean autoPunch) {
        RemindSyncTask syncTask = new RemindSyncTask();
        syncTask.syncRemindInfo(appContext, autoPunch);
    }
    
}
