/*
 * A header for a group's topic list with an optional banner image and a row of five text buttons:
 * resource, member, announcement, notice and chat. On creation it inflates its layout and measures
 * the buttons. It gives each button an equal left margin so the row spans the screen, and routes
 * all of their clicks to one HeadClickListener. setGroupData then uses the group and its GroupAuth
 * flags to decide whether the banner shows and which buttons stay visible. The context must be an
 * Activity, because the screen width is read through its window manager.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupImage;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import app.util4.ImageUrlUtils;

public class ViewTopicListHead extends RelativeLayout implements View.OnClickListener {
    public Context context;
    /**
     * applyShowPic toggles headImageLayout, which wraps the banner; setGroupData makes
     * defaultLayout visible once a group passes its early checks.
     */
    public View headImageLayout, defaultLayout;
    public ImageView headImage;

    public TextView resourceText;
    public TextView memberText;
    public TextView chatText;
    public TextView announcementText;
    public TextView noticeText;

    public View buttonsLayout;

    /**
     * Null until setOnCateItemClickListener is called; until then button clicks do nothing.
     */
    public HeadClickListener clickListener;

    public ViewTopicListHead(Context context) {
        super(context);
        initView(context);
    }

    public ViewTopicListHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Reads the full display width in pixels from the Activity's window manager; a context that is
     * not an Activity fails the cast.
     */
    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        return width;
    }

    /**
     * Only a showPic of exactly 1 shows the banner container; any other value hides it. The return
     * value tells setGroupData whether to go on and load the image.
     */
    public final boolean applyShowPic(Group mGroup) {
        int showPic = mGroup.getShowPic();
        if (showPic == 1) {
            headImageLayout.setVisibility(View.VISIBLE);
            return true;
        } else {
            headImageLayout.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Measures with UNSPECIFIED specs on both axes, so the result is the view's natural width for
     * its current text, taken before any layout pass.
     */
    public final int measureWidth(View view){
        view.measure(View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    public final void initView(Context context) {
        this.context = context;
        // Attaches the layout to this view, so the findViewById calls below search its children.
        LayoutInflater.from(context).inflate(R.layout.view_topiclist_head, this, true);

        resourceText = (TextView)findViewById(R.id.tvResource);
        memberText = (TextView)findViewById(R.id.tvMember);
        announcementText = (TextView)findViewById(R.id.tvAnnouncement);
        noticeText = (TextView)findViewById(R.id.tvNotice);
        chatText = (TextView)findViewById(R.id.tvChat);

        buttonsLayout = findViewById(R.id.llBtns);

        headImage = (ImageView)findViewById(R.id.ivGroupHead);
        headImageLayout = findViewById(R.id.rlHeadImg);
        defaultLayout = findViewById(R.id.rldefault);

        // spread the buttons evenly over the screen width
        int textViewWidth = measureWidth(resourceText)+measureWidth(memberText)+measureWidth(announcementText)+measureWidth(noticeText)+measureWidth(chatText);
        // All five buttons are in the width sum, and all five get the same margin.
        // Five gaps are spread over the screen: a 1080 px screen with 680 px of text gives
        // (1080-680)/5 = 80 px per left margin.
        int screenWidth = getScreenWidth();
        int margin = (screenWidth-textViewWidth)/5;
        setItemLayout(resourceText,margin);
        setItemLayout(memberText,margin);
        setItemLayout(announcementText,margin);
        setItemLayout(noticeText,margin);
        setItemLayout(chatText,margin);
    }

    /**
     * Replaces the item's layout params with fresh WRAP_CONTENT ones, so any margins set in XML
     * are dropped. These are LinearLayout params, so the buttons' parent must be a LinearLayout.
     * It also makes this view the click handler for the button.
     */
    public final void setItemLayout(TextView item , int margin){
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = margin;
        item.setLayoutParams(linearParams);
        item.setOnClickListener(this);
    }

    /**
     * Matches the clicked view by identity against the five buttons and forwards the click to the
     * matching callback.
     */
    @Override
    public void onClick(View v) {
        if (v == resourceText) {
            if(clickListener != null){
                clickListener.onResourceClick();
            }
        }else if (v == memberText){
            if (clickListener != null) {
                clickListener.onMemberClick();
            }
        } else if (v == announcementText){
            if (clickListener != null) {
                clickListener.onAnnouncementClick();
            }
        }else if (v == noticeText){
            if (clickListener != null) {
                clickListener.onNoticeClick();
            }
        }else if (v == chatText){
            if (clickListener != null) {
                clickListener.onChatClick();
            }
        }
    }

    public interface HeadClickListener {
        void onResourceClick();
        void onMemberClick();
        void onAnnouncementClick();
        void onNoticeClick();
        void onChatClick();
    }

    public void setGroupData(Group mGroup) {
        if (mGroup == null) {
            return;
        }
        // Returns before touching any view when the user has not joined (status_join not 1) and
        // the group is checked (isCheck 1).
        if (mGroup.getStatus_join() != 1 && mGroup.getIsCheck() == 1) {


            return;
        }
        defaultLayout.setVisibility(View.VISIBLE);

        // The image is made visible first so that a group with a logo URL undoes an earlier GONE;
        // a missing URL hides it again below.
        headImage.setVisibility(View.VISIBLE);
        if (applyShowPic(mGroup)) {
            if (mGroup.getLogo_img()!=null&&!StringUtils3.isEmpty(mGroup.getLogo_img().getImgUrl())) {
                int width = getScreenWidth();
                int height = (int) DimensionUtils.dpToPx(context, 146.0f);
                GroupImage groupImage = mGroup.getLogo_img();
                String url = groupImage.getImgUrl();
                // Only a logo larger than the screen in both width and height is requested at a
                // resized URL. For example, on a 1080 px screen where 146 dp is 438 px, a 2000x600
                // logo is resized, but a 2000x300 logo keeps its original URL.
                if (groupImage.getWidth() > width && groupImage.getHeight() > height) {
                    url = ImageUrlUtils.sizeUrl(url, width, height);
                }
                ImageLoader2.loadImage(context, url, headImage);
            } else {
                headImage.setVisibility(View.GONE);
            }
        }
        GroupAuth groupAuth = mGroup.getGroupAuth();
        // Without a GroupAuth, the button row keeps whatever visibility it already had.
        if(groupAuth == null){
            return;
        }
        // The whole row is hidden only when none of these five flags is 1, so notice alone keeps
        // the row visible.
        if (!(groupAuth.getShowAnnouncement() == 1 || groupAuth.getShowNotice() == 1 || groupAuth.getShowDataFolder() == 1 || groupAuth.getShowCmem() == 1 || groupAuth.getShowGroupChat() == 1)) {
            buttonsLayout.setVisibility(View.GONE);
        } else {
            buttonsLayout.setVisibility(View.VISIBLE);

            // Each button is set both ways, so calling again with another group hides buttons that
            // were shown before.
            if(groupAuth.getShowAnnouncement() == 1){
                announcementText.setVisibility(View.VISIBLE);
            }else{
                announcementText.setVisibility(View.GONE);
            }
            if(groupAuth.getShowNotice() == 1){
                noticeText.setVisibility(View.VISIBLE);
            }else{
                noticeText.setVisibility(View.GONE);
            }
            if(groupAuth.getShowDataFolder() == 1){
                resourceText.setVisibility(View.VISIBLE);
            }else{
                resourceText.setVisibility(View.GONE);
            }
            if(groupAuth.getShowCmem() == 1){
                memberText.setVisibility(View.VISIBLE);
            }else{
                memberText.setVisibility(View.GONE);
            }
            // Chat needs two flags: the auth flag and the group's own showGroupChat. If either one
            // is not 1, the chat button is hidden.
            if(groupAuth.getShowGroupChat() == 1&& mGroup.getShowGroupChat() == 1){
                chatText.setVisibility(View.VISIBLE);
            }else{
                chatText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registers the single receiver for all five button clicks; a later call replaces the earlier
     * listener.
     */
    public void setOnCateItemClickListener(HeadClickListener onCateItemClickListener) {
        this.clickListener = onCateItemClickListener;
    }
}
