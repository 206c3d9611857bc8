/*
 * Shows a group's invite code, QR code image and expiry date in a dialog. The constructor binds
 * all views, and setGroup then stores the group and fills them through showInviteInfo. That method
 * loads the QR image with Glide, using a local cached copy when it exists, and Glide's target
 * callbacks switch between progress, image and reload states. The reload button reruns
 * showInviteInfo. Two copy paths exist: a long press copies the group's stored code, and the copy
 * icon copies the displayed text. Callers can also show an edit-time action or replace the expiry
 * text after setGroup.
 */
package com.elnoren.mobile.group.ui;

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
import com.elnoren.mobile.group.Group;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import resource.cache.CacheFileUtil;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

/**
 * 二维码对话框
 */
@NBSInstrumented
public class InviteQrCodeDialog extends Dialog {

    /**
     * Null until setGroup is called, and showInviteInfo then only shows the failure toast.
     */
    private Group group;
    private Context context;

    private TextView inviteCodeText; //邀请码文字说明
    private TextView editTimeText; // 设置有效期
    private ImageView qrCodeImage;  //二维码图片
    private CircleProgressBar loadingProgress; //进度条
    private TextView reloadButton; //点击重新加载
    private ImageView copyButton; //复制
    private TextView validTimeText; //过期时间

    /**
     * initViews runs in the constructor so every view field is bound before setGroup or any setter
     * touches it.
     */
    public InviteQrCodeDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    public void setGroup(Group group) {
        this.group = group;
        showInviteInfo();
    }

    /**
     * 加载邀请信息
     */
    private void showInviteInfo() {
        // The QR URL is required; without it nothing is updated and only the failure toast
        // appears, even if an invite code exists.
        if (group != null && !StringUtils3.isEmpty(group.getQrcode_img())) {
            if (!StringUtils3.isEmpty(group.getInviteCode())) {
                inviteCodeText.setText(group.getInviteCode());
            }
            // Each call installs a fresh listener, replacing the one from a previous load.
            bindLongClickCopy();

            final String url = group.getQrcode_img();
            final String cachePath = CacheFileUtil.getImagePath(url);
            String loadUri = url;
            if (StringUtils3.isEmpty(cachePath) == false && new File(cachePath).exists()) {
                loadUri = Uri.fromFile(new File(cachePath)).toString();
            }
            // The target's callbacks run in order start, then ready or failed, so progress is
            // shown on start and hidden by whichever end callback fires.
            Glide.with(context).asBitmap().load(loadUri).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideTransition) {
                    loadingProgress.setVisibility(View.GONE);
                    if (bitmap == null) {
                        reloadButton.setVisibility(View.VISIBLE);
                    } else {
                        qrCodeImage.setImageBitmap(bitmap);
                        //将下载好的图片缓存到本地
                        ImageLoader2.saveBitmap(bitmap, cachePath);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable drawable) {
                    loadingProgress.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.VISIBLE);
                    // Deleting the cached file makes the next reload fetch from the remote URL
                    // instead of the same local copy.
                    if (StringUtils3.isEmpty(cachePath) == false) {
                        File file = new File(cachePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    qrCodeImage.setImageResource(R.drawable.ic_default_image);
                    loadingProgress.setVisibility(View.VISIBLE);
                    reloadButton.setVisibility(View.GONE);
                }
            });

            // The expire time is epoch milliseconds; zero or less hides the text. English locales
            // use "MM.dd", so March 5 shows as "03.05".
            if (group != null && group.getExpireTime() > 0) {
                String datePattern = "MM月dd日";
                if (Locale.getDefault().getLanguage().equals("en")) {
                    datePattern = "MM.dd";
                }
                String format = new SimpleDateFormat(datePattern, Locale.getDefault()).format(new Date(group.getExpireTime()));
                validTimeText.setVisibility(View.VISIBLE);
                // The formatted date is passed as the format argument of the string resource.
                validTimeText.setText(context.getString(R.string.invitation_code_valid_before, format));
            } else {
                validTimeText.setVisibility(View.GONE);
            }
        } else {
            CxToast.makeText(getContext(), "邀请码获取失败了").show();
        }
    }

    /**
     * 绑定邀请码的长按事件
     */
    private void bindLongClickCopy() {
        inviteCodeText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                // Copies the code from the group object, not from the text view.
                StringUtils3.copyToClipboard(context, group.getInviteCode());
                CxToast.makeText(context, "邀请码已复制到粘贴板").show();
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // The content view must be set before any findViewById, or the lookups return null.
        super.setContentView(R.layout.dialog_group_qrcode_view);
        inviteCodeText = (TextView) findViewById(R.id.tvInvitCode);
        qrCodeImage = (ImageView) findViewById(R.id.ivQRCode);
        loadingProgress = (CircleProgressBar) findViewById(R.id.pbLoading);
        editTimeText = findViewById(R.id.tv_edit_time);

        // Progress and reload stay hidden until a load starts.
        loadingProgress.setVisibility(View.GONE);
        reloadButton = (TextView) findViewById(R.id.tvReloadQRCode);
        reloadButton.setVisibility(View.GONE);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                showInviteInfo();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        copyButton = findViewById(R.id.iv_copy);
        copyButton.setOnClickListener(this::copyInviteCode);

        validTimeText = (TextView) findViewById(R.id.tv_effectiveTime);
    }

    private void copyInviteCode(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Copies whatever the code text view shows, trimmed of surrounding whitespace.
        StringUtils3.copyToClipboard(context, inviteCodeText.getText().toString().trim());
        CxToast.makeText(context, "邀请码已复制到粘贴板").show();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Returns this so it can be chained after construction; clickAction goes on the edit-time
     * text.
     */
    public Dialog setEditTimeAction(boolean isShow, View.OnClickListener clickAction) {
        ViewHelper.setVisible(editTimeText, isShow);
        ViewHelper.setClickListener(editTimeText, clickAction);
        return this;
    }

    /**
     * Overrides the text set by showInviteInfo, but a later showInviteInfo call (for example via
     * reload) rewrites or hides it again.
     */
    public void setValidTime(String time) {
        ViewHelper.setVisible(validTimeText, true);
        ViewHelper.setTextString(validTimeText, time);
    }
}
