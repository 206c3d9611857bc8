package com.elnoren.android.log;

/**
 * LogFacade under the name some callers use.
 */
public class CxLogger extends LogFacade {
}
