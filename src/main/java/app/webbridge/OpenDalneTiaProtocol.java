/*
 * Opens a cloud-disk screen when the web page asks: execute passes the raw JSON to parseAndOpen,
 * which reads cloudType, fid and title and forwards them to openDalneTia. Only a cloudType of 0
 * builds a CloudParams and hands it, with the host activity, to the IDalneTiaService found through
 * ARouter. Empty input returns early, and malformed JSON is only logged.
 */
package app.webbridge;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_CLOUD_DISK")
public class OpenDalneTiaProtocol extends BaseJsExecutor {

    public OpenDalneTiaProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Any cloudType other than 0 returns with no effect; for 0 the params carry the given fid and
     * title together with fixed folder, title-click and cloud-type settings.
     */
    public final void openDalneTia(int cloudType, String fid, String title) {
        if (cloudType == 0) {
            CloudParams cloudParams = new CloudParams();
            cloudParams.setFolderEnable(1);
            cloudParams.setTitleClickAble(0);
            cloudParams.setCloudType(1);
            cloudParams.setFid(fid);
            cloudParams.setTitle(title);
            ARouter.getInstance().navigation(IDalneTiaService.class).startDalneTia(activity, cloudParams);
        }

    }

    public final void parseAndOpen(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(json);
            // Missing keys fall back to defaults: cloudType becomes 0 and fid and title become
            // empty strings, so an object holding none of these keys still opens the screen.
            int cloudType = jo.optInt("cloudType", 0);
            String fid = jo.optString("fid");
            String title = jo.optString("title");
            openDalneTia(cloudType, fid, title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String json) {
        parseAndOpen(json);
    }


}
