package com.gartetor.to;

/** A server answer whose data is one page of a list. */
public class TDataList<T> extends TData<TList<T>> {
}
