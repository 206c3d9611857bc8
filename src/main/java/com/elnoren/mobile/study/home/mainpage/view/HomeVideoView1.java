/*
 * Vertical block showing up to three recommended columns: the first as a large main video with
 * title and text, and the others as rows inflated into a container below it. bindItems clears
 * earlier rows, fills the fixed main views, and builds one new row for each later non-null item,
 * with a cover size in the image URL that fits each slot. Each bound view gets a click handler
 * that passes its ColumnData to the listener, which is read at click time, so setListener may be
 * called before or after binding.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import home.callback.MainPageColumnListener;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendVideo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.ImageUrlUtils;

import java.util.List;

/**
 * 推荐视频样式1
 */
public class HomeVideoView1 extends LinearLayout {

    public HomeVideoImageView mainVideoView;
    public LinearLayout mainItemLayout;
    public AppCompatTextView mainTitle;
    public AppCompatTextView mainContent;

    public LinearLayout itemsLayout;
    public MainPageColumnListener listener;

    public HomeVideoView1(Context context) {
        this(context, null);
    }

    public HomeVideoView1(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeVideoView1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    public void bindItems(List<ColumnData> list) {
        // Rows and main texts from an earlier bind are cleared before an empty or null list returns.
        itemsLayout.removeAllViews();
        if (list == null || list.isEmpty()) {
            mainTitle.setText("");
            mainContent.setText("");
            return;
        }

        // Items after the third are dropped; subList is a view of the caller's list, and it is
        // only read here.
        if (list.size() > 3) {
            list = list.subList(0, 3);
        }

        // 第一个主视频
        ColumnData mainItem = list.get(0);
        // A null first item leaves the main views with text from the previous bind, while the rows
        // are still built.
        if (mainItem != null) {

            ColumnInfo mainInfo = mainItem.getInfo();
            if (mainInfo != null) {
                // 标题
                mainTitle.setText(mainInfo.getField1());
                // field2 + field3
                String content = (mainInfo.getField2() == null ? "" : mainInfo.getField2())
                        + " " + (mainInfo.getField3() == null ? "" : mainInfo.getField3());
                // Null fields become empty, so field2 "A" with a null field3 gives "A " with a
                // trailing space.
                mainContent.setText(content);

                // field4 is handed to the image view as the duration label text.
                String field4 = mainInfo.getField4();
                // The main cover is the screen width minus 30 dp wide and 175 dp tall; at 1080 px
                // and density 3 that is 990 by 525 px.
                int width = (int) (ScreenUtil.getScreenSize(ScreenUtil.getWindowManager(getContext())).getWidth()
                        - DimensionUtils.dpToPx(getContext(), 30));
                int height = (int) DimensionUtils.dpToPx(getContext(), 175);
                String imageUrl = buildImageUrl(mainInfo.getThumb(), width, height);
                bindVideo(field4, imageUrl , mainVideoView);
            }

            // The click is bound even when info is null, so the main item stays tappable.
            bindClick(mainItemLayout, mainItem);
        }

        for (int i = 1; i < list.size(); i++) {
            ColumnData item = list.get(i);
            // A null entry adds no placeholder row; with three items and a null second one, only
            // one row is built.
            if (item == null) {
                continue;
            }

            // With a null parent, the root layout attributes of the row XML are ignored; the
            // params passed to addView below apply instead.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_video_style1, null);
            HomeVideoImageView videoImageView = itemView.findViewById(R.id.v_video);
            AppCompatTextView title = itemView.findViewById(R.id.tv_title);
            AppCompatTextView content = itemView.findViewById(R.id.tv_content);

            bindClick(itemView, item);

            ViewGroup.MarginLayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 20 dp top margin separates each row from the one above it.
            lp.topMargin = (int) DimensionUtils.dpToPx(getContext(), 20);
            itemsLayout.addView(itemView, lp);

            ColumnInfo info = item.getInfo();
            if (info != null) {
                title.setText(info.getField1());
                // field2 + field3
                String contentText = (info.getField2() == null ? "" : info.getField2())
                        + " " + (info.getField3() == null ? "" : info.getField3());
                content.setText(contentText);

                String field4 = info.getField4();
                // Row covers are sized in the image URL at a fixed 112 by 75 dp.
                int width = (int) DimensionUtils.dpToPx(getContext(), 112);
                int height = (int) DimensionUtils.dpToPx(getContext(), 75);
                String imageUrl = buildImageUrl(info.getThumb(), width, height);
                bindVideo(field4, imageUrl, videoImageView);
            }

        }
    }

    public final String buildImageUrl(String thumb, int w, int h) {
        // w and h are pixel sizes computed by the caller.
        return ImageUrlUtils.shapedUrl(thumb, w, h, 1);
    }

    public final void initViews() {
        // The layout must be inflated into this view before the lookups below, which depend on its
        // ids.
        inflate(getContext(), R.layout.home_video_style1, this);
        setOrientation(LinearLayout.VERTICAL);

        mainVideoView = findViewById(R.id.v_video1);
        mainItemLayout = findViewById(R.id.ll_item1);
        mainTitle = findViewById(R.id.tv_item1_title);
        mainContent = findViewById(R.id.tv_item1_content);

        itemsLayout = findViewById(R.id.ll_items);
    }

    public final void bindClick(View view, final ColumnData column) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // A null listener makes the tap do nothing apart from the instrumentation calls.
                if (listener != null) {
                    listener.onColumnClick(column);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public final void bindVideo(String duration, String imageUrl,
                           HomeVideoImageView videoImageView) {
        // A new non-null RecommendVideo is always passed, so the image view is shown after bind.
        RecommendVideo video = new RecommendVideo();
        video.setImageUrl(imageUrl);
        video.setDuration(duration);

        videoImageView.bind(video);
    }

    public void setListener(MainPageColumnListener listener) {
        this.listener = listener;
    }
}
