/*
 * Grid of four fixed video slots from the inflated layout, bound from up to four recommended
 * columns. initViews computes one cover size for all slots from the screen width. bindItems shows
 * one slot per list entry, makes the rest invisible, and fills each slot's title, joined text and
 * cover. Taps on a bound slot pass its ColumnData to the listener, which is read at click time.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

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
 * 推荐视频样式2
 */
public class HomeVideoView2 extends ConstraintLayout {

    public View itemView1;
    public View itemView2;
    public View itemView3;
    public View itemView4;

    public MainPageColumnListener listener;
    public int itemWidth;
    public int itemHeight;

    public HomeVideoView2(Context context) {
        this(context, null);
    }

    public HomeVideoView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeVideoView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    public void bindItems(List<ColumnData> list) {
        // A null or empty list returns before any slot changes, so the previous contents stay on
        // screen.
        if (list == null || list.isEmpty()) {
            return;
        }

        // There are four fixed slots, and the list is cut to four. Slots beyond the list size are
        // hidden.
        View[] itemViews = new View[4];
        itemViews[0] = itemView1;
        itemViews[1] = itemView2;
        itemViews[2] = itemView3;
        itemViews[3] = itemView4;

        if (list.size() > 4) {
            list = list.subList(0, 4);
        }

        for (int i = 0; i < itemViews.length; i++) {
            // INVISIBLE keeps the unused slots' space in the layout; for example, three items show
            // slots 0 to 2 and hide slot 3.
            itemViews[i].setVisibility(i < list.size() ? VISIBLE : INVISIBLE);
        }

        for (int i = 0; i < list.size(); i++) {
            ColumnData item = list.get(i);
            // A null entry leaves its slot visible with whatever text, cover and click handler it
            // had before.
            if (item == null) {
                continue;
            }

            View itemView = itemViews[i];
            HomeVideoImageView videoImageView = itemView.findViewById(R.id.v_video);
            AppCompatTextView title = itemView.findViewById(R.id.tv_title);
            AppCompatTextView content = itemView.findViewById(R.id.tv_content1);

            bindClick(itemView, item);

            ColumnInfo info = item.getInfo();
            if (info == null) {
                // A null info skips this item, so items after it are still bound; the current
                // slot is clickable but shows no text.
                continue;
            }

            title.setText(info.getField1());
            // Null fields are joined as empty text.
            String contentText = (info.getField2() == null ? "" : info.getField2()) + " "
                    + (info.getField3() == null ? "" : info.getField3());
            // For a null field2 and field3 "B", the text is " B" with a leading space.
            content.setText(contentText);

            String field4 = info.getField4();
            // Every slot uses the same itemWidth and itemHeight, computed once in initViews.
            String imageUrl = buildImageUrl(info.getThumb(), itemWidth, itemHeight);

            RecommendVideo video = new RecommendVideo();
            video.setImageUrl(imageUrl);
            // field4 becomes the duration label text.
            video.setDuration(field4);

            videoImageView.bind(video);
        }
    }

    public final String buildImageUrl(String thumb, int w, int h) {
        return ImageUrlUtils.shapedUrl(thumb, w, h, 1);
    }

    public final void initViews() {
        inflate(getContext(), R.layout.home_video_style2, this);

        itemView1 = findViewById(R.id.item1);
        itemView2 = findViewById(R.id.item2);
        itemView3 = findViewById(R.id.item3);
        itemView4 = findViewById(R.id.item4);

        // The usable width is the screen width minus 30 dp.
        int screenWidth = (int) (ScreenUtil.getScreenSize(ScreenUtil.getWindowManager(getContext())).getWidth()
                - DimensionUtils.dpToPx(getContext(), 30));

        // Two columns share that width minus one divider; at 990 px with a 30 px divider, each
        // cover is 480 px wide.
        itemWidth = (screenWidth - (int) getResources().getDimension(R.dimen.home_image_divider)) / 2;
        // The height comes from a dimension resource and is in pixels.
        itemHeight = (int) getResources().getDimension(R.dimen.home_image_Medium_height);
    }

    public final void bindClick(View view, final ColumnData column) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onColumnClick(column);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setListener(MainPageColumnListener listener) {
        this.listener = listener;
    }
}
