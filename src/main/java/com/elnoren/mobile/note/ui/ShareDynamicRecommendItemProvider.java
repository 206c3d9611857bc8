/*
 * Binds a row holding a horizontal list of recommendations, reusing one inner adapter wrapped in
 * LoadmoreWrapper across every bind. Each bind attaches the wrapper to the row's RecyclerView if
 * it is not attached yet and replaces the adapter's data with the item's list. It also installs a
 * scroll listener that, when scrolling settles at the end of the list, turns the wrapper's footer
 * on and marks loading. The wrapper's load-more event is forwarded to the host's
 * OnLoadMoreListener; hasMore, set through setHasMoreData, gates the footer, and every rebind
 * clears loading.
 */
package com.elnoren.mobile.note.ui;

import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;

import java.util.List;

import com.chad.library.adapter.base.provider.BaseItemProvider;

public class ShareDynamicRecommendItemProvider extends BaseItemProvider<Parcelable, BaseViewHolder> {

    /**
     * Created together with recommendAdapter on the first bind and shared by every row this
     * provider binds.
     */
    public LoadmoreWrapper loadMoreWrapper;

    public ShareDynamicRecommendItemView.OnRecommendItemClickListener joinGroupListener;

    /**
     * Inner adapter whose data is replaced on each bind with the bound item's list.
     */
    public ShareDynamicRecommendListAdapter recommendAdapter;

    public OnLoadMoreListener loadMoreListener;
    /**
     * Set when the scroll listener shows the footer and cleared on every bind; while set, further
     * scroll-state changes are ignored.
     */
    public boolean loading = false;//是否正在加载更多(下拉刷新不算)
    /**
     * Number of recommendations taken to fit across the screen: (display width - 30) / 150 in
     * integer division, e.g. 1080 px gives 1050 / 150 = 7.
     */
    public int visibleCount = 0;
    /**
     * When false, the scroll listener hides the footer instead of showing it.
     */
    public boolean hasMore = true;

    @Override
    public int getLayoutId() {
        return R.layout.item_share_dynamic_recommendlist_view;
    }

    @Override
    public int getItemViewType() {
        return ShareDynamicListAdapterNew.TYPE_RECOMMEND_LIST;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Parcelable parcelable, int position) {
        // Items of any other class leave the view untouched.
        if (parcelable instanceof DynamicRecommendList) {
            bindRecommendList(baseViewHolder, parcelable);
        }
    }

    public void bindRecommendList(BaseViewHolder baseViewHolder, Parcelable parcelable) {
        DynamicRecommendList dynamicRecommendList = (DynamicRecommendList) parcelable;
        final int type = dynamicRecommendList.getType();
        loading = false;
        RecyclerView recyclerView = baseViewHolder.getView(R.id.recycler_view);
        // The inner adapter and wrapper are built once per provider and reused on every later
        // bind; each inner list that lacks them gets its own layout manager and the wrapper.
        if (recommendAdapter == null) {
            recommendAdapter = new ShareDynamicRecommendListAdapter(context);
            loadMoreWrapper = new LoadmoreWrapper(recommendAdapter);
            loadMoreWrapper.setLoadMoreLayoutId(R.layout.horizontal_listview_footer_common);
        }
        // Compared against the shared wrapper, so a recycled view that already shows it keeps its
        // layout manager and scroll position.
        if (recyclerView.getAdapter() != loadMoreWrapper) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setFocusableInTouchMode(false);
            recyclerView.setFocusable(false);
            recyclerView.setAdapter(loadMoreWrapper);
        }
        recommendAdapter.setJoinGroupListener(joinGroupListener);
        visibleCount = (ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getWidth() - 30) / 150;
        // A new forwarding listener is set on every bind; it reads loadMoreListener only when
        // fired, so a later setOnLoadMoreListener still takes effect.
        loadMoreWrapper.setLoadMoreListener(new LoadmoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loadMoreListener != null) loadMoreListener.onLoadMore();
            }
        });
        // Earlier scroll listeners are cleared before a new one is added on every bind, so a
        // recycled view holds at most one.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!loading) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems;
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    // A row counts as reaching the end when the first visible position plus the
                    // child count covers every item; only then, and while hasMore holds, is the
                    // footer shown and loading set, so the next scroll stop is ignored until a
                    // rebind resets it.
                    if (hasMore && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (loadMoreWrapper != null) {
                            loadMoreWrapper.setHasMoreData(true);
                            loadMoreWrapper.notifyDataSetChanged();
                            loading = true;
                        }
                    } else {
                        // Not at the end, or no more data: the footer is hidden.
                        if (loadMoreWrapper != null) {
                            loadMoreWrapper.setHasMoreData(false);
                            loadMoreWrapper.notifyDataSetChanged();
                        }
                    }

                }

            }
        });

        loading = false;

        List<DynamicRecommend> list = dynamicRecommendList.getList();
        recommendAdapter.setRecommends(list);
        ImageView imageView = baseViewHolder.getView(R.id.iv_img);
        // Only the type values 200000001 and 5 set the header image; any other type keeps whatever
        // background the recycled view had.
        if (type == 200000001) {
            imageView.setBackgroundResource(R.drawable.dynamic_recommend_person);
        } else if (type == 5) {
            imageView.setBackgroundResource(R.drawable.dynamic_recommend_group);
        }
        // A list shorter than visibleCount, e.g. 5 items when 7 fit, shows no footer and loses its
        // scroll listener, so it cannot set off load more; otherwise the footer follows hasMore.
        if (list.size() < visibleCount) {
            if (loadMoreWrapper != null) loadMoreWrapper.setHasMoreData(false);
            recyclerView.clearOnScrollListeners();
        } else {
            if (loadMoreWrapper != null) loadMoreWrapper.setHasMoreData(hasMore);
        }
        // Both the inner adapter and the wrapper, which is the adapter the RecyclerView observes,
        // are notified.
        recommendAdapter.notifyDataSetChanged();
        loadMoreWrapper.notifyDataSetChanged();
    }

    public void setHasMoreData(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setJoinGroupListener(ShareDynamicRecommendItemView.OnRecommendItemClickListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreDataListener) {
        this.loadMoreListener = onLoadMoreDataListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
