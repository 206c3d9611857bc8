/*
 * Sends a GET to the given URL and copies the JSON reply's "result" and "errorMsg" into an
 * OperationResult. Any exception, from the network or from parsing, sets a network-failure message
 * instead.
 */
package com.elnoren.mobile.login;

import com.gartetor.scholarship.document.OperationResult;
import com.gartetor.util.HttpUtil2;

import org.json.JSONObject;

/**
 * 绑定邮箱请求
 */

public class EmailBindRequest {
    public static OperationResult requestEmailBind(String url) {
        OperationResult result = new OperationResult();
        try {
            String responseString = HttpUtil2.get(url);
            JSONObject object = new JSONObject(responseString);
            result.setResult(object.optInt("result"));
            result.setMessage(object.optString("errorMsg"));
        } catch (Exception e) {
            e.printStackTrace();
            result.setMessage("网络异常，邮箱绑定失败");
        }

        return result;
    }
}
