/*
 * Builds the list of schedules the UI shows for the current account's uid, ordered by a
 * sort-method code. For codes 0, 1 and 3 it fetches rows with done flag 0 and done flag 1
 * separately. The flag-0 rows come first, then a header item from ScheduleHeaderProvider, then the
 * flag-1 rows. Code 2 uses ScheduleDao's grouped list as it comes back, and any other code gives
 * an empty list.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import scheduleheader.ScheduleHeaderProvider;

import java.util.ArrayList;
import java.util.List;

public class ScheduleLoader {

    public static ScheduleLoader instance;
    public Context context;

    public ScheduleLoader(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is stored; contexts passed to later calls are ignored.
     */
    public static ScheduleLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ScheduleLoader.class) {
                if (instance == null) {
                    instance = new ScheduleLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * 到数据库层查询数据，并组装UI层显示的数据集
     */
    public List<ScheduleInfo> loadSchedules(int currentSortMethod) {
        List<ScheduleInfo> firstSchedules = null;
        List<ScheduleInfo> secondSchedules = null;
        List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
        // Each branch asks ScheduleDao again for the current account's uid, so the result always
        // follows whichever account is active at call time.
        if (currentSortMethod == 0) { //0为按默认序排列
            LogFacade.createWriter().i("scheduleOA", "按默认序");
            firstSchedules = ScheduleDao.getInstance(context).getSchedulesByDoneFlagSortedByOrder(0,AccountManager.getInstance().getAccount().getUid());
            secondSchedules = ScheduleDao.getInstance(context).getSchedulesByDoneFlagSortedByOrder(1,AccountManager.getInstance().getAccount().getUid());
        } else if (currentSortMethod == 1) { //1为按时间排列
            LogFacade.createWriter().i("scheduleOA", "按时间排序");
            List<ScheduleInfo> firstSchedulesTemp = null;
            firstSchedulesTemp = ScheduleDao.getInstance(context).getSchedulesByDoneFlagAscending(0,AccountManager.getInstance().getAccount().getUid());
            secondSchedules = ScheduleDao.getInstance(context).getSchedulesByDoneFlagSortedByCreateTime(1,AccountManager.getInstance().getAccount().getUid());
            // The flag-0 rows are ordered by happentime in ScheduleSorter, which sorts the list in
            // place and moves rows with no happentime to the end.
            firstSchedules = ScheduleSorter.sort(firstSchedulesTemp);
        } else if (currentSortMethod == 2) {//按标签排列
            LogFacade.createWriter().i("scheduleOA", "按标签排序");
            // The grouped list replaces list, and firstSchedules and secondSchedules stay null, so
            // nothing is appended below and no header is added.
            list = ScheduleDao.getInstance(context).getGroupedScheduleList(AccountManager.getInstance().getAccount().getUid());
        } else if (currentSortMethod == 3) {//按优先级排序
            LogFacade.createWriter().i("scheduleOA", "按优先级排序");
            firstSchedules = ScheduleDao.getInstance(context).getSchedulesByDoneFlagSortedByPriority(0,AccountManager.getInstance().getAccount().getUid());
            secondSchedules = ScheduleDao.getInstance(context).getSchedulesByDoneFlagSortedByCreateTime(1,AccountManager.getInstance().getAccount().getUid());
        }
        if (!CollectionUtils.isEmpty(firstSchedules)) {
            list.addAll(firstSchedules);
        }
        // The header is added only when there is at least one flag-1 row, so a list with none
        // shows no empty trailing section.
        if (!CollectionUtils.isEmpty(secondSchedules)) {
            list.add(ScheduleHeaderProvider.getHeader(context));
            list.addAll(secondSchedules);
        }
        return list;
    }
}
