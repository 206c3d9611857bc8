/*
 * Groups the robot UI's string and integer constants into nested holder classes: content-type
 * tags, poetry action names, event keys and emoji animation ids, with a lookup from each emoji id
 * to its animation JSON file name. Calling the constructor always throws
 * UnsupportedOperationException, so the type serves only as a namespace for its static members.
 */
package com.elnoren.mobile.robot.ui;

import android.util.SparseArray;

/**
 * Robot常量
 */
public final class RobotConstants {

    public RobotConstants() {
        throw new UnsupportedOperationException();
    }

    public static final class ContentTypes {
        public static final String TEXT = "text";
        public static final String NOUN_CARD = "nounCard";
    }

    public static final class PoetryActions {
        //退出诗词
        public static final String QUIT_POETRY = "QUIT_POETRY";
        //输入诗词
        public static final String INPUT_POETRY = "INPUT_POETRY";
    }

    public static final class EventKeys {
        public static final String EVENT = "event";
        public static final String TEXT = "text";
        public static final String SCREENING_OPEN = "SCREENINGOPEN";
        public static final String SCREENING_CLOSE = "SCREENINGClOSE";
    }

    public static final class EmojiAnimations {
        public static final int EYE = 0;
        public static final int SAD = 1;
        public static final int DOUBT = 2;     //疑问
        public static final int ENCOURAGE = 3; //鼓励
        public static final int HELPLESS = 4;  //无助
        public static final int SMILE = 5;     //微笑
        public static final int PROUD = 6;     //骄傲
        public static final int NAUGHTY = 7;   //调皮
        public static final int SHY = 8;       //羞怯
        public static final int PORN = 9;      //色情
        /**
         * Sized for the ten ids 0 to 9 that the static block below fills in; SparseArray keys them
         * by int without boxing.
         */
        public static final SparseArray<String> FILE_NAMES = new SparseArray<String>(10);

        static {
            FILE_NAMES.put(EYE, "robot_eye.json");
            FILE_NAMES.put(SAD, "robot_sad.json");
            FILE_NAMES.put(DOUBT, "robot_doubt.json");
            FILE_NAMES.put(ENCOURAGE, "robot_encourage.json");
            FILE_NAMES.put(HELPLESS, "robot_helpless.json");
            FILE_NAMES.put(SMILE, "robot_smile.json");
            FILE_NAMES.put(PROUD, "robot_proud.json");
            FILE_NAMES.put(NAUGHTY, "robot_naughty.json");
            FILE_NAMES.put(SHY, "robot_shy.json");
            FILE_NAMES.put(PORN, "robot_porn.json");
        }

        /**
         * Falls back to the EYE entry for any id that was never put, so getFileName(12) returns
         * robot_eye.json while getFileName(5) returns robot_smile.json.
         */
        public static String getFileName(int emojiType) {
            if (FILE_NAMES.indexOfKey(emojiType) < 0) {
                return FILE_NAMES.get(EYE);
            }
            return FILE_NAMES.get(emojiType);
        }
    }

}
