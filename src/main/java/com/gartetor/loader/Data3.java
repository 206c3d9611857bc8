package com.gartetor.loader;

/** A server answer carrying one page of a list. */
public class Data3<T> extends com.gartetor.to.TData<com.gartetor.to.TList<T>> {
}
