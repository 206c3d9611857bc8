package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.util.Log;
import com.gartetor.R;

import java.util.Date;

/**
 * List with a pull-down header (the plain-list sibling of PullToRefreshExpandableListView); state moves DONE to PULL_TO_REFRESH to
 * RELEASE_TO_REFRESH on drag and to REFRESHING on release past the threshold.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public static final String LOG_TAG = "PullToRefreshListView";

	public final static int STATE_RELEASE_TO_REFRESH = 0;
	public final static int STATE_PULL_TO_REFRESH = 1;
	public final static int STATE_REFRESHING = 2;
	public final static int STATE_DONE = 3;

	/**
	 * No code here assigns this value; states equal to it are ignored by touch handling.
	 */
	public static final int STATE_UNKNOWN = 4;

	/**
	 * Same value as STATE_DONE, so either name matches the idle header state.
	 */
	public static final int STATE_IDLE = 3;

	public LayoutInflater inflater;

	public View headView;
	public TextView tipsView;
	public TextView lastUpdatedView;
	public ImageView arrowView;
	public ProgressBar progressBar;

	public RotateAnimation flipUpAnimation;
	public RotateAnimation flipDownAnimation;

	public boolean pulling;

	public int headerWidth;
	public int headContentHeight;
	public int startY;
	public int firstVisibleIndex;
	public int state;
	public boolean flipped;

	public RefreshListener refreshListener;
	public OnScrollListener scrollListener;
	public boolean refreshEnabled;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public PullToRefreshListView(Context context) {
		super(context);
		initViews(context);
	}

	public boolean headerAdded;

	public void attachHeader() {
		if (headerAdded) return;
		addHeaderView(headView, null, true);
		headerAdded = true;
	}

	/** Hides the header again and marks it as not added. */
	public void resetHeader() {
		state = STATE_DONE;
		updateHeaderState();
		headerAdded = false;
	}

	/** Places the pulled header: its top padding is how far it shows (negative = hidden). */
	public void layoutHeader(int left, int top, int right, int bottom) {
		headView.setPadding(left, top, right, bottom);
	}

	public final void updateHeaderState() {
		switch (state) {
			case STATE_PULL_TO_REFRESH:
				arrowView.setImageResource(R.drawable.icon_refresh);
				progressBar.setVisibility(View.GONE);
				tipsView.setVisibility(View.VISIBLE);

				arrowView.clearAnimation();
				arrowView.setVisibility(View.VISIBLE);
				// Only play the flip-down when coming back from release, otherwise the arrow is
				// already pointing down.
				if (flipped) {
					flipped = false;
					arrowView.clearAnimation();
					arrowView.startAnimation(flipDownAnimation);
					tipsView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
				} else {
					tipsView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
				}
				Log.d(LOG_TAG, "当前状态，下拉刷新");
				break;
			case STATE_RELEASE_TO_REFRESH:
				arrowView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				tipsView.setVisibility(View.VISIBLE);

				arrowView.clearAnimation();
				arrowView.startAnimation(flipUpAnimation);

				tipsView.setText(getContext().getString(R.string.pull_to_refresh_release_label2));
				Log.d(LOG_TAG, "当前状态，松开刷新");
				break;
			case STATE_REFRESHING:
				// Zero top padding shows the full header while refreshing.
				headView.setPadding(0, 0, 0, 0);
				progressBar.setVisibility(View.VISIBLE);
				arrowView.clearAnimation();
				arrowView.setVisibility(View.GONE);
				tipsView.setText(getContext().getString(R.string.pull_to_refresh_refreshing_label2));
				Log.d(LOG_TAG, "当前状态,正在刷新...");
				break;
			case STATE_DONE:
				// Negative padding equal to the measured height pushes the header fully above the
				// list top.
				headView.setPadding(0, headContentHeight * -1, 0, 0);
				progressBar.setVisibility(View.GONE);
				arrowView.clearAnimation();
				arrowView.setImageResource(R.drawable.refresh_completed);
				tipsView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
				Log.d(LOG_TAG, "当前状态，done");
				break;
		}
	}

	public void initViews(Context context) {
		setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
		inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.pull_to_refresh_header1, null);

		arrowView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headerWidth = headView.getMeasuredWidth();

		// Starts hidden the same way as STATE_DONE so attaching the header does not show an empty
		// band.
		headView.setPadding(0, headContentHeight * -1, 0, 0);
		headView.invalidate();
		Log.d(LOG_TAG, "sizewidth:" + headerWidth + " height:" + headContentHeight);

		setHeaderDividersEnabled(false);
		// The list's own listener slot is always this class; callers' listeners set through
		// setOnScrollListener are forwarded from onScroll.
		super.setOnScrollListener(this);

		flipUpAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);

		flipDownAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);

		state = STATE_DONE;
		// Pulling stays inert until setOnRefreshListener enables it.
		refreshEnabled = false;
	}

	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	public final void measureView(View headView) {
		ViewGroup.LayoutParams p = headView.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Width from a 0 spec is not used for layout; only headContentHeight drives padding.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		headView.measure(childWidthSpec, childHeightSpec);
	}

	public final void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		state = STATE_DONE;
		lastUpdatedView.setText("最近更新:" + new Date().toLocaleString());
		updateHeaderState();
		invalidateViews();
		// Jumps back to the top so the collapsed header and first row line up after the reset.
		setSelection(0);
	}

	public int getFirstItemIndex() {
		return firstVisibleIndex;
	}

	public void triggerRefresh() {
		state = STATE_REFRESHING;
		updateHeaderState();
		notifyRefresh();
	}

	public void showRefreshing() {
		state = STATE_REFRESHING;
		updateHeaderState();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstVisibleIndex = firstVisibleItem;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Without a refresh listener touch events go straight to the list.
		if (!refreshEnabled) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull is only tracked when the header row is the first visible item; once
				// tracking starts, startY is fixed until UP or CANCEL.
				if (firstVisibleIndex == 0 && !pulling) {
					pulling = true;
					startY = (int) event.getY();
					Log.d(LOG_TAG, "在down时候记录当前位置‘");
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// Also starts tracking mid-drag, when a scroll reaches the top without a new DOWN.
				if (!pulling && firstVisibleIndex == 0) {
					Log.d(LOG_TAG, "在move时候记录下位置");
					pulling = true;
					startY = tempY;
				}

				if (state != STATE_REFRESHING && pulling && state != STATE_UNKNOWN) {
					// The chain is not else-if so one move can pass through several states, e.g.
					// DONE to PULL in the same event that may not yet reach release.
					if (state == STATE_RELEASE_TO_REFRESH) {
						// Keeps the list pinned at the top while the header is being stretched.
						setSelection(0);
						// 往上推了推
						if (((tempY - startY) / 3 < headContentHeight) && (tempY - startY) > 0) {
							state = STATE_PULL_TO_REFRESH;
							updateHeaderState();
							Log.d(LOG_TAG, "由松开刷新状态转变到下拉刷新状态");
						}
						// 一下子推到顶
						else if (tempY - startY <= 0) {
							state = STATE_DONE;
							updateHeaderState();
							Log.d(LOG_TAG, "由松开刷新状态转变到done状态");
						}
					}
					// 下拉刷新状态下
					if (state == STATE_PULL_TO_REFRESH) {
						setSelection(0);
						// 下拉到可以进入RELEASE_TO_REFRESH的状态
						if ((tempY - startY) / 3 >= headContentHeight) {
							state = STATE_RELEASE_TO_REFRESH;
							flipped = true;
							updateHeaderState();
							Log.d(LOG_TAG, "由done或者下拉刷新状态转变到松开刷新");
						}// 上推到顶了
						else if (tempY - startY <= 0) {
							state = STATE_DONE;
							updateHeaderState();
							Log.d(LOG_TAG, "由DOne或者下拉刷新状态转变到done状态");
						}
					}
					// done状态下
					if (state == STATE_DONE) {
						if (tempY - startY > 0) {
							state = STATE_PULL_TO_REFRESH;
							updateHeaderState();
						}
					}
					// 更新headView的size
					if (state == STATE_PULL_TO_REFRESH || state == STATE_RELEASE_TO_REFRESH) {
							// Padding grows from -headContentHeight as the finger moves; e.g. 90 px
							// drag with height 60 gives -30, half the header showing.
							layoutHeader(0, (tempY - startY) / 3 - headContentHeight, 0, 0);
					}
				}

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				onActionUp();
				break;
		}

		return super.onTouchEvent(event);
	}

	/** End of a pull gesture: a header pulled past its height refreshes, a shorter pull collapses. */
	public void onActionUp() {
		// Release in PULL collapses without refreshing; only RELEASE triggers the
		// listener.
		if (state != STATE_REFRESHING && state != STATE_UNKNOWN) {
			if (state == STATE_PULL_TO_REFRESH) {
				state = STATE_DONE;
				updateHeaderState();
				Log.d(LOG_TAG, "由下拉刷新状态，到done状态");
			}
			if (state == STATE_RELEASE_TO_REFRESH) {
				state = STATE_REFRESHING;
				updateHeaderState();
				notifyRefresh();
				Log.d(LOG_TAG, "由松开刷新状态，到done状态");
			}
		}
		// Reset on every UP or CANCEL so the next gesture must re-qualify at the top.
		pulling = false;
		flipped = false;
	}

	public void setAdapter(ListAdapter adapter) {
		// Stamps the last-update text whenever an adapter is set, before any refresh has run.
		lastUpdatedView.setText("最近更新:" + new Date().toLocaleString());
		super.setAdapter(adapter);
	}

	public void setOnRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Setting any listener, even null, turns on pull handling.
		this.refreshEnabled = true;
	}

	/** Turns pulling on or off without changing the listener. */
	public void setRefreshEnabled(boolean enabled) {
		this.refreshEnabled = enabled;
	}

	public void setOnScrollListener(OnScrollListener scrollListener) {
		// Overrides the list setter so callers never replace the internal listener installed in
		// initView.
		this.scrollListener = scrollListener;
	}

	public void setTopTextColor(int colorId) {
		tipsView.setTextColor(colorId);
	}

	public static interface RefreshListener {
		public void onRefresh();
	}
}
