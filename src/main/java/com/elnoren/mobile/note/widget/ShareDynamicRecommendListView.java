/*
 * Shows a horizontal strip of recommended persons or groups under a header image, with a "load
 * more" footer at the end of the list. initView builds the layout manager, the list adapter and a
 * LoadmoreWrapper around that adapter. The adapter holds the same recommendList instance, so
 * setDynamicRecommendInfo refreshes rows by editing that list in place. A scroll listener shows
 * the footer once the end is reached and sets loadingMore, which blocks further checks until new
 * data is bound. The footer's load request goes to OnLoadMoreDataListener, and item taps are
 * handed to the adapter through setJoinGroupListener.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.note.ui.LoadmoreWrapper;
import com.elnoren.mobile.note.ui.ShareDynamicRecommendListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐动态上的信息列表
 */
public class ShareDynamicRecommendListView extends LinearLayout {

    public Context context;
    public View container;
    public ImageView ivImg;
    public RecyclerView recyclerView;
    public List<DynamicRecommend> recommendList;
    public int pageNumber = 0;
    public int pageSize;
    public int itemType;
    public boolean loadMoreEnabled = true;
    public boolean hasMore;
    /**
     * Set once the footer has been shown at the end of the list; cleared only by initView and
     * setDynamicRecommendInfo.
     */
    public boolean loadingMore = false;
    public int itemWidth;
    public int itemSpacing;
    /**
     * Smallest list size that keeps the scroll listener and the end-of-list footer; computed from
     * the window width in initView.
     */
    public int minItemCount = 0;
    public LinearLayoutManager layoutManager;
    public ShareDynamicRecommendListAdapter adapter;
    public LoadmoreWrapper loadmoreWrapper;
    private RecyclerView.OnScrollListener scrollListener;
    public OnLoadMoreDataListener onLoadMoreDataListener;
    public ShareDynamicRecommendItemView.OnRecommendItemClickListener joinGroupListener;

    public ShareDynamicRecommendListView(Context context) {
        super(context);
        initView(context);
    }

    public ShareDynamicRecommendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public final void initView(Context context) {
        this.context = context;
        loadingMore=false;
        LayoutInflater.from(getContext())
                .inflate(R.layout.item_share_dynamic_recommendlist_view, this);
        container=findViewById(R.id.container);
        ivImg= findViewById(R.id.iv_img);
        recyclerView = findViewById(R.id.recycler_view);
        recommendList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShareDynamicRecommendListAdapter(this.context);
        // The adapter keeps this same list object, which setDynamicRecommendInfo later clears and
        // refills instead of replacing.
        adapter.setRecommends(recommendList);
        int winWidth=ScreenUtil.getDisplay(ScreenUtil.getWindowManager(this.context)).getWidth();
        // Window width less 30, divided by 150 using integer division. For example, a
        // 1080-pixel-wide window gives 1050 / 150 = 7.
        minItemCount = (winWidth-30)/150;
        loadmoreWrapper = new LoadmoreWrapper<>(adapter);
        //设置加载更多布局
        loadmoreWrapper.setLoadMoreLayoutId(R.layout.horizontal_listview_footer_common);
        // The wrapper's load request is forwarded only if a listener has been set; otherwise it is
        // dropped.
        loadmoreWrapper.setLoadMoreListener(new LoadmoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (onLoadMoreDataListener != null) {
                    onLoadMoreDataListener.onLoadMore();
                }
            }
        });
        recyclerView.setAdapter(loadmoreWrapper);
        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While loadingMore is set, scroll state changes leave the footer as it is.
                if (!loadingMore) {
                    int childCount = layoutManager.getChildCount();
                    int itemCount = layoutManager.getItemCount();
                    // 滑到末尾时显示加载更多
                    if (childCount + layoutManager.findFirstVisibleItemPosition() >= itemCount) {
                        if (loadmoreWrapper != null) {
                            loadmoreWrapper.setHasMoreData(true);
                            loadmoreWrapper.notifyDataSetChanged();
                            loadingMore = true;
                        }
                    } else if (loadmoreWrapper != null) {
                        // Away from the end, the footer is hidden again.
                        loadmoreWrapper.setHasMoreData(false);
                        loadmoreWrapper.notifyDataSetChanged();
                    }
                }

            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Replaces the shown entries with the given ones and resets loadingMore, so the next scroll to
     * the end can show the footer again. getList() must return a non-null list, since isEmpty() is
     * called on it directly.
     */
    public void setDynamicRecommendInfo(final DynamicRecommendList recommendlist) {
        this.itemType=recommendlist.getType();
        recommendList.clear();
        loadingMore=false;
        List<DynamicRecommend> list = recommendlist.getList();
        if (!list.isEmpty()) {
            recommendList.addAll(list);
        }
        // 200000001: 人, 5: 小组
        if (itemType==200000001){
            this.ivImg.setBackgroundResource(R.drawable.dynamic_recommend_person);
        }else if(itemType==5){
            this.ivImg.setBackgroundResource(R.drawable.dynamic_recommend_group);
        }

        // For a short list, the footer is disabled and every scroll listener is removed. When
        // longer data is bound later, this view's scroll listener is added back so the
        // end-of-list footer works again.
        if(recommendList.size()<minItemCount){
            if(loadmoreWrapper!=null){
                loadmoreWrapper.setHasMoreData(false);
            }
            if(recyclerView!=null){
                this.recyclerView.clearOnScrollListeners();
            }
        } else if(recyclerView!=null){
            // Removing before adding keeps the listener from being registered twice when data is
            // bound repeatedly.
            this.recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView.addOnScrollListener(scrollListener);
        }

        // Both are notified, since the recycler view shows the wrapper rather than the inner
        // adapter directly.
        this.adapter.notifyDataSetChanged();
        this.loadmoreWrapper.notifyDataSetChanged();

    }

    public void setOnLoadMoreDataListener(OnLoadMoreDataListener onLoadMoreDataListener) {
        this.onLoadMoreDataListener = onLoadMoreDataListener;
    }

    /**
     * Lets the caller set the footer state directly, for example after a load finishes; it does
     * not touch loadingMore.
     */
    public void setHasMoreData(boolean hasMoreData) {
        if (loadmoreWrapper != null) {
            loadmoreWrapper.setHasMoreData(hasMoreData);
        }
    }

    /**
     * Stored here and also passed on to the adapter created in initView.
     */
    public void setJoinGroupListener(ShareDynamicRecommendItemView.OnRecommendItemClickListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
        if (this.adapter != null) {
            this.adapter.setJoinGroupListener(joinGroupListener);
        }
    }

    public interface OnLoadMoreDataListener {
        void onLoadMore();
    }

}
