/*
 * Dimmed overlay that shows one of two panels over the player: a warning about mobile data cost,
 * or a load failure notice with a retry button. Each show method makes its panel visible, hides
 * the other one and then shows the whole overlay, while hide only hides the overlay and leaves the
 * panels as they were. Button taps go to the TipCallback, and nothing happens when none is set.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.webkit.layer.StorageUnit;

public class VideoTipView extends FrameLayout implements View.OnClickListener {

    public TextView networkText;
    public TextView continuePlayButton;

    public TextView failedText;
    public TextView retryButton;


    public TipCallback callback;

    public View networkLayout;
    public View failedLayout;

    public VideoTipView(@NonNull Context context) {
        this(context, null);
    }

    public VideoTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public final GradientDrawable createButtonBackground() {
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setShape(GradientDrawable.RECTANGLE);
        buttonDrawable.setCornerRadius(DimensionUtils.dpToPx(getContext(), 21));
        buttonDrawable.setColor(Color.parseColor("#FF0099FF"));
        return buttonDrawable;
    }

    public final void initView() {
        setClickable(true); // 防止点击穿透
        setBackgroundColor(Color.parseColor("#CC000000"));
        // Inflated into this view before the two init methods, which look up children of this
        // layout.
        inflate(getContext(), R.layout.view_main_video_tip,this);

        initNetworkView();
        initFailedView();
    }

    public final void initNetworkView() {
        networkLayout = findViewById(R.id.ll_tip_network);
        networkText = findViewById(R.id.tv_tip_network);
        continuePlayButton = findViewById(R.id.tv_tip_network_continue);
        continuePlayButton.setText("继续播放");
        // Each button gets a separate drawable from createButtonBackground.
        continuePlayButton.setBackground(createButtonBackground());
        continuePlayButton.setOnClickListener(this);
    }

    public final void initFailedView() {
        failedLayout = findViewById(R.id.ll_tip_failed);
        failedText = findViewById(R.id.tv_tip_failed);
        failedText.setText("视频加载失败，请稍后重试");
        retryButton = findViewById(R.id.tv_tip_failed_retry);
        retryButton.setText("点击重试");
        retryButton.setBackground(createButtonBackground());
        retryButton.setOnClickListener(this);
    }

    /**
     * 隐藏所有提示视图
     */
    public void hide() {
        // Panel visibility is left as it is, so the next show call decides which panel appears.
        this.setVisibility(GONE);
    }


    /**
     * 提示非 WiFi 网络流量消耗
     * @param residueSize 剩余需要播放的字节数
     */
    public void showNetworkWarning(long residueSize) {
        networkLayout.setVisibility(VISIBLE);
        failedLayout.setVisibility(GONE);

        long bytesWillUse = residueSize;
        // StorageUnit.BYTES.size turns the byte count into the text placed in the %s slot; the
        // value is passed as given, including 0.
        String sizeText = StorageUnit.BYTES.size(bytesWillUse);


        // String.format here uses the default locale.
        String content = String.format("当前非 WiFi 网络，播完预计消耗 %s 流量", sizeText);
        networkText.setText(content);

        this.setVisibility(VISIBLE);
    }


    /**
     * 显示视频播放失败的提示
     */
    public void showFailed() {
        networkLayout.setVisibility(GONE);
        failedLayout.setVisibility(VISIBLE);

        this.setVisibility(VISIBLE);

    }


    @Override
    public void onClick(View v) {
        // Neither button hides the overlay here; each tap only passes the pressed view to the
        // callback.
        if (v == continuePlayButton) {
            if (callback != null) {
                callback.onContinueClick(v);
            }
        }else if (v == retryButton) {
            if (callback != null) {
                callback.onRetryClick(v);
            }
        }
    }


    public void setVideoTipCallback(TipCallback tipCallback){
        callback = tipCallback;
    }

    public interface TipCallback {
        void onContinueClick(View view);// 点击继续播放
        void onRetryClick(View view); // 点击重试
    }
}
