// Stand-in for the Umeng push SDK (com.umeng.message): plain no-op, nothing is reported outward.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

public class TagManager {
    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    /** Push isn't available here: the tags aren't kept and the call reports failure. */
    public void addTags(TCallBack callback, String... tags) {
        if (callback != null) {
            ITagManager.Result r = new ITagManager.Result();
            r.status = "fail";
            r.msg = "push not available";
            callback.onMessage(false, r);
        }
    }
}
