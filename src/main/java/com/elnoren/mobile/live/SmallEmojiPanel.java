/*
 * Shows the panel smileys from SmileUtils.listPanelSmile as pages of grid views, 28 per page, in a
 * ViewPager with a circle page indicator. All pages are built once when the view is constructed;
 * EmojiPagerAdapter only attaches and detaches those same views. A tap on a cell looks up the
 * smiley in that page's adapter and passes it to the ChatExpressionCallback given to
 * setItemClickListener, if one is set.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.EmojiGridAdapter;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SmallEmojiPanel extends RelativeLayout {
    private static final List<SmileUtils.SmileData> EMOJI_LIST = SmileUtils.listPanelSmile;

    private ViewPager viewPager;
    private CirclePageIndicator indicator;

    /**
     * Built once in setupPages and indexed by page position; the pager adapter reads it and never
     * rebuilds it.
     */
    private List<View> pages;

    /**
     * Read at tap time, so it can be set or replaced after the panel is built; while it is null,
     * taps are ignored.
     */
    private ChatExpressionCallback itemClickListener;

    public SmallEmojiPanel(Context context) {
        super(context);
        initViews();
    }

    public SmallEmojiPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SmallEmojiPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        inflate(getContext(), R.layout.view_smile, this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (CirclePageIndicator) findViewById(R.id.vIndicator);
        setupPages();
    }

    private void setupPages() {
        pages = new ArrayList<>();
        // 28 emojis per page
        int pageCount = (EMOJI_LIST.size() - 1) / 28 + 1;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // i is advanced inside the subList call: the start is read with the old i and the end with
        // the new one. For 60 smileys the slices are 0–28, 28–56 and 56–60, the last capped by
        // Math.min.
        for (int i = 0; i < pageCount; ) {
            View v = inflater.inflate(R.layout.view_smile_sub, null);
            GridView gridView = (GridView) AndroidUtil.findChildView(v, R.id.gv_smile);
            final EmojiGridAdapter adapter = new EmojiGridAdapter(getContext(), 1,
                    EMOJI_LIST.subList(i * 28,
                            Math.min(EMOJI_LIST.size(), (++i) * 28)));
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // Each listener holds its own page's adapter, so position is an index within
                    // that page's slice, not within the whole list.
                    SmileUtils.SmileData smile = adapter.getItem(position);
                    if (itemClickListener != null) {
                        itemClickListener.onSmileSelected(smile);
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pages.add(v);
        }

        EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // With a single page the indicator is hidden, and INVISIBLE keeps its layout space so the
        // panel height does not change.
        if (pageCount == 1) {
            indicator.setVisibility(INVISIBLE);
        }
    }

    public void setItemClickListener(ChatExpressionCallback callback) {
        itemClickListener = callback;
    }

    private class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pages, so instantiateItem later adds the same
            // instance back.
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, which works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }
    }
}
