/*
 * Hosts two makeup panels, beauty adjustment and filter choice, and switches between them with two
 * tab labels. The constructors inflate nothing. init must run first: it picks the portrait or
 * landscape layout, binds the child views, seeds both panels with starting values and shows the
 * beauty panel. Changes from either child panel are stored here and forwarded together, so the
 * listener receives the latest beauty ratio and filter index as one pair.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/*
 * 美颜滤镜
 */
@NBSInstrumented
public class LiveMakeUpView extends RelativeLayout implements View.OnClickListener,
        LiveFilterView.OnLiveFilterListener, LiveBeautyView.OnLiveBeautyListener {

    /**
     * Receives both values on every change, one of them unchanged from before.
     */
    public interface LiveMakeUpListener {
        void onMakeUpChanged(LiveBeautyRatio beautyRatio, int filterIndex);
    }

    public TextView beautyText;
    public TextView filterText;
    public LiveBeautyView beautyView;
    public LiveFilterView filterView;

    public LiveMakeUpListener listener;

    /**
     * Last ratio seen, from init or onBeautyChanged; sent alongside the new index when a filter is
     * picked.
     */
    public LiveBeautyRatio beautyRatio;
    public boolean landscape;

    /**
     * Holds 1 until init sets the real starting filter.
     */
    public int selectedFilter = 1;

    public LiveMakeUpView(Context context) {
        super(context);
    }

    public LiveMakeUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveMakeUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onBeautyChanged(LiveBeautyRatio ratio) {
        this.beautyRatio = ratio;
        if (listener != null) {
            listener.onMakeUpChanged(ratio, selectedFilter);
        }
    }

    @Override
    public void onFilterSelected(int selFilterPosition) {
        this.selectedFilter = selFilterPosition;
        if (listener != null) {
            listener.onMakeUpChanged(beautyRatio, selFilterPosition);
        }
    }


    /**
     * Both labels stay bold; only colour marks the active tab. The arguments are colour resource
     * ids.
     */
    public final void setTextColors(int beautyId, int filterId) {
        beautyText.setTextColor(getResources().getColor(beautyId));
        beautyText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        filterText.setTextColor(getResources().getColor(filterId));
        filterText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public final void showBeautyPanel() {
        if (landscape) {
            // In landscape the active tab gets white; in portrait it gets color_333333. The
            // inactive tab gets color_999999 from the other package's resources.
            setTextColors(R.color.white, com.gartetor.R.color.color_999999);
        } else {
            setTextColors(R.color.color_333333, com.gartetor.R.color.color_999999);
        }
        beautyView.setVisibility(View.VISIBLE);
        filterView.setVisibility(View.GONE);
    }

    public final void showFilterPanel() {
        if (landscape) {
            setTextColors(com.gartetor.R.color.color_999999, R.color.white);
        } else {
            setTextColors(com.gartetor.R.color.color_999999, R.color.color_333333);
        }

        beautyView.setVisibility(View.GONE);
        filterView.setVisibility(View.VISIBLE);
    }

    public void init(boolean isLandScape, LiveBeautyRatio beautyRatio, int filterIndex) {
        this.landscape = isLandScape;
        this.beautyRatio = beautyRatio;
        this.selectedFilter = filterIndex;

        int layoutId;
        if (isLandScape) {
            // 横屏
            layoutId = R.layout.view_live_makeup_landscape;
        } else {
            // 竖屏
            layoutId = R.layout.view_live_makeup_portrait;
        }
        // Attaches the chosen layout's children directly to this view, so the findViewById calls
        // below search them; calling init twice would inflate a second copy.
        inflate(getContext(), layoutId, this);

        beautyText = findViewById(R.id.beauty_txt);
        filterText = findViewById(R.id.filter_txt);
        beautyView = findViewById(R.id.view_beauty);
        // Panels are seeded before the listeners are attached, so any callback fired while seeding
        // does not reach this view.
        beautyView.initView(isLandScape, beautyRatio);
        filterView = findViewById(R.id.view_filter);
        filterView.inflateFilter(isLandScape, filterIndex);

        beautyText.setOnClickListener(this);
        filterText.setOnClickListener(this);
        beautyView.setOnLiveBeautyListener(this);
        filterView.setOnLiveFilterListener(this);

        // Beauty is the panel shown after init, whatever filterIndex is.
        showBeautyPanel();
    }

    public void setLiveMakeUpListener(LiveMakeUpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // Clicks are told apart by view id; only the two tab labels register this listener.
        if (id == R.id.beauty_txt) {
            showBeautyPanel();
        } else if (id == R.id.filter_txt) {
            showFilterPanel();
        }
        NBSActionInstrumentation.onClickEventExit();

    }
}
