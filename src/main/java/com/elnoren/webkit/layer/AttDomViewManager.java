/*
 * Keeps the list of attachment views laid over a page and decides which video attachment views lie
 * near the scrolled viewport. Callers fill attViews with addView and empty it with clearViews or
 * reset; the other methods walk the whole list on each scroll or upload event. getVisibleRange
 * builds a window from half a screen above the scroll offset to one and a half screens below it,
 * and isViewVisible and updateVideoPlayback test each view's DOM top or bottom against that
 * window. updateAttachment and updateUploadProgress find video views whose AttDom cid matches an
 * object id, ignoring case, and push new data into each match.
 */
package com.elnoren.webkit.layer;

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.webkit.layer.bean.AttDom;
import com.elnoren.webkit.layer.bean.AttVideoUploadInfo;
import com.elnoren.webkit.layer.view.AttDomView;
import com.elnoren.webkit.layer.view.AttVideoDomView;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 附件视图管理器
 */
public class AttDomViewManager {

    public List<AttDomView> attViews = new ArrayList<>();
    /**
     * Zero means the screen height has not been read yet; getVisibleRange fills it on first use
     * and keeps it afterwards.
     */
    public int cachedHeight = 0;

    /**
     * 清除所有视图
     */
    public void clearViews() {
        attViews.clear();
    }

    /**
     * 获取显示区域范围
     */
    public final int[] getVisibleRange(int scrollY) {
        if (cachedHeight == 0) {
            cachedHeight = ScreenUtil.getScreenSize(
                    ScreenUtil.getDisplay(AppLifecycleManager.getInstance().getApplication())).getHeight();
        }
        float scrollYRate = 0.5f;
        // 包括上下各半屏幕高度
        double scaleRateY = 1.5;

        int visibleHeight = Math.abs(scrollY);
        // Example with a 2000 px screen: scrollY 3000 gives top 2000 and bottom 6000; scrollY 600
        // is not above 1000, so top stays 600 rather than 0, and bottom is 3600. A negative
        // scrollY is treated as its absolute value.
        int visibleTop = visibleHeight > cachedHeight * scrollYRate ? (int) (visibleHeight - cachedHeight * scrollYRate) : visibleHeight;
        int VisibleBottom = (int) (visibleHeight + cachedHeight * scaleRateY);
        return new int[]{visibleTop, VisibleBottom};
    }

    /**
     * 定义一个方法来确定视图是否在显示区域内
     */
    public final boolean isViewVisible(AttDomView attDomView, int top) {
        int[] range = getVisibleRange(top);
        int visibleTop = range[0]; // 可视区域顶部
        int visibleBottom = range[1]; // 可视区域底部
        // A view counts as visible only when its top or its bottom lies inside the window, so a
        // view whose top is above the window and bottom below it tests as not visible.
        return (attDomView.getDomTop() >= visibleTop && attDomView.getDomTop() <= visibleBottom) ||
                (attDomView.getDomBottom() >= visibleTop && attDomView.getDomBottom() <= visibleBottom);
    }

    public void reset() {
        clearViews();
    }

    public void addView(AttDomView view) {
        attViews.add(view);
    }

    /**
     * 控制视频播放
     */
    public void updateVideoPlayback(int top) {
        // With 15 or fewer views the method returns at once, so no cover is released or paused.
        if (attViews.size() <= 15) {
            return;
        }
        int[] range = getVisibleRange(top);
        int visibleTop = range[0]; // 可视区域顶部
        int visibleBottom = range[1]; // 可视区域底部

        for (Iterator<AttDomView> iterator = attViews.listIterator(); iterator.hasNext(); ) {
            AttDomView attView = iterator.next();
            if (!attView.isVideoAttachment()) {
                continue;
            }
            AttVideoDomView view = (AttVideoDomView) attView.getAttachmentView();
            // The window is computed once before the loop and the same top-or-bottom test as
            // isViewVisible is applied inline; views inside release their cover, all others pause
            // it.
            if ((attView.getDomTop() >= visibleTop && attView.getDomTop() <= visibleBottom) ||
                    (attView.getDomBottom() >= visibleTop && attView.getDomBottom() <= visibleBottom)) {
                view.releaseCover();
            } else {
                view.pauseCover();
            }
        }
    }

    /**
     * 刷新视频显示区域
     */
    public void updateAttachment(String objId, String attJson, Attachment attachment, int top) {
        // Any empty list, blank id, blank JSON or null attachment makes the call do nothing.
        if (attViews.isEmpty() || CommonUtils2.isBlank(objId) || CommonUtils2.isBlank(attJson) || attachment == null) {
            return;
        }

        for (AttDomView view : attViews) {
            if (!view.isVideoAttachment()) {
                continue;
            }
            AttVideoDomView _view = (AttVideoDomView) view.getAttachmentView();
            AttDom attDom = _view.getAttachmentDom();
            // Every view whose cid matches is updated, not just the first, and a view without an
            // AttDom or cid is skipped.
            if (attDom == null || attDom.getCId() == null || !attDom.getCId().equalsIgnoreCase(objId)) {
                continue;
            }
            attDom.setAttachment(attachment);
            attDom.setAttStr(attJson);
            // The second argument to bind is true when the view lies outside the current visible
            // window.
            _view.bind(attDom, !isViewVisible(view, top));
        }
    }

    public void updateUploadProgress(String objId, long progress, long total, int status, long fileSize) {
        if (attViews.isEmpty()) {
            return;
        }

        for (AttDomView view : attViews) {
            // Filters on the attachment view's class rather than isVideoAttachment; a null objId
            // matches nothing because equalsIgnoreCase returns false for null.
            if (!(view.getAttachmentView() instanceof AttVideoDomView)) {
                continue;
            }
            AttVideoDomView _view = (AttVideoDomView) view.getAttachmentView();
            AttDom attDom = _view.getAttachmentDom();
            if (attDom == null || attDom.getCId() == null || !attDom.getCId().equalsIgnoreCase(objId)) {
                continue;
            }

            // A fresh info object is built for each matching view, so no two views share one
            // instance.
            AttVideoUploadInfo uploadInfo = new AttVideoUploadInfo(objId, progress, total, status, fileSize);
            _view.setUploadInfo(uploadInfo);
        }
    }
}
