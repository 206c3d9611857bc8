/*
 * Declares starting a live session with its parameters and a status listener, replacing that
 * listener, and two state checks. The DEFAULT controller ignores start and listener calls and
 * answers false to both checks.
 */
package app.callbacks;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatusListener;

/**
 * 直播控制接口
 */
public interface LiveController {
    /**
     * 默认空实现
     */
    LiveController DEFAULT = new DefaultLiveController();

    /**
     * 开始直播
     * 
     * @param liveParams 直播参数
     * @param lisenter 状态监听器
     */
    void startLive(LiveParams liveParams, LiveStatusListener lisenter);

    /**
     * 设置直播监听器
     * 
     * @param lisenter 状态监听器
     */
    void setLiveListener(LiveStatusListener lisenter);

    /**
     * 是否正在直播
     * 
     * @return true表示正在直播
     */
    boolean isLiveRunning();

    /**
     * 验证直播状态
     * 
     * @param isToast 是否显示Toast提示
     * @return true表示直播状态有效
     */
    boolean validateLiveState(boolean isToast);

    /**
     * 默认实现类
     */
    class DefaultLiveController implements LiveController {
        @Override
        public void startLive(LiveParams liveParams, LiveStatusListener lisenter) {
        }

        @Override
        public void setLiveListener(LiveStatusListener lisenter) {
        }

        @Override
        public boolean isLiveRunning() {
            // Returns false, so callers always see no session as running.
            return false;
        }

        @Override
        public boolean validateLiveState(boolean isToast) {
            // Returns false whatever isToast is, so no toast is shown and the state never counts
            // as valid.
            return false;
        }
    }
}
