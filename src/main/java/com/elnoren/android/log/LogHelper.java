/*
 * Static access point returning the BaseLogger that LogFacade.createWriter produces.
 */
package com.elnoren.android.log;

/**
 * 其它日志工具
 */
public final class LogHelper {
    public static BaseLogger getInstance() {
        return LogFacade.createWriter();
    }
}
