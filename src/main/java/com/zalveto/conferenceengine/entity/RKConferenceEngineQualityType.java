/*
 * Maps connection quality levels to ints 0-6 and back again.
 */
package com.zalveto.conferenceengine.entity;

public enum RKConferenceEngineQualityType {
    UNKNOW(0),       //未知
    EXCELLENT(1),    //细腻
    GOOD(2),         //良好
    POOR(3),         //一般
    BAD(4),          //糟糕
    VERYBAD(5),      //很糟糕
    DOWN(6);         //网络不通
    RKConferenceEngineQualityType(int value) {
        this.value = value;
    }

    /**
     * Any value outside 1-6, for example 0, -1 or 7, becomes UNKNOW, so type(getValue()) returns
     * the original constant for every level.
     */
    public static RKConferenceEngineQualityType type(int value) {
        switch (value) {
            case 1:
                return EXCELLENT;
            case 2:
                return GOOD;
            case 3:
                return POOR;
            case 4:
                return BAD;
            case 5:
                return VERYBAD;
            case 6:
                return DOWN;
            default:
                return UNKNOW;
        }
    }

    /**
     * Set only by the constructor, and equal to the ordinal for every constant here.
     */
    private int value;

    public int getValue() {
        return value;
    }
}
