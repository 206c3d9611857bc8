/*
 * Receives the article editor panel status from the page. The raw value is logged, parsed into an
 * EditingItemStatus, stored as the editor status manager's base status, and then posted on the
 * EventBus together with the activity. The manager is updated before the event is posted.
 */
package com.elnoren.mobile.webapp.jsprotocal.panel;

import android.app.Activity;

import com.elnoren.android.log.LogFacade;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.manager.EditorStatusManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import holder.EditingStatusHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * 获取文章编辑面板状态
 */


@Protocol(name = "CLIENT_EDITOR_A_PANNEL_STATUS")
public class EditorPanelStatusExecutor extends BaseJsExecutor {

    public EditorPanelStatusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String jsValue) {
        LogFacade.createWriter().i("EDITOR_A_PANNEL","value===="+jsValue);
        // Logging happens first, so blank values still appear in the log before being dropped.
        if (StringUtils3.isBlank(jsValue)) return;
        EditingItemStatus status = EditingItemStatus.createFromJsValue(jsValue);

        // When parsing yields null, nothing is stored and no event is posted.
        if(status!=null){
            EditorStatusManager.getInstance(activity).setBaseStatus(status);
            EventBus.getDefault().post(new EditingStatusHolder(this.activity,status));
        }

    }

}
