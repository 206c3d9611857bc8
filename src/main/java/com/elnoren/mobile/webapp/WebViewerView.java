/*
 * Declares what a web viewer page exposes to other code: progress display, toolbar and
 * back-navigation queries, and setters for title, menu count, visibility, refresh and full-screen
 * mode.
 */
package com.elnoren.mobile.webapp;

/**
 * 本接口用于实现外部对本类内相关组件的操作的暴露
 */
public interface WebViewerView {

    void updateProgress(int progress, long duration);

    boolean isToolbarVisible();

    boolean canNavigateBack();

    boolean isAdded();

    void setTitle(String title);

    void setRightMenuCount(int count);

    void setProgress(int progress);

    void setWebViewVisibility(int visibility);

    void setActionBarVisibility(int visibility);

    void setBackButtonVisible(boolean visible);

    void setRefreshEnabled(boolean enabled);

    void setFullScreen(boolean fullscreen);
}
