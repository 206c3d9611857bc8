/* Stand-in for ARouter (com.alibaba:arouter-api), whose served build links the old support library and finds its routes by scanning dex files. Only what the code calls. */
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

/** A service found through ARouter.navigation(Class); init is called once, before first use. */
public interface IProvider {
    void init(Context context);
}
