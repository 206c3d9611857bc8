/*
 * Builds and drives a reader settings popup with zoom buttons, day and night read modes, a
 * page-turn mode list, a screen-close timeout list and a brightness slider. setReaderListener and
 * setEpubBookZoom must be called before initViews. initViews reads the current values from the
 * controller's settings and hands the view tree to each control. adjustViews styles the controls
 * by read mode. Each listener reports the user's choice through the PageModeCallback as an
 * EnumReaderButton plus an int value, and most of them dismiss the popup right after.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.reader.PageModeAdapter;
import com.elnoren.reader.PageNavigator;
import com.elnoren.reader.QuickActionView;
import com.elnoren.reader.ReadInfoStyle;
import com.elnoren.reader.ScreenCloseModeAdapter;
import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.elnoren.reader.util.PageModeProvider;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.book.BookUtils;

/**
 * 阅读设置窗口
 * 
 */
public class ReadSettingsPopupWindow extends QuickActionView {
	private ImageButton mEpubZoomInBtn, mEpubZoomOutBtn;
	private Button mReadModeNormalBtn, mReadModeNightBtn;
	private View mReadModeNormalView, mReadModeNightView;
	/**
	 * Receives every choice made in the popup; it is also the source of mBookReaderInfo, set
	 * together in setReaderListener.
	 */
	private PageModeCallback actionListener;
	/**
	 * Answers canZoomIn and canZoomOut for initZoomBtnEnable; if it is not set before initViews,
	 * that call fails.
	 */
	private PageNavigator mEpubBookZoom;
	private ListView mPageModeLv, mScreenCloseModeLv;
	private ImageView mIvPageModeIcon, mIvScreenCloseIcon;
	private TextView mTvPageMode, mTvScreenClose;
	private SeekBar mSeekBarLightness, mSeekBarLightnessNight;
	private LinearLayout mLayoutLightAdjuestViewBack, mLayoutPageModeTitleView,
			mLayoutPageModeSubView, mLayoutScreenCloseTitleView,
			mLayoutPageModeView, mLayoutScreenCloseSubView,
			mLayoutScreenCloseView;
	private LinearLayout mLayoutReadModeView;
	private LinearLayout mLayoutZoom;
	private View mZoomSplit;
	/**
	 * Looked up with the same id (sc_title) as mLayoutScreenCloseTitleView, so both fields refer
	 * to one view.
	 */
	private LinearLayout mScreenCloseSub;
	private Context mContext;
	private PageModeAdapter mPageModeAdapter;
	private ScreenCloseModeAdapter mSCModeAdapter;

	/**
	 * Its settings supply the read mode, page mode, screen-close mode and alpha that initViews and
	 * the list click handlers compare against.
	 */
	protected BookReaderController mBookReaderInfo;

	/**
	 * Both adapters are created here rather than in initViews, so they already exist when
	 * initViews attaches them to their lists.
	 */
	public ReadSettingsPopupWindow(Context context, View parent, View popupView) {
		super(parent, popupView);
		mContext = context;
		this.setMode(1);
		setOffsetY(20);
		mPageModeAdapter = new PageModeAdapter(mContext);
		mSCModeAdapter = new ScreenCloseModeAdapter(mContext);

	}

	/**
	 * 根据夜间模式与否刷新控件样式
	 */
	private void adjustViews() {
		int textColor;
		int lineColor;
		int listHighlightcolor;
		int fillColor;
		int backId;
		// A read mode of 1 means night; the read-mode click handlers send that same 1 for night
		// and 0 for day.
		if (mBookReaderInfo.settings.getReadMode() == 1) {// 夜间
			mEpubZoomInBtn.setBackgroundResource(R.drawable.btn_night);
			mEpubZoomOutBtn.setBackgroundResource(R.drawable.btn_night);

			mSeekBarLightnessNight.setVisibility(View.VISIBLE);
			mSeekBarLightness.setVisibility(View.GONE);
					
			mIvPageModeIcon.setImageResource(R.drawable.site_arrow_down_night);
			mIvScreenCloseIcon
					.setImageResource(R.drawable.site_arrow_down_night);
			textColor = mContext.getResources().getColor(
					R.color.night_mode_text_color);
			lineColor = mContext.getResources().getColor(
					R.color.read_set_line_color_night);
			fillColor = mContext.getResources().getColor(
					R.color.read_set_fill_color_night);
			// In each branch, the tile of the active read mode gets a fixed grey, (26,26,26) at
			// night or (204,204,204) by day, and the other tile gets the fill color.
			backId = R.drawable.epub_lum_back_nightmode;
			// 日间
			mReadModeNormalView.setBackgroundColor(fillColor);
			// 夜间
			mReadModeNightView.setBackgroundColor(Color.rgb(26, 26, 26));
			listHighlightcolor = mContext.getResources().getColor(
					R.color.list_selector_night);
		} else {
			mEpubZoomInBtn.setBackgroundResource(R.drawable.btn_normal);
			mEpubZoomOutBtn.setBackgroundResource(R.drawable.btn_normal);

			mSeekBarLightnessNight.setVisibility(View.GONE);
			mSeekBarLightness.setVisibility(View.VISIBLE);
					
			mIvPageModeIcon.setImageResource(R.drawable.arrow_expand);
			mIvScreenCloseIcon.setImageResource(R.drawable.arrow_expand);
			textColor = mContext.getResources().getColor(
					R.color.read_set_text_color);
			lineColor = mContext.getResources().getColor(
					R.color.read_set_line_color);
			fillColor = mContext.getResources().getColor(
					R.color.read_set_fill_color);
			backId = R.drawable.epub_lum_back;

			// fillColor is overwritten twice in this branch: first with grey for the day tile,
			// then set back to the resource fill color for the night tile.
			fillColor = Color.rgb(204, 204, 204);
			// 日间
			mReadModeNormalView.setBackgroundColor(fillColor);

			fillColor = mContext.getResources().getColor(
					R.color.read_set_fill_color);
			// 夜间
			mReadModeNightView.setBackgroundColor(fillColor);
			listHighlightcolor = mContext.getResources().getColor(
					R.color.list_selector);
		}

		mLayoutLightAdjuestViewBack.setBackgroundResource(backId);
		mLayoutPageModeView.setBackgroundResource(backId);
		mLayoutScreenCloseView.setBackgroundResource(backId);

		mLayoutZoom.setBackgroundResource(backId);
		mLayoutReadModeView.setBackgroundResource(backId);

		mTvPageMode.setTextColor(textColor);
		mTvScreenClose.setTextColor(textColor);

		mReadModeNormalBtn.setTextColor(textColor);
		mReadModeNightBtn.setTextColor(textColor);
		mZoomSplit.setBackgroundColor(lineColor);

		// One extra pixel is added after the dp conversion, not scaled by density. At a density of
		// 2, 90dp becomes 180px, and the list is 181px tall.
		float dpWidth = 1;

		// 设置翻页模式控件高度
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (DimensionUtils.dpToPx(mContext, 90) + dpWidth));// 1像素
		mPageModeLv.setLayoutParams(lp);

		// Dividers and selectors are rebuilt on each call so that they follow the current mode's
		// line and highlight colors.
		mPageModeLv.setDivider(new ColorDrawable(lineColor));
		mPageModeLv.setDividerHeight(1);
		mScreenCloseModeLv.setDivider(new ColorDrawable(lineColor));
		mScreenCloseModeLv.setDividerHeight(1);

		mPageModeLv.setSelector(new ColorDrawable(listHighlightcolor));
		mScreenCloseModeLv.setSelector(new ColorDrawable(listHighlightcolor));
	}

	/**
	 * 对控件进行填充
	 */
	private void injectViews() {
		// Every lookup goes through mPopubView from the superclass, so this only works after
		// super.initViews has run.
		mEpubZoomInBtn = (ImageButton) mPopubView
				.findViewById(R.id.btn_zoom_in);
		mEpubZoomOutBtn = (ImageButton) mPopubView
				.findViewById(R.id.btn_zoom_out);
		mReadModeNormalBtn = (Button) mPopubView
				.findViewById(R.id.btn_rm_normal);
		mReadModeNightBtn = (Button) mPopubView
				.findViewById(R.id.btn_rm_night);
		mReadModeNormalView = mPopubView
				.findViewById(R.id.ll_rm_normal);
		mReadModeNightView = mPopubView.findViewById(R.id.ll_rm_night);
		mPageModeLv = (ListView) mPopubView.findViewById(R.id.page_mode);
		mScreenCloseModeLv = (ListView) mPopubView
				.findViewById(R.id.screen_close_mode);
		mLayoutPageModeTitleView = (LinearLayout) mPopubView
				.findViewById(R.id.pm_title);
		mScreenCloseSub = (LinearLayout) mPopubView.findViewById(R.id.sc_title);
		mLayoutLightAdjuestViewBack = (LinearLayout) mPopubView
				.findViewById(R.id.light_adjust_view_back);

		mLayoutReadModeView = (LinearLayout) mPopubView
				.findViewById(R.id.read_mode_view);
		mLayoutPageModeTitleView = (LinearLayout) mPopubView
				.findViewById(R.id.pm_title);
		mLayoutPageModeSubView = (LinearLayout) mPopubView
				.findViewById(R.id.pm_sub);
		mLayoutPageModeView = (LinearLayout) mPopubView
				.findViewById(R.id.page_mode_view);
		mLayoutScreenCloseTitleView = (LinearLayout) mPopubView
				.findViewById(R.id.sc_title);
		mLayoutScreenCloseSubView = (LinearLayout) mPopubView
				.findViewById(R.id.sc_sub);
		mLayoutScreenCloseView = (LinearLayout) mPopubView
				.findViewById(R.id.screen_close_view);

		mSeekBarLightness = (SeekBar) mPopubView
				.findViewById(R.id.sb_light_adjust);
		mSeekBarLightnessNight = (SeekBar) mPopubView
				.findViewById(R.id.sb_light_adjust_night);

		mIvPageModeIcon = (ImageView) mPopubView.findViewById(R.id.pm_down_icon);
		mIvScreenCloseIcon = (ImageView) mPopubView
				.findViewById(R.id.sc_down_icon);
		mTvPageMode = (TextView) mPopubView.findViewById(R.id.tv_page_mode);
		mTvScreenClose = (TextView) mPopubView
				.findViewById(R.id.tv_screen_close);
		mLayoutZoom = (LinearLayout) mPopubView.findViewById(R.id.ll_zoom);
		mZoomSplit = mPopubView.findViewById(R.id.v_zoom_split);
	}

	@Override
	public void initViews() {
		// The superclass runs first and provides mPopubView; injectViews must come next, because
		// every later line dereferences the fields it fills.
		super.initViews();

		injectViews();

		mEpubZoomInBtn.setOnTouchListener(mTouchListener);
		mEpubZoomInBtn.setOnClickListener(mZoomInListener);
		mEpubZoomOutBtn.setOnTouchListener(mTouchListener);
		mEpubZoomOutBtn.setOnClickListener(mZoomOutListener);
		mReadModeNormalBtn.setOnClickListener(mReadModeNormalListener);
		mReadModeNightBtn.setOnClickListener(mReadModeNightListener);
		mReadModeNormalView.setOnClickListener(mReadModeNormalListener);
		mReadModeNightView.setOnClickListener(mReadModeNightListener);
		mPageModeLv.setAdapter(mPageModeAdapter);
		mPageModeLv.setOnItemClickListener(mOnPageModeItemClickListener);
		mScreenCloseModeLv.setAdapter(mSCModeAdapter);
		mScreenCloseModeLv.setOnItemClickListener(mOnSCModeItemClickListener);
		// A stored screen-close mode of 100 is shown as list position 4, and values 0 to 3 are
		// used directly as positions. This mirrors mOnSCModeItemClickListener, which maps position
		// 4 back to 100.
		if (mBookReaderInfo.settings.getScreenCloseMode() == 100) {
			mSCModeAdapter.setSelectedPosition(4);
		} else {
			mSCModeAdapter.setSelectedPosition(mBookReaderInfo.settings.getScreenCloseMode());
		}
		mLayoutPageModeTitleView.setOnClickListener(mPageModeSubListener);
		mScreenCloseSub.setOnClickListener(mScreenCloseSubListener);

		// Runs after the fields are injected, and reads the read mode from mBookReaderInfo, which
		// must already be set.
		adjustViews();

		mPageModeAdapter.setReadMode(mBookReaderInfo.settings.getReadMode());
		mSCModeAdapter.setReadMode(mBookReaderInfo.settings.getReadMode());
		mPageModeAdapter.setSelectedPosition(PageModeProvider
				.getPositionByPageMode(mBookReaderInfo.settings.getPageMode()));
		// Both sliders use a range of 0 to 255 and share one listener; adjustViews shows only the
		// one for the current read mode.
		mSeekBarLightness.setMax(255);
		// setProgress is called before the change listener is attached, so seeding the slider from
		// the saved alpha sends nothing to the callback.
		mSeekBarLightness.setProgress(mBookReaderInfo.settings.getAlpha());
		mSeekBarLightness.setOnSeekBarChangeListener(mLightnessSBListener);

		mSeekBarLightnessNight.setMax(255);
		mSeekBarLightnessNight.setProgress(mBookReaderInfo.settings
				.getAlpha());
		mSeekBarLightnessNight.setOnSeekBarChangeListener(mLightnessSBListener);

		// 初始化zoom按钮状态
		initZoomBtnEnable();
	}

	/**
	 * Public, so it can be called again after a zoom step to re-enable the buttons that the zoom
	 * click handlers locked. The null checks let it run before initViews, but mEpubBookZoom must
	 * already be set.
	 */
	public void initZoomBtnEnable() {
		if (mEpubZoomOutBtn != null) {
			if (!mEpubBookZoom.canZoomOut()) {
				// Only the enabled flag is cleared here. Clickability is restored only in the else
				// branches, which undoes the setClickable(false) calls made by the zoom handlers.
				mEpubZoomOutBtn.setEnabled(false);
			} else {
				mEpubZoomOutBtn.setEnabled(true);
				mEpubZoomOutBtn.setClickable(true);
			}
		}
		if (mEpubZoomInBtn != null) {
			if (!mEpubBookZoom.canZoomIn()) {
				mEpubZoomInBtn.setEnabled(false);
			} else {
				mEpubZoomInBtn.setEnabled(true);
				mEpubZoomInBtn.setClickable(true);
			}
		}
	}

	/**
	 * 缩放显示回调
	 */
	private View.OnClickListener mZoomInListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			// The clicked button is disabled and both zoom buttons become unclickable, so no
			// second zoom request can start until initZoomBtnEnable runs again.
			v.setEnabled(false);
			mEpubZoomOutBtn.setClickable(false);
			mEpubZoomInBtn.setClickable(false);
			// A value of 1 asks for a zoom in, and mZoomOutListener sends -1 under the same
			// EpubZoom key.
			actionListener.onToolButtonClick(EnumReaderButton.EpubZoom, v, 1);
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/**
	 * 缩小显示回调
	 */
	private View.OnClickListener mZoomOutListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			v.setEnabled(false);
			mEpubZoomOutBtn.setClickable(false);
			mEpubZoomInBtn.setClickable(false);
			actionListener.onToolButtonClick(EnumReaderButton.EpubZoom, v, -1);
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	private View.OnClickListener mPageModeSubListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			// The two sections behave as an accordion: opening page mode replaces its title row
			// with its sub view and folds screen close back to its title row.
			mLayoutPageModeTitleView.setVisibility(View.GONE);
			mLayoutPageModeSubView.setVisibility(View.VISIBLE);

			mLayoutScreenCloseSubView.setVisibility(View.GONE);
			mLayoutScreenCloseTitleView.setVisibility(View.VISIBLE);
			NBSActionInstrumentation.onClickEventExit();
		}
	};
	private View.OnClickListener mScreenCloseSubListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			// This is the mirror of mPageModeSubListener. Because mScreenCloseSub is this same
			// sc_title view, the row that was clicked is the one that gets hidden.
			mLayoutScreenCloseTitleView.setVisibility(View.GONE);
			mLayoutScreenCloseSubView.setVisibility(View.VISIBLE);

			mLayoutPageModeSubView.setVisibility(View.GONE);
			mLayoutPageModeTitleView.setVisibility(View.VISIBLE);
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/** 普通模式点击回调 */
	private View.OnClickListener mReadModeNormalListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			// Zero selects the day mode; the popup closes right after the callback, so it is
			// restyled only the next time adjustViews runs.
			actionListener.onToolButtonClick(EnumReaderButton.ReadMode, v, 0);
			dismiss();
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/** 夜间模式点击回调 */
	private View.OnClickListener mReadModeNightListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			actionListener.onToolButtonClick(EnumReaderButton.ReadMode, v, 1);
			dismiss();
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/** 给一把按钮修改颜色 和触摸反馈 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Pressing applies a darken filter to both the background and, for an ImageButton, its
			// image. Up or cancel applies the identity filter, so the press tint is undone even
			// when a drag cancels the touch.
			if (v != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Drawable drawable = v.getBackground();
					drawable = BookUtils.applyDarkenFilter(drawable);
					v.setBackgroundDrawable(drawable);
					if (v instanceof ImageButton) {
						ImageButton ibtnView = (ImageButton) v;
						drawable = ibtnView.getDrawable();
						drawable = BookUtils.applyDarkenFilter(drawable);
						ibtnView.setImageDrawable(drawable);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					Drawable drawable = v.getBackground();
					drawable = BookUtils.applyIdentityFilter(drawable);
					v.setBackgroundDrawable(drawable);
					if (v instanceof ImageButton) {
						ImageButton ibtnView = (ImageButton) v;
						drawable = ibtnView.getDrawable();
						drawable = BookUtils.applyIdentityFilter(drawable);
						ibtnView.setImageDrawable(drawable);
					}
				}
			}
			// Returning false leaves the event unconsumed, so the click listeners on the same
			// buttons still fire.
			return false;
		}
	};

	private AdapterView.OnItemClickListener mOnPageModeItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			// The popup is dismissed first; the selection is still recorded in the adapter so the
			// list shows it the next time it opens.
			dismiss();
			mPageModeAdapter.setSelectedPosition(position);
			mPageModeAdapter.notifyDataSetInvalidated();
			ReadInfoStyle rs = mPageModeAdapter.getPageMode(position);

			// 是否需要更改翻页模式
			boolean needModifyPageMode = (mBookReaderInfo.settings
					.getPageMode() != rs.getReadInfoState());

			if (needModifyPageMode) {
				actionListener.onToolButtonClick(EnumReaderButton.PageMode, view,
						rs.getReadInfoState());
			}
			NBSActionInstrumentation.onItemClickExit();
		}

	};

	private AdapterView.OnItemClickListener mOnSCModeItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			// Unlike the page-mode list, this list always sends the callback, even when the chosen
			// item was already selected.
			mSCModeAdapter.setSelectedPosition(position);
			mSCModeAdapter.notifyDataSetInvalidated();
			dismiss();
			// Positions 0 to 3 are passed through as the mode value, position 4 is sent as 100,
			// and any other position sends nothing. For example, a tap on the fifth row sends 100,
			// which initViews later shows again as position 4.
			switch (position) {
			case 0:
				actionListener.onToolButtonClick(EnumReaderButton.ScreenCloseMode,
						view, 0);
				break;
			case 1:
				actionListener.onToolButtonClick(EnumReaderButton.ScreenCloseMode,
						view, 1);
				break;
			case 2:
				actionListener.onToolButtonClick(EnumReaderButton.ScreenCloseMode,
						view, 2);
				break;
			case 3:
				actionListener.onToolButtonClick(EnumReaderButton.ScreenCloseMode,
						view, 3);
				break;
			case 4:
				actionListener.onToolButtonClick(EnumReaderButton.ScreenCloseMode,
						view, 100);
				break;
			default:
				break;
			}
			NBSActionInstrumentation.onItemClickExit();
		}
	};

	private SeekBar.OnSeekBarChangeListener mLightnessSBListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// The value is forwarded on every progress change without checking fromUser, so a drag
		// sends a stream of values from 0 to 255.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			actionListener
					.onToolButtonClick(EnumReaderButton.LightnessSeekBar, seekBar, progress);
		}
	};

	public void setEpubBookZoom(PageNavigator epubBookZoom) {
		this.mEpubBookZoom = epubBookZoom;
	}

	/**
	 * The listener must not be null, since its reader settings are read right away and stored for
	 * initViews and the click handlers.
	 */
	public void setReaderListener(PageModeCallback epubListener) {
		this.actionListener = epubListener;
		this.mBookReaderInfo = epubListener.getReaderSettings();
	}

}
