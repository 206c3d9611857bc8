/*
 * Builds regular-expression strings from pieces and runs a first-match search; the builders insert
 * their arguments verbatim without escaping.
 */
package com.elnoren.mobile.mobileoa.schedule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则辅助类
 */
public class RegexUtil {

    //连接规则
    public static String concatGroups(String... groups) {
        // Wraps each piece in a capturing group with no separator: ("a", "b") gives (a)(b), and no
        // pieces give an empty string.
        StringBuffer sb = new StringBuffer();
        for (String group : groups) {
            sb.append("(");
            sb.append(group);
            sb.append(")");
        }
        return sb.toString();
    }

    //正则查找第一个
    public static String findFirst(String input, String regex) {
        // Compiles the pattern on every call and returns the first matched text, or the empty
        // string when nothing matches.
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(input);
        StringBuffer sb = new StringBuffer();
        if (matcher.find()) {
            return sb.append(matcher.group()).toString();
        }
        return "";
    }


    /**
     * 字符集匹配一次或多次
     */
    public static String oneOrMore(String expression) {
        // The expression goes inside a character class, so "0-9" gives [0-9]+.
        return new StringBuffer().append("[").append(expression).append("]+").toString();
    }


    /**
     * 字符集匹配零次或多次
     */
    public static String zeroOrMore(String expression) {
        // Same as oneOrMore but the class may also match nothing, so "0-9" gives [0-9]*.
        return new StringBuffer().append("[").append(expression).append("]*").toString();
    }

    /**
     * alternation 连接规则
     */
    public static String alternate(String... pattern) {
        StringBuffer buffer = new StringBuffer();
        for (String s : pattern) {
            // The bar goes only between groups, so ("a", "b") gives (a)|(b).
            if (buffer.length() != 0) {
                buffer.append("|");
            }
            buffer.append("(");
            buffer.append(s);
            buffer.append(")");
        }
        return buffer.toString();
    }


}
