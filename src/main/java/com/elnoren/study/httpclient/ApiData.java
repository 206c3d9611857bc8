package com.elnoren.study.httpclient;

import com.gartetor.to.TData;

/**
 * 通用的API接口返回类型 with the payload in data ({result, msg, errorMsg, data}).
 */
public class ApiData<T> extends TData<T> {
}
