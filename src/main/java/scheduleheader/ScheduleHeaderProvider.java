package scheduleheader;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;

/** The section row that heads the done schedules (flag 1 makes it a section row, not an item). */
public class ScheduleHeaderProvider {

    public static ScheduleInfo getHeader(Context context) {
        ScheduleInfo header = new ScheduleInfo();
        header.setTitle(context.getResources().getString(R.string.schedule_has_done));
        header.setFlag(1);
        return header;
    }
}
