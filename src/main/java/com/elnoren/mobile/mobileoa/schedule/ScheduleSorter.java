/*
 * Sorts schedules in place by happentime, earliest first, with rows whose happentime is 0 placed
 * last, and returns the same list object.
 */
package com.elnoren.mobile.mobileoa.schedule;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * desc:日程排序(按日程发生时间由近至远排序，无发生时间的排在最后)
 */
public class ScheduleSorter {

    public static List<ScheduleInfo> sort(List<ScheduleInfo> scheduleLists) {
        Collections.sort(scheduleLists, new Comparator<ScheduleInfo>() {
            @Override
            public int compare(ScheduleInfo o1, ScheduleInfo o2) {
                // For happentimes 0, 500 and 200 the order is 200, 500, 0; rows with equal times
                // keep their incoming order because the sort is stable.
                if (o1.getHappentime() == 0) return o2.getHappentime() == 0 ? 0 : 1;
                if (o2.getHappentime() == 0) return -1;
                if (o1.getHappentime() < o2.getHappentime()) return -1;
                if (o1.getHappentime() > o2.getHappentime()) return 1;
                return 0;
            }
        });
        return scheduleLists;
    }
}
