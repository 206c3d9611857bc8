/* Stand-in for ARouter (com.alibaba:arouter-api), whose served build links the old support library and finds its routes by scanning dex files. Only what the code calls. */
package com.alibaba.android.arouter.utils;

/** The router's logger; it keeps the tag its messages are written under. */
public class DefaultLogger {
    protected final String defaultTag;

    public DefaultLogger(String defaultTag) {
        this.defaultTag = defaultTag;
    }
}
