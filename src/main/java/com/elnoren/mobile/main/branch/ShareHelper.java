/*
 * Builds an invite link from a code and the current account's uid, then sends it to one of three
 * share targets, the clipboard or a browser chooser, all driven from a bottom SharePanel.
 * showShareDialog builds the label-to-icon options and opens the panel. It maps the tapped label
 * back to a share method by comparing it with the same string resources, and then schedules the
 * panel's dismissal. Each of shareToQq, shareToWeixin and shareToWeixinFriends goes through
 * buildShareWeb and shows a failure toast when that returns null. The activity passed in supplies
 * strings, toasts, the share context and the chooser launch.
 */
package com.elnoren.mobile.main.branch;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import app.storage.ClipboardHelper;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.forward.ShareDispatcher;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class ShareHelper {
    public Activity activity;
    public ShareDispatcher shareDispatcher;
    public SharePanel sharePanel;
    public Handler handler;

    public ShareHelper(Activity activity) {
        this.activity = activity;
        shareDispatcher = new ShareDispatcher(activity);
        // Created on the constructing thread, so the delayed panel dismissal posted in
        // showShareDialog runs on that thread's looper.
        handler = new Handler();
    }

    public final void shareToQq(String code) {
        UMWeb web = buildShareWeb(code);
        if (web == null) {
            CxToast.makeText(activity, activity.getString(R.string.share_fail)).show();
            return;
        }
        shareDispatcher.shareWebToQq(activity, web, null);
    }

    public final void shareToWeixin(String code) {
        UMWeb web = buildShareWeb(code);
        if (web == null) {
            CxToast.makeText(activity, activity.getString(R.string.share_fail)).show();
            return;
        }
        shareDispatcher.shareWebToWeixin(activity, web, null);
    }

    public final void shareToWeixinFriends(String code) {
        UMWeb web = buildShareWeb(code);
        if (web == null) {
            CxToast.makeText(activity, activity.getString(R.string.share_fail)).show();
            return;
        }
        shareDispatcher.shareWebToWeixinCircle(activity, web, null);
    }

    /**
     * The code is URL-encoded as UTF-8 so spaces or '&' cannot break the query string; for example
     * "a b&c" becomes "a+b%26c". If encoding throws, the raw code is used unchanged. The uid is
     * read from the current account on every call.
     */
    public final String buildInviteUrl(String code) {
        String _code = code;
        try {
            _code = URLEncoder.encode(code, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format("https://share.example?qrcode=%s&uid=%s", _code, AccountManager.getInstance().getAccount().getUid());
    }

    /**
     * The insertion order of this LinkedHashMap is the order the four options appear in the panel.
     * The labels are the same strings that onItemSelected compares against, so renaming one
     * resource affects both places.
     */
    public LinkedHashMap<String, Integer> buildShareOptions() {
        LinkedHashMap<String, Integer> items = new LinkedHashMap<>();
        items.put(activity.getString(R.string.share_weixin), R.drawable.ic_forward_weixin);
        items.put(activity.getString(R.string.share_weixin_friedn), R.drawable.ic_forward_wx_friends);
        items.put(activity.getString(R.string.share_qq), R.drawable.ic_forward_qq);
        items.put(activity.getString(R.string.share_copylink), R.drawable.share_copy_link);
        return items;
    }

    /**
     * The app id is appended to the invite URL with -1 as the second argument. The URL is then
     * wrapped with a title, a description and a logo thumbnail, all taken from resources.
     */
    public final UMWeb buildShareWeb(String code) {
        String url = buildInviteUrl(code);
        if (StringUtils3.isEmpty(url)) {
            return null;
        }
        url = ForwardHeader.appendAppId(url, -1);
        UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle(activity.getString(R.string.share_app_title));
        umWeb.setDescription(activity.getString(R.string.share_app_content));
        umWeb.setThumb(new UMImage(activity, R.drawable.ic_share_logo));
        return umWeb;
    }

    /**
     * Blank input gets a toast instead of an empty clip. Otherwise the text is placed as plain
     * text with no label, and a success toast follows.
     */
    public final void copyToClipboard(String code) {
        if (StringUtils3.isBlank(code)) {
            CxToast.makeText(activity, activity.getString(R.string.copy_content_null)).show();
            return;
        }
        ClipboardHelper.create(activity).setPrimaryClip(ClipData.newPlainText(null, code));
        CxToast.makeText(activity, activity.getString(R.string.copy_success)).show();
    }

    /**
     * The invite URL is built with an empty code and offered through a chooser, so the user picks
     * which app opens it.
     */
    public final void openInBrowser() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(buildInviteUrl(""));
        intent.setData(uri);

        Intent chooser = Intent.createChooser(intent, activity.getString(R.string.choose_browser));
        activity.startActivity(chooser);
    }

    /**
     * Opens the same dialog with "0" as the invite code.
     */
    public void showShareOptions() {
        showShareDialog("0");
    }

    /**
     * The code is final so the listener below can capture it and reuse it for whichever option is
     * tapped.
     */
    public void showShareDialog(final String code) {
        LinkedHashMap<String, Integer> items = buildShareOptions();
        if (items == null || items.isEmpty()) {
            return;
        }
        // A new panel is built on every call with showCloseButton false and showBackground true,
        // so it shows as the full-screen variant.
        sharePanel = new SharePanel(false, true);
        sharePanel.setItemListener(new SharePanel.OnItemOperateListener() {
            @Override
            public void onItemSelected(String option) {
                if (StringUtils3.isEqual(option, activity.getString(R.string.share_weixin))) {
                    shareToWeixin(code);
                } else if (StringUtils3.isEqual(option, activity.getString(R.string.share_weixin_friedn))) {
                    shareToWeixinFriends(code);
                } else if (StringUtils3.isEqual(option, activity.getString(R.string.share_qq))) {
                    shareToQq(code);
                } else if (StringUtils3.isEqual(option, activity.getString(R.string.share_browser))) {
                    openInBrowser();
                } else if (StringUtils3.isEqual(option, activity.getString(R.string.share_copylink))) {
                    // The copied text is the full invite URL for this code, not the bare code.
                    copyToClipboard(buildInviteUrl(code));
                }
                // Runs after any tapped option, matched or not. It waits 30 ms and skips the
                // dismissal if the activity is already finishing.
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (!activity.isFinishing()) {
                            sharePanel.dismiss();
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 30);
            }
        });
        // The activity's content view supplies the window token, and the panel attaches to the
        // bottom of it.
        View parent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        sharePanel.show(activity, parent, items);
    }
}
