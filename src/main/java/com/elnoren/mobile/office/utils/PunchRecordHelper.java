/*
 * Turns attendance rules into a list of per-slot PunchRecord objects and keeps that list in step
 * with records that arrive later. Slots are indexed from 0, with even indices on-duty and odd
 * indices off-duty, while a record's seq is 1-based. The merge methods therefore place a record at
 * seq - 1, skip any seq outside the list, and overwrite fields in place through mergeRecordFields.
 * The remaining methods read the configured slot times through parseTimesToMillis or
 * parseTimesToSeconds and compare them with the clock. They pick the slot to show, check punch
 * windows, and flag early or late punches.
 */
package com.elnoren.mobile.office.utils;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.bean.FlexiblePunchSetBean;
import com.elnoren.mobile.office.bean.FlexiblePunchSetEntity;
import com.elnoren.mobile.office.bean.PunchLimitTimeBean;
import com.elnoren.mobile.office.bean.PunchNameBean;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.util.CollectionUtils;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import app.json.JsonUtils;

/**
 * 考勤打卡记录辅助类
 */
public class PunchRecordHelper {


    public static final String LOG_TAG = "n0";

    /**
     * 是否可以提前打卡
     */
    @Deprecated
    public static boolean canPunchInEarly(AttendanceRules attendanceRules, int currentPosition) {
        // Off-duty positions are always allowed; only on-duty positions are gated by
        // punchBeforeTime.
        if (currentPosition % 2 != 0) {
            return true;
        }
        if (attendanceRules.getPunchBeforeTime() > 0) {
            // punchBeforeTime is in minutes: 30 gives 30 * 60 * 1000 = 1800000 ms, so punching
            // opens 30 minutes before the slot's time and stays open from then on.
            long canPunchInEarlyTime = (long) attendanceRules.getPunchBeforeTime() * 60 * 1000;
            long[] punchTimeMillis = parseTimesToMillis(attendanceRules.getPunchTimeArray());
            return System.currentTimeMillis() + canPunchInEarlyTime >= punchTimeMillis[currentPosition];
        } else {
            return true;
        }
    }


    /**
     * 更新时的合并记录
     *
     * @param punchTimeStr 打卡时间字符串，按逗号分隔
     * @param oldRecords   被更新的记录
     * @param records      新的记录
     */
    public static void applyPunchRecords(String punchTimeStr, List<PunchRecord> oldRecords, List<PunchRecord> records) {
        // An empty records list leaves oldRecords untouched; otherwise punchTimeStr is split and
        // must not be null.
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        String[] timeAry = punchTimeStr.split(",");
        for (int i = 0; i < records.size(); i++) {
            PunchRecord newPunchRecord = records.get(i);
            // 只有两个打卡时间而记录序号为4时，按记录数量定位
            int seq = (timeAry.length == 2 && newPunchRecord.getSeq() == 4) ? records.size() : newPunchRecord.getSeq();
            seq--;
            // Any seq that maps outside oldRecords, including 0 or a negative value, is silently
            // skipped.
            if (seq < 0 || seq > oldRecords.size() - 1) continue;

            oldRecords.set(seq, mergeRecordFields(oldRecords.get(seq), newPunchRecord));
        }
    }

    /**
     * 复制打卡记录的全部字段
     */
    public static PunchRecord copyRecordFields(final PunchRecord originRecord,
                                               final PunchRecord lastRecord) {
        // Unlike mergeRecordFields, this also copies enc, punchBeforeTime, settingTime, uname,
        // rate, status and punchName, so the target also takes on the source's slot settings. The
        // target is changed in place and returned.
        originRecord.setDuty(lastRecord.getDuty());
        originRecord.setId(lastRecord.getId());
        originRecord.setAutomatic(lastRecord.getAutomatic());
        originRecord.setClockinLngLat(lastRecord.getClockinLngLat());
        originRecord.setClockinAddress(lastRecord.getClockinAddress());
        originRecord.setWifiMac(lastRecord.getWifiMac());
        originRecord.setUpdatetime(lastRecord.getUpdatetime());
        originRecord.setInserttime(lastRecord.getInserttime());
        originRecord.setDevice(lastRecord.getDevice());
        originRecord.setWifiName(lastRecord.getWifiName());
        originRecord.setPicture(lastRecord.getPicture());
        originRecord.setObjectId(lastRecord.getObjectId());
        originRecord.setMsign(lastRecord.getMsign());
        originRecord.setDeptId(lastRecord.getDeptId());
        originRecord.setRemark(lastRecord.getRemark());
        originRecord.setClockinDate(lastRecord.getClockinDate());
        originRecord.setSeq(lastRecord.getSeq());
        originRecord.setValid(lastRecord.getValid());
        originRecord.setCode(lastRecord.getCode());
        originRecord.setUid(lastRecord.getUid());
        originRecord.setEnc(lastRecord.getEnc());
        originRecord.setPunchBeforeTime(lastRecord.getPunchBeforeTime());
        originRecord.setSettingTime(lastRecord.getSettingTime());
        originRecord.setUname(lastRecord.getUname());
        originRecord.setRate(lastRecord.getRate());
        originRecord.setStatus(lastRecord.getStatus());
        originRecord.setPunchName(lastRecord.getPunchName());
        originRecord.setPunchResult(lastRecord.getPunchResult());
        originRecord.setAbnormalPunchTime(lastRecord.getAbnormalPunchTime());
        originRecord.setPunchSchedule(lastRecord.getPunchSchedule());
        originRecord.setPunchGroupId(lastRecord.getPunchGroupId());

        return originRecord;
    }

    /**
     * Same in-place merge as applyPunchRecords, but it always positions by seq - 1, with no
     * special case for two-slot schedules.
     */
    public static void updatePunchRecords(List<PunchRecord> oldRecords, List<PunchRecord> records) {
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        for (int i = 0; i < records.size(); i++) {
            PunchRecord newPunchRecord = records.get(i);
            int position = newPunchRecord.getSeq() - 1;
            if (position < 0 || position > oldRecords.size() - 1) continue;
            oldRecords.set(position, mergeRecordFields(oldRecords.get(position), newPunchRecord));
        }
    }

    /**
     * 获取当前应该显示的打卡的状态
     *
     * @return [上下班类型, 当前应显示的打卡位置]
     */
    public static int[] getMidTimeSeq(String[] timesSettingArray, List<PunchRecord> records) {
        // Takes the later of two positions: the slot after the last punched one, and the count of
        // slot midpoints already passed. Index 0 holds DUTY_ON (1) for an even position and
        // DUTY_OFF (2) for an odd one. Example with four slots: if slots 0 and 1 are punched and
        // no midpoint has passed, lastPunched is 2 and the result is [1, 2]. If nothing is punched
        // and only the first midpoint has passed, the result is [2, 1].
        int[] currentSequences = new int[2];
        //打卡时间转换为时间戳格式
        final long[] times = parseTimesToMillis(timesSettingArray);
        //得到每个时间段的时间的中间时间值
        long[] midTime = computeMidTimes(times);

        //第一步,得到已经打完卡的上一个卡的状态
        int lastPunched = findLastPunchedSeq(records);
        //第二步,没有打卡的情况下,得到当前时间经过了时间段的任何一个中点
        int currentSeq = countPassedMidTimes(midTime);
        // A passed midpoint moves the shown slot forward even if an earlier slot was never
        // punched, and a punch never moves it back.
        if (lastPunched < currentSeq) {
            lastPunched = currentSeq;
        }
        currentSequences[0] = (lastPunched + 1) % 2 == 0 ? 2 : 1;
        currentSequences[1] = lastPunched;

        return currentSequences;
    }

    /**
     * Returns the index after the last record with a non-zero clockinDate, capped at size - 1.
     * With four records and the last punch at index 1 it returns 2; a punch at index 3 gives 4,
     * capped to 3. An empty list gives -1.
     */
    public static int findLastPunchedSeq(List<PunchRecord> records) {
        int lastPunched = 0;
        for (int i = 0; i < records.size(); i++) {
            long clockinDate = records.get(i).getClockinDate();
            if (clockinDate != 0) {
                lastPunched = i + 1;
            }
        }

        lastPunched = lastPunched > records.size() - 1 ? records.size() - 1 : lastPunched;
        return lastPunched;
    }

    /**
     * 根据打卡的时间节点，得到时间中点
     */
    public static long[] computeMidTimes(final long[] times) {
        // Needs at least one time, since the result has length - 1 entries; an empty array makes
        // the size -1 and throws NegativeArraySizeException.
        long[] midTime = new long[times.length - 1];
        for (int i = 0; i < midTime.length; i++) {
            // Halving the gap before adding avoids overflowing a + b. For times 1000 and 3000 the
            // midpoint is 2000, and odd positive gaps round down.
            midTime[i] = (times[i + 1] - times[i]) / 2 + times[i];
        }
        return midTime;
    }

    /**
     * Returns 1 + the index of the last midpoint earlier than now, or 0 if there is none; with
     * ascending midpoints this equals the number passed. The clock is read again for each entry.
     */
    public static int countPassedMidTimes(long[] midTime) {
        int currentSeq = 0;
        for (int i = 0; i < midTime.length; i++) {
            if (System.currentTimeMillis() > midTime[i]) {
                currentSeq = i + 1;
            }
        }
        return currentSeq;
    }

    /**
     * 当前时间处于该次打卡的允许范围内时返回该位置，否则返回-1
     */
    public static int getCurrentPunchSeq(Context context, AttendanceRules attendanceRules, int currentPunchRecordSeq) {
        // Null rules give -1 before any preference is read.
        if (null == attendanceRules) return -1;
        final long[] times = parseTimesToMillis(attendanceRules.getPunchTimeArray());
        // The four preference values are minutes stored as strings and converted to ms; a value
        // that is not an integer makes Integer.parseInt throw NumberFormatException.
        long workDelay = (long) Integer.parseInt(OfficePrefs.getWorkCardTimeStart(context)) * 60 * 1000 + 0L;
        long closeWorkDelay = (long) Integer.parseInt(OfficePrefs.getWorkCardTimeEnd(context)) * 60 * 1000 + 0L;
        long offWorkDelay = (long) Integer.parseInt(OfficePrefs.getOffWorkCardTimeStart(context)) * 60 * 1000 + 0L;
        long closeOffWorkDelay = (long) Integer.parseInt(OfficePrefs.getOffWorkCardTimeEnd(context)) * 60 * 1000 + 0L;
        long currentMillis = System.currentTimeMillis();
        // Even positions open workDelay before the slot time and close closeWorkDelay after it;
        // odd positions add both delays to the slot time. Example: an on-duty slot at T with start
        // 30 and end 60 accepts T - 30 min through T + 60 min. An off-duty slot with start 0 and
        // end 120 accepts T through T + 120 min. Bounds are inclusive; outside them, or outside
        // the array, the result is -1.
        if (currentPunchRecordSeq < 0 || currentPunchRecordSeq > times.length - 1) {
            currentPunchRecordSeq = -1;
        } else if ((currentPunchRecordSeq % 2 == 0)
                && currentMillis >= (times[currentPunchRecordSeq] - workDelay)
                && currentMillis <= (times[currentPunchRecordSeq] + closeWorkDelay)) {
            currentPunchRecordSeq = currentPunchRecordSeq;
        } else if ((currentPunchRecordSeq % 2 != 0)
                && currentMillis >= (times[currentPunchRecordSeq] + offWorkDelay)
                && currentMillis <= (times[currentPunchRecordSeq] + closeOffWorkDelay)) {
            currentPunchRecordSeq = currentPunchRecordSeq;
        } else {
            currentPunchRecordSeq = -1;
        }
        return currentPunchRecordSeq;
    }

    /**
     * @param settings 设置的打卡时间的数据
     * @return 打卡时间换算成毫秒数
     */
    public static long[] parseTimesToMillis(String[] settings) {
        // Converts each configured time with DateTimeUtils.parseTimeToMillis and keeps index
        // order, so positions match punch slots.
        long[] times = new long[settings.length];
        for (int i = 0; i < settings.length; i++) {
            times[i] = DateTimeUtils.parseTimeToMillis(settings[i]);
        }
        return times;
    }

    /**
     * 把设置中的时间换算成秒钟时间
     */
    public static long[] parseTimesToSeconds(String[] settings) {
        // Second-based counterpart used by the early and late checks, which compare against
        // DateTimeUtils.getCurrentMinuteSeconds.
        long[] times = new long[settings.length];
        for (int i = 0; i < settings.length; i++) {
            times[i] = DateTimeUtils.parseTimeToSeconds(settings[i]);
        }
        return times;
    }

    /**
     * 构建考勤打卡记录
     *
     * @param attendanceRules 考勤规则
     * @param defaultNames    默认名字
     */
    public static List<PunchRecord> buildPunchRecords(AttendanceRules attendanceRules, String[] defaultNames) {
        // Builds one record per configured time. Each PunchNameBean contributes a start name then
        // an end name, with blanks replaced by defaultNames[0] or defaultNames[1]. Slots beyond
        // those names take the default for their parity. Example: four times and one name bean
        // give named slots 0 and 1 and default-named slots 2 and 3. defaultNames needs at least
        // two entries.
        List<PunchRecord> punchRecords = new ArrayList<>();
        List<PunchLimitTimeBean> punchLimitTimeList = attendanceRules.getPunchOnOffTimeList();
        List<String> punchNames = new ArrayList<>();
        if (!CollectionUtils.isEmpty(attendanceRules.getPunchNameList())) {
            for (PunchNameBean punchName : attendanceRules.getPunchNameList()) {
                punchNames.add(StringUtils3.isEmpty(punchName.getStartName()) ? defaultNames[0] : punchName.getStartName());
                punchNames.add(StringUtils3.isEmpty(punchName.getEndName()) ? defaultNames[1] : punchName.getEndName());
            }
        }
        for (int i = 0; i < attendanceRules.getPunchTimeArray().length; i++) {
            PunchRecord punchRecord = new PunchRecord();
            punchRecord.setStatus(attendanceRules.getPunchShowStatus());
            if (i <= punchNames.size() - 1) {
                punchRecord.setPunchName(punchNames.get(i));
            }
            if (StringUtils3.isEmpty(punchRecord.getPunchName())) {
                punchRecord.setPunchName(i % 2 == 0 ? defaultNames[0] : defaultNames[1]);
            }
            //设置打卡时间的限制
            if (!CollectionUtils.isEmpty(punchLimitTimeList)) {
                //每两次打卡对应一个时间限制
                int punchLimitPosition = i / 2;
                // Slots 0 and 1 share limit entry 0, slots 2 and 3 share entry 1, and slots past
                // the end of the list get no limit bean.
                if (punchLimitPosition <= punchLimitTimeList.size() - 1) {
                    punchRecord.setPunchLimitTimeBean(punchLimitTimeList.get(punchLimitPosition));
                }
            }

            punchRecord.setDuty(i % 2 == 0 ? PunchConstants.DUTY_ON : PunchConstants.DUTY_OFF);
            // The raw configured string is stored here, whereas buildRecordsFromTimeStr normalizes
            // it.
            punchRecord.setSettingTime(attendanceRules.getPunchTimeArray()[i]);
            punchRecords.add(punchRecord);
        }
        return punchRecords;
    }

    /**
     * Same naming and duty rules as buildPunchRecords, but driven by a comma-separated time
     * string. Records get no status or limit bean, each keeps the whole punchTimeStr, and
     * settingTime is the slot's time passed through DateTimeUtils.normalizeTime.
     */
    public static List<PunchRecord> buildRecordsFromTimeStr(String punchTimeStr, String[] defaultNames
            , List<PunchNameBean> punchNameBeanList) {
        List<String> punchNames = new ArrayList<>();
        if (!CollectionUtils.isEmpty(punchNameBeanList)) {
            for (PunchNameBean punchName : punchNameBeanList) {
                punchNames.add(StringUtils3.isEmpty(punchName.getStartName()) ? defaultNames[0] : punchName.getStartName());
                punchNames.add(StringUtils3.isEmpty(punchName.getEndName()) ? defaultNames[1] : punchName.getEndName());
            }
        }
        List<PunchRecord> punchRecords = new ArrayList<>();
        String[] punchTimeArray = punchTimeStr.split(",");
        for (int i = 0; i < punchTimeArray.length; i++) {
            String punchSeq = punchTimeArray[i];
            PunchRecord punchRecord = new PunchRecord();
            if (i <= punchNames.size() - 1) {
                punchRecord.setPunchName(punchNames.get(i));
            }
            if (StringUtils3.isEmpty(punchRecord.getPunchName())) {
                punchRecord.setPunchName(i % 2 == 0 ? defaultNames[0] : defaultNames[1]);
            }
            punchRecord.setDuty(i % 2 == 0 ? PunchConstants.DUTY_ON : PunchConstants.DUTY_OFF);
            punchRecord.setPunchTimeStr(punchTimeStr);
            punchRecord.setSettingTime(DateTimeUtils.normalizeTime(punchSeq));
            punchRecords.add(punchRecord);
        }

        return punchRecords;
    }

    /**
     * 是否距离下班有一段时间了
     */
    public static boolean isTooEarlyOffDuty(AttendanceRules attendanceRules, int position) {
        // Only off-duty positions can be too early; even positions return false before any
        // parsing.
        if (position % 2 == 0) {
            return false;
        }
        final long[] times = parseTimesToSeconds(attendanceRules.getPunchTimeArray());
        final long current = DateTimeUtils.getCurrentMinuteSeconds();
        int werkHour = 0;
        try {
            // A flexible setting for this shift, taken from entry position / 2, moves the
            // threshold earlier by its offWorkHourMin when the entry is open.
            if (!StringUtils3.isEmpty(attendanceRules.getFlexiblePunchSet())) {
                FlexiblePunchSetBean flexiblePunchSetBean = JsonUtils.fromJson(attendanceRules.getFlexiblePunchSet(), FlexiblePunchSetBean.class);
                FlexiblePunchSetEntity flexiblePunchSetEntity = null;
                if (NullCheckUtils.isNotNull(flexiblePunchSetBean)
                        && !CollectionUtils.isEmpty(flexiblePunchSetBean.getList())) {
                    int index = position / 2;
                    List<FlexiblePunchSetEntity> flexiblePunchSetEntityList = flexiblePunchSetBean.getList();
                    if (index >= 0 && index <= flexiblePunchSetEntityList.size() - 1) {
                        flexiblePunchSetEntity = flexiblePunchSetEntityList.get(index);
                    }
                }
                if (NullCheckUtils.isNotNull(flexiblePunchSetEntity)
                        && flexiblePunchSetEntity.isOpen()
                        && !StringUtils3.isEmpty(flexiblePunchSetEntity.getOffWorkHourMin())) {
                    String[] workHour = flexiblePunchSetEntity.getOffWorkHourMin().split(":");
                    // Hours and minutes become seconds: "1:30" gives 5400, so if the off-duty time
                    // parses to 64800, early means before 59400.
                    int offwerkHour = Integer.parseInt(workHour[0]) * 60 * 60 + Integer.parseInt(workHour[1]) * 60;
                    werkHour = offwerkHour;
                }
            }
        } catch (Exception e) {
            // On any parse failure the error is logged and the offset stays 0, because werkHour is
            // assigned only after both parts parse.
            LogFacade.createWriter()
                    .e(LOG_TAG, null, e);
        }

        // True only when punchShowStatus is 1. position must index the time array, because this
        // access sits outside the try.
        return attendanceRules.getPunchShowStatus() == 1
                && current < times[position] - werkHour;
    }


    /**
     * 是否上班时间已经超时
     */
    public static boolean isTooLateOnDuty(AttendanceRules attendanceRules, int position) {
        // Mirror of isTooEarlyOffDuty for on-duty positions; odd positions return false.
        if (position % 2 != 0) {
            return false;
        }

        final long[] times = parseTimesToSeconds(attendanceRules.getPunchTimeArray());
        final long current = DateTimeUtils.getCurrentMinuteSeconds();
        int werkHour = 0;
        try {
            if (!StringUtils3.isEmpty(attendanceRules.getFlexiblePunchSet())) {
                FlexiblePunchSetBean flexiblePunchSetBean = JsonUtils.fromJson(attendanceRules.getFlexiblePunchSet(), FlexiblePunchSetBean.class);
                FlexiblePunchSetEntity flexiblePunchSetEntity = null;
                if (NullCheckUtils.isNotNull(flexiblePunchSetBean)
                        && !CollectionUtils.isEmpty(flexiblePunchSetBean.getList())) {
                    int index = position / 2;
                    List<FlexiblePunchSetEntity> flexiblePunchSetEntityList = flexiblePunchSetBean.getList();
                    if (index >= 0 && index <= flexiblePunchSetEntityList.size() - 1) {
                        flexiblePunchSetEntity = flexiblePunchSetEntityList.get(index);
                    }
                }
                if (NullCheckUtils.isNotNull(flexiblePunchSetEntity)
                        && flexiblePunchSetEntity.isOpen()
                        && !StringUtils3.isEmpty(flexiblePunchSetEntity.getWorkHourMin())) {
                    String[] workHour = flexiblePunchSetEntity.getWorkHourMin().split(":");
                    // workHourMin extends the deadline: if the on-duty time parses to 32400,
                    // "0:30" adds 1800, so the punch counts as late only after 34200.
                    int offwerkHour = Integer.parseInt(workHour[0]) * 60 * 60 + Integer.parseInt(workHour[1]) * 60;
                    werkHour = offwerkHour;
                }
            }
        } catch (Exception e) {
            LogFacade.createWriter()
                    .e(LOG_TAG, null, e);
        }

        // Late means strictly after the deadline; a current value equal to it is not late, and
        // punchShowStatus must be 1.
        return attendanceRules.getPunchShowStatus() == 1
                && current > times[position] + werkHour;
    }

    /**
     * Overwrites oldRecord's fields with newRecord's and returns oldRecord itself. enc,
     * punchBeforeTime, settingTime, uname, rate, status, punchName and the limit bean keep the
     * values the slot already had.
     */
    public static PunchRecord mergeRecordFields(final PunchRecord oldRecord,
                                                final PunchRecord newRecord) {
        oldRecord.setDuty(newRecord.getDuty());
        oldRecord.setId(newRecord.getId());
        oldRecord.setAutomatic(newRecord.getAutomatic());
        oldRecord.setClockinLngLat(newRecord.getClockinLngLat());
        oldRecord.setClockinAddress(newRecord.getClockinAddress());
        oldRecord.setWifiMac(newRecord.getWifiMac());
        oldRecord.setUpdatetime(newRecord.getUpdatetime());
        oldRecord.setInserttime(newRecord.getInserttime());
        oldRecord.setDevice(newRecord.getDevice());
        oldRecord.setWifiName(newRecord.getWifiName());
        oldRecord.setPicture(newRecord.getPicture());
        oldRecord.setObjectId(newRecord.getObjectId());
        oldRecord.setMsign(newRecord.getMsign());
        oldRecord.setDeptId(newRecord.getDeptId());
        oldRecord.setRemark(newRecord.getRemark());
        oldRecord.setClockinDate(newRecord.getClockinDate());
        oldRecord.setSeq(newRecord.getSeq());
        oldRecord.setValid(newRecord.getValid());
        oldRecord.setCode(newRecord.getCode());
        oldRecord.setUid(newRecord.getUid());
        oldRecord.setPunchResult(newRecord.getPunchResult());
        oldRecord.setAbnormalPunchTime(newRecord.getAbnormalPunchTime());
        oldRecord.setPunchSchedule(newRecord.getPunchSchedule());
        oldRecord.setPunchGroupId(newRecord.getPunchGroupId());

        return oldRecord;
    }

    /**
     * Single-record form of updatePunchRecords. An empty list, a null record, or a seq outside 1
     * to size leaves the list unchanged.
     */
    public static void mergePunchRecordAt(List<PunchRecord> records, PunchRecord punchRecord) {
        if (CollectionUtils.isEmpty(records) || NullCheckUtils.isNull(punchRecord)) {
            return;
        }
        int position = punchRecord.getSeq() - 1;
        if (position < 0 || position > records.size() - 1) {
            return;
        }

        records.set(position, mergeRecordFields(records.get(position), punchRecord));
    }

}
