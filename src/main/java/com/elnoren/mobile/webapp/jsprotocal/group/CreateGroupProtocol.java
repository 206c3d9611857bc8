/*
 * Opens the create-group screen whenever the page calls this protocol, ignoring the message
 * content. The only extra the screen receives is a folder id of "0".
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_CREATE_GROUP")
public class CreateGroupProtocol extends BaseJsExecutor {
    private SensorManager sensorManager;
    private Sensor sensor;
    private Vibrator vibrator;
    private int pendingCount;

    public CreateGroupProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void openCreateGroupActivity() {
        Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
        // The folder id is passed as the string "0", not as a number.
        intent.putExtra("folderid", "0");
        activity.startActivity(intent);
    }

    private void handleCreateGroup(String message) {
        // The message is accepted but not used. Every call opens a new screen.
        openCreateGroupActivity();
    }

    @Override
    public void execute(String message) {
        handleCreateGroup(message);
    }
}
