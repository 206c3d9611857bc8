/*
 * A header showing the current account's avatar, display name and contact line, read from the
 * AccountManager singleton. The constructor reads the avatar size from integer resources, inflates
 * and looks up the views, gets the shared image loader, and fills everything once through
 * updateContent; refresh repeats that. A guest gets a default picture, a fixed string and an empty
 * contact line. For a signed-in user the avatar URL is sized, read from a local cache file first
 * and otherwise downloaded, and a successful download is written back to that cache path.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.StringUtils;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.LoadingException;
import com.gartetor.util.ImageLoader2;

import resource.cache.CacheFileUtil;
import image.ImageLoadingListener2;
import image.ImageSize;
import app.util4.ImageUrlUtils;

/**
 * title:  个人中心的个人信息栏
 */
public class UserInfoHeaderView extends FrameLayout {

    public Context context;
    public ImageView avatarView;
    public TextView nameView;
    public TextView accountView;
    public ImageSize avatarSize;
    public SSImageLoader imageLoader;

    public UserInfoHeaderView(Context context) {
        this(context, null);
    }

    public UserInfoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // These sizes are passed to the loader for both the cached and the downloaded image.
        int width = getResources().getInteger(R.integer.avatar_width);
        int hight = getResources().getInteger(R.integer.avatar_height);
        avatarSize = new ImageSize(width, hight);
        initViews(context);
        // Must be set before updateContent, because loadAvatar uses the loader.
        imageLoader = SSImageLoader.getInstance();
        updateContent();
    }

    public final void initViews(Context context) {
        View.inflate(context, R.layout.user_info_header, this);
        avatarView = findViewById(R.id.ivPhoto);
        nameView = findViewById(R.id.tvName);
        accountView = findViewById(R.id.tvAccount);
    }

    public final void updateUserInfo() {
        if (!AccountManager.getInstance().isGuest()) {  //登录
            // The nick is preferred; the account name is shown when the nick is empty.
            if (!StringUtils.isEmpty(AccountManager.getInstance().getAccount().getNick())) {
                nameView.setText(AccountManager.getInstance().getAccount().getNick());
            } else {
                nameView.setText(AccountManager.getInstance().getAccount().getName());
            }

            // A maintype of 1 shows the email; any other value shows the phone.
            if (AccountManager.getInstance().getAccount().getMaintype() == 1) {
                accountView.setText(AccountManager.getInstance().getAccount().getEmail());
            } else {
                accountView.setText(AccountManager.getInstance().getAccount().getPhone());
            }

        } else {
            nameView.setText(R.string.unlogin);
            accountView.setText("");
        }
    }

    public void refresh(){
        updateContent();
    }

    public void updateContent() {
        loadAvatar();
        updateUserInfo();
    }

    public void loadAvatar() {
        // 头像
        if (AccountManager.getInstance().isGuest()) { //未登录状态
            avatarView.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
        } else {

            String photoUrl = AccountManager.getInstance().getAccount().getPic();
            // A null or whitespace-only URL gets the default picture, and no loading is attempted.
            if(photoUrl == null || photoUrl.trim().equals("")) {
                avatarView.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
                return;
            }

            // URLs on this host are resized through ImageUrlUtils.squareUrl with 120. All others
            // get a size query appended.
            if (photoUrl.contains("photo.elnoren.com")) { //超星头像
                photoUrl = ImageUrlUtils.squareUrl(photoUrl, 120);
            } else {
                // Appends the size query, adding a query separator when the URL does not already
                // end with one.
                if (!photoUrl.endsWith("?") && !photoUrl.endsWith("&")) {
                    photoUrl += photoUrl.contains("?") ? "&" : "?";
                }
                // For example, a.jpg becomes a.jpg?w=256&h=256, and a.jpg?x=1 becomes
                // a.jpg?x=1&w=256&h=256.
                photoUrl += "w=256&h=256";
            }

            // The cache path comes from the final sized URL, and the same path is used for the
            // read below and the write after download.
            final String cachePath = CacheFileUtil.getImagePath((photoUrl));

            // Synchronous read on the calling thread; a hit shows at once and skips the network.
            Bitmap bitmap = imageLoader.loadLocalImageSync(cachePath, avatarSize);
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            } else {
                imageLoader.loadImage(photoUrl,
                        avatarSize,
                        null,
                        new ImageLoadingListener2() {
                            @Override
                            public void onComplete(String imgUri, View view, Bitmap loadedBitmap) {
                                // A null result leaves the current image as it is.
                                if (loadedBitmap == null) {
                                    return;
                                }

                                getAvatarView(UserInfoHeaderView.this).setImageBitmap(loadedBitmap);
                                // The bitmap is saved only after it has been shown, so the next
                                // call can take the cached path.
                                ImageLoader2.saveBitmap(loadedBitmap, cachePath);
                            }

                            @Override
                            public void onFailed(String imageUri, View view, LoadingException e) {
                                // On failure the default picture replaces whatever was shown.
                                getAvatarView(UserInfoHeaderView.this).setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
                            }
                        },
                        null);
            }

        }
    }

    /**
     * Static accessor that the anonymous listener uses to reach this instance's avatar view.
     */
    public static ImageView getAvatarView(UserInfoHeaderView view) {
        return view.avatarView;
    }
}
