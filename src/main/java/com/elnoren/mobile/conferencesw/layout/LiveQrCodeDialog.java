/*
 * Shows a live-session invite code, its QR code image and a share link in a dialog, and lets the
 * user copy the code or link or forward an attachment. The constructor calls initViews, so every
 * view field is looked up and every listener is bound before any public setter runs.
 * showInviteCode saves the code and image URL in fields so the reload button can repeat the same
 * request. It then loads the QR bitmap through Glide, preferring a local file at a cache path
 * derived from the URL. The forward button does nothing until setAttachment has supplied an
 * attachment.
 */
package com.elnoren.mobile.conferencesw.layout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;

import resource.cache.CacheFileUtil;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

@NBSInstrumented
public class LiveQrCodeDialog extends Dialog {
    /**
     * The Context passed to the constructor; Glide, the clipboard helper and the toasts all use
     * it.
     */
    public Context context;

    public CircleProgressBar loadingView;
    public ImageView qrCodeView;
    public TextView reloadView;
    public TextView inviteCodeView;
    public View forwardView;
    /**
     * The last invite code passed to showInviteCode; onReloadClick passes it back in.
     */
    public String inviteCode;
    /**
     * The last image URL passed to showInviteCode; onReloadClick reuses it to retry the load.
     */
    public String imageUrl;
    /**
     * Null until setAttachment is called, and forwardAttachment returns early while it is null.
     */
    public Attachment attachment;

    public TextView linkView;

    public LiveQrCodeDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    /**
     * The order matters: forwardView and inviteCodeView must be found before bindClickListeners,
     * which calls methods on both.
     */
    public final void initViews() {
        setContentView(R.layout.dialog_live_qrcode_view);

        inviteCodeView = findViewById(R.id.tvInvitCode);
        linkView = findViewById(R.id.tv_link);
        qrCodeView = findViewById(R.id.ivQRCode);
        loadingView = findViewById(R.id.pbLoading);
        forwardView = findViewById(R.id.ivForward);
        bindClickListeners();

        // The loading indicator and the reload button start hidden, and only the Glide callbacks
        // in showInviteCode change them after that.
        loadingView.setVisibility(View.GONE);

        reloadView = findViewById(R.id.tvReloadQRCode);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(this::onReloadClick);

        findViewById(R.id.iv_copy_link).setOnClickListener(this::onCopyLinkClick);
    }


    public final void bindClickListeners() {
        forwardView.setOnClickListener(this::onForwardClick);//转发附件
        inviteCodeView.setOnLongClickListener(this::onInviteCodeLongClick);//长按邀请码文本框，复制到剪切板
    }

    /**
     * Retries by replaying the stored code and URL, so it repeats whatever the last showInviteCode
     * call asked for.
     */
    private void onReloadClick(View view) {
        showInviteCode(inviteCode, imageUrl);
    }

    private void onForwardClick(View view) {
        forwardAttachment();
    }

    /**
     * Copies the displayed text, which includes the two leading spaces that showInviteCode adds.
     * Returning true consumes the long press.
     */
    private boolean onInviteCodeLongClick(View view) {
        // 复制到剪切板
        StringUtils3.copyToClipboard(context, inviteCodeView.getText().toString());
        CxToast.makeText(context, context.getString(R.string.course_online_clipboard_tip)).show();
        return true;
    }

    /**
     * Copies whatever setLinkText last put into linkView.
     */
    private void onCopyLinkClick(View view) {
        StringUtils3.copyToClipboard(context, linkView.getText().toString());
        CxToast.makeText(context, context.getString(R.string.course_online_clipboard_tip)).show();
    }


    //设置直播码
    public void showInviteCode(String
                                       inviteCode, String imageUrl) {
        // Both values are stored before any checks, so the reload button can replay them even when
        // the load fails.
        this.inviteCode = inviteCode;
        this.imageUrl = imageUrl;
        // An empty code leaves the previous text in inviteCodeView unchanged.
        if (!StringUtils3.isEmpty(inviteCode)) {
            inviteCodeView.setText("  " + inviteCode);
        }
        if (StringUtils3.isEmpty(imageUrl)) {
            CxToast.makeText(getContext(), "邀请码获取失败了").show();
        } else {
            // If a file exists at the derived cache path, Glide reads it through a file URI.
            // Otherwise Glide fetches imageUrl, and a successful fetch writes the bitmap to that
            // same path for next time.
            String cachePath = CacheFileUtil.getImagePath(imageUrl);
            String bmpUrl = null;
            if (!StringUtils3.isEmpty(cachePath) && new File(cachePath).exists()) {
                bmpUrl = Uri.fromFile(new File(cachePath)).toString();
            } else {
                bmpUrl = imageUrl;
            }
            Glide.with(context).asBitmap().load(bmpUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    LiveQrCodeDialog.this.loadingView.setVisibility(View.GONE);
                    if (bitmap == null) {
                        LiveQrCodeDialog.this.reloadView.setVisibility(View.VISIBLE);
                    } else {
                        LiveQrCodeDialog.this.qrCodeView.setImageBitmap(bitmap);
                        // This also runs when the bitmap was read from the cache, so the cached
                        // file is written again.
                        ImageLoader2.saveBitmap(bitmap, cachePath);
                    }
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    // Puts the default image in place while loading and hides the reload button,
                    // so a retry can't be started in the middle of a load.
                    LiveQrCodeDialog.this.qrCodeView.setImageResource(R.drawable.ic_default_image);
                    LiveQrCodeDialog.this.loadingView.setVisibility(View.VISIBLE);
                    LiveQrCodeDialog.this.reloadView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    LiveQrCodeDialog.this.loadingView.setVisibility(View.GONE);
                    // The reload button is shown so the user can retry by hand.
                    LiveQrCodeDialog.this.reloadView.setVisibility(View.VISIBLE);
                    // 二维码的图片有异常的话,清除下本地缓存
                    if (!StringUtils3.isEmpty(cachePath)) {
                        File cashFile = new File(cachePath);
                        if (cashFile.exists()) {
                            cashFile.delete();
                        }
                    }
                }
            });
        }
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    /**
     * Wraps the attachment with source type 9 and hands it to the single-forward flow without
     * changing it.
     */
    public final void forwardAttachment() {
        if (attachment == null) {
            return;
        }
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        ForwardAttachmentFactory.startForwardSingle(getContext(), sourceData);
    }

    /**
     * Sets the text that onCopyLinkClick later copies.
     */
    public void setLinkText(String linkText) {
        ViewHelper.setTextString(linkView, linkText);
    }
}
