/*
 * Splits a long message into chunks of at most 3800 characters and logs each at error level under
 * one tag.
 */
package app.util6;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

    /**
     * 输出大日志片段
     *
     * @param message 待打印的日志内容
     */
    public static void logLong(String message) {
        int maxLength = 3800;

        int begin = 0;
        int end = maxLength;
        // An 8000-character message logs 0 to 3800, 3800 to 7600 and 7600 to 8000; an empty
        // message logs nothing.
        while (begin < message.length()) {
            String subString = null;
            if (message.length() < end) {
                end = message.length();
                subString = message.substring(begin, end);
                begin = end;
            } else {
                subString = message.substring(begin, end);
                begin = end;
                end = end + maxLength;
            }
            Log.e("NECER", subString);
        }
    }
}
