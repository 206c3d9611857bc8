/*
 * Thin access layer over the course-schedule database. It saves and reads a user's schedule and
 * week entries, delegating each call to the matching DAO. One shared instance is created lazily
 * and bound to the application context.
 */
package app.schedule;

import android.content.Context;

import com.elnoren.mobile.courseschedule.bean.ScheduleInfo;
import com.elnoren.mobile.courseschedule.bean.WeekInfo;
import com.elnoren.mobile.courseschedule.datarepository.ScheduleDataBase;

import java.util.List;

/**
 * @Description:课程表请求数据
 */
public class ScheduleManager {

    public static volatile ScheduleManager instance;
    public ScheduleDataBase database;

    /**
     * The constructor is public, so instances can exist outside getInstance; each uses the
     * database from ScheduleDataBase.getInstance.
     */
    public ScheduleManager(Context context) {
        this.database = ScheduleDataBase.getInstance(context);
    }

    public static ScheduleManager getInstance(Context context) {
        if (instance == null)
            synchronized (ScheduleManager.class) {
                if (instance == null) {
                    // Storing the application context keeps the singleton from holding an
                    // Activity. Once the instance exists, the context passed to later calls is
                    // ignored.
                    instance = new ScheduleManager(context.getApplicationContext());
                }
            }
        return instance;
    }

    public void saveSchedule(ScheduleInfo info) {
        // Each read and write goes straight to the DAO, with no caching or threading added here.
        database.scheduleInfoDao().insert(info);
    }

    public void saveWeekInfos(List<WeekInfo> infos) {
        database.weekInfoDao().insertAll(infos);
    }

    public List<WeekInfo> getWeekInfos(String userId) {
        return database.weekInfoDao().getAllByPuid(userId);
    }

    public ScheduleInfo getSchedule(String userId) {
        return database.scheduleInfoDao().getByPuid(userId);
    }

    public WeekInfo getWeekInfo(String userId, String weekId) {
        return database.weekInfoDao().getByPuidAndWeek(userId, weekId);
    }
}
