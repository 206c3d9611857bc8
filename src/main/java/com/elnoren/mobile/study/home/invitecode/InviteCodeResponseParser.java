/*
 * Converts a response body into an InviteCodeResult. It reads result and sysid, then, by result
 * value, the msg string and or a data object parsed as InviteCodeResultData. Any other result
 * value takes errorCode and errorMsg and parses msg as an object into data. Parsing runs inside
 * SafeRunner.runOrDefault with an empty InviteCodeResult given as the default.
 */
package com.elnoren.mobile.study.home.invitecode;

import network.ResponseConverter;

import app.util4.ResultCallable;
import app.util4.SafeRunner;
import app.util4.CommonUtils2;
import app.json.JsonUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class InviteCodeResponseParser extends ResponseConverter<InviteCodeResult> {

    @Override
    public InviteCodeResult convert(ResponseBody responseBody) throws IOException {
        // The body is read before the callable, so a read failure leaves convert as an IOException
        // rather than going through SafeRunner.
        final String body = responseBody.string();
        return SafeRunner.runOrDefault(new InviteCodeResult(), new ResultCallable<InviteCodeResult>() {
            @Override
            public InviteCodeResult run() throws Throwable {
                InviteCodeResult data = new InviteCodeResult();
                JSONObject json = new JSONObject(body);
                // optInt gives 0 for a missing result, which falls to the default branch.
                int result = json.optInt("result");
                data.setResult(result);
                data.setSysid(json.optString("sysid"));
                switch (result) {
                    case 1:
                        data.setMsg(json.optString("msg"));
                        break;
                    case 2:
                        data.setMsg(json.optString("msg"));
                        data.setData((JsonUtils.fromJson(json.optJSONObject("data").toString(), InviteCodeResultData.class)));
                        break;
                    case 3:
                        data.setMsg(json.optString("msg"));
                        break;
                    // Result 4 carries data only; msg stays null.
                    case 4:
                        data.setData((JsonUtils.fromJson(json.optJSONObject("data").toString(), InviteCodeResultData.class)));
                        break;
                    case 5:
                        data.setMsg(json.optString("msg"));
                        data.setData((JsonUtils.fromJson(json.optJSONObject("data").toString(), InviteCodeResultData.class)));
                        break;
                    case 6:
                        data.setMsg(json.optString("msg"));
                        data.setData((JsonUtils.fromJson(json.optJSONObject("data").toString(), InviteCodeResultData.class)));
                        break;
                    default:
                        data.setErrorCode(json.optInt("errorCode"));
                        data.setErrorMsg(json.optString("errorMsg"));
                        // Here msg is read as a JSON object; when it is a plain string or absent,
                        // optJSONObject gives null and data stays null.
                        JSONObject sub = json.optJSONObject("msg");
                        String msg = sub != null ? sub.toString() : null;
                        data.setData(CommonUtils2.isNotBlank(msg) ? JsonUtils.fromJson(msg, InviteCodeResultData.class) : null);
                        break;

                }
                return data;
            }
        });
    }
}
