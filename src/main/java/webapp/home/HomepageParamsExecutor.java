/*
 * Handles a web bridge message by parsing its JSON and turning the grid app view on or off in the
 * home activity.
 */
package webapp.home;

import android.app.Activity;

import com.elnoren.mobile.study.home.mainpage.ui.HomeMicroAppActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import app.util4.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理 CLIENT_HOMEPAGE_PARAMS 协议，参数形如 {"status":1}。
 */
@Protocol(name = "CLIENT_HOMEPAGE_PARAMS")
public class HomepageParamsExecutor extends BaseJsExecutor {
    public HomepageParamsExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String input_message) {
        // Blank input is ignored, and malformed JSON is printed and dropped.
        if (CommonUtils2.isNotBlank(input_message)) {
            try {
                JSONObject jsonObject = new JSONObject(input_message);
                // A missing status yields 0, so only a status of exactly 1 enables the grid.
                int status = jsonObject.optInt("status", 0);
                // Only a home activity that is not finishing is updated; any other host ignores
                // the message.
                if (activity instanceof HomeMicroAppActivity && !activity.isFinishing()) {
                    ((HomeMicroAppActivity) activity).setGridApp(status == 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
