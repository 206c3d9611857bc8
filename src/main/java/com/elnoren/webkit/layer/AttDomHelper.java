/*
 * Lays native attachment views over a WebView page and keeps them in step with the page's
 * placeholder elements. In observeAttachments, the page first reports attachment info and views
 * are built on a background thread and set up. Their heights are then measured and sent back to
 * the page, and once the page acknowledges, the placeholders' bounds are fetched and bound to the
 * views. The helper is its own LifecycleOwner, held at RESUMED until destroy(), so every
 * observe(this, ...) stays active until then; a WebContentObserver calls refreshBounds when the
 * page's content height changes.
 */
package com.elnoren.webkit.layer;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.webkit.layer.bean.AttDOMRect;
import com.elnoren.webkit.layer.bean.AttDom;
import com.elnoren.webkit.layer.bean.AttDomSize;
import com.elnoren.webkit.layer.view.AttDomView;
import com.elnoren.webkit.layer.view.AttVideoDomView;

import accessibility.AccessibilityChecker;

import app.content.GsonHolder;

import app.html.attachment.IframeAttachmentConverter;

import java.util.ArrayList;
import java.util.List;

import channel.ChannelAdapter;

public class AttDomHelper implements LifecycleOwner {

    /**
     * setupViews switches views to large mode only when the video view count is strictly above
     * this, so 16 videos trigger it and 15 do not.
     */
    public final static int LARGE_COUNT_THRESHOLD = 15;
    public boolean authorityGranted;
    public WebView webView;
    public Context context;
    public AttDomViewManager pageState;
    public IframeAttachmentConverter stringDecoder;
    public WebContentObserver contentObserver;
    public LifecycleRegistry lifecycleRegistry;

    public AttDomHelper(Context context, WebView webView) {
        // The registry must exist before WebContentObserver is created below, because that
        // constructor immediately reads this owner's lifecycle; marking it RESUMED lets observers
        // registered with this owner receive values right away.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        this.context = context;
        this.webView = webView;
        this.pageState = new AttDomViewManager();
        this.stringDecoder = new IframeAttachmentConverter();
        contentObserver = new WebContentObserver(this, webView);
        contentObserver.setListener(this::refreshBounds);
    }

    /**
     * Runs on the thread started by buildViewsAsync, hence postValue rather than setValue. Every
     * attachment yields one view, attached or detached when creation throws, so the view list
     * keeps the input's length and order.
     */
    private void buildViews(List<AttDom> attachments, MutableLiveData<ChannelAdapter> result) {
        // 在后台线程构建附件视图
        ChannelAdapter adapter = new ChannelAdapter();
        int largeAttCount = 0;
        List<AttDomView> attViews = new ArrayList<>();
        for (AttDom jsAttInfo : attachments) {
            AttDomView attView;
            try {
                attView = AttDomView.createAndAddView(context, jsAttInfo);
            } catch (Exception e) {
                // 创建失败时使用备用视图
                attView = AttDomView.createDetached(context, jsAttInfo);
            }
            attViews.add(attView);
            // Only video views count toward the large threshold; e.g. 3 videos among 20
            // attachments gives largeAttCount 3.
            if (attView.isVideoView()) {
                largeAttCount += 1;
            }
        }
        adapter.setViews(attViews);
        adapter.setLargeCount(largeAttCount);
        result.postValue(adapter);
    }

    private void applyAuthority(String convertedData, ValueCallback<String> callback, Boolean isGranted) {
        // Reference comparison with Boolean.TRUE: the bridge posts autoboxed primitives, and a
        // boxed true is Boolean.TRUE, while null or false leave authorityGranted false.
        authorityGranted = Boolean.TRUE == isGranted;
        if (authorityGranted) {
            convertedData = stringDecoder.toAttachment(convertedData);
        }
        if (callback != null) {
            callback.onReceiveValue(convertedData);
        }
    }

    public final LiveData<ChannelAdapter> buildViewsAsync(@Nullable List<AttDom> attachments) {
        MutableLiveData<ChannelAdapter> adapter = new MutableLiveData<>();
        // Null or empty input skips the thread and posts an empty adapter, so downstream mapping
        // still gets one emission.
        if (attachments == null || attachments.isEmpty()) {
            adapter.postValue(new ChannelAdapter());
        } else {
            new Thread(() -> buildViews(attachments, adapter)).start();
        }
        return adapter;
    }

    public void checkAuthorityThen(String originalUrl, ValueCallback<String> callback) {
        if (webView == null) {
            authorityGranted = false;
            if (callback != null) {
                callback.onReceiveValue(originalUrl);
            }
        } else {
            // With a screen reader active the page is never queried; the original content is
            // returned unchanged and authority stays false.
            if (AccessibilityChecker.isScreenReaderActive(AppLifecycleManager.getInstance().getApplication())) {
                // 无障碍模式下，直接返回原内容
                authorityGranted = false;
                if (callback != null) {
                    callback.onReceiveValue(originalUrl);
                }
                return;
            }
            // The result LiveData gets one value per script callback; the observer is tied to this
            // helper's lifecycle, so it stops receiving once destroy() runs.
            AttachmentJsBridge.getInstance()
                              .checkAuthority(webView)
                              .observe(this, isGranted -> applyAuthority(originalUrl, callback, isGranted));
        }
    }

    public static List<AttDomView> setupViews(@Nullable ChannelAdapter adapter) {
        if (adapter == null || adapter.getViews() == null) {
            return new ArrayList<>();
        } else {
            boolean isLarge = adapter.getLargeCount() > LARGE_COUNT_THRESHOLD;
            List<AttDomView> attViews = adapter.getViews();
            for (AttDomView attView : attViews) {
                attView.setup(isLarge);
            }
            return attViews;
        }
    }

    public static List<AttDomView> bindBounds(List<AttDomView> attViews, List<AttDom> attachments) {
        for (AttDomView attView : attViews) {
            // Matches by attachment id, first match wins; a view with no matching entry keeps
            // whatever bounds it had. Cost is views times attachments comparisons.
            for (AttDom attachment : attachments) {
                if (attView.getAttId().equals(attachment.getAttId())) {
                    attView.setAttachmentBounds(attachment.getDomBounds());
                    break;
                }
            }
        }
        return attViews;
    }

    public final LiveData<List<AttDomView>> applyBounds(List<AttDomView> attViews) {
        return Transformations.map(AttachmentJsBridge.getInstance().fetchAttachmentBounds(webView), us -> bindBounds(attViews, us));
    }

    /**
     * 根据附件信息中报告的Bounds，更新附件视图的位置和尺寸
     */
    private void updateViewBounds(List<AttDom> attachments) {
        if (webView != null && attachments != null && !attachments.isEmpty()) {
            List<AttDomView> attViews = new ArrayList<>();
            // Only direct children of the WebView that are AttDomView instances are updated; other
            // children are ignored.
            for (int i = 0; i < webView.getChildCount(); i++) {
                View child = webView.getChildAt(i);
                if (child instanceof AttDomView) {
                    attViews.add((AttDomView) child);
                }
            }
            for (AttDomView attView : attViews) {
                for (AttDom attachment : attachments) {
                    if (attView.getAttId().equals(attachment.getAttId())) {
                        AttDOMRect domBounds = attachment.getDomBounds();
                        // Layout is touched only when the reported bounds differ, so repeated
                        // refreshes with unchanged positions cause no relayout.
                        boolean sizeChanged = attView.boundsChanged(domBounds);
                        if (sizeChanged) {
                            attView.setAttachmentBounds(domBounds);
                            // X and Y are truncated by the int cast, e.g. 12.7 becomes 12.
                            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(domBounds.getWidth(), domBounds
                                    .getHeight(), (int) domBounds.getX(), (int) domBounds.getY());
                            webView.updateViewLayout(attView, params);
                        }
                        break;
                    }
                }
            }
        }
    }

    private LiveData<List<AttDomView>> loadViews(List<AttDom> attachments) {
        // Each info list is built off the main thread, then set up on the main thread, where
        // Transformations.map runs its function.
        return Transformations.map(buildViewsAsync(attachments), AttDomHelper::setupViews);
    }

    public final LiveData<List<AttDomView>> observeViews() {
        // switchMap drops the previous build's LiveData when the page reports new info, so only
        // views from the latest report are emitted.
        return Transformations.switchMap(AttachmentJsBridge.getInstance()
                                                          .fetchAttachmentInfo(webView), this::loadViews);
    }

    public AttDomViewManager getPageState() {
        return pageState;
    }

    public boolean isAuthorityGranted() {
        return authorityGranted;
    }

    /**
     * 采集页面中各个View的大小，并上报给Web容器
     */
    public final LiveData<Boolean> reportSizes(List<AttDomView> attViews) {
        Application application = AppLifecycleManager.getInstance().getApplication();
        // 上报附件视图的尺寸
        List<AttDomSize> originalContentSizes = new ArrayList<>();
        for (AttDomView att : attViews) {
            if (att.getAttachmentView() instanceof AttVideoDomView) {
                // 视频视图按视频宽度计算高度
                AttVideoDomView videoView = (AttVideoDomView) att.getAttachmentView();
                // Only portrait videos with a known width report a size, as width times 1.5
                // rounded up: 720 px gives 1080 px, then converted to dp. Landscape videos or zero
                // width add no entry.
                if (videoView.isPortrait() && videoView.getVideoWidth() > 0) {
                    int videoHeight = (int) Math.ceil(videoView.getVideoWidth() * 1.5);
                    originalContentSizes.add(AttDomSize.create(att.getAttId(), (int) DimensionUtils.pxToDp(application, videoHeight)));
                }
            } else {
                // 普通的View会在这里测量布局，然后获取大小
                att.remeasure();
                int attHeight = att.getMeasuredHeight();
                originalContentSizes.add(AttDomSize.create(att.getAttId(), (int) DimensionUtils.pxToDp(application, attHeight)));
            }
        }
        // With no sizes to send, FALSE is posted so observeAttachments skips the bounds fetch and
        // emits the views as they are.
        if (originalContentSizes.isEmpty()) {
            MutableLiveData<Boolean> live = new MutableLiveData<>();
            live.postValue(Boolean.FALSE);
            return live;
        } else {
            String sizeJson = GsonHolder.gson().toJson(originalContentSizes);
            // The bridge posts true once the page script completes, whatever the script returned.
            return AttachmentJsBridge.getInstance().setAttachmentSize(webView, sizeJson);
        }
    }

    /**
     * 观察页面中的附件视图，
     * - 初始化和渲染附件视图
     * - 测量各个附件视图的大小并上报给Web容器
     * - 解析页面元素的位置和大小，并设置给附件视图显示体
     */
    public LiveData<List<AttDomView>> observeAttachments() {
        // Each stage waits for the previous one's LiveData (views, then size report, then bounds);
        // a new upstream emission replaces everything downstream.
        return Transformations.switchMap(
                observeViews(), attViews -> Transformations.switchMap(
                reportSizes(attViews), success -> {
                    if (success) {
                        return applyBounds(attViews);
                    } else {
                        MutableLiveData<List<AttDomView>> live = new MediatorLiveData<>();
                        live.postValue(attViews);
                        return live;
                    }
                }));
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public final void refreshBounds() {
        if (webView != null && webView.getChildCount() > 0) {
            LiveData<List<AttDom>> bounds = AttachmentJsBridge.getInstance()
                                                              .fetchAttachmentBounds(webView);
            bounds.observe(this, new Observer<List<AttDom>>() {
                @Override
                public void onChanged(List<AttDom> attachments) {
                    // Removing itself on the first value makes each refreshBounds call a one-shot
                    // update.
                    bounds.removeObserver(this);
                    updateViewBounds(attachments);
                }
            });
        }
    }

    public void startContentObserving() {
        if (contentObserver != null) {
            contentObserver.startObserving();
        }
    }

    public void stopContentObserving() {
        if (contentObserver != null) {
            contentObserver.stopObserving();
        }
    }

    public void destroy() {
        // Moving to DESTROYED removes every observer registered with this owner and fires
        // WebContentObserver's cleanup of its pending task, listener and WebView reference.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        pageState.reset();
    }
}
