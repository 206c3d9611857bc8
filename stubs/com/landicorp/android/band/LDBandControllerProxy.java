// Stand-in for the Landi smart band SDK (com.landicorp, Bluetooth hardware); no band is ever found here. Connecting fails on the main thread; with no band
// connected, commands do nothing and reads give nothing.
package com.landicorp.android.band;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
import com.landicorp.android.band.interfaces.BandBtStateListener;
import com.landicorp.android.band.interfaces.LDUpdateFirmwareListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Connect and firmware-update calls hand their failure to the listener through a main-looper
 * Handler, so the caller sees it only after its own call returns, and a null listener is skipped.
 * The address, file path and every setting passed in are ignored, unlike a real band's SDK, and
 * reads give null, -1, false or a new empty list each call.
 */
public class LDBandControllerProxy {
    /** Error given to a firmware update when no band is connected. */
    static final int ERROR_NOT_CONNECTED = -1;

    private final Handler main = new Handler(Looper.getMainLooper());

    public LDBandControllerProxy(Context context) {
    }

    public void connectBand(String address, BandBtStateListener listener) {
        if (listener != null) {
            main.post(listener::onConnectBandFail);
        }
    }

    public boolean isDeviceConnect() {
        return false;
    }

    public void disconnectBand() {
    }

    public void cancelCommand() {
    }

    public boolean bindBand() {
        return false;
    }

    public void findBand() {
    }

    public void restoreFactorySettings() {
    }

    public void setSysTime(Date date) {
    }

    public LDDeviceInfo getDeviceInfo() {
        return null;
    }

    public int getBattery() {
        return -1;
    }

    public LDPersonalInfo getPersonalInfo() {
        return null;
    }

    public void setPersonalInfo(LDPersonalInfo info) {
    }

    public LDAlarmClockRecord getAlarmClock(LDAlarmClockRecord.LDAlarmIdEnum id) {
        return null;
    }

    public void setAlarmClock(LDAlarmClockRecord.LDAlarmIdEnum id, LDAlarmClockRecord record) {
    }

    public LDReminderSwitch getRemind() {
        return null;
    }

    public void setRemind(LDReminderSwitch reminder) {
    }

    public LDDisplayOptionSwitch getDisplayOptionSwitch() {
        return null;
    }

    public void setDisplayOptionSwitch(LDDisplayOptionSwitch options) {
    }

    public int getSportGoals() {
        return -1;
    }

    public void setSportGoals(int goals) {
    }

    public boolean clearHeartRateRecord() {
        return false;
    }

    public boolean startRealTimeHeartRate() {
        return false;
    }

    public boolean stopRealTimeHeartRate() {
        return false;
    }

    public int getHeartRate() {
        return -1;
    }

    public List<LDHeartRateRecord> getLocalHeartRateRecord() {
        return new ArrayList<>();
    }

    public void delSleepRecord(List<LDSleepDayEnum> days) {
    }

    public void delSportRecord(List<LDSportDayEnum> days) {
    }

    public LDSleepRecord getSleepRecord(LDSleepDayEnum day) {
        return null;
    }

    public LDSportRecord getSportRecord(LDSportDayEnum day) {
        return null;
    }

    public LDSimpleSportData getSimpleSportData() {
        return null;
    }

    public List<LDSleepDayEnum> getEffectiveSleepTagIndexs() {
        return new ArrayList<>();
    }

    public List<LDSportDayEnum> getEffectiveSportTagIndexs() {
        return new ArrayList<>();
    }

    public void updateFirmware(String address, String filePath, LDUpdateFirmwareListener listener) {
        if (listener != null) {
            main.post(() -> listener.updateError(ERROR_NOT_CONNECTED));
        }
    }
}
