/*
 * A list footer that shows hint text and a spinner for three states (idle, loading, no more) and
 * asks a listener for more data when clicked. init inflates the footer layout, finds the hint and
 * spinner views and starts in the idle state. loadMore moves idle to loading only while loadEnable
 * is true, and a repeat call while loading does nothing. The host must call showIdle or showNoMore
 * once its load ends, or the footer stays in loading. setLoadEnable switches both the state and
 * the footer height.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class BaseFooter extends RelativeLayout {

	/**
	 * These hints are static, so every footer instance shares them, and each new footer's init
	 * overwrites them through setHints.
	 */
	public static String normalHint = "加载更多";
	public static String loadingHint = "正在努力加载";
	public static String completeHint = "没有更多了";

	public static final int STATUS_IDLE = 0;
	public static final int STATUS_LOADING = 1;
	public static final int STATUS_NO_MORE = 2;

	public Context context;
	public View footerView;
	public ProgressBar progressBar;
	public TextView hintView;

	/**
	 * Holds STATUS_IDLE, STATUS_LOADING or STATUS_NO_MORE. updateHint reads it to decide on the
	 * spinner, so callers set it before calling updateHint.
	 */
	public int status;
	/**
	 * Starts false, so loadMore does nothing until setLoadEnable(true) is called.
	 */
	public boolean loadEnable;

	public OnLoadMoreListener onLoadMoreListener;

	public BaseFooter(Context context) {
		super(context);
		init(context);
	}

	public BaseFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public final void init(Context context) {
		this.context = context;
		setHints("加载更多", "正在努力加载", getResources().getString(R.string.list_end));

		// Inflated with no parent and then attached with explicit match-width, wrap-height params.
		// hideFooterView and showFooterView later cast these params to
		// RelativeLayout.LayoutParams.
		footerView = LayoutInflater.from(context).inflate(
			com.gartetor.R.layout.common_list_footer, null);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT);
		addView(footerView, lp);

		bindViews(footerView);

		getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				// A click on the outer layout only starts a load when idle, while a click on the
				// inner footer view calls loadMore directly. loadMore repeats its own guard either
				// way.
				if (statusOf(BaseFooter.this) == STATUS_IDLE) {
					loadMore();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	public final void setHints(String normalHint, String loadingHint, String completeHint) {
		BaseFooter.normalHint = normalHint;
		BaseFooter.loadingHint = loadingHint;
		BaseFooter.completeHint = completeHint;
	}

	public final void bindViews(View view) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				loadMore();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
		hintView = (TextView) view.findViewById(R.id.tv_hint);
		// Runs after findViewById because updateHint needs both hintView and progressBar to be
		// set.
		showIdle();
	}

	public void showNoMore() {
		showNoMore(completeHint);
	}

	public void showNoMore(String hint) {
		status = STATUS_NO_MORE;
		updateHint(hint);
	}

	public static int statusOf(BaseFooter footer) {
		return footer.status;
	}

	public int getStatus() {
		return status;
	}

	public void showIdle() {
		showIdle(normalHint);
	}

	public void showIdle(String hint) {
		status = STATUS_IDLE;
		updateHint(hint);
	}

	/**
	 * Collapses the footer by setting its height to 0 rather than changing visibility, so the view
	 * stays in the layout.
	 */
	public final void hideFooterView() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) footerView
			.getLayoutParams();
		lp.height = 0;
		footerView.setLayoutParams(lp);
	}

	public final void showFooterView() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) footerView
			.getLayoutParams();
		lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		footerView.setLayoutParams(lp);
	}

	public void loadMore() {
		// Example: with loadEnable true and status idle, status becomes loading, the loading hint
		// shows and the listener fires. A second call before showIdle returns without firing the
		// listener again.
		if (loadEnable && status != STATUS_LOADING && status != STATUS_NO_MORE) {
			status = STATUS_LOADING;
			updateHint(loadingHint);
			if (onLoadMoreListener != null) {
				onLoadMoreListener.onLoadMore();
			}
		}
	}

	public final void updateHint(String hint) {
		hintView.setText(hint);
		// The spinner shows only in the loading state. Idle and no-more both hide it.
		if (status == STATUS_LOADING) {
			progressBar.setVisibility(VISIBLE);
		}
		else {
			progressBar.setVisibility(GONE);
		}
	}

	/**
	 * Disabling sets the no-more state and also collapses the footer, so loadMore is blocked by
	 * both loadEnable and the status until it is enabled again.
	 */
	public void setLoadEnable(boolean enable) {
		loadEnable = enable;
		if (loadEnable) {
			showIdle();
			showFooterView();
		}
		else {
			showNoMore();
			hideFooterView();
		}
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
