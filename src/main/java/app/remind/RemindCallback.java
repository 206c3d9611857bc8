/*
 * Receiver for the remind events that RemindManager forwards. showDescription gets only the
 * extracted description text.
 */
package app.remind;

import android.content.Context;

import com.elnoren.mobile.attachment.bean.RemindBean;

public interface RemindCallback {
    void openRemind(Context context, String msgText);
    void showRemind(Context context, RemindBean bean);
    void dismissRemind(Context context, String msgText);
    void showDescription(Context context, String description);

}
