package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * 页面启动器接口
 * 封装页面打开操作
 */
public interface PageLauncher {
    /**
     * 默认空实现
     */
    PageLauncher DEFAULT = new DefaultPageLauncher();

    /**
     * 打开编辑器页面
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param args Bundle参数
     * @param requestCode 请求码
     */
    void openEditorPage(Activity activity, Fragment fragment, Bundle args, int requestCode);

    /**
     * 打开详情页面
     * 
     * @param context Context
     * @param args Bundle参数
     */
    void openDetailPage(Context context, Bundle args);

    /**
     * 默认实现类
     */
    class DefaultPageLauncher implements PageLauncher {
        /**
         * Nothing is launched, so no result ever arrives for requestCode.
         */
        @Override
        public void openEditorPage(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        }

        /**
         * The detail page is never opened and args are ignored.
         */
        @Override
        public void openDetailPage(Context context, Bundle args) {
        }
    }
}
