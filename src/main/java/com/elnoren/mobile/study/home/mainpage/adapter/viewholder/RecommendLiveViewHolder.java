/*
 * Binds a live-stream recommendation card and keeps its status label current through
 * LiveStatusListener. bindData parses LiveParams from the "content" string inside the item's JSON
 * source data and registers this holder with the LiveStatusManager. Status changes then arrive
 * through onLiveStatusChanged. bindData also sets the title color, title, start time, speaker and
 * avatar, and wires the delete icon. Unlike the other cards, bindData resets no visibility, and it
 * returns on null data without touching the views.
 */
package com.elnoren.mobile.study.home.mainpage.adapter.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.live.LiveStatusListener;
import com.elnoren.mobile.study.home.mainpage.adapter.AbsHomeRecommendViewHolder;
import com.elnoren.mobile.study.home.mainpage.bean.OtherInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.ResourceInfo;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import app.content.GsonHolder;

import com.google.gson.reflect.TypeToken;

import app.util4.ImageUrlUtils;

import org.json.JSONObject;

/**
 * <p>
 * 首页直播
 */

public class RecommendLiveViewHolder extends AbsHomeRecommendViewHolder implements LiveStatusListener {

    /**
     * statusBgView and statusView together show the live state; only onLiveStatusChanged sets
     * them.
     */
    public ImageView statusBgView;
    public AppCompatTextView statusView;
    public AppCompatTextView titleView;
    public AppCompatTextView timeView;
    public RoundedImageView avatarView;
    public AppCompatTextView speakerView;
    public ImageView deleteView;

    public RecommendLiveViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    public final void initViews(View itemView) {
        statusBgView = itemView.findViewById(R.id.iv_status_bg);
        statusView = itemView.findViewById(R.id.tv_status);
        titleView = itemView.findViewById(R.id.tv_title);
        timeView = itemView.findViewById(R.id.iv_time);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        speakerView = itemView.findViewById(R.id.tv_speaker);
        deleteView = itemView.findViewById(R.id.iv_del);
    }

    @Override
    public void onLiveStatusChanged(LiveStatus liveStatus) {
        // A null status becomes -1, which matches no branch below, so the labels keep whatever
        // they showed before.
        if (liveStatus == null) {
            liveStatus = new LiveStatus();
            liveStatus.setLivestatus(-1);
        }
        int status = liveStatus.getLivestatus();
        // Only 0, 1, 3 and 4 change the labels; the doing-tip drawable set for 1 is cleared
        // by the other branches.
        if (status == 0) {
            statusView.setText(R.string.string_home_live_notstart);
            statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            statusBgView.setImageResource(R.drawable.ic_home_live_notstart);
        } else if (status == 1) {
            statusView.setText(R.string.string_home_live_doing);
            statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_home_live_doing_tip, 0);
            statusBgView.setImageResource(R.drawable.ic_home_live_doing);
        } else if (status == 3) {
            statusView.setText(R.string.string_home_live_break);
            statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            statusBgView.setImageResource(R.drawable.ic_home_live_end);
        } else if (status == 4) {
            statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            int ifreview = liveStatus.getIfreview();
            // With ifreview 0 the end_back text is shown, and with any other value the plain end
            // text; both use the same background.
            if (ifreview == 0) {
                statusView.setText(R.string.string_home_live_end_back);
                statusBgView.setImageResource(R.drawable.ic_home_live_end);
            } else {
                statusView.setText(R.string.string_home_live_end);
                statusBgView.setImageResource(R.drawable.ic_home_live_end);
            }
        }
    }

    @Override
    public void bindData(RecommendData data) {
        if (data == null) return;
        // The status lookup starts before the texts are set. If parsing fails, the status views
        // are left unchanged.
        fetchLiveStatus(data);
        applyTitleColor(titleView, data);
        titleView.setText(data.getTitle());
        ResourceInfo info = data.getInfo();
        // Time and speaker are set when info exists, otherwise they are cleared.
        if (info != null) {
            // The label from resources is joined straight to liveTime with no separator added, so
            // the string resource carries any spacing.
            String fixText = timeView.getContext().getText(R.string.string_home_live_play_time).toString();
            timeView.setText(fixText + info.getLiveTime());
            speakerView.setText(info.getAuthor());
        } else {
            timeView.setText("");
            speakerView.setText("");
        }
        OtherInfo otherInfo = data.getOther();
        // Inside the branch below, cover is the non-null avatar URL; outside it, cover is not
        // used.
        String cover = otherInfo == null ? "" : otherInfo.getAvatar();
        // The avatar is loaded when a url exists, otherwise the default image is shown.
        if (otherInfo != null && otherInfo.getAvatar() != null) {
            String thumb = ImageUrlUtils.squareUrl(cover, 120);
            ImageLoader2.loadImage(avatarView.getContext(), thumb, avatarView, R.drawable.bg_img_default);
        } else {
            // The default image is set explicitly so a recycled row does not keep the previous
            // item's avatar.
            avatarView.setImageResource(R.drawable.bg_img_default);
        }
        // The delete icon reports onRecommendViewClick with the tapped view and this item's data.
        setCardClickListener(deleteView, data);
    }

    public final void fetchLiveStatus(final RecommendData data) {
        try {
            // The source data must be a JSON object string whose "content" field is itself
            // LiveParams JSON. Any failure in parsing or registering is caught and printed, and
            // then no status listener is added for this bind.
            JSONObject sourceObj = new JSONObject(data.getSourceData());
            String content = sourceObj.getString("content");
            LiveParams liveParams = GsonHolder.gson().fromJson(content, new TypeToken<LiveParams>() {
            }.getType());
            LiveStatusManager manager = LiveStatusManager.getInstance(itemView.getContext());
            // The holder passes itself as the listener, so status updates reach this row through
            // onLiveStatusChanged.
            manager.registerListener(liveParams, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void applyTitleColor(TextView titleView, RecommendData data) {
        if (readChecker != null) {
            boolean isHighlight = readChecker.isRead(data);
            // Read items get a grey title and unread ones a dark title. With no readChecker the
            // color is left as it was.
            String titleColor = isHighlight ? "#B1B2B3" : "#262626";
            titleView.setTextColor(Color.parseColor(titleColor));
        }
    }

    public final void setCardClickListener(View deleteView, final RecommendData data) {
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recommendListener != null) {
                    recommendListener.onRecommendViewClick(view, data);
                }
            }
        });

    }
}
