/*
 * Handles the page's "CLIENT_OPEN_CLOUD_OTHERS_FOLDER" call. The JSON arguments are checked to be
 * a JSON object, then mapped onto a cloud file descriptor, and a folder screen is opened through
 * the router's cloud service with fixed parameters. Empty arguments do nothing, and any parse or
 * navigation exception is caught and printed.
 */
package app.webbridge;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.json.JsonUtils;

import org.json.JSONObject;

/**
 * H5 页面唤起他人的网盘文件夹
 */
@Protocol(name = "CLIENT_OPEN_CLOUD_OTHERS_FOLDER")
public class OpenOthersFolderProtocol extends BaseJsExecutor {

    public OpenOthersFolderProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
    }

    /**
     * Folder selection and title clicking are both passed as 0, and the personal cloud type is
     * used, whatever the page sends.
     */
    public final void openFolder(DalneTiaFile1 dalneTiaFile) {
        CloudParams cloudParams = new CloudParams();
        cloudParams.setFolderEnable(0);
        cloudParams.setTitleClickAble(0);
        // The value sent is the enum's ordinal, so reordering `CLOUD_TYPE`'s constants would
        // change what the folder screen receives.
        cloudParams.setCloudType(CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        cloudParams.setDalneTiaFile(dalneTiaFile);
        ARouter.getInstance().navigation(IDalneTiaService.class)
                .startDalneTiaFolder(activity, cloudParams);
    }

    public final void parseAndOpenFolder(String args) {
        if (StringUtils3.isEmpty(args)) {
            return;
        }
        try {
            // 非法 JSON 在此抛出异常
            new JSONObject(args);
            // The `JSONObject` above is thrown away; Gson does the actual mapping onto the
            // descriptor.
            DalneTiaFile1 dalneTiaFile = JsonUtils.fromJson(args, DalneTiaFile1.class);
            openFolder(dalneTiaFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String args) {
        parseAndOpenFolder(args);
    }
}
