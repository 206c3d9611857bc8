/*
 * Builds WeekBean lists and display text for weekly repeat settings. A day is a flag from 1
 * (Monday) to 7 (Sunday), and a repeat setting is either one flag or comma-separated flags such as
 * "1,3,5". Display names come from the every_* string resources of the given Context.
 * getRepeatModeText passes single flags to getWeekFlagName. getTodayWeekFlag and getChineseWeekDay
 * convert Calendar's Sunday-first DAY_OF_WEEK into the same Monday-first numbering.
 */
package com.elnoren.mobile.office.utils;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.WeekBean;
import com.gartetor.util.StringUtils3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeekDayHelper {

    /**
     * 每一周
     */
    public static List<WeekBean> getAllWeekDays(Context context) {
        List<WeekBean> weekList = new ArrayList<WeekBean>();
        // 1表示周一，2表示周二
        WeekBean weekBean = null;
        // Produces seven beans, flags 1 to 7 from Monday to Sunday, all with select set to 0.
        for (int i = 1; i <= 7; ++i) {
            weekBean = new WeekBean();
            weekBean.setSelect(0);
            weekBean.setWeekFlag(i);
            if (i == 1) {
                weekBean.setName(context.getResources().getString(R.string.every_mondays));
            } else if (i == 2) {
                weekBean.setName(context.getResources().getString(R.string.every_tuesday));
            } else if (i == 3) {
                weekBean.setName(context.getResources().getString(R.string.every_wednesday));
            } else if (i == 4) {
                weekBean.setName(context.getResources().getString(R.string.every_thursday));
            } else if (i == 5) {
                weekBean.setName(context.getResources().getString(R.string.every_friday));
            } else if (i == 6) {
                weekBean.setName(context.getResources().getString(R.string.every_saturday));
            } else {
                weekBean.setName(context.getResources().getString(R.string.every_sunday));
            }
            weekList.add(weekBean);
        }
        return weekList;
    }


    /**
     * 每一个工作日
     */
    public static List<WeekBean> getWorkWeekDays(Context context) {
        List<WeekBean> weekList = new ArrayList<WeekBean>();
        // 1表示周一，2表示周二
        WeekBean weekBean = null;
        // Only flags 1 to 5 are built, Monday to Friday, each with select set to 0.
        for (int i = 1; i <= 5; ++i) {
            weekBean = new WeekBean();
            weekBean.setSelect(0);
            weekBean.setWeekFlag(i);
            if (i == 1) {
                weekBean.setName(context.getResources().getString(R.string.every_mondays));
            } else if (i == 2) {
                weekBean.setName(context.getResources().getString(R.string.every_tuesday));
            } else if (i == 3) {
                weekBean.setName(context.getResources().getString(R.string.every_wednesday));
            } else if (i == 4) {
                weekBean.setName(context.getResources().getString(R.string.every_thursday));
            } else {
                weekBean.setName(context.getResources().getString(R.string.every_friday));
            }
            weekList.add(weekBean);
        }
        return weekList;
    }

    /**
     * 获取当前的提醒格式
     */
    public static String getRepeatModeText(Context context, String repeatModeFlag) {
        StringBuilder strBuilder = new StringBuilder();
        //不包含逗号时按单个标志处理
        if (StringUtils3.isBlank(repeatModeFlag) || !repeatModeFlag.contains(",")) {
            repeatModeFlag = getWeekFlagName(repeatModeFlag == null ? "" : repeatModeFlag, context);
            strBuilder.append(repeatModeFlag);
        } else {
            // This branch is reached only when the value contains a comma, so these matches can
            // succeed only if those resource strings contain one too. Case is ignored.
            if (repeatModeFlag.equalsIgnoreCase(context.getResources().getString(R.string.working_day_text))) {
                strBuilder.append(context.getResources().getString(R.string.every_working_day));
            } else if (repeatModeFlag.equalsIgnoreCase(context.getResources().getString(R.string.every_day_text))) {
                strBuilder.append(context.getResources().getString(R.string.every_day));
            } else {
                // For example, "1,3" gives the Monday name, a comma, then the Wednesday name.
                // Tokens are not trimmed, so " 3" matches nothing.
                String[] weekNumArr = repeatModeFlag.split(",");
                // The value "," splits into an empty array, because trailing empty strings are
                // dropped, so nothing is appended and "" is returned.
                if (weekNumArr.length > 0) {
                    int len = weekNumArr.length;

                    for (int i = 0; i < len; ++i) {
                        if (weekNumArr[i].equalsIgnoreCase("1")) {
                            strBuilder.append(context.getResources().getString(R.string.every_mondays));
                        } else if (weekNumArr[i].equalsIgnoreCase("2")) {
                            strBuilder.append(context.getResources().getString(R.string.every_tuesday));
                        } else if (weekNumArr[i].equalsIgnoreCase("3")) {
                            strBuilder.append(context.getResources().getString(R.string.every_wednesday));
                        } else if (weekNumArr[i].equalsIgnoreCase("4")) {
                            strBuilder.append(context.getResources().getString(R.string.every_thursday));
                        } else if (weekNumArr[i].equalsIgnoreCase("5")) {
                            strBuilder.append(context.getResources().getString(R.string.every_friday));
                        } else if (weekNumArr[i].equalsIgnoreCase("6")) {
                            strBuilder.append(context.getResources().getString(R.string.every_saturday));
                        } else if (weekNumArr[i].equalsIgnoreCase("7")) {
                            strBuilder.append(context.getResources().getString(R.string.every_sunday));
                        }
                        // The separator is added even after a token that matched no day, so "1,9"
                        // gives the Monday name followed by ",".
                        if (i != len - 1) {
                            strBuilder.append(",");
                        }
                    }
                }
            }
        }
        return strBuilder.toString();
    }


    public static String getChineseWeekDay(String pTime) {

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date finalDate;
            Calendar cal = Calendar.getInstance();
            // A date that is null or cannot be parsed as yyyy-MM-dd throws here. The exception is
            // caught and logged, and "" is returned.
            finalDate = format.parse(pTime);
            cal.setTime(finalDate);

            // Calendar counts Sunday as 1 and Saturday as 7. Sunday maps to 7 and every other day
            // is shifted down by one. For example, Wednesday, which Calendar gives as 4, becomes
            // 3.
            int w = cal.get(Calendar.DAY_OF_WEEK) == 1 ? 7 : cal.get(Calendar.DAY_OF_WEEK) - 1;

            if (w == 7) {
                return "周日";
            } else if (w == 6) {
                return "周六";
            } else if (w == 5) {
                return "周五";
            } else if (w == 4) {
                return "周四";
            } else if (w == 3) {
                return "周三";
            } else if (w == 2) {
                return "周二";
            } else if (w == 1) {
                return "周一";
            }
        } catch (Exception e) {
            LogFacade.createWriter().e("WeekDayHelper", null, e);
        }
        return "";
    }

    /**
     * 根据重复标志构造星期列表
     */
    public static List<WeekBean> buildWeekBeans(Context context, String repeatModeFlag) {
        List<WeekBean> weekBeanList = new ArrayList<WeekBean>();
        WeekBean weekBean = null;
        //逗号分隔的多个标志，如1,2,3
        if (repeatModeFlag.contains(",")) {
            String[] weekNumArr = repeatModeFlag.split(",");
            int len = weekNumArr.length;

            for (int i = 0; i < len; ++i) {
                weekBean = new WeekBean();
                weekBean.setSelect(0);
                // Each token must be numeric, so "1,,2" throws NumberFormatException out of the
                // method. A numeric token outside 1 to 7 keeps its flag but gets no name.
                weekBean.setWeekFlag(Integer.parseInt(weekNumArr[i]));
                if (weekNumArr[i].equalsIgnoreCase("1")) {
                    weekBean.setName(context.getResources().getString(R.string.every_mondays));
                } else if (weekNumArr[i].equalsIgnoreCase("2")) {
                    weekBean.setName(context.getResources().getString(R.string.every_tuesday));
                } else if (weekNumArr[i].equalsIgnoreCase("3")) {
                    weekBean.setName(context.getResources().getString(R.string.every_wednesday));
                } else if (weekNumArr[i].equalsIgnoreCase("4")) {
                    weekBean.setName(context.getResources().getString(R.string.every_thursday));
                } else if (weekNumArr[i].equalsIgnoreCase("5")) {
                    weekBean.setName(context.getResources().getString(R.string.every_friday));
                } else if (weekNumArr[i].equalsIgnoreCase("6")) {
                    weekBean.setName(context.getResources().getString(R.string.every_saturday));
                } else if (weekNumArr[i].equalsIgnoreCase("7")) {
                    weekBean.setName(context.getResources().getString(R.string.every_sunday));
                }
                weekBeanList.add(weekBean);
            }
        } else {
            // Exactly one bean is always added. A value outside "1" to "7", such as "", leaves its
            // flag and name unset.
            weekBean = new WeekBean();
            weekBean.setSelect(0);
            //只能是单个的
            if (repeatModeFlag.equalsIgnoreCase("1")) {
                weekBean.setWeekFlag(1);
                weekBean.setName(context.getResources().getString(R.string.every_mondays));
            } else if (repeatModeFlag.equalsIgnoreCase("2")) {
                weekBean.setWeekFlag(2);
                weekBean.setName(context.getResources().getString(R.string.every_tuesday));
            } else if (repeatModeFlag.equalsIgnoreCase("3")) {
                weekBean.setWeekFlag(3);
                weekBean.setName(context.getResources().getString(R.string.every_wednesday));
            } else if (repeatModeFlag.equalsIgnoreCase("4")) {
                weekBean.setWeekFlag(4);
                weekBean.setName(context.getResources().getString(R.string.every_thursday));
            } else if (repeatModeFlag.equalsIgnoreCase("5")) {
                weekBean.setWeekFlag(5);
                weekBean.setName(context.getResources().getString(R.string.every_friday));
            } else if (repeatModeFlag.equalsIgnoreCase("6")) {
                weekBean.setWeekFlag(6);
                weekBean.setName(context.getResources().getString(R.string.every_saturday));
            } else if (repeatModeFlag.equalsIgnoreCase("7")) {
                weekBean.setWeekFlag(7);
                weekBean.setName(context.getResources().getString(R.string.every_sunday));
            }
            weekBeanList.add(weekBean);
        }
        return weekBeanList;
    }

    /**
     * Any value other than "1" to "7", including "", falls back to the every-working-day text. A
     * null repeatFlag throws.
     */
    public static String getWeekFlagName(String repeatFlag, Context context) {
        //只能是单个的
        if (repeatFlag.equalsIgnoreCase("1")) {
            return context.getResources().getString(R.string.every_mondays);
        } else if (repeatFlag.equalsIgnoreCase("2")) {
            return context.getResources().getString(R.string.every_tuesday);
        } else if (repeatFlag.equalsIgnoreCase("3")) {
            return context.getResources().getString(R.string.every_wednesday);
        } else if (repeatFlag.equalsIgnoreCase("4")) {
            return context.getResources().getString(R.string.every_thursday);
        } else if (repeatFlag.equalsIgnoreCase("5")) {
            return context.getResources().getString(R.string.every_friday);
        } else if (repeatFlag.equalsIgnoreCase("6")) {
            return context.getResources().getString(R.string.every_saturday);
        } else if (repeatFlag.equalsIgnoreCase("7")) {
            return context.getResources().getString(R.string.every_sunday);
        } else {
            return context.getResources().getString(R.string.every_working_day);
        }
    }


    /**
     * Maps Calendar's Sunday-first DAY_OF_WEEK to the Monday-first flags used above. Sunday (1)
     * becomes 7, Monday (2) becomes 1, and Saturday (7) reaches the final else and becomes 6.
     */
    public static int getTodayWeekFlag() {
        Calendar calendar = Calendar.getInstance();
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        if (weekDay == 1) {
            return 7;
        } else if (weekDay == 2) {
            return 1;
        } else if (weekDay == 3) {
            return 2;
        } else if (weekDay == 4) {
            return 3;
        } else if (weekDay == 5) {
            return 4;
        } else if (weekDay == 6) {
            return 5;
        } else {
            return 6;
        }
    }

}
