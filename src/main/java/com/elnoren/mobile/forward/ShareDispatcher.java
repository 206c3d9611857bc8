/*
 * Sends an image or a web link to one of four social platforms through the UMeng share API. Each
 * public method builds a ShareAction for a single platform and one media object, then attaches a
 * new ShareListener that wraps the caller's ShareCallback. The listener shows a toast on success
 * or failure and reports the outcome to the callback as an Activity result code. The constructor
 * runs the app's social config setup, so create an instance before any share call.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import com.elnoren.mobile.AppInitializer;

/**
 * 分享调度器
 *
 */
public class ShareDispatcher {
    /**
     * Log tag used when a share fails.
     */
    public static final String TAG = "ShareDispatcher";

    /**
     * Runs the social platform setup once per instance, before any share method can start a
     * ShareAction.
     */
    public ShareDispatcher(Activity activity) {
        AppInitializer.initSocialConfig();
    }

    /**
     * 分享图片到QQ
     */
    public void shareImageToQq(Activity activity, UMImage image, ShareCallback callback) {
        new ProgressDialog(activity).setMessage("跳转分享中...");
        // Builds the share request for QQ with the image and starts it; the outcome arrives later
        // through the ShareListener, not as a return value.
        new ShareAction(activity)
                .withMedia(image)
                .setPlatform(SHARE_MEDIA.QQ)
                .setCallback(new ShareListener(activity, callback))
                .share();
    }

    /**
     * 分享图片到QQ空间
     */
    public void shareImageToQzone(Activity activity, UMImage image,
                                  ShareCallback callback) {
        new ProgressDialog(activity).setMessage("跳转分享中...");
        new ShareAction(activity)
                .withMedia(image)
                .setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(new ShareListener(activity, callback))
                .share();
    }

    /**
     * 分享图片到微信
     */
    public void shareImageToWeixin(Activity activity, UMImage image, ShareCallback callback) {
        new ProgressDialog(activity).setMessage("跳转分享中...");
        new ShareAction(activity)
                .withMedia(image)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new ShareListener(activity, callback))
                .share();
    }

    /**
     * 分享图片到微信朋友圈
     */
    public void shareImageToWeixinCircle(Activity activity, UMImage image, ShareCallback callback) {
        new ProgressDialog(activity).setMessage("跳转分享中...");
        new ShareAction(activity)
                .withMedia(image)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(new ShareListener(activity, callback))
                .share();
    }

    /**
     * 分享网页到QQ
     */
    public void shareWebToQq(Activity activity, UMWeb web, ShareCallback callback) {
        new ProgressDialog(activity).setMessage("跳转分享中...");
        // Web variants differ from the image ones only in the media type passed to withMedia; the
        // platform and callback wiring are the same.
        new ShareAction(activity)
                .withMedia(web)
                .setPlatform(SHARE_MEDIA.QQ)
                .setCallback(new ShareListener(activity, callback))
                .share();
    }

    /**
     * 分享网页到QQ空间
     */
    public void shareWebToQzone(Activity activity, UMWeb web, ShareCallback callback) {
        new ProgressDialog(activity).setMessage("跳转分享中...");
        new ShareAction(activity)
                .withMedia(web)
                .setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(new ShareListener(activity, callback))
                .share();
    }

    /**
     * 分享网页到微信
     */
    public void shareWebToWeixin(Activity activity, UMWeb web, ShareCallback callback) {
        new ProgressDialog(activity).setMessage("跳转分享中...");
        new ShareAction(activity)
                .withMedia(web)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new ShareListener(activity, callback))
                .share();
    }

    /**
     * 分享网页到微信朋友圈
     */
    public void shareWebToWeixinCircle(Activity activity, UMWeb web, ShareCallback callback) {
        new ProgressDialog(activity).setMessage("跳转分享中...");
        new ShareAction(activity)
                .withMedia(web)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(new ShareListener(activity, callback))
                .share();
    }

    /**
     * Adapts UMeng's share events to ShareCallback. It keeps the activity so it can show toasts
     * and read string resources when a result arrives.
     */
    public class ShareListener implements UMShareListener {
        public ShareCallback shareCallback;
        public Activity activity;

        public ShareListener(Activity activity, ShareCallback shareCallback) {
            this.shareCallback = shareCallback;
            this.activity = activity;
        }

        /**
         * Start of a share needs no action here.
         */
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Context context = activity;
            CxToast.makeText(context, context.getString(R.string.forward_message_share_success)).show();
            if (null != shareCallback) {
                shareCallback.onShareResult(share_media, Activity.RESULT_OK);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Logs the platform and the throwable, then shows a failure toast and reports
            // RESULT_CANCELED.
            LogFacade.createWriter().t().e(TAG, share_media + " = onError = " + throwable);
            Context context = activity;
            CxToast.makeText(context, context.getString(R.string.forward_message_share_failed)).show();
            if (null != shareCallback) {
                shareCallback.onShareResult(share_media, Activity.RESULT_CANCELED);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if (null != shareCallback) {
                shareCallback.onShareResult(share_media, Activity.RESULT_CANCELED);
            }
        }
    }

    /**
     * Receives the platform and either RESULT_OK for success or RESULT_CANCELED for error or
     * cancel.
     */
    public interface ShareCallback {
        void onShareResult(SHARE_MEDIA platform, int resultCode);
    }
}
