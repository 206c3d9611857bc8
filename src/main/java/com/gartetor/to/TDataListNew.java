package com.gartetor.to;

import java.util.List;

/** A server answer whose data is a plain list. */
public class TDataListNew<T> extends TData<List<T>> {
}
