/*
 * Shows a dialog with a user's invite code and a QR code built from the invite URL, with actions
 * to share, read scan instructions, copy the code and open user info. The constructor inflates the
 * layout and wires the handlers that do not need a profile. setProfile stores the profile and
 * calls loadInviteCode, which fills the code text, generates the QR bitmap and only then binds the
 * share button, scan hint and long-press copy. Until a profile with a non-empty invite URL is
 * loaded, those three handlers stay unbound. Taps on the user-info link are passed to the
 * QrCodeDialogListener, if one is set.
 */
package com.elnoren.study.contacts.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback2.CallBackHub;
import app.format.QrCodeUtil;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.ui.GroupScanInstructionsActivity;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 邀请码弹窗
 */
public class InviteQrCodeDialog extends Dialog {
    public Context         context;
    public TextView        inviteCodeText;
    public ImageView       qrCodeImage;
    public CircleProgressBar progressBar;
    public UserProfile     profile;
    public QrCodeDialogListener listener;
    public TextView        userInfoLink;

    public InviteQrCodeDialog(Context context) {
        // initViews runs in the constructor so the view fields are assigned before
        // setUserInfoVisible or setProfile can touch them.
        super(context,R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden link takes no layout space.
     */
    public void setUserInfoVisible (boolean isCanUserInfo) {
        if (isCanUserInfo) {
            userInfoLink.setVisibility(View.VISIBLE);
        } else {
            userInfoLink.setVisibility(View.GONE);
        }
    }

    public final void loadInviteCode() {
        // The code text and the QR image are checked separately, so a profile with a code but no
        // URL still shows the code and also shows the failure toast.
        if (profile != null && !StringUtils3.isEmpty(profile.getInviteCode())) {
            inviteCodeText.setText(profile.getInviteCode());
        }
        if (profile != null && !StringUtils3.isEmpty(profile.getInviteCodeUrl())) {
            progressBar.setVisibility(View.VISIBLE);
            // The bitmap is built synchronously on the calling thread as a 182dp square; a null
            // result leaves the previous image in place.
            Bitmap bitmap = QrCodeUtil.createQrSquare(profile.getInviteCodeUrl()
                    , (int)DimensionUtils.dpToPx(getContext(),182));
            if( bitmap != null){
                qrCodeImage.setImageBitmap(bitmap);
            }
            // Handlers are bound only on this path, and each successful load replaces the
            // listeners set by an earlier one.
            bindClickListeners();
            progressBar.setVisibility(View.GONE);
        } else {
            CxToast.makeText(getContext(),"邀请码获取失败了").show();
        }
    }

    public final void shareQrCode () {
        // Returns silently when no profile has been set.
        if(profile == null) return ;
        CallBackHub.getForwardCallBack().openUserProfile(context,profile);
    }

    public final void openScanInstructions() {
        Intent intent = new Intent(context, GroupScanInstructionsActivity.class);
        getContext().startActivity(intent);
    }

    public void setProfile(UserProfile qrCodeInfo) {
        profile = qrCodeInfo;
        loadInviteCode();
    }

    public final void bindClickListeners() {
        Button btnShare = (Button) findViewById(com.elnoren.study.contacts.R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                shareQrCode();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        TextView tvScanHint = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvScanHint);
        tvScanHint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openScanInstructions();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        inviteCodeText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                // The profile is read when the long press happens; returning true consumes the
                // event so no normal click follows.
                StringUtils3.copyToClipboard(context, profile.getInviteCode());
                CxToast.makeText(context, "邀请码已复制到粘贴板").show();
                boolean reHandled = true;
                NBSActionInstrumentation.onLongClickEventExit();
                return reHandled;
            }
        });
    }

    public final void initViews() {
        // Only the user-info link and the ivShare icon are wired here, so both respond before any
        // profile is loaded.
        super.setContentView(com.elnoren.study.contacts.R.layout.dialog_team_qrcode_view);
        inviteCodeText = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvInvitCode);
        qrCodeImage = (ImageView) findViewById(com.elnoren.study.contacts.R.id.ivQRCode);
        progressBar = (CircleProgressBar) findViewById(com.elnoren.study.contacts.R.id.pbLoading);
        userInfoLink = (TextView)findViewById(com.elnoren.study.contacts.R.id.tvShowUserInfo) ;
        userInfoLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if(listener != null) {
                    listener.onUserInfoClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        findViewById(com.elnoren.study.contacts.R.id.ivShare).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // A tap on the icon before setProfile is ignored.
                        if(profile != null){
                            shareQrCode() ;
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
    }

    public void setListener(QrCodeDialogListener listener) {
        this.listener = listener;
    }

    public interface QrCodeDialogListener {
        void onUserInfoClick();
    }
}
