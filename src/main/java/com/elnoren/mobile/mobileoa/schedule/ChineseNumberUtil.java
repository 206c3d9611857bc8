/*
 * Converts between whole numbers and written Chinese numerals, and checks whether a string is made
 * only of Chinese numerals or of ASCII digits. toChinese builds the text one unit at a time and
 * recurses on the remainder below the leading unit. fromChinese scans left to right, multiplying a
 * running section value by each unit character and adding that value to the total when a new digit
 * starts. Both conversions read the shared arrays, where position j holds the value j + 1.
 */
package com.elnoren.mobile.mobileoa.schedule;

import java.util.regex.Pattern;

/**
 * 中文数字与阿拉伯数字互转
 */
public class ChineseNumberUtil {


    /**
     * Index j holds the digit j + 1, so lookups use value - 1 and fromChinese reads back j + 1.
     */
    public static char[] digitChars = {'一', '二', '三', '四', '五', '六', '七', '八', '九'};
    /**
     * Positions 0 to 4 map to the multipliers 10, 100, 1000, 10000 and 100000000 in fromChinese's
     * switch.
     */
    public static char[] unitChars = {'十', '百', '千', '万', '亿'};
    /**
     * Every character isChineseNumeral accepts, including the zero character that neither array
     * above contains.
     */
    public static String numeralString = "零一二三四五六七八九十百千万亿";


    /**
     * Branches on the length of the decimal string; values over five digits fall through and
     * return the empty string, as 0 does.
     */
    public static String toChinese(int intInput) {
        String si = String.valueOf(intInput);
        String sd = "";
        int unitPos = 0;
        if (si.length() == 1) {
            if (intInput == 0) {
                return "";
            }
            sd += digitChars[intInput - 1];
            return sd;
        } else if (si.length() == 2) {
            // Tens starting with 1 drop the leading one: 15 becomes 十五, and 10 stops at 十.
            if (si.substring(0, 1).equals("1")) {
                sd += "" + "十";
                if (intInput % 10 == 0) {
                    return sd;
                }
            } else {
                sd += digitChars[intInput / 10 - 1] + "十";
            }
            // A zero ones digit adds nothing because toChinese(0) returns the empty string, so 20
            // gives 二十.
            sd += toChinese(intInput % 10);
            return sd;
        } else if (si.length() == 3) {
            unitPos = intInput / 100;
            sd += digitChars[unitPos - 1] + "百";
            int next = intInput % 100;

            // A remainder shorter than two digits needs a zero marker: 105 leaves 5 and gives
            // 一百零五, while a zero remainder returns the bare 一百.
            if (String.valueOf(next).length() < 2) {
                if (next == 0) {
                    return sd;
                }
                sd += "零";
            }
            // Inside a larger number the teens keep their one, so 115 yields 一百一十五.
            if (next >= 10 && next < 20) {
                sd += "一";
            }
            sd += toChinese(next);
            return sd;
        } else if (si.length() == 4) {
            unitPos = intInput / 1000;
            sd += digitChars[unitPos - 1] + "千";
            int next = intInput % 1000;
            // 1050 leaves 50, which is shorter than three digits, so it becomes 一千零五十; 1015 gets
            // both the zero and the one: 一千零一十五.
            if (String.valueOf(next).length() < 3) {
                if (next == 0) {
                    return sd;
                }
                sd += "零";
            }

            if (next >= 10 && next < 20) {
                sd += "一";
            }
            sd += toChinese(next);
            return sd;
        } else if (si.length() == 5) {
            // 10005 writes 一万, sees the remainder 5 is shorter than four digits, and gives 一万零五.
            unitPos = intInput / 10000;
            sd += digitChars[unitPos - 1] + "万";
            int next = intInput % 10000;
            if (String.valueOf(next).length() < 4) {
                if (next == 0) {
                    return sd;
                }
                sd += "零";
            }
            if (next >= 10 && next < 20) {
                sd += "一";
            }
            sd += toChinese(next);
            return sd;
        }
        return sd;

    }


    /**
     * Returns 0 for an empty string or one made only of zero characters; characters in neither
     * array, such as 零 in 一百零五, are passed over.
     */
    public static int fromChinese(String chinese) {
        char tmp;
        boolean isDigit;
        // temp starts at 1 so that a leading unit counts on its own: 十 in 十五 makes temp 10. count
        // records that a unit was applied since the last digit.
        int result = 0, temp = 1, count = 0;
        if (chinese.length() > 0 && chinese.replace("零", "").isEmpty()) {
            return 0;
        }
        for (int i = 0; i < chinese.length(); i++) {
            tmp = chinese.charAt(i);
            isDigit = true;
            for (int j = 0; j < digitChars.length; j++) {
                if (tmp == digitChars[j]) {
                    // A digit after a unit closes the previous section: in 二十五 the character 五
                    // adds 20 to result before temp becomes 5.
                    if (count != 0) {
                        result += temp;
                        count = 0;
                    }
                    // isDigit is cleared on a match, so the unit scan below runs only for
                    // characters that are not digits.
                    temp = j + 1;
                    isDigit = false;
                    break;
                }
            }
            if (isDigit) {
                for (int k = 0; k < unitChars.length; k++) {
                    if (tmp == unitChars[k]) {
                        switch (k) {
                            case 0:
                                temp *= 10;
                                break;
                            case 1:
                                temp *= 100;
                                break;
                            case 2:
                                temp *= 1000;
                                break;
                            case 3:
                                temp *= 10000;
                                break;
                            // Case 4 has no break, but default only breaks, so nothing more
                            // happens.
                            case 4:
                                temp *= 100000000;
                            default:
                                break;
                        }
                        count++;
                    }
                }
            }
            // The last section is added only at the final character; for 十五, result is 10 and temp
            // is 5, giving 15.
            if (i == chinese.length() - 1) {
                result += temp;
            }
        }
        return result;
    }


    /**
     * 判断字符串是否为中文数字
     */
    public static boolean isChineseNumeral(String str) {
        // An empty string has nothing to reject and returns true.
        char[] strchar = str.toCharArray();
        for (char c : strchar) {
            //如果在范围内之外
            if (!numeralString.contains(String.valueOf(c))) {
                return false;
            }
        }
        return true;
    }


    /**
     * 判断是否为阿拉伯数字
     */
    public static boolean isArabicDigits(String str) {
        // matches() needs the whole string to be ASCII digits, so an empty string returns false.
        Pattern pattern = Pattern.compile("[0-9]+");
        return pattern.matcher(str).matches();
    }


}
