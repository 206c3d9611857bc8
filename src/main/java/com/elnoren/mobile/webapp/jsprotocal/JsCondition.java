/*
 * Abstract test whose boolean result each subclass computes in check().
 */
package com.elnoren.mobile.webapp.jsprotocal;

public abstract class JsCondition {
    public abstract boolean check();
}
