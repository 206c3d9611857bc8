package com.elnoren.mobile.chat.rtc.base;

public enum InsertMessageType {
    INSERT_TYPE_DEFAULT(0),
    INSERT_TYPE_CANCEL_TIMEOUT(1);

    public int code;

    InsertMessageType(int code) {
        this.code = code;
    }

    /**
     * Code 1 maps to INSERT_TYPE_CANCEL_TIMEOUT and every other code to INSERT_TYPE_DEFAULT, so
     * getfrom(c.code) gives back c.
     */
    public static InsertMessageType getfrom(int code) {
        switch (code) {
            case 1:
                return INSERT_TYPE_CANCEL_TIMEOUT;
        }
        return INSERT_TYPE_DEFAULT;
    }
}
