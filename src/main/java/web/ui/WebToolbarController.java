/*
 * Drives a web page's toolbar: its title text, the title's arrow icon, a custom title view and its
 * visibility. Visibility changes also record in WebViewerParams whether the client toolbar is
 * used, as 1 or 0.
 */
package web.ui;

import android.view.View;
import android.widget.LinearLayout;

import app.util4.CommonUtils2;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;

/**
 * 标题栏管理类
 */
public class WebToolbarController {
    public WebToolbar toolbar;
    public WebViewerParams params;

    public WebToolbarController(WebToolbar toolbar, WebViewerParams params) {
        this.toolbar = toolbar;
        this.params = params;
    }

    // 更新标题
    public void updateTitle(String title) {
        // Blank titles are ignored, so the previous title stays.
        if (CommonUtils2.isNotBlank(title)) {
            toolbar.setTitle(title);
        }
    }

    /**
     * 标题右上角箭头的绘制
     *
     * @param pos 箭头的方向
     */
    public void updateTitleArrow(int pos) {
        // -1 hides the arrow and 0 shows the down arrow; any other value, negative ones included,
        // shows the up arrow with 8 dp of padding converted to whole pixels.
        if (pos == -1) { // 隐藏箭头
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (pos == 0) { // 向下箭头
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            toolbar.getTitleView().setCompoundDrawablePadding((int) DimensionUtils.dpToPx(AppLifecycleManager.getInstance().getApplication(), 8.0F));
        } else { // 向上箭头
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
            toolbar.getTitleView().setCompoundDrawablePadding((int) DimensionUtils.dpToPx(AppLifecycleManager.getInstance().getApplication(), 8.0F));
        }
    }

    // 添加标题视图
    public void addToolbarView(View view, LinearLayout.LayoutParams params) {
        toolbar.setCustomTitleView(view, params);
    }

    /**
     * 设置客户端控件显示状态，为 1 时显示标题栏
     *
     * @param statue 状态
     */
    public void setClientToolStatus(int statue) {
        if (params != null) {
            // The raw status is stored first, but setToolbarVisible then overwrites it with 1 or
            // 0: status 2 hides the toolbar and ends stored as 0.
            params.setUseClientTool(statue);
        }
        setToolbarVisible(statue == 1);
    }

    // 设置标题栏的显示状态
    public void setToolbarVisible(boolean isShow) {
        if (isShow) {
            toolbar.setVisibility(View.VISIBLE);
            params.setUseClientTool(1);
        } else {
            toolbar.setVisibility(View.GONE);
            // When hiding, the background is reset to the day color for night mode 0 and to the
            // night color for any other mode.
            if (NightModeHelper.getMode() == 0) {
                toolbar.setBackgroundResource(R.color.titleBackground);
            } else {
                toolbar.setBackgroundResource(R.color.titleBackground_n);
            }
            params.setUseClientTool(0);
        }
    }

    // 设置标题的显示状态
    public void setTitleViewVisible(boolean isShow) {
        toolbar.getTitleView().setVisibility(isShow ? View.VISIBLE : View.GONE);
        // Marks the client toolbar as used even when the title is hidden.
        params.setUseClientTool(1);
    }
}
