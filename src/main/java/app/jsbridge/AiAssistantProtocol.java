/*
 * Handles the CLIENT_OPEN_AIASSISTANT bridge call by opening RobotActivity from the activity
 * captured at construction.
 */
package app.jsbridge;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.robot.RobotActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_OPEN_AIASSISTANT")
public class AiAssistantProtocol extends BaseJsExecutor {
    public Activity hostActivity;

    public AiAssistantProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.hostActivity = activity;
    }


    /**
     * The parameter string is ignored, and every call asks the host activity to start
     * RobotActivity.
     */
    @Override
    public void execute(String s) {
        hostActivity.startActivity(new Intent(hostActivity, RobotActivity.class));
    }
}
