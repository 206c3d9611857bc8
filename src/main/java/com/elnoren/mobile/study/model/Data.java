package com.elnoren.mobile.study.model;

import com.gartetor.to.TData;

/**
 * A server reply of the {result, msg, errorMsg, data} shape (course details, class configs,
 * course schedule, editor plugin ...): TData under the name these callers use.
 */
public class Data<T> extends TData<T> {
}
