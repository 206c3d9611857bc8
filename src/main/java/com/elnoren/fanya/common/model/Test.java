/*
 * Serializable model of a quiz: the pass result, class statistics held as strings, a status, and
 * the list of questions. Each question carries its options and the option names the student
 * picked. Both enums turn a Chinese label (single or multiple choice, begin or submit) into a
 * constant through newInstance, which returns null for any unknown label.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 测试题
 */
public class Test implements Serializable {


    /**
     * 是否通过
     */
    public boolean isPass;
    /**
     * 通过的分数
     */
    public String passScore;

    public String studentCount;//班级总人数
    public String rightCount;//答题正确数
    public String passCount;//通过人数
    public String questionCount;//总题数
    public String personRank;//个人排名

    public TestStatus status;//测试题状态
    /**
     * Starts as an empty list, so a new Test never has a null question list.
     */
    public List<TestItem> list = new ArrayList<TestItem>();

    public static class TestItem implements Serializable {
        public String id;
        public String name;
        public String description;
        public TestItemType type;
        public ArrayList<TestOption> optionList = new ArrayList<TestOption>();
        public boolean isRight;
        public int indexOrder;
        public boolean isSave;//判断每道题是否有个人答题
        /**
         * A set, so picking the same option name twice keeps one entry.
         */
        public Set<String> personOptionname = new HashSet<String>();//个人答案
        public enum TestItemType {
            TestItemTypeSingle("单选题"),
            TestItemTypeMultiple("多选题");

            private TestItemType(String value)
            {
                _value = value;
            }
            private String _value;
            /**
             * Scans the values and compares labels with equals; a null or unmatched value gives
             * null, so callers get no default type.
             */
            public static TestItemType newInstance(String value)
            {
                for (TestItemType status : TestItemType.values())
                {
                    if (status._value.equals(value))
                    {
                        return status;
                    }
                }
                return null;
            }
        }

        /**
         * Serializable, so a TestItem with a non-empty optionList can be serialized.
         */
        public static class TestOption implements Serializable {
            public boolean checked;
            public String value;
            public String label;//A/B/C/D/E
            public String text;
        }
    }

    public enum TestStatus {
        TestStatusBegin("开始"),
        TestStatusSubmit("提交");

        private TestStatus(String value) {
            _value = value;
        }

        private String _value;

        /**
         * Same lookup as TestItemType: "提交" gives TestStatusSubmit, and any unmatched text gives
         * null.
         */
        public static TestStatus newInstance(String value) {
            for (TestStatus status : TestStatus.values()) {
                if (status._value.equals(value)) {
                    return status;
                }
            }
            return null;
        }
    }


}
