package noticeutil;

import android.content.Context;

import com.elnoren.android.widget.CxToast;

import appinfo.AppInfo2;

/** Notice helpers. */
public class NoticeUtils {

    /** Shows a trace text as a toast, in debug builds only. */
    public static void openDebugTextToast(Context context, String text) {
        if (context != null && AppInfo2.isDebug()) {
            CxToast.makeText(context, text).show();
        }
    }
}
