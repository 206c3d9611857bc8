/*
 * Shows a full-screen popup of share targets and turns the chosen one into a UMWeb link card for
 * ShareDispatcher. The constructor inflates the layout and builds the PopupWindow, then finds the
 * views before attaching click listeners; bindClickListeners depends on the fields that bindViews
 * fills. onClick routes each click by view id to one of four share methods. Each of those builds a
 * WXShareBean from the RkShareParams and converts it, showing an error toast instead of sharing
 * when no link can be made. Close and cancel both end in onDismiss.
 */
package com.elnoren.mobile.rklive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.forward.ShareDispatcher;
import com.elnoren.mobile.forward.WXShareBean;
import com.gartetor.util.StringUtils3;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class RkSharePopup implements View.OnClickListener, PopupWindow.OnDismissListener {

    public Activity activity;

    public PopupWindow popupWindow;

    /**
     * 分享
     */
    public ShareDispatcher shareHelper;

    /**
     * Read each time a share starts, supplying the title, content, cover and web URL.
     */
    public RkShareParams shareParams;

    public RkSharePopup(Activity activity, RkShareParams shareParams) {
        this.activity = activity;
        this.shareParams = shareParams;
        shareHelper = new ShareDispatcher(activity);
        @SuppressLint("InflateParams") View root = LayoutInflater.from(activity).inflate(R.layout.dialog_rk_share, null);
        // The final argument makes the window focusable, so it takes key and touch focus while it
        // is open.
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(com.gartetor.R.style.popup_window);
        popupWindow.setOnDismissListener(this);
        bindViews(root);
        bindClickListeners();
    }

    /**
     * Looks up a drawable by resource name in the app's own package. The platform returns 0 when
     * the name does not exist, and toUMWeb tests for that value.
     */
    public static final int getDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable",
                context.getPackageName());
    }

    public final void onCloseClick() {
        onDismiss();
    }

    /**
     * 分享到微信朋友圈
     */
    public final void shareToWxZone() {
        // false only sets the bean's friends flag; the target is chosen by the dispatcher call
        // below.
        WXShareBean bean = buildShareBean(shareParams, false);
        UMWeb web = toUMWeb(bean);
        // A null result means the params had no web URL, so nothing is shared.
        if (web == null) {
            CxToast.makeText(activity, R.string.cc_share_error).show();
            return;
        }
        shareHelper.shareWebToWeixinCircle(activity, web, null);
    }

    /**
     * 分享到微信好友
     */
    public final void shareToWxFriend() {
        WXShareBean bean = buildShareBean(shareParams, false);
        UMWeb web = toUMWeb(bean);
        if (web == null) {
            CxToast.makeText(activity, R.string.cc_share_error).show();
            return;
        }
        shareHelper.shareWebToWeixin(activity, web, null);
    }

    /**
     * 分享到QQ空间
     */
    public final void shareToQqZone() {
        WXShareBean bean = buildShareBean(shareParams, false);
        UMWeb web = toUMWeb(bean);
        if (web == null) {
            CxToast.makeText(activity, R.string.cc_share_error).show();
            return;
        }
        shareHelper.shareWebToQzone(activity, web, null);
    }

    /**
     * 分享到QQ好友
     */
    public final void shareToQqFriend() {
        WXShareBean bean = buildShareBean(shareParams, false);
        UMWeb web = toUMWeb(bean);
        if (web == null) {
            CxToast.makeText(activity, R.string.cc_share_error).show();
            return;
        }
        shareHelper.shareWebToQq(activity, web, null);
    }

    public final WXShareBean buildShareBean(RkShareParams params, boolean isFriends) {
        WXShareBean bean = new WXShareBean();
        bean.setIsFrients(isFriends);
        bean.setTitleText(params.getTitle());
        bean.setWithText(params.getContent());
        bean.setWithMedia(params.getCover());
        bean.setWithTargetUrl(params.getWebUrl());
        return bean;
    }

    /**
     * Returns null unless the target URL is non-empty. Otherwise an app id is appended to the URL
     * through ForwardHeader, with -1 as the second argument. Title and description are set only
     * when they are non-empty.
     */
    public final UMWeb toUMWeb(WXShareBean bean) {
        if (bean != null && !StringUtils3.isEmpty(bean.getWithTargetUrl())) {
            String url = ForwardHeader.appendAppId(bean.getWithTargetUrl(), -1);
            UMWeb web = new UMWeb(url);
            if (!StringUtils3.isEmpty(bean.getTitleText())) {
                web.setTitle(bean.getTitleText());
            }
            if (!StringUtils3.isEmpty(bean.getWithText())) {
                web.setDescription(bean.getWithText());
            }
            if (bean.getWithMedia() != null) {
                // The match ignores case, so a value beginning HTTPS becomes a remote image. Any
                // other string is treated as a drawable name and falls back to ic_share_logo when
                // that name is not found. A null media value goes straight to ic_share_logo.
                if (bean.getWithMedia().toLowerCase().startsWith("http")) {
                    web.setThumb(new UMImage(activity, bean.getWithMedia()));
                } else {
                    int resId = getDrawableId(activity, bean.getWithMedia());
                    if (resId == 0) {
                        resId = R.drawable.ic_share_logo;
                    }
                    if (resId != 0) {
                        web.setThumb(new UMImage(activity, resId));
                    }
                }
            } else {
                int resId = R.drawable.ic_share_logo;
                if (resId != 0) {
                    web.setThumb(new UMImage(activity, resId));
                }
            }
            return web;
        }
        return null;
    }

    /**
     * This must run after bindViews, because every field used here is null until then.
     */
    public final void bindClickListeners() {
        closeLayout.setOnClickListener(this);
        wxZoneView.setOnClickListener(this);
        wxFriendView.setOnClickListener(this);
        qqZoneView.setOnClickListener(this);
        qqFriendView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public FrameLayout closeLayout;

    public TextView wxZoneView;

    public TextView wxFriendView;

    public TextView qqZoneView;

    public TextView qqFriendView;

    public TextView cancelView;

    /**
     * Each of these ids has to exist in dialog_rk_share, and the branches in onClick compare
     * against the same ids.
     */
    public final void bindViews(View root) {
        closeLayout = root.findViewById(R.id.close);
        wxZoneView = root.findViewById(R.id.wx_zone);
        wxFriendView = root.findViewById(R.id.wx_friend);
        qqZoneView = root.findViewById(R.id.qq_zone);
        qqFriendView = root.findViewById(R.id.qq_friend);
        cancelView = root.findViewById(R.id.cancel);
    }

    public void show() {
        // The activity's decor view supplies the anchor token; it is centred on screen.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id are ignored.
        int id = v.getId();
        if (id == R.id.close) {
            onCloseClick();
        } else if (id == R.id.wx_zone) {
            shareToWxZone();
        } else if (id == R.id.wx_friend) {
            shareToWxFriend();
        } else if (id == R.id.qq_zone) {
            shareToQqZone();
        } else if (id == R.id.qq_friend) {
            shareToQqFriend();
        } else if (id == R.id.cancel) {
            onCancelClick();
        }
    }

    public final void onCancelClick() {
        onDismiss();
    }

    /**
     * This is both the window's dismiss listener and the close and cancel action, so it runs
     * whichever way the popup is closed.
     */
    @Override
    public void onDismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

}
