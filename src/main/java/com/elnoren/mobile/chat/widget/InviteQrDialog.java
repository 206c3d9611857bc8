/*
 * Shows an invite code with its QR image in a dialog and lets the user copy the code or trigger
 * sharing. The constructor inflates the layout and wires the share, reload and copy buttons once.
 * show(...) stores the invite info and listener, then calls loadQrCode(), which fills the code
 * text, binds the long-press copy and loads the QR bitmap with Glide. The image comes from a local
 * cache file when one exists, or from the URL otherwise. A loaded bitmap is written back to that
 * cache path, and a failed load deletes the cache file. show(...) does not call Dialog.show()
 * itself.
 */
package com.elnoren.mobile.chat.widget;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.storage.ClipboardHelper;
import app.util4.CommonUtils2;

import com.bumptech.glide.Glide;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import java.io.File;

import resource.cache.CacheFileUtil;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 *  邀请二维码
 */

public class InviteQrDialog extends Dialog {
    /**
     * Callback for the share icon; nothing happens on click while no listener is set.
     */
    public interface ShareListener{
        void onShare();
    }
    public Context hostContext;
    /**
     * Null until show(...) runs; copyInviteCode, the long-press handler and loadQrCode all read it
     * at call time.
     */
    public ImInviteCodeInfo inviteInfo;
    public ShareListener listener;

    public TextView inviteCodeText;
    public ImageView qrImageView;
    public CircleProgressBar loadingBar;
    public ImageView shareView;
    public TextView reloadView;

    /**
     * Views are looked up here, so every view field is non-null once construction finishes.
     */
    public InviteQrDialog(@NonNull Context context) {
        super(context, R.style.customer_dialog);
        hostContext = context;
        initViews();
    }

    /**
     * Calling this again replaces both the info and the listener and reloads the QR image.
     */
    public void show(ImInviteCodeInfo inviteCodeInfo, ShareListener listener) {
        inviteInfo = inviteCodeInfo;
        this.listener = listener;
        loadQrCode();
    }

    @LayoutRes
    public int getLayoutId() {
        return R.layout.dialog_chat_qrcode_view;
    }

    /**
     * Re-bound on every successful loadQrCode() call, each time replacing the earlier listener.
     * The code is read when the press happens, and unlike copyInviteCode it is copied without an
     * emptiness check.
     */
    public final void bindLongClick() {
        inviteCodeText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                StringUtils3.copyToClipboard(hostContext,inviteInfo.getInviteCode());
                CxToast.makeText(hostContext,"邀请码已复制到粘贴板").show();
                return true;
            }
        });
    }

    public void initViews() {
        setContentView(getLayoutId());
        inviteCodeText =  findViewById(R.id.tvInviteCode);
        qrImageView =findViewById(R.id.ivQRCode);
        loadingBar = findViewById(R.id.pbLoading);
        // Spinner and reload link start hidden; the Glide target callbacks toggle them during a
        // load.
        loadingBar.setVisibility(View.GONE);
        shareView = findViewById(R.id.ivShare);
        shareView.setVisibility(View.VISIBLE);
        shareView.setOnClickListener(v -> {
            if (listener != null){
                listener.onShare();
            }
        });
        reloadView = findViewById(R.id.tvReloadQRCode);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(v -> loadQrCode());
        findViewById(R.id.iv_copy).setOnClickListener(view -> copyInviteCode());
    }

    /**
     * Returns without a toast when there is no info or the code is null or empty. For example, an
     * empty code copies nothing and shows nothing.
     */
    public final void copyInviteCode() {
        String inviteCode = null;
        if (inviteInfo != null) {
            inviteCode = inviteInfo.getInviteCode();
        }
        if (CommonUtils2.isEmpty(inviteCode)) {
            return;
        }

        ClipboardHelper.create(getContext()).setPrimaryClip(ClipData.newPlainText(null, inviteCode));
        CxToast.makeText(getContext(), R.string.mine_invite_code_copied).show();
    }

    /**
     * Shows a failure toast and stops when the info or its QR URL is missing, leaving the views as
     * they were. The code text is only replaced when a non-empty code exists.
     */
    public final void loadQrCode() {
        if(null == inviteInfo || StringUtils3.isEmpty(inviteInfo.getCode2Url())){
            CxToast.makeText(getContext(),"邀请码获取失败了").show();
            return;
        }

        if(!StringUtils3.isEmpty(inviteInfo.getInviteCode())){
            inviteCodeText.setText(inviteInfo.getInviteCode());
        }

        bindLongClick();

        String qrCodeUrl = inviteInfo.getCode2Url();

        // The same path is the cache source below and the save and delete target in the callbacks.
        String localPath = CacheFileUtil.getImagePath(qrCodeUrl);

        // 本地已有缓存文件时优先加载缓存
        if(!StringUtils3.isEmpty(localPath) && new File(localPath).exists()){
            qrCodeUrl = Uri.fromFile(new File(localPath)).toString();
        }

        final String finalLocalPath = localPath;

        SimpleTarget<Bitmap> qrCodeTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                // The spinner is hidden on every outcome, and the reload link appears only when no
                // bitmap arrived.
                loadingBar.setVisibility(View.GONE);
                if(null == resource){
                    reloadView.setVisibility(View.VISIBLE);
                }else {
                    qrImageView.setImageBitmap(resource);
                    // Writes to the cache path even when the bitmap was just read from it.
                    ImageLoader2.saveBitmap(resource,finalLocalPath);
                }
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                // The default image and spinner cover the load; the reload link stays hidden until
                // a failure.
                qrImageView.setImageResource(R.drawable.ic_default_image);
                loadingBar.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                loadingBar.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);

                // Removes the cache file, so a retry through the reload link goes back to the URL
                // instead of the same file.
                if(!StringUtils3.isEmpty(finalLocalPath)){
                    File cacheFile = new File(finalLocalPath);
                    if(cacheFile.exists()) cacheFile.delete();
                }
            }
        };

        Glide.with(hostContext).asBitmap().load(qrCodeUrl).into(qrCodeTarget);
    }
}
