/*
 * Binds a RecommendData to a card that shows either a book or an audio item. bindData first hides
 * the container, the cover and the speaker header, and returns if the data is null. Otherwise it
 * fills the type-specific parts, the read-state colors, the title, the summary and the cover, then
 * wires the delete icon. Items of the "AUDIO" resource type show the speaker header and a listen
 * tag, and send header taps to onRecommendItemClick. Other items show a book tag and their info2
 * text. readChecker and recommendListener come from the base holder and are checked for null
 * before use.
 */
package com.elnoren.mobile.study.home.mainpage.adapter.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.adapter.AbsHomeRecommendViewHolder;
import com.elnoren.mobile.study.home.mainpage.bean.OtherInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.ResourceInfo;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.ImageUrlUtils;

public class RecommendBookViewHolder extends AbsHomeRecommendViewHolder {
    public View containerView;
    public AppCompatTextView titleView;
    public AppCompatTextView introView;
    public ImageView coverView;
    public AppCompatTextView tagView;
    public AppCompatTextView otherView;
    public ImageView deleteView;

    public View topView;
    public RoundedImageView avatarView;
    public AppCompatTextView speakerView;
    public AppCompatTextView speakerInfoView;

    public RecommendBookViewHolder(View itemView) {
        super(itemView);
        containerView = itemView.findViewById(R.id.ll_container);
        titleView = itemView.findViewById(R.id.tv_title);
        introView = itemView.findViewById(R.id.tv_introduce);
        coverView = itemView.findViewById(R.id.iv_img);
        tagView = itemView.findViewById(R.id.tv_tag);
        otherView = itemView.findViewById(R.id.tv_other);
        deleteView = itemView.findViewById(R.id.iv_del);

        topView = itemView.findViewById(R.id.rl_top);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        speakerView = itemView.findViewById(R.id.tv_speaker);
        speakerInfoView = itemView.findViewById(R.id.tv_speaker_info);
    }

    @Override
    public void bindData(final RecommendData data) {
        // Hiding these before the null check keeps a recycled row from showing a previous item.
        // The cover and header become visible again only on the paths that fill them.
        containerView.setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);
        if (data == null) return;
        containerView.setVisibility(View.VISIBLE);
        // For audio items setTopClickListener later attaches a listener, which makes the header
        // clickable again. For other items the header stays hidden and not clickable.
        topView.setClickable(false);

        bindTypeInfo(data);
        applyTextColors(data);

        titleView.setText(data.getTitle());
        introView.setText(data.getSummary());
        // The 75 x 110 dp cover is turned into pixels for the sized thumbnail URL; at density 2
        // that is 150 x 220 px.
        int coverWidth = (int) DimensionUtils.dpToPx(itemView.getContext(), 75f);
        int coverHeight = (int) DimensionUtils.dpToPx(itemView.getContext(), 110f);
        // Only the first thumb is used, and without one the cover stays GONE from the reset above.
        if (data.getThumb() != null && data.getThumb().size() > 0) {
            String thumb = ImageUrlUtils.sizeUrl(data.getThumb().get(0),
                    coverWidth, coverHeight);
            ImageLoader2.loadImage(itemView.getContext(), thumb, coverView, R.drawable.bg_img_default);
            coverView.setVisibility(View.VISIBLE);
        }
        setDeleteClickListener(deleteView, data);
    }

    public final void bindTypeInfo(RecommendData data) {
        // Cleared first so that an audio item does not keep the info2 text of a book bound earlier
        // to this holder.
        otherView.setText("");
        boolean isListenType = "AUDIO".equals(data.getResourceType());
        if (isListenType) {
            bindSpeaker(data);
            setTagLabel(R.string.string_home_listen, R.drawable.bg_home_listen_tag);
            setTopClickListener(topView, data);
        } else {
            setTagLabel(R.string.string_home_book, R.drawable.bg_home_book_tag);
            otherView.setText(data.getInfo2());
        }
    }

    public final void setTagLabel(int stringRes, int bgDrawableRes) {
        tagView.setText(stringRes);
        tagView.setBackgroundResource(bgDrawableRes);
    }

    public final void applyTextColors(RecommendData data) {
        if (readChecker != null) {
            boolean isHighlight = readChecker.isRead(data);
            // Read items get grey (#B1B2B3) title and intro text, while unread ones get #262626
            // and #7D7E80. With no readChecker the colors are not touched, so a recycled row keeps
            // its earlier colors.
            String titleColor = isHighlight ? "#B1B2B3" : "#262626";
            titleView.setTextColor(Color.parseColor(titleColor));
            String subColor = isHighlight ? "#B1B2B3" : "#7D7E80";
            introView.setTextColor(Color.parseColor(subColor));
        }
    }

    public final void setTopClickListener(View topView, final RecommendData data) {

        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is looked up at tap time, so a listener attached after binding
                // still receives the item.
                if (recommendListener != null) {
                    recommendListener.onRecommendItemClick(data);
                }
            }
        });
    }

    public final void setDeleteClickListener(View deleteView, final RecommendData data) {
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the tapped view along with the data, so the receiver can tell this came
                // from the delete icon.
                if (recommendListener != null) {
                    recommendListener.onRecommendViewClick(view, data);
                }
            }
        });
    }

    public final void bindSpeaker(RecommendData data) {
        topView.setVisibility(View.VISIBLE);
        OtherInfo otherInfo = data.getOther();
        // Missing other info gives an empty URL, which still goes through squareUrl (120 square)
        // and the loader with bg_img_default as the placeholder.
        String imageUrl = otherInfo == null ? "" : otherInfo.getAvatar();
        String thumb = ImageUrlUtils.squareUrl(imageUrl, 120);
        ImageLoader2.loadImage(topView.getContext(), thumb, avatarView, R.drawable.bg_img_default);
        ResourceInfo info = data.getInfo();
        // field1 is shown as the speaker and field2 as the speaker's intro; a null info clears
        // both.
        String author = info == null ? "" : info.getField1();
        String introduce = info == null ? "" : info.getField2();
        speakerView.setText(author);
        speakerInfoView.setText(introduce);
    }
}
