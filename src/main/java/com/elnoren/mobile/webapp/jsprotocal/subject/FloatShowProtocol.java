/*
 * Shows or refreshes the floating view held by ReadSubjectController, depending on the showFloat
 * field of the JSON argument; blank input is ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal.subject;

import android.app.Activity;

import app.util4.CommonUtils2;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ReadSubjectController;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * js装填字段：showFloat
 * 字段类型：integer
 * 字段含义：1 时显示悬浮窗，其他值时刷新悬浮窗
 */
@Protocol(name = "CLIENT_CONTROL_FLOATSHOW")
public class FloatShowProtocol extends BaseJsExecutor {

    public FloatShowProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String value) {
        if (CommonUtils2.isBlank(value)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            // optInt returns 0 when showFloat is missing or not numeric, so {} refreshes the view
            // rather than showing it. Invalid JSON is logged by the catch, and nothing else
            // happens.
            if (jsonObject.optInt("showFloat") == 1) {
                ReadSubjectController.getInstance().showFloatView(getActivity());
            } else {
                ReadSubjectController.getInstance().refreshFloatView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
