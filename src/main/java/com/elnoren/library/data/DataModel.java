package com.elnoren.library.data;

import com.gartetor.to.TData;

/**
 * The server's usual envelope {result, msg, errorMsg, data}: TData under the name the library's
 * callers use.
 */
public class DataModel<T> extends TData<T> {
}
