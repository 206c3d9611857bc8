/*
 * Shows the big emoji set as swipeable pages of ten in a grid, with a circle indicator tied to the
 * pager. Construction inflates the layout, takes the items from BigEmojis.getItems and builds one
 * grid page per ten items. EmojiPagerAdapter then hands out those prebuilt pages by position. A
 * tap on a grid cell goes to the listener set with setOnItemClickListener, if one is set.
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BigEmojiPanel extends RelativeLayout {

    public interface OnEmojiClickListener {
        void onEmojiClick(BigEmojis.BigEmojiItem item);
    }

    /**
     * Set through setOnItemClickListener; while it is null, taps are ignored.
     */
    public OnEmojiClickListener itemClickListener;

    public ViewPager viewPager;
    public CirclePageIndicator indicator;

    /**
     * Prebuilt grid pages, filled by buildPages and read by EmojiPagerAdapter.
     */
    public List<View> pageViews;
    public List<BigEmojis.BigEmojiItem> emojis;

    public BigEmojiPanel(Context context) {
        this(context, null);
    }

    public BigEmojiPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigEmojiPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), R.layout.view_big_smile, this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (CirclePageIndicator) findViewById(R.id.vIndicator);

        emojis = BigEmojis.getItems();
        buildPages();
    }

    public final void buildPages() {
        pageViews = new ArrayList<>();

        // Ceiling division by ten: 23 items give (22 / 10) + 1 = 3 pages. With no items this gives
        // (-1 / 10) + 1 = 1, one empty page.
        int pageCount = ((emojis.size() - 1) / 10) + 1;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // the page index advances inside the subList bounds
        for (int i = 0; i < pageCount; ) {
            View view = inflater.inflate(R.layout.fra_elnoren_smile_sub, null);
            GridView grid = AndroidUtil.findChildView(view, R.id.gv_smile);
            // The pre-increment advances i while the end index is computed, so the page covers
            // items from the old i*10 up to the next multiple of ten, cut at the list size; for 23
            // items the last page holds items 20 to 22.
            grid.setAdapter(new BigEmojiAdapter(getContext(), emojis.subList(i * 10, Math.min(emojis.size(), ++i * 10))));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // The item is read back from this grid's adapter, so the position maps into
                    // this page's sub-list and not into the whole emoji list.
                    BigEmojis.BigEmojiItem item = (BigEmojis.BigEmojiItem) parent.getItemAtPosition(position);
                    if (item != null && itemClickListener != null) {
                        itemClickListener.onEmojiClick(item);
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pageViews.add(view);
        }

        EmojiPagerAdapter adapter = new EmojiPagerAdapter();
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);

        // With a single page there is nothing to swipe to, so the indicator is hidden but keeps
        // its space in the layout.
        if (pageCount == 1) {
            indicator.setVisibility(INVISIBLE);
        }
    }

    public void setOnItemClickListener(OnEmojiClickListener listener) {
        this.itemClickListener = listener;
    }

    public class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }
}
