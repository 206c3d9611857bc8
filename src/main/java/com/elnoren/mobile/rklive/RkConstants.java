/*
 * Holds the log tag "rk" shared by the adapter and daos.
 */
package com.elnoren.mobile.rklive;

public class RkConstants {
    public static final String logTag = "rk";
}
