/*
 * Opens the schedule list from a web page call, recording an analytics event first.
 */
package app.protocol;

import android.app.Activity;
import android.content.Intent;

import analytics.Analytics;

import com.elnoren.mobile.mobileoa.schedule.ScheduleListActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

@Protocol(name = "CLIENT_OPEN_SCHEDULE")
public class ScheduleProtocol extends BaseJsExecutor {

    public ScheduleProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {
        // A blank payload ends the call with no event and no screen; beyond this check the
        // payload's contents are unused.
        if (StringUtils3.isBlank(json)) {
            return;
        }
        Analytics.onScheduleOpen();
        Intent intent = new Intent(activity, ScheduleListActivity.class);
        activity.startActivity(intent);
    }
}
