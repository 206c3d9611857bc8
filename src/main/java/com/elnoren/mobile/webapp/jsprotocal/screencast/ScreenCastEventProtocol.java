/*
 * Forwards screen-cast events from the page to ClassCastScreenManager. execute skips blank
 * messages and passes the JSON to handleEvent. With opt 0, handleEvent sends a command for
 * resType; with other opt values it sends the url as a URL payload or as JSON data. lastResType
 * holds the latest resType other than 3 or 4, and destory sends it as a command when the handler
 * is torn down.
 */
package com.elnoren.mobile.webapp.jsprotocal.screencast;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_CAST_EVENT")
public class ScreenCastEventProtocol extends BaseJsExecutor {
    public int lastResType = -1;

    public ScreenCastEventProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     *  {"resType":2,"opt":1,"url":"https://www.baidu.com", "openModel" : "1 0 是否是内置或者外部"}
     */
    public final void handleEvent(String message) {
        try {
            JSONObject object = new JSONObject(message);
            int resType = object.optInt("resType", -1);
            // resType 3 and 4 are not stored; a missing resType stores -1.
            if (resType != 3 && resType != 4) {
                lastResType = resType;
            }
            int opt = object.optInt("opt", -1);
            int openModel = object.optInt("openModel", 0);
            String url = object.optString("url");
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            // A missing opt (-1) sends nothing, though lastResType has already been updated.
            if (opt != -1) {
                if (opt == 0) {
                    manager.sendCommandType(resType);
                } else {
                    // When params reports getScreenCastEnable of 1, url events are dropped;
                    // commands with opt 0 still go out.
                    if (params.getScreenCastEnable() == 1) {
                        return;
                    }
                    // openModel 1 sends the url as a URL payload; any other value, including a
                    // missing one (0), sends it through sendJsonData.
                    if (openModel == 1) {
                        manager.sendUrlPayload(url, resType, true);
                    } else {
                        manager.sendJsonData(url, resType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void dispatchEvent(String message) {
        if (StringUtils3.isBlank(message)) {
            return;
        }
        handleEvent(message);
    }

    @Override
    public void execute(String message) {
        dispatchEvent(message);
    }

    @Override
    public void destory() {
        try {
            // Failures are only logged, so super.destory still runs. With no prior event,
            // lastResType is still -1.
            ClassCastScreenManager.getInstance().sendCommandType(lastResType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.destory();
    }
}
