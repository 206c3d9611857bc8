/*
 * Shows a notice message via DismissListener.show with the fixed tag "notice".
 */
package app.notice;

import android.content.Context;

import com.gartetor.util.DismissListener;

public class NoticeToast {

    public static void showNotice(Context context, String msg) {
        DismissListener.show(context, msg, "notice");
    }
}
