/*
 * Supplies the attendance screens' filter choices and punch-result display data.
 * DailyFilterOptionEnum copies its eight constants into one list of StatisticsFilterBean when the
 * enum class loads, and valueOf() hands out that list. PunchResultEnum indexes its constants by
 * integer type, so a result code can be turned into a label and a color. buildStatisticsFilters
 * builds the same seq and duty pattern for any shift number.
 */
package com.elnoren.mobile.office.utils;

import com.elnoren.mobile.office.bean.StatisticsFilterBean;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤返回的结果在这统一处理，共同使用
 */
public class AttendanceContext {

    /**
     * 每日统计筛选
     */
    public enum DailyFilterOptionEnum {

        /**
         * By the labels, a negative seq selects punch records and the positive seq of the same
         * size selects people who did not punch. Duty 1 goes with on-duty labels and duty 2 with
         * off-duty ones, and seqs 1 and 2 belong to the first shift, 3 and 4 to the second.
         */
        OPTION1(-1, 1, "上班1打卡记录"),
        OPTION2(1, 1, "上班1未打卡人员"),
        OPTION3(-2, 2, "下班1打卡记录"),
        OPTION4(2, 2, "下班1未打卡人员"),
        OPTION5(-3, 1, "上班2打卡记录"),
        OPTION6(3, 1, "上班2未打卡人员"),
        OPTION7(-4, 2, "下班2打卡记录"),
        OPTION8(4, 2, "下班2未打卡人员");

        private final int seq;
        private final String name;
        private final int duty;
        /**
         * Filled once by the static block below, and every caller of valueOf() gets this same
         * mutable list.
         */
        private static final List<StatisticsFilterBean> lookup = new ArrayList<>();

        static {
            // An enum's static block runs after all constants exist, and EnumSet.allOf iterates in
            // ordinal order, so the list runs OPTION1 to OPTION8.
            for (DailyFilterOptionEnum option :
                    EnumSet.allOf(DailyFilterOptionEnum.class)) {
                lookup.add(new StatisticsFilterBean(option.seq, option.duty, option.name));
            }
        }

        DailyFilterOptionEnum(int seq, int duty, String name) {
            this.seq = seq;
            this.name = name;
            this.duty = duty;
        }

        public static List<StatisticsFilterBean> valueOf() {
            return lookup;
        }
    }

    /**
     * 打卡结果
     */
    public enum PunchResultEnum {
        FREE_PUNCH(0, "正常打卡", "#26A555"),
        NORMAL(1, "正常打卡", "#26A555"),
        LATE(2, "迟到打卡", "#FF8126"),
        EARLY(3, "早退打卡", "#FF8126"),
        LEAVE_NO_PUNCH(4, "请假未打卡", "#903DA8"),
        OUT_NO_PUNCH(5, "外出未打卡", "#903DA8"),
        NO_PUNCH(6, "未打卡", "#FF4C26");

        PunchResultEnum(int type, String name, String color) {
            this.name = name;
            this.type = type;
            this.color = color;
        }

        private final String name;
        private final int type;
        private final String color;

        public String getColor() {
            return color;
        }

        public String getName() {
            return name;
        }

        /**
         * Types 0 to 6 are distinct, so each constant keeps its own entry; get with any other code
         * returns null.
         */
        private static final Map<Integer, PunchResultEnum> lookup = new HashMap<>();

        static {
            for (PunchResultEnum result :
                    EnumSet.allOf(PunchResultEnum.class)) {
                lookup.put(result.type, result);
            }
        }

        public static Map<Integer, PunchResultEnum> valueOf() {
            return lookup;
        }
    }

    /**
     * 按班次生成上下班打卡筛选条件
     *
     * @param id         班次序号
     * @param names      上班与下班的名称
     * @param appendixes 追加在名称后的打卡文本
     * @return 筛选条件列表
     */
    public static List<StatisticsFilterBean> buildStatisticsFilters(int id, String[] names, String[] appendixes) {
        // Doubling the shift number gives the off-duty seq, and one less gives the on-duty seq.
        // For example, id 2 becomes 4, giving beans -3 and 3 with duty 1 and beans -4 and 4 with
        // duty 2. names and appendixes need at least two entries: appendixes[0] labels the
        // negative-seq beans and appendixes[1] the positive ones.
        id = id * 2;
        List<StatisticsFilterBean> result = new ArrayList<>();
        StatisticsFilterBean bean2 = new StatisticsFilterBean(-(id - 1), 1, names[0] + appendixes[0], names[0]);
        StatisticsFilterBean bean3 = new StatisticsFilterBean(id - 1, 1, names[0] + appendixes[1], names[0]);
        StatisticsFilterBean bean4 = new StatisticsFilterBean(-id, 2, names[1] + appendixes[0], names[1]);
        StatisticsFilterBean bean5 = new StatisticsFilterBean(id, 2, names[1] + appendixes[1], names[1]);
        result.add(bean2);
        result.add(bean3);
        result.add(bean4);
        result.add(bean5);
        return result;
    }
}
