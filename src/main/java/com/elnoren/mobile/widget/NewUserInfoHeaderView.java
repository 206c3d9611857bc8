/*
 * A profile header that inflates its layout and fills the avatar and name from the current account
 * as soon as it is built. Guests get the default avatar and the unlogin string; signed-in users
 * get their account name and picture. refresh and refreshUserInfo redo both, so either can be
 * called after the account changes; the account line stays hidden in both cases.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.util4.ImageUrlUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import image.ImageSize;

/**
 * 个人信息头部
 */
public class NewUserInfoHeaderView extends FrameLayout {

    public Context context;
    public ImageSize infoHolder;

    public ImageView avatarView;
    public TextView nameView;
    public TextView accountView;

    public StatisUserDataView statisView;

    public NewUserInfoHeaderView(Context context) {
        this(context, null);
    }

    public NewUserInfoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
        refreshUserInfo();
    }

    /**
     * Must run before any refresh, since the refresh methods write to the views looked up here.
     */
    public final void initViews(Context context) {
        View.inflate(context, R.layout.new_user_info_header, this);
        avatarView = findViewById(R.id.ivPhoto);
        nameView = findViewById(R.id.tvName);
        accountView = findViewById(R.id.tvAccount);

        statisView = findViewById(R.id.statisView);


    }


    public final void refreshName() {
        if (AccountManager.getInstance().isGuest()) {
            nameView.setText(R.string.unlogin);
            accountView.setText("");
            accountView.setVisibility(GONE);
        } else {
            accountView.setVisibility(GONE);
            nameView.setText(AccountManager.getInstance().getAccount().getName());
        }
    }

    public void refreshAvatar() {
        if (AccountManager.getInstance().isGuest()) {
            avatarView.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
        } else {
            String imageUrl = AccountManager.getInstance().getAccount().getPic();
            // A null or whitespace-only picture URL falls back to the default avatar instead of
            // starting a load.
            if (imageUrl == null || imageUrl.trim().equals("")) {
                avatarView.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
            } else {
                // URLs containing this host are resized through ImageUrlUtils at 120. Others get
                // size parameters appended as query parameters.
                if (imageUrl.contains("photo.example"))
                    imageUrl = ImageUrlUtils.squareUrl(imageUrl, 120);
                else
                    imageUrl = imageUrl + (imageUrl.contains("?") ? "&" : "?") + "w=256&h=256";
                // For other hosts, the size goes on as query parameters: "a.jpg" becomes
                // "a.jpg?w=256&h=256" and "a.jpg?v=1" becomes "a.jpg?v=1&w=256&h=256".
                ImageLoader2.loadImage(context, imageUrl, avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
            }
        }
    }

    public void refresh() {
        refreshUserInfo();
    }

    public void refreshUserInfo() {
        refreshAvatar();
        refreshName();
    }


}
