/*
 * Formats an epoch millisecond value as text with a caller-supplied SimpleDateFormat pattern,
 * building a new formatter on each call.
 */
package app.util8;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * 日期格式化
     */
    public static String formatDate(long millisecond, String format) {
        // 1.指定日期格式
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // 2.格式化日期
        return sdf.format(new Date(millisecond));
    }
}
