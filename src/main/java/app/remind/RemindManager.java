/*
 * Process-wide singleton that forwards remind events to a single RemindCallback. setListener
 * replaces any previous callback. Each dispatch is silently dropped while no callback is set.
 */
package app.remind;

import android.content.Context;

import com.elnoren.mobile.attachment.bean.RemindBean;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindManager {
    public static RemindManager instance = new RemindManager();
    public static RemindManager getInstance() {
        return instance;
    }

    public RemindCallback listener;
    public void setListener(RemindCallback listener) {
        this.listener = listener;
    }

    public void dispatchRemind(Context context, RemindBean bean) {
        if (null != listener)listener.showRemind(context, bean);
    }

    public void dispatchDismiss(Context context, String msgText) {
        if (null != listener)listener.dismissRemind(context, msgText);
    }

    public void dispatchOpen(Context context, String msgText) {
        if (null != listener)listener.openRemind(context, msgText);
    }

    /**
     * Parses msgText as JSON and passes only its "description" value, so {"description":"x"}
     * delivers "x". Malformed JSON or a missing key throws JSONException, which is printed, and
     * the callback is not called. Parsing happens even when no listener is set.
     */
    public void dispatchDescription(Context context, String msgText) {
        try {
            JSONObject jsonObject = new JSONObject(msgText);
            msgText=jsonObject.getString("description");
            if (null != listener)listener.showDescription(context, msgText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
