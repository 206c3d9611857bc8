// Stand-in for the Landi smart band SDK (com.landicorp, Bluetooth hardware); no band is ever found here: which day's record (0 = today, 1 = yesterday ...).
package com.landicorp.android.band.bean;

public enum LDSportDayEnum {
    DAY_0(0), DAY_1(1), DAY_2(2), DAY_3(3), DAY_4(4), DAY_5(5), DAY_6(6);

    private final int value;

    LDSportDayEnum(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The day for the value, or null when there is none. */
    public static LDSportDayEnum fromValue(int value) {
        for (LDSportDayEnum d : values()) {
            if (d.value == value) {
                return d;
            }
        }
        return null;
    }
}
