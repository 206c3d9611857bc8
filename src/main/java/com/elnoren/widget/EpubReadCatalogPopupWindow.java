/*
 * A popup that shows the reader's catalog views in a GestureViewFlipper, with an EpubSelectBar as
 * tabs. A tab click reads the tab's Integer tag and animates the flipper to that index. The
 * flipper's page-change callback then moves the select bar's highlight, so both stay in step
 * whichever side starts the change. changeStyle dims the host Activity window, and the overridden
 * dismiss restores it. The back button and the container both close the popup, and the panel's
 * background follows the stored reader background color.
 */
package com.elnoren.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * Popup showing the reader's catalog pages, switched through a select bar.
 */
public class EpubReadCatalogPopupWindow extends PopupWindow {

	private Context mContext;
	private PageModeCallback readerListener;

	private GestureViewFlipper gvfCatalogs;
	private EpubSelectBar selectBar;

	private LinearLayout llContainer;
	private ImageButton ibtnBack;
	private BookReaderController mBookReaderInfo;
	private View root;
	private View dividerLineView;

	/**
	 * The tapped view's tag must be an Integer page index; a null tag throws NullPointerException
	 * on unboxing, and another type throws ClassCastException.
	 */
	private EpubSelectBar.SelectedViewOnClickListener selectedViewOnClickListener = new EpubSelectBar.SelectedViewOnClickListener() {

		@Override
		public void moveAnimationOver() {
		}

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			Integer tag = (Integer) v.getTag();
			gvfCatalogs.setCurrentItem(tag, true);
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/**
	 * Fires for every setCurrentItem that reaches a valid index, not only for tab clicks.
	 */
	private GestureViewFlipper.OnViewFlipperPageChangeListener pageChangedListener = new GestureViewFlipper.OnViewFlipperPageChangeListener() {
		public void onPageSelected(int position) {
			NBSActionInstrumentation.onPageSelectedEnter(position, this);
			selectBar.changeSelectedView(position);
			NBSActionInstrumentation.onPageSelectedExit();
		}
	};

	public EpubReadCatalogPopupWindow(Context context, int layoutId) {
		this(context, layoutId, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	@SuppressLint("WrongViewCast") public EpubReadCatalogPopupWindow(Context context, int layoutId, int width, int height) {
		super(context);
		mContext = context;
		// Throws ClassCastException if the context does not implement PageModeCallback.
		readerListener = (PageModeCallback) context;
		mBookReaderInfo = readerListener.getReaderSettings();

		root = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
		setContentView(root);
		setFocusable(true);
		setClippingEnabled(true);
		// A transparent background together with focusable and outside-touchable lets a touch
		// outside the popup close it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

		gvfCatalogs = (GestureViewFlipper) root.findViewById(R.id.gvf_read_catalog_lists);
		llContainer = (LinearLayout) root.findViewById(R.id.llContainer);
		ibtnBack = (ImageButton) root.findViewById(R.id.ibtn_read_catalog_back);
		selectBar = (EpubSelectBar) root.findViewById(R.id.read_catalog_select_bar);
		dividerLineView = root.findViewById(R.id.dividerLineView);
		selectBar.setSelectedViewOnClickListener(selectedViewOnClickListener);
		selectBar.setSelectedDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.epub_seekbar_blue)));
		gvfCatalogs.setPageChangeListener(pageChangedListener);

		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		llContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// The popup takes five sixths of the display width and its full height; for example, a
		// 1080-pixel-wide display gives 900 pixels.
		setWidth(displayMetrics.widthPixels * 5 / 6);
		setHeight(displayMetrics.heightPixels);
		changeTheme();
	}

	/**
	 * Requires the context to be an Activity. It re-applies the theme and halves the host window's
	 * alpha; dismiss sets it back to 1.0.
	 */
	public void changeStyle() {
		changeTheme();
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		lp.alpha = 0.5f;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	/**
	 * If the stored color matches none of the four, the root and divider keep their previous
	 * backgrounds.
	 */
	public void changeTheme() {
		if (mContext.getResources().getColor(R.color.color_f5f6f8) == mBookReaderInfo.settings.getBackgroundColor()) {
			root.setBackgroundResource(R.drawable.reader_toolbar_bottom_bg);
			dividerLineView.setBackgroundColor(mContext.getResources().getColor(R.color.divider_line_color));
		} else if (mContext.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.settings.getBackgroundColor()) {
			root.setBackgroundColor(mContext.getResources().getColor(R.color.epub_black_bg_color));
			dividerLineView.setBackgroundColor(mContext.getResources().getColor(R.color.listView_night_divider_color));
		} else if (mContext.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo.settings.getBackgroundColor()) {
			root.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_f8f4ec));
			dividerLineView.setBackgroundColor(mContext.getResources().getColor(R.color.divider_line_color));
		} else if (mContext.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo.settings.getBackgroundColor()) {
			root.setBackgroundColor(mContext.getResources().getColor(R.color.green_cbe9cf));
			dividerLineView.setBackgroundColor(mContext.getResources().getColor(R.color.divider_line_color));
		}
	}

	@Override
	public void dismiss() {
		// The window is restored after the popup closes, on every path that calls dismiss,
		// including the back button and the container.
		super.dismiss();
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		lp.alpha = 1.0f;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	/**
	 * Each added view takes the next flipper index, the value a tab tag must hold to reach it.
	 */
	public void addCatalogView(View v, String highLightColor) {
		gvfCatalogs.addView(v);
	}

	public void removeAllViews() {
		gvfCatalogs.removeAllViews();
	}

	public void showBtnBack() {
		this.ibtnBack.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE also removes the button from layout, so neighbouring views take its space.
	 */
	public void hiddenBtnBack() {
		this.ibtnBack.setVisibility(View.GONE);
	}

}
