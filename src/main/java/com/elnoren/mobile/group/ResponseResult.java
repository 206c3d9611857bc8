package com.elnoren.mobile.group;

/**
 * The payload of a group review answer (accepting or refusing a request); its callers read only
 * the envelope's result and error message.
 */
public class ResponseResult {
}
