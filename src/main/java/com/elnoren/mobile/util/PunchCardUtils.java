/*
 * Breaks punch-card text after its first five characters.
 */
package com.elnoren.mobile.util;

public class PunchCardUtils {
    /**打卡内容第一行的字符数*/
    public static final int PUNCH_CARD_LINE_LENGTH = 5;

    /**
     * 打卡内容换行
     */
    public static String splitPunchCardText(String content){
        StringBuilder sb = new StringBuilder();
        // Only text longer than five characters is split: "abcdefg" becomes "abcde", a newline,
        // then "fg"; "abcde" stays as it is.
        if (content.length() > PUNCH_CARD_LINE_LENGTH) {
            String top = content.substring(0, PUNCH_CARD_LINE_LENGTH);
            String bottom = content.substring(PUNCH_CARD_LINE_LENGTH);
            sb.append(top).append("\n");
            sb.append(bottom);
        } else {
            sb.append(content);
        }
        return sb.toString();
    }
}
