/*
 * Loads the detail of one message, chosen by the held profile, and builds a MessageBody from it,
 * recording a localized error text whenever a step fails. loadMessageBody does the blocking HTTP
 * request and the JSON checks. executeAsync runs it in a retry job and passes either the body or
 * the error text to a listener. errorMessage is state shared by the two: loadMessageBody writes it
 * just before returning null, and the callback reads it after that run finishes.
 */
package com.elnoren.mobile.messagecenter;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.R;
import com.gartetor.task.TaskListener;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import app.sso.HttpHelper;

import org.json.JSONObject;

public class MessageBodyLoader {

    public Context context;
    public String errorMessage;
    public MessageProfile messageProfile;

    public MessageBodyLoader(Context context, MessageProfile messageProfile) {
        this.context = context;
        this.messageProfile = messageProfile;
    }

    /**
     * Checks run in order: empty response, result flag, missing msg object, type 6 redirect, then
     * blank body. Each failure stores its own message and returns null.
     */
    public MessageBody loadMessageBody() {
        String url = ApiUrls.buildMessageDetailUrl(messageProfile.getId());
        try {
            String responseText = HttpHelper.getText(url);
            if (TextUtils.isEmpty(responseText)) {
                errorMessage = resolveString(R.string.loading_failed);
                return null;
            }
            JSONObject wrapJson = new JSONObject(responseText);
            // A missing "result" field defaults to 0, so it counts as a failure. The server's
            // "errorMsg" is shown if present, otherwise the generic loading text.
            if (wrapJson.optInt("result", 0) != 1) {
                errorMessage = wrapJson.optString("errorMsg", resolveString(R.string.loading_failed));
                return null;
            }
            JSONObject messageJson = wrapJson.optJSONObject("msg");
            if (messageJson == null) {
                errorMessage = resolveString(com.elnoren.mobile.R.string.no_data);
                return null;
            }
            // getString throws when "body" is absent, so that case ends in the catch with the
            // loading-failed text rather than no_data.
            String body = messageJson.getString("body");
            // Type 6 messages only carry a dxid; the actual body is fetched separately
            if (messageProfile.getTypeid() == 6) {
                if (TextUtils.isEmpty(body)) {
                    errorMessage = resolveString(com.elnoren.mobile.R.string.no_data);
                    return null;
                }
                // The body string is parsed as JSON. A non-JSON body throws and is caught below.
                String dxId = new JSONObject(body).optString("dxid");
                if (TextUtils.isEmpty(dxId)) {
                    errorMessage = resolveString(com.elnoren.mobile.R.string.no_data);
                    return null;
                }
                responseText = ApiUrls.fetchMessageByDxid(dxId);
                if (TextUtils.isEmpty(responseText)) {
                    errorMessage = resolveString(R.string.loading_failed);
                    return null;
                }
                JSONObject jsonObject = new JSONObject(responseText);
                if (jsonObject.optInt("result") == 1) {
                    body = jsonObject.optString("msg");
                } else {
                    errorMessage = jsonObject.optString("errorMsg", resolveString(R.string.loading_failed));
                    return null;
                }
            }
            // A body that is only whitespace, such as "  ", is rejected as no data, just like an
            // empty one.
            if (TextUtils.isEmpty(body) || body.trim().equals("")) {
                errorMessage = resolveString(com.elnoren.mobile.R.string.no_data);
                return null;
            }
            MessageBody messageBody = new MessageBody();
            messageBody.setCateId(messageProfile.getCataid());
            messageBody.setMsgId(messageProfile.getId());
            messageBody.setTypeId(messageProfile.getTypeid());
            messageBody.setBody(body);
            return messageBody;

        } catch (Exception e) {
            // Any exception raised in the try, for example a JSON parse error, ends here with the
            // generic loading-failed text.
            e.printStackTrace();
            errorMessage = resolveString(R.string.loading_failed);
        }
        return null;
    }

    public final String resolveString(int resId) {
        return context.getString(resId);
    }

    public void executeAsync(final TaskListener listener) {
        JobFactory.createRetryJob().submit(new BackgroundWork<MessageBody>() {
            @Override
            public MessageBody doInBackground() {
                return loadMessageBody();
            }
        }).enqueue(new TaskCallback<MessageBody>() {
            @Override
            public void onComplete(MessageBody messageBody) {
                if (listener != null) {
                    // A null result means loadMessageBody failed and has already set errorMessage,
                    // so that text is passed on instead.
                    if (messageBody != null) {
                        listener.onPostExecute(messageBody);
                    }  else {
                        listener.onPostExecute(errorMessage);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Changing the profile does not clear errorMessage, so the old text stays until a later failed
     * load overwrites it.
     */
    public void setMessageProfile(MessageProfile messageProfile) {
        this.messageProfile = messageProfile;
    }

    public MessageProfile getMessageProfile() {
        return messageProfile;
    }
}
