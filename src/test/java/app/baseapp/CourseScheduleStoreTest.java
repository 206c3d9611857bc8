/*
 * Checks ScheduleManager, which stores WeekInfo rows and a ScheduleInfo for each puid. Week rows
 * are saved in batches, and a later save for the same puid and week replaces the earlier one.
 * Reads return only the requested user's rows, and null where nothing is stored.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.mobile.courseschedule.bean.ScheduleInfo;
import com.elnoren.mobile.courseschedule.bean.WeekInfo;

import app.schedule.ScheduleManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The course timetable is kept per user: the schedule and its weeks come back for that user only. */
@RunWith(RobolectricTestRunner.class)
public class CourseScheduleStoreTest {

    /**
     * Builds a week row with only a puid, a week and a lesson set.
     */
    private static WeekInfo week(String puid, String week, String lesson) {
        WeekInfo info = new WeekInfo();
        info.setPuid(puid);
        info.setWeek(week);
        info.setLesson(lesson);
        return info;
    }

    @Test
    public void weeksAndScheduleAreReadBackPerUser() {
        ScheduleManager store = ScheduleManager.getInstance(RuntimeEnvironment.getApplication());
        store.saveWeekInfos(Arrays.asList(week("u1", "1", "math"), week("u1", "2", "art"), week("u2", "1", "music")));
        // This has the same puid and week as the art row, so it replaces it and u1 still has two
        // weeks.
        store.saveWeekInfos(Arrays.asList(week("u1", "2", "physics")));

        assertEquals(2, store.getWeekInfos("u1").size());
        assertEquals("physics", store.getWeekInfo("u1", "2").getLesson());
        assertEquals("music", store.getWeekInfo("u2", "1").getLesson());
        // u2 has only week 1, so week 2 comes back as null rather than an empty object.
        assertNull(store.getWeekInfo("u2", "2"));

        ScheduleInfo schedule = new ScheduleInfo();
        schedule.setPuid("u1");
        schedule.setCurrentWeek("2");
        schedule.setLessonCode("L-7");
        store.saveSchedule(schedule);
        assertEquals("L-7", store.getSchedule("u1").getLessonCode());
        // No schedule was saved for u2, so the lookup yields null.
        assertNull(store.getSchedule("u2"));
    }
}
