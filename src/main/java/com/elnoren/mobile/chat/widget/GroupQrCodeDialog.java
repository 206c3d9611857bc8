package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ImInviteCodeInfo;

public class GroupQrCodeDialog extends InviteQrDialog {

    public TextView expireText;

    public GroupQrCodeDialog(Context context) {
        super(context);
    }

    @Override
    @LayoutRes
    public int getLayoutId() {
        return R.layout.dialog_group_chat_qrcode_view;
    }

    @Override
    public void show(ImInviteCodeInfo inviteCodeInfo, ShareListener shareListener) {
        super.show(inviteCodeInfo, shareListener);
        if (inviteCodeInfo != null) {
            expireText.setText(inviteCodeInfo.getExpireTimeText());
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        expireText = (TextView) findViewById(R.id.tvQRCodeInstructions);
    }
}
