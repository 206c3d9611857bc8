package com.elnoren.mobile.office.utils;

/**
 * 考勤相关常量
 */
public class PunchConstants {

    /**
     * 是否可查看打卡记录的key
     */
    public static final String VIEW_RECORD_KEY = "viewRecord";

    /**
     * wifi打卡的key
     */
    public static final String WIFI_CARD_KEY = "wifiCard";

    /**
     * 范围限制打卡的key
     */
    public static final String RANGE_RESTRICTION_KEY = "rangeRestriction";

    /**
     * 人像打卡的key
     */
    public static final String FACE_PUNCH_KEY = "facePunch";

    /**
     * 打卡名称列表key
     */
    public static final String PUNCH_NAME_LIST_KEY = "punchNameList";


    /**
     * 上班
     */
    public static final int DUTY_ON = 1;

    /**
     * 下班
     */
    public static final int DUTY_OFF = 2;


}
