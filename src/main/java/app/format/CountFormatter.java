/*
 * Turns counts into display strings in three ways: as they are, capped at 10000+, or shortened to
 * units of 万 with at most one decimal.
 */
package app.format;

/**
 * 统计数字格式化
 */
public class CountFormatter {

    /**
     * 5位数（1w以上）正常显示： 1.1万、5.5万、35.9万
     * 5位数（1w以上）末尾为0显示： 1万、3万
     */
    public static String formatCount(int count) {
        final int maxNumber = 10000;
        String s;
        if (count >= maxNumber) {
            // Integer division truncates to thousands, so 15999 gives d=15 and "1.5万", while 30500
            // gives d=30 and "3万".
            int d = count / 1000;
            if (d % 10 == 0) {
                s = (d / 10) + "万";
            } else {
                s = (double) d / 10 + "万";
            }
        } else {
            s = count + "";
        }
        return s;
    }

    /**
     * 原始显示
     */
    public static String formatPlain(int count) {
        return count + "";
    }

    /**
     * 显示上限， count >= 10000时显示 10000+
     */
    public static String formatCapped(int count) {
        final int maxNumber = 10000;
        String s;
        if (count >= maxNumber) {
            s = maxNumber + "+";
        } else {
            s = count + "";
        }
        return s;
    }
}
