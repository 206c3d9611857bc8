/*
 * Returns a fixed version string and tests whether a string is null or empty.
 */
package app.util8;

public class MeetingIdUtils {

    /**
     * 获取当前版本名
     */
    public static String getVersion() {
        return "1.3.0.2";
    }

    /**
     * 判断空字符串
     */
    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }
}
