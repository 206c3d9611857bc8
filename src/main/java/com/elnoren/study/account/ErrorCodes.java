/*
 * Holds bracketed four-digit code strings that the response handlers put in front of a localized
 * login-error message, so the text a user sees begins with a code such as [0105]. The existing
 * headings group the codes by their leading digits.
 */
package com.elnoren.study.account;

public final class ErrorCodes {

    // 登录失败[0101] Passport领域问题(0字头)
    public static final String ERROR_CODE_0101 = "[0101]";
    /**
     * Each value is its own number wrapped in square brackets, and callers concatenate it directly
     * with a message, so the brackets are part of the shown text.
     */
    public static final String ERROR_CODE_0102 = "[0102]";
    public static final String ERROR_CODE_0103 = "[0103]";
    public static final String ERROR_CODE_0104 = "[0104]";
    public static final String ERROR_CODE_0105 = "[0105]";
    public static final String ERROR_CODE_0106 = "[0106]";
    public static final String ERROR_CODE_0107 = "[0107]";
    public static final String ERROR_CODE_0108 = "[0108]";

    // 登录失败[0201] client登录领域 (0字头)
    public static final String ERROR_CODE_0201 = "[0201]";
    public static final String ERROR_CODE_0202 = "[0202]";
    public static final String ERROR_CODE_0203 = "[0203]";
    public static final String ERROR_CODE_0204 = "[0204]";
    public static final String ERROR_CODE_0205 = "[0205]";
    public static final String ERROR_CODE_0206 = "[0206]";

    /**
     * The 03xx group and the single 04xx code follow the same bracketed pattern as the groups
     * above.
     */
    public static final String ERROR_CODE_0301 = "[0301]";
    public static final String ERROR_CODE_0302 = "[0302]";
    public static final String ERROR_CODE_0303 = "[0303]";
    public static final String ERROR_CODE_0304 = "[0304]";
    public static final String ERROR_CODE_0305 = "[0305]";
    public static final String ERROR_CODE_0306 = "[0306]";

    public static final String ERROR_CODE_0401 = "[0401]";
}
