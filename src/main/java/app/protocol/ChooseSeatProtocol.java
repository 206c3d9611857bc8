/*
 * Answers the web page's choose-seat request by starting the seat selection screen from the
 * hosting activity; the JSON payload is never read.
 */
package app.protocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.reserveseat.ui.ChooseSeatMainActivity;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_OPEN_CHOOSE_SEAT")
public class ChooseSeatProtocol extends BaseJsExecutor {


    public ChooseSeatProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {
        Intent intent = new Intent(activity, ChooseSeatMainActivity.class);
        activity.startActivity(intent);
    }
}
