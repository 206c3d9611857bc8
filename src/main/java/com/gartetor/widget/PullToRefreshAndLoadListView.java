package com.gartetor.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ThemeUtils;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * The plain-list sibling of PullToRefreshAndLoadExpandableListView. Adds auto paging on top of pull-to-refresh: when the list is scrolled to the end and stops, it
 * requests the next page once until updateFooterTip clears loadingMore.
 */
public class PullToRefreshAndLoadListView extends PullToRefreshListView {

	public boolean hasMore;
	public boolean loadingMore;

	public int lastVisibleIndex;
	public View footerView;
	public View footerLayout;
	public TextView loadingText;
	public View loadingProgress;

	public int visibleItemCount;
	public int totalItemCount;

	public LoadNextPageListener loadNextPageListener;

	public interface LoadNextPageListener {
		// 加载下一页数据.
		public void onLoadNextPage();
	}

	public PullToRefreshAndLoadListView(Context context) {
		this(context, null);
	}

	public PullToRefreshAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter();
	}

	public PullToRefreshAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter();
	}

	public LoadNextPageListener getLoadNextPageListener() {
		return loadNextPageListener;
	}

	public void setFooterMode(boolean byPage) {
		if (byPage)// 如果是点击加载更多的形式，那么既要把footer设置好
		{
			// 如果footer还没有加上去
			if (getFooterViewsCount() == 0)
				addFooterView(footerView);

			// 去掉footer上的分割线
			setFooterDividersEnabled(false);

		} else {
			// 去掉footer
			removeFooterView(footerView);
			// 底部重新添加上分割线
			setFooterDividersEnabled(true);

		}
	}

	// 隐藏提示加载更多框
	public void hideLoadingFooter() {

		footerLayout.setVisibility(GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Index one past the last visible row; equals totalItemCount only when the final row,
		// footer included, is on screen.
		this.lastVisibleIndex = firstVisibleItem + visibleItemCount;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Requires both reaching the bottom and the scroll coming to rest, so a fling past the end
		// triggers one load, not one per frame.
		if (totalItemCount == lastVisibleIndex) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (hasMore && !loadingMore) {
					// Set before the callback so a re-entrant scroll event during onLoadNextPage
					// cannot start a second load.
					loadingMore = true;
					footerView.setVisibility(View.VISIBLE);
					if (loadNextPageListener != null) {
						loadNextPageListener.onLoadNextPage();
					}
				}
			}
		}
	}

	public final void initFooter() {
		// Inflated without a parent, so it has no layout params until added to the list as a
		// footer.
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.listview_footer_common, null);
		// 提示框
		footerLayout = footerView.findViewById(R.id.rlWaitMore);
		loadingProgress = footerView.findViewById(R.id.head_progressBar);
		loadingText = (TextView) footerView.findViewById(R.id.tv_loading);
		setFooterMode(true);
	}

	public boolean hasScrollableContent() {
		return totalItemCount > visibleItemCount;
	}

	public boolean isHasMoreData() {
		return hasMore;
	}

	public boolean isLoadingMoreData() {
		return loadingMore;
	}

	public void setHasMoreData(boolean value) {
		this.hasMore = value;
	}

	public void setLoadNextPageListener(LoadNextPageListener loadNextPageListener) {
		this.loadNextPageListener = loadNextPageListener;
	}

	public void setThemeMode(int themeMode) {
		// footerLayout is not checked here; it is set in initFooter alongside the checked fields.
		if (footerView != null && loadingText != null) {
			loadingText.setTextColor(ThemeUtils.getColor(getContext(), R.color.CommentTextColor, themeMode));
			footerLayout.setBackgroundResource(ThemeUtils.getResourceId(getContext(), R.color.background, themeMode));
			setTopTextColor(ThemeUtils.getColor(getContext(), R.color.CommentTextColor, themeMode));
		}
	}

	/** Shows the footer as loading the next page, as if the list had asked for it. */
	public void startLoad() {
		loadingMore = true;
		footerView.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
		loadingText.setText(R.string.loading);
	}

	public void hideFooterTip() {
		updateFooterTip(false, null);
	}

	public void updateFooterTip(boolean isTip4AllPagesLoaded, String tipStr) {
		// 加载更多结束.
		loadingMore = false;
		if (isTip4AllPagesLoaded) {
			// Shows the end tip only when rows exist beyond the screen and children are more than
			// header and footer, so a short or empty list shows no tip.
			if (getChildCount() < getCount() && getChildCount() != 0 && getChildCount() != getHeaderViewsCount()
					+ getFooterViewsCount()) {
				footerView.setVisibility(View.VISIBLE);
				loadingProgress.setVisibility(View.GONE);
				if (!StringUtils3.isEmpty(tipStr)) {
					loadingText.setText(tipStr);
				} else {
					if (hasMore) {
						loadingText.setText(R.string.loading);
					} else {
						loadingText.setText(getContext().getString(R.string.list_end));
					}
				}
			} else {
				// 为了避免无数据时显示全部加载完成.
				footerView.setVisibility(View.GONE);
			}
		} else {
			footerView.setVisibility(GONE);
		}
		//延迟执行
		handler.postDelayed(new Runnable() {
			// The 300 ms delay lets the new rows lay out before getLastVisiblePosition is read;
			// within 5 rows of the end, e.g. count 40 and last visible 36, loading continues
			// without another scroll.
			public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

			@Override
			public void run() {
				NBSRunnableInstrumentation.preRunMethod(this);
				// 如果还有更多数据、当前没有正在加载，且已接近列表底部
				if (isHasMoreData() && !isLoadingMoreData() && getLoadNextPageListener() != null
						&& getCount() - getLastVisiblePosition() < 5) {
					// 把正在加载状态设置为true.
					loadingMore = true;
					getLoadNextPageListener().onLoadNextPage();
				}
				NBSRunnableInstrumentation.sufRunMethod(this);
			}
		}, 300);
	}

	/**
	 * Created on the thread that constructs the view, so posted checks run on the UI thread.
	 */
	public Handler handler = new Handler();
}
