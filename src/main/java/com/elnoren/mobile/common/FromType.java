package com.elnoren.mobile.common;

/**
 * Where an attachment view is shown, besides the CommonConstants FROM_ places: SOURCE is the
 * forwarded source of a shared note in the dynamic list. Its value differs from every FROM_ value,
 * so uploads of other places never match it.
 */
public class FromType {
    public static final int SOURCE = 1001;
}
