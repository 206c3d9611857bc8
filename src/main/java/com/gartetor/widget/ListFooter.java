/*
 * Shows a clickable list footer with a hint text and a progress spinner, and runs a three-state
 * load-more cycle: idle, loading and end. init inflates the footer layout into this view, makes a
 * tap on it call loadMore, and starts in the idle state. loadMore moves to loading and calls the
 * registered listener only when loading is enabled and the footer is idle. The caller then returns
 * it to idle with showNormalState or finishes it with showEndState, and setLoadEnable both sets
 * the flag and shows or hides the footer. updateHint is where the spinner's visibility is kept in
 * step with status.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ListFooter extends RelativeLayout {

	public Context context;
	public View footerView;
	public View contentView;
	public TextView hintView;
	public ProgressBar loadingProgress;

	/**
	 * Starts false, so taps do nothing until setLoadEnable(true) is called.
	 */
	public boolean loadEnabled;

	/**
	 * These hints are static, so setHints, which every init calls, overwrites them for all
	 * ListFooter instances; the literals are replaced by string resources as soon as the first
	 * footer is built.
	 */
	public static String normalHint = "加载更多";
	public static String loadingHint = "正在努力加载";
	public static String completionHint = "没有更多了";

	public static final int STATUS_IDLE = 0;
	public static final int STATUS_LOADING = 1;
	public static final int STATUS_END = 2;
	/**
	 * Holds one of the STATUS_ constants; initViews sets it to STATUS_IDLE through
	 * showNormalState.
	 */
	public int status;

	public OnLoadMoreListener loadMoreListener;

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener uLoadMoreListener) {
		this.loadMoreListener = uLoadMoreListener;
	}

	public ListFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ListFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListFooter(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Hints are set before initViews, because initViews ends in showNormalState, which reads
	 * normalHint.
	 */
	public final void init(Context context) {
		this.context = context;

		setHints(getResources().getString(R.string.list_load_more), getResources().getString(R.string.list_loading),
				getResources().getString(R.string.list_end));

		// With this as root and attachToRoot true, inflate returns the root, so footerView is this
		// ListFooter itself and show/hide toggle the whole footer.
		footerView = LayoutInflater.from(context).inflate(R.layout.common_list_footer, this, true);

		initViews(footerView);

		this.setOnClickListener(null);
	}

	public final void setHints(String normalHt, String loadingHt, String completionHt) {
		normalHint = normalHt;
		loadingHint = loadingHt;
		completionHint = completionHt;
	}

	/**
	 * The parameter receives footerView, which is this view, so a tap anywhere on the footer calls
	 * loadMore; the field contentView is then pointed at the inner content_view child.
	 */
	public final void initViews(View contentView) {
		contentView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				loadMore();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		this.contentView = contentView.findViewById(R.id.content_view);
		loadingProgress = (ProgressBar) contentView.findViewById(R.id.pb_loading);
		hintView = (TextView) contentView.findViewById(R.id.tv_hint);
		// Must come after the lookups, since updateHint dereferences hintView and loadingProgress.
		showNormalState();
	}

	public void showEndState() {
		setEndState(completionHint);
	}

	/**
	 * Once in STATUS_END, loadMore ignores taps until setNormalState or showNormalState runs.
	 */
	public void setEndState(String hint) {
		status = STATUS_END;
		updateHint(hint);
	}

	/**
	 * Sets the loading look without calling the listener; only loadMore notifies it.
	 */
	public void showLoading() {
		status = STATUS_LOADING;
		updateHint(loadingHint);
	}

	public void showNormalState() {
		setNormalState(normalHint);
	}

	public int getStatus() {
		return status;
	}

	public void setNormalState(String hint) {
		status = STATUS_IDLE;
		updateHint(hint);
	}

	public void show() {
		footerView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		footerView.setVisibility(View.GONE);
	}

	/**
	 * Example: loadEnabled true and status IDLE, so a tap switches to LOADING and calls onLoadMore
	 * once; further taps are ignored until the caller resets the status.
	 */
	public void loadMore() {
		if (loadEnabled && status != STATUS_LOADING && status != STATUS_END) {
			status = STATUS_LOADING;
			updateHint(loadingHint);
			if (loadMoreListener != null) {
				loadMoreListener.onLoadMore();
			}
		}
	}

	/**
	 * Callers assign status first, because the spinner is shown only when status is
	 * STATUS_LOADING.
	 */
	public final void updateHint(String hint) {
		hintView.setText(hint);

		if (status == STATUS_LOADING) {
			loadingProgress.setVisibility(View.VISIBLE);
		} else {
			loadingProgress.setVisibility(View.GONE);
		}
	}

	public void setColor(int color) {
		footerView.setBackground(getResources().getDrawable(R.color.white));
	}

	/**
	 * Disabling leaves status at END and the footer GONE; enabling resets to IDLE and makes it
	 * visible.
	 */
	public void setLoadEnable(boolean enable) {
		this.loadEnabled = enable;

		if (enable) {
			showNormalState();
			show();
		} else {
			showEndState();
			hide();
		}
	}

}
