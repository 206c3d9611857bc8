/*
 * Shows a meeting invite code, its QR code image and the meeting URL in a dialog. Buttons let the
 * user copy the code or the URL, forward the meeting as a web page attachment, reload the QR code
 * or close the dialog. The constructor runs initViews, which reads the host status and the meeting
 * URL from LessonOnlineManager only once, when the dialog is built. showInviteCode stores the code
 * and image URL for the reload button and loads the image through Glide, preferring a local cache
 * file derived from the URL. Forwarding does nothing until setWebPage has supplied a page.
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
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import java.io.File;

import resource.cache.CacheFileUtil;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

public class MeetingQrCodeDialog extends Dialog {
    public Context context;

    public CircleProgressBar loadingView;
    public ImageView qrCodeView;
    public TextView reloadView;
    public TextView inviteCodeView;
    public TextView tipView;
    public TextView urlView;
    public TextView forwardView, copyView;
    public View closeView;
    /**
     * The last code and URL passed to showInviteCode; the reload button passes them back in.
     */
    public String inviteCode;
    public String imageUrl;
    /**
     * Null until setWebPage is called, and forwardWebPage returns early while it is null.
     */
    public AttWebPage webPage;

    public MeetingQrCodeDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }


    public void showInviteCode(String inviteCode, String imageUrl) {
        this.inviteCode = inviteCode;
        this.imageUrl = imageUrl;
        // The two-space prefix becomes part of the copied text. An empty code leaves the previous
        // text unchanged.
        if (!StringUtils3.isEmpty(inviteCode)) {
            inviteCodeView.setText("  " + inviteCode);
        }
        if (StringUtils3.isEmpty(imageUrl)) {
            CxToast.makeText(getContext(), "邀请码获取失败了").show();
        } else {
            // If a file exists at the derived cache path, Glide loads it through a file URI.
            // Otherwise Glide fetches imageUrl, and onResourceReady writes the result to that
            // path.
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
                    loadingView.setVisibility(View.GONE);
                    if (bitmap == null) {
                        reloadView.setVisibility(View.VISIBLE);
                    } else {
                        qrCodeView.setImageBitmap(bitmap);
                        // This also runs when the bitmap came from the cache, so the cached file
                        // is written again.
                        ImageLoader2.saveBitmap(bitmap,cachePath);
                    }
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    // Puts the default image in place while loading and hides the reload button
                    // until the load ends.
                    qrCodeView.setImageResource(R.drawable.ic_default_image);
                    loadingView.setVisibility(View.VISIBLE);
                    reloadView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    loadingView.setVisibility(View.GONE);
                    reloadView.setVisibility(View.VISIBLE);
                    // 二维码的图片有异常的话,清除下本地缓存
                    if (!StringUtils3.isEmpty(cachePath)){
                        File cashFile = new File(cachePath);
                        if (cashFile.exists()){
                            cashFile.delete();
                        }
                    }
                }
            });
        }
    }


    /**
     * The order matters: closeView, urlView, copyView, forwardView and inviteCodeView must all be
     * found before bindClickListeners binds them.
     */
    public final void initViews() {
        setContentView(R.layout.dialog_meeting_qrcode_view);

        inviteCodeView = findViewById(R.id.tvInvitCode);
        qrCodeView = findViewById(R.id.ivQRCode);
        loadingView = findViewById(R.id.pbLoading);
        closeView = findViewById(R.id.ivClose);
        urlView = findViewById(R.id.tvUrl);
        tipView = findViewById(R.id.tvTip);
        // The tip is hidden for hosts and co-hosts and shown to everyone else.
        if (LessonOnlineManager.getInstance(getContext()).isHost() || LessonOnlineManager.getInstance(getContext()).isCoHost()) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
        }
        String urlStr = LessonOnlineManager.getInstance(getContext()).getMeetingUrl();
        // A blank meeting URL hides urlView, so there is nothing to tap and copy.
        if (StringUtils3.isBlank(urlStr)) {
            urlView.setVisibility(View.GONE);
        } else {
            urlView.setText(urlStr);
            urlView.setVisibility(View.VISIBLE);
        }

        forwardView = findViewById(R.id.tvForward);
        copyView = findViewById(R.id.tvCopy);
        bindClickListeners();


        // The loading indicator and the reload button start hidden, and only the Glide callbacks
        // change them after that.
        loadingView.setVisibility(View.GONE);

        reloadView = findViewById(R.id.tvReloadQRCode);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replays the stored code and URL to retry the image load.
                showInviteCode(inviteCode, imageUrl);
            }
        });
    }


    public final void bindClickListeners() {
        // Tapping the URL copies its displayed text.
        urlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringUtils3.copyToClipboard(context, urlView.getText().toString());
                CxToast.makeText(context, context.getString(R.string.copy_success)).show();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The copy button and the long press below copy the same text, including the leading
        // spaces that showInviteCode adds.
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 复制到剪切板
                StringUtils3.copyToClipboard(context, inviteCodeView.getText().toString());
                CxToast.makeText(context, context.getString(R.string.copy_success)).show();
            }
        });
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardWebPage();
            }
        });
        inviteCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 复制到剪切板
                StringUtils3.copyToClipboard(context, inviteCodeView.getText().toString());
                CxToast.makeText(context, context.getString(R.string.copy_success)).show();
                // Returning true consumes the long press.
                return true;
            }
        });
    }


    public void setWebPage(AttWebPage webPage) {
        this.webPage = webPage;
    }

    /**
     * Converts the stored page into a web attachment and forwards it with source type 9.
     */
    public final void forwardWebPage() {
        if (webPage == null) {
            return;
        }
        Attachment attachment = ForwardAttachmentFactory.createWebAttachment(webPage);
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        ForwardAttachmentFactory.startForwardSingle(getContext(), sourceData);
    }
}
