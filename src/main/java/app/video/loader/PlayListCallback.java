/*
 * Contract for receiving playlist items one at a time, then a completion signal.
 */
package app.video.loader;

import com.elnoren.video.database.ObdeNiaPlayListBean;

public interface PlayListCallback {
    /**
     * 当加载到一条的时候回调
     */
    void onItemReady(ObdeNiaPlayListBean item);

    /**
     * 当分页数据全部加载完成时
     */
    void onComplete();
}
