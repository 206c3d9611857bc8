/*
 * Maps oaid SDK outcomes to short string codes and text messages. errorOAid(int) turns an SDK
 * result code into one of the enum codes, errorOAid(IdSupplier) derives a code from the supplier's
 * state, msg gives a Chinese message for a result code, and isErrorOAid tells whether a string is
 * one of the codes. Both success result codes map to an empty string, not to a constant.
 */
package com.elnoren.securitylib.oaid;

import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * 获取oaid的错误信息
 */
public enum OAidError {
    ERROR_UNKNOWN("1000"), //不确定是否能获取oaid
    ERROR_CERT_ERROR("1001"),//证书未初始化或证书无效
    ERROR_DEVICE_NOSUPPORT("1002"),//不支持的设备
    ERROR_LOAD_CONFIGFILE("1003"),//加载配置文件出错
    ERROR_MANUFACTURER_NOSUPPORT("1004"),//不支持的设备厂商
    ERROR_ERROR_SDK_CALL_ERROR("1005"),//sdk调用出错

    ERROR_RETURN_NULL("1006"), //返回值为null
    ERROR_RETURN_NOT_SUPPORT("1007"), //返回值不支持
    ERROR_RETURN_LIMIT("1008"), //返回值不可用 - limit==true

    /**
     * The 2000-range codes are returned by neither errorOAid overload and have no msg text, but
     * isErrorOAid still recognises them.
     */
    OAID_LOADING("2000"),
    OAID_UPDATE_FAIL("2001");

    /**
     * The code string each constant carries; value() returns it and isErrorOAid compares against
     * it.
     */
    private final String error;

    OAidError(String error) {
        this.error = error;
    }

    public String value() {
        return error;
    }

    /**
     * Walks every constant and returns true only on an exact match, e.g. "1004" gives true, while
     * null, "" or any other text gives false.
     */
    public static boolean isErrorOAid(String err){
        if (!TextUtils.isEmpty(err)) {
            for (OAidError e : OAidError.values()) {
                if(TextUtils.equals(e.error,err))return true;
            }
        }
        return false;
    }

    /**
     * Each listed result code has its own message, the two success codes included; any other code,
     * e.g. 0, falls back to the unknown-result text.
     */
    public static String msg(int code){
        switch (code){
            case OAID_RESULTCODE_SUCCESS:
                return "成功，获取接口是同步的";
            case OAID_RESULTCODE_SUCCESS_ASYNCLY:
                return "成功，获取接口是异步的";

            case OAID_RESULTCODE_NOTSUPPORT:
                return "不支持的设备";
            case OAID_RESULTCODE_LOAD_CONFIGFILE:
                return "加载配置文件出错";
            case OAID_RESULTCODE_MANUFACTURER_NOTSUPPORT:
                return "不支持的设备厂商";
            case OAID_RESULTCODE_SDK_CALL_ERROR:
                return "sdk调用出错";
            case OAID_RESULTCODE_CERT_ERROR:
                return "证书未初始化或证书无效";
        }
        return "不确定是否能获取oaid";
    }

    /**
     * Success codes give "", each known failure gives its constant's code (e.g. 1008611 gives
     * "1004"), and any other code gives "1000".
     */
    public static String errorOAid(int errorCode){
        switch (errorCode){
            case OAID_RESULTCODE_SUCCESS:
            case OAID_RESULTCODE_SUCCESS_ASYNCLY:
                return "";
            case OAID_RESULTCODE_MANUFACTURER_NOTSUPPORT:
                return ERROR_MANUFACTURER_NOSUPPORT.value();
            case OAID_RESULTCODE_NOTSUPPORT:
                return ERROR_DEVICE_NOSUPPORT.value();
            case OAID_RESULTCODE_LOAD_CONFIGFILE:
                return ERROR_LOAD_CONFIGFILE.value();
            case OAID_RESULTCODE_SDK_CALL_ERROR:
                return ERROR_ERROR_SDK_CALL_ERROR.value();
            case OAID_RESULTCODE_CERT_ERROR:
                return ERROR_CERT_ERROR.value();
            default:
                return ERROR_UNKNOWN.value();
        }
    }

    /**
     * Checks run in order null, not supported, limited, and the first hit wins, so a null supplier
     * gives "1006" without calling its methods; a supported, unlimited supplier gives "".
     */
    public static String errorOAid(IdSupplier idSupplier){
        String err="";
        if(idSupplier==null){
            err= ERROR_RETURN_NULL.value();
        }else if(!idSupplier.isSupported()){
            err= ERROR_RETURN_NOT_SUPPORT.value();
        }else if(idSupplier.isLimited()){
            err= ERROR_RETURN_LIMIT.value();
        }
        return err;
    }
    // oaid sdk 返回的结果码
    private static final int OAID_RESULTCODE_SUCCESS = 1008610;	           /* 成功，获取接口是同步的 */
    private static final int OAID_RESULTCODE_SUCCESS_ASYNCLY = 1008614;	   /* 成功，获取接口是异步的 */

    private static final int OAID_RESULTCODE_NOTSUPPORT = 1008612;	       /* 不支持的设备 */
    private static final int OAID_RESULTCODE_LOAD_CONFIGFILE = 1008613;	   /* 加载配置文件出错 */
    private static final int OAID_RESULTCODE_MANUFACTURER_NOTSUPPORT = 1008611;  /* 不支持的设备厂商 */
    private static final int OAID_RESULTCODE_SDK_CALL_ERROR = 1008615;	    /* sdk调用出错 */
    private static final int OAID_RESULTCODE_CERT_ERROR = 1008616;	        /* 证书未初始化或证书无效 */
}
