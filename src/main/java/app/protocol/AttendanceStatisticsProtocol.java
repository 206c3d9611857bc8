/*
 * Handles the web page request registered under CLIENT_OPEN_ATTENDANCE_STATISTICS by starting the
 * attendance statistics screen; the JSON payload is ignored.
 */
package app.protocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.office.attendance.statistics.AttendanceStatisticsActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_OPEN_ATTENDANCE_STATISTICS")
public class AttendanceStatisticsProtocol extends BaseJsExecutor {

    /**
     * Kept from the constructor and used as the launch context.
     */
    public Activity activity;

    public AttendanceStatisticsProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
    }

    @Override
    public void execute(String json) {
        Intent attendanceStatisticsActivity = new Intent(activity, AttendanceStatisticsActivity.class);
        // Adds FLAG_ACTIVITY_NEW_TASK to the launch, unlike the other screen-opening protocols
        // here.
        attendanceStatisticsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(attendanceStatisticsActivity);
    }
}
