package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * 群组页面导航接口
 * 
 * 封装群组相关页面的打开操作
 */
public interface GroupNavigator {
    /**
     * 默认空实现
     */
    GroupNavigator DEFAULT = new DefaultGroupNavigator();

    /**
     * 打开主题详情
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param args Bundle参数
     * @param requestCode 请求码
     */
    void openTopicDetail(Activity activity, Fragment fragment, Bundle args, int requestCode);

    /**
     * 打开BBS主题
     * 
     * @param context Context
     * @param id ID
     * @param bbsId BBS ID
     * @param name 名称
     */
    void openBbsTopic(Context context, String id, String bbsId, String name);

    /**
     * 打开主题列表
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param args Bundle参数
     * @param requestCode 请求码
     */
    void openTopicList(Activity activity, Fragment fragment, Bundle args, int requestCode);

    /**
     * 打开群组页面
     * 
     * @param context Context
     * @param args Bundle参数
     */
    void openGroupPage(Context context, Bundle args);

    /**
     * 默认实现类
     */
    class DefaultGroupNavigator implements GroupNavigator {
        /**
         * Nothing is opened, and requestCode never produces a result.
         */
        @Override
        public void openTopicDetail(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        }

        /**
         * All ids and the name are ignored.
         */
        @Override
        public void openBbsTopic(Context context, String id, String bbsId, String name) {
        }

        @Override
        public void openTopicList(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        }

        /**
         * The group page is never opened.
         */
        @Override
        public void openGroupPage(Context context, Bundle args) {
        }
    }
}
