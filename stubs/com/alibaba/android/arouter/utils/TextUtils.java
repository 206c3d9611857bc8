/* Stand-in for ARouter (com.alibaba:arouter-api), whose served build links the old support library and finds its routes by scanning dex files. Only what the code calls. */
package com.alibaba.android.arouter.utils;

public class TextUtils {
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
