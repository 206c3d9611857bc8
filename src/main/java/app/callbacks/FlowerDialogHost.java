/*
 * Declares a dialog for sending flowers: creating it, binding a title, the user's flower data, an
 * account and a friend status into it, dismissing it, loading a flower count and computing ratio
 * data. The nested listener interfaces deliver the results of the count, sub-flower and
 * user-flower loads, each with one success method and one failure method. The DEFAULT host creates
 * no dialog, ignores binding, dismissing and loading, and returns an empty ratio array.
 */
package app.callbacks;

import android.app.Dialog;
import android.content.Context;

import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;

import java.util.List;

/**
 * 送花对话框宿主接口
 * 
 * 封装送花对话框的创建、绑定、加载等操作
 */
public interface FlowerDialogHost {

    /**
     * 获取花比例数据
     *
     * @param context
     * @param flowerData
     */
    RatioData[] getRatioData(Context context, UserFlowerData flowerData);

    /**
     * 默认空实现
     */
    FlowerDialogHost DEFAULT = new DefaultFlowerDialogHost();

    /**
     * 创建送花对话框
     * 
     * @param context Context
     * @return Dialog对话框
     */
    Dialog createFlowerDialog(Context context);

    /**
     * 隐藏送花对话框
     */
    void dismissFlowerDialog();

    /**
     * 绑定送花对话框
     * 
     * @param dialog Dialog对话框
     * @param title 标题
     * @param userStatisData 用户花数据
     * @param user 用户账号
     * @param friendStatus 好友状态
     */
    void bindFlowerDialog(Dialog dialog, String title, UserFlowerData userStatisData, Account user, int friendStatus);

    /**
     * 加载花数据
     * 
     * @param mContext Context
     * @param listener 回调
     */
    void loadFlowerData(Context mContext, FlowerCountListener listener);

    /**
     * 默认实现类
     */
    class DefaultFlowerDialogHost implements FlowerDialogHost {
        @Override
        public Dialog createFlowerDialog(Context context) {
            // Returns null, so a caller that passes the result to bindFlowerDialog or shows it
            // must check for null first.
            return null;
        }

        @Override
        public void dismissFlowerDialog() {
        }

        @Override
        public void bindFlowerDialog(Dialog dialog, String title, UserFlowerData userStatisData, Account user, int friendStatus) {
        }

        /**
         * Never invokes the listener, so neither onFlowerCount nor onFlowerCountFailed is ever
         * called.
         */
        @Override
        public void loadFlowerData(Context mContext, FlowerCountListener listener) {
        }

        @Override
        public RatioData[] getRatioData(Context context, UserFlowerData flowerData) {
            // Returns an empty array rather than null, so callers can loop over the result without
            // a null check.
            return new RatioData[0];
        }
    }

    /**
     * 送花数量回调接口
     */
    interface FlowerCountListener {
        void onFlowerCount(int flowerCount);
        /**
         * Takes no argument, unlike the other two failure callbacks, which receive an error
         * message.
         */
        void onFlowerCountFailed();
    }

    /**
     * 子花列表回调接口
     */
    interface SubFlowerListener {
        void onSubFlowerLoaded(List<SubFlowerData> list);
        /**
         * Receives the error text when loading the sub-flower list fails.
         */
        void onSubFlowerFailed(String errorMessage);
    }

    /**
     * 用户花统计回调接口
     */
    interface UserFlowerListener {
        void onUserFlowerLoaded(List<UserFlower> list);
        void onUserFlowerFailed(String errorMessage);
    }

}
