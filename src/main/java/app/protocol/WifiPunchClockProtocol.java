/*
 * Opens the Wi-Fi punch clock from a web page call by handing the stored activity and a null
 * config argument to PunchUtils; the JSON payload is ignored.
 */
package app.protocol;

import android.app.Activity;

import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_OPEN_WIFIPUNCHCLOCK")
public class WifiPunchClockProtocol extends BaseJsExecutor {

    public final Activity activity;

    public WifiPunchClockProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
    }

    @Override
    public void execute(String json) {
        PunchUtils.openWifiPunchWithConfig(activity, null);
    }
}
