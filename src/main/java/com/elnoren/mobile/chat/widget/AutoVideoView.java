/*
 * Shows a video message as an inflated layout: a cover with the upload overlay, a play icon, and
 * two bottom labels. Its data comes either from a stored AttVideo, which clears the cover's
 * VideoInfo so no upload progress is drawn, or from an in-progress VideoInfo that is passed to the
 * cover for progress drawing. The right label is filled through formatDuration, and setType
 * adjusts the left label's padding for the chat styles.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.manager.EditorCallback;

import java.text.DecimalFormat;

public class AutoVideoView extends RelativeLayout {
    public AutoVideoCoverView coverView;
    public ImageView playIcon;
    public TextView bottomLeftText;
    public TextView bottomRightText;
    public TYPE type = TYPE.TYPE_NULL;

    public enum TYPE {
        TYPE_CHAT_LEFT, //聊天界面左侧样式
        TYPE_CHAT_RIGHT, //聊天界面右侧样式
        TYPE_NULL,
    }

    public AutoVideoView(Context context) {
        this(context, null);
    }

    public AutoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        setWillNotDraw(false);

        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_auto_video, this);
        coverView = findViewById(R.id.avc_message);
        playIcon = findViewById(R.id.iv_play);
        bottomLeftText = (TextView) this.findViewById(R.id.tvBottomLeft);
        bottomRightText = (TextView) this.findViewById(R.id.tvBottomRight);
    }

    public void setAttVideo(AttVideo video) {
        coverView.setVideoInfo(null);
        bottomLeftText.setText(formatSize(video.getFileLength()));
        bottomRightText.setText(formatDuration(video.getVideoLength()));
    }

    public void setType(TYPE t) {
        this.type = t;
        if (t == TYPE.TYPE_CHAT_LEFT) {
            bottomLeftText.setPadding((int) DimensionUtils.dpToPx(getContext(), 3), 0, 0, 0);
        } else if (t == TYPE.TYPE_CHAT_RIGHT) {
            //处理对齐
            bottomLeftText.setPadding((int) DimensionUtils.dpToPx(getContext(), 3), 0, 0, 0);
        } else {
            // Only TYPE_NULL reaches this branch, which resets the right label's padding rather
            // than the left one.
            bottomRightText.setPadding(0, 0, 0, 0);
        }
    }

    public void setVideoInfo(EditorCallback.VideoInfo videoInfo) {
        bottomLeftText.setText(formatSize(videoInfo.getFileSize()));
        bottomRightText.setText(formatDuration(videoInfo.getVideoLength()));
        coverView.setVideoInfo(videoInfo);
    }

    // 时长不显示,始终返回空串
    public final String formatDuration(long videoLength) {
        return "";
    }

    //格式化显示文件的大小
    public String formatSize(long fileLength) {
        // A length of zero shows no size text.
        if (fileLength == 0) {
            return "";
        }

        String fileSizeString = "";
        DecimalFormat df = new DecimalFormat("0.0");
        // 单位1024, 1M = 1024K;  1K = 1024B
        long MB = (long) Math.pow(2, 20);//M的进制位
        long K = (long) Math.pow(2, 10);//K的进制位
        // Units are binary. A size of at least 0.1M (104858 bytes or more) is shown in M with one
        // decimal, e.g. 204800 → "0.2M". Smaller sizes of at least 0.1K are shown in K, e.g. 51200
        // → "50.0K". Anything below that is shown as raw bytes, e.g. 50 → "50B".
        double fileSizeDouble = fileLength / (double) MB;//M
        if (fileSizeDouble >= 0.1) {
            fileSizeString = df.format(fileSizeDouble) + "M";
        } else {
            fileSizeDouble = fileLength / (double) K;//K
            if (fileSizeDouble >= 0.1) {
                fileSizeString = df.format(fileSizeDouble) + "K";
            } else {
                fileSizeString = fileLength + "B";
            }
        }
        return fileSizeString;
    }
}
