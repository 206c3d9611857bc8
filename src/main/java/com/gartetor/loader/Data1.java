package com.gartetor.loader;

/** A server answer carrying one object. */
public class Data1<T> extends com.gartetor.to.TData<T> {
}
