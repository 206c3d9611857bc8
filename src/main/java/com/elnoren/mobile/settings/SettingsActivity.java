/*
 * Shows the app settings screen: offline download entries, clearing the cache, a push switch,
 * screen brightness, and a colour-style picker. onCreate records the starting style, binds all
 * rows in injectViews, and posts initStyleRadios so the radio buttons are spaced after layout
 * gives the group its width. Style picks update ThemeColors.currentStyle, persist it and notify
 * through ActivityUtils. The brightness bar applies changes live while dragged and saves them when
 * the drag ends. Leaving through back or the done button returns RESULT_OK with "isUpdate" only if
 * the style differs from the one recorded at start.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.BrightnessUtil;
import com.elnoren.core.util.StatusBarUtil;
import com.elnoren.dao.ShelfDao;
import com.elnoren.mobile.R;
import com.elnoren.mobile.push.PushHandler;
import com.elnoren.mobile.push.PushPrefs;
import com.elnoren.mobile.widget.RadioButtonCenter;
import com.elnoren.mobile.widget.SettingsItemView;
import app.favorite.RssPrefs;
import app.favorite.SiteNewsCache;
import app.favorite.SubscriptionDb;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.SwipeBackListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class SettingsActivity extends DefaultActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	public final String TAG = SettingsActivity.class.getSimpleName();
	public GestureDetector gestureDetector;
	public ScrollView scrollView;
	public TextView titleView;
	public Context context;
	public ShelfDao dao;
	/**
	 * Updated on every touch in dispatchTouchEvent; true while the scroll content's top sits at or
	 * below the title's bottom edge.
	 */
	public boolean atTop = true;
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch, so programmatic setProgress
	 * calls do not change the brightness.
	 */
	public boolean draggingBrightness = false;
	public SeekBar brightnessBar;
	/**
	 * Captured in onCreate before any change, then compared in saveAndFinish.
	 */
	public int originalStyle;

	public SiteNewsCache themeHelper;
	public SubscriptionDb styleHelper;
	
	// 右上角的通成功按钮
	public ImageView doneButton;

	public RadioGroup styleGroup;
	/**
	 * The position in this array is the style number stored in ThemeColors.currentStyle, so the
	 * order must match the style indices.
	 */
	public final int[] styleIds = new int[] { R.id.rbBlueStyle, R.id.rbGreenStyle, R.id.rbYellowStyle, R.id.rbRedStyle, R.id.rbPurpleStyle, R.id.rbPinkStyle };

	public SettingsItemView offlineDownloadItem;
	public SettingsItemView offlineSettingItem;
	public SettingsItemView clearCacheItem;
	public TextView cacheProgressView;
	public SettingsItemView pushItem;
	public SettingsItemView accountBindItem;
	public SettingsItemView ratingItem;
	public SettingsItemView aboutItem;

	/**
	 * Never assigned in this class; the cache click checks it for null before use.
	 */
	public ClearCacheService.ClearBinder cacheCleaner;

	public final void initStyleRadios() {
		// getWidth is only valid after layout, which is why onCreate posts this method instead of
		// calling it directly.
		int parenWidth = styleGroup.getWidth();
		int childCount = styleGroup.getChildCount();
		// The space left after the buttons is shared equally between gaps: a 720 px group with six
		// 48 px buttons leaves 432 px, giving an 86 px left margin per gap.
		int leftOver = parenWidth - (int) DimensionUtils.dpToPx(this, 24f) * childCount;
		float interval = (float) leftOver / (childCount - 1);
		for (int i = 0; i < styleIds.length; i++) {
			RadioButtonCenter rbStyle = (RadioButtonCenter) findViewById(styleIds[i]);
			rbStyle.setCenterDrawable(getResources().getDrawable(R.drawable.btn_select_style));
			RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) rbStyle.getLayoutParams();
			// The first button gets no margin, so the row starts flush left and the gaps fill the
			// rest.
			lp.leftMargin = (i == 0 ? 0 : (int) interval);
			rbStyle.setLayoutParams(lp);
			// Checks the button whose index equals the current style and unchecks all the others.
			if (ThemeColors.currentStyle == i) {
				rbStyle.setChecked(true);
			} else {
				rbStyle.setChecked(false);
			}
		}

		styleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked view id back to its array index, which becomes the new current
				// style before it is broadcast and saved.
				for (int i = 0; i < styleIds.length; i++) {
					if (checkedId == styleIds[i]) {
						ThemeColors.currentStyle = i;
						ActivityUtils.onStyleChanged(SettingsActivity.this);
						RssPrefs.setMyStyle(context, ThemeColors.currentStyle);
						break;
					}
				}
			}
		});
	}

	public void saveAndFinish() {
		Intent result = new Intent();
		// With the style unchanged, no result is set, so the caller receives the default result.
		if (originalStyle != ThemeColors.currentStyle) {
			result.putExtra("isUpdate", true);
			setResult(RESULT_OK, result);
		}
		finish();
	}

	public final void initGestureDetector() {
		gestureDetector = new GestureDetector(this, new SwipeBackListener(this) {
			@Override
			public boolean onSwipeBack() {
				// The callback returns true whether or not atTop holds.
				if (atTop) {
				}
			    return true;
			}
		});
	}

	public void openDownloadSettings() {
		startActivity(new Intent(this, RssDownloadSettingsActivity.class));
		overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
	}

	public class PushSwitchListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The choice is saved under "accept_push_msg", the same key injectViews reads to set
			// the switch's initial state.
			PushPrefs.setBooleanPref(context, "accept_push_msg", isChecked);
			if (isChecked) {
				PushHandler.getInstance().initDispatcher(context);
			} else {
				PushHandler.getInstance().startDispatcher(context);
			}

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}

		// Runs only once the scroll view, its first child and the title are all present, so early
		// touches leave atTop at its last value.
		if (scrollView != null && scrollView.getChildAt(0) != null && titleView != null) {
			int[] scrollLocation = new int[2];
			scrollView.getChildAt(0).getLocationInWindow(scrollLocation);
			int[] titleLocation = new int[2];
			titleView.getLocationInWindow(titleLocation);
			// With a title at y 50 and 100 px high, the bottom is 150; content whose top is at 150
			// counts as at top, and at 130 it does not.
			int titleBottomValue = titleView.getHeight() + titleLocation[1];
			if (scrollLocation[1] >= titleBottomValue) {
				atTop = true;
			} else {
				atTop = false;
			}
		}

		// Gesture detection and atTop tracking only observe the event; normal dispatch still
		// decides what consumes it.
		return super.dispatchTouchEvent(ev);
	}

	public final void injectViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(R.string.setting);

		doneButton = (ImageView) findViewById(R.id.btnDone);
		doneButton.setVisibility(View.GONE);
		doneButton.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.svSetting);

		offlineDownloadItem = (SettingsItemView) findViewById(R.id.sivOfflineDownload);
		offlineDownloadItem.setTitle(R.string.offline_download);
		offlineDownloadItem.setRightArrowVisibility(View.VISIBLE);
		offlineDownloadItem.setOnClickListener(this);

		offlineSettingItem = (SettingsItemView) findViewById(R.id.sivOfflineDownloadSetting);
		offlineSettingItem.setTitle(R.string.offline_download_setting);
		offlineSettingItem.setRightArrowVisibility(View.VISIBLE);
		offlineSettingItem.setOnClickListener(this);

		clearCacheItem = (SettingsItemView) findViewById(R.id.sivCleanCache);
		clearCacheItem.setTitle(R.string.clear_cache);
		clearCacheItem.setRightTitle("");
		clearCacheItem.setRightTitleVisibility(View.VISIBLE);
		clearCacheItem.setOnClickListener(this);

		pushItem = (SettingsItemView) findViewById(R.id.sivOpenPush);
		pushItem.setTitle(R.string.show_push_msg);
		pushItem.setSwitchVisibility(View.VISIBLE);
		pushItem.setSwitchCheckChangedListener(new PushSwitchListener());
		// Relies on context having been set in onCreate before injectViews runs.
		pushItem.setSwitchChecked(PushPrefs.getBooleanPref(context, "accept_push_msg"));

		accountBindItem = (SettingsItemView) findViewById(R.id.sivAccountBind);
		accountBindItem.setTitle(R.string.account_bind);
		accountBindItem.setRightArrowVisibility(View.VISIBLE);
		accountBindItem.setOnClickListener(this);

		ratingItem = (SettingsItemView) findViewById(R.id.sivRating);
		ratingItem.setTitle(R.string.go_rating);
		ratingItem.setRightArrowVisibility(View.VISIBLE);
		ratingItem.setOnClickListener(this);

		aboutItem = (SettingsItemView) findViewById(R.id.sivAbout);
		aboutItem.setTitle(R.string.about);
		aboutItem.setRightArrowVisibility(View.VISIBLE);
		aboutItem.setOnClickListener(this);

		brightnessBar = (SeekBar) findViewById(R.id.sbBrightness);
		brightnessBar.setOnSeekBarChangeListener(this);
		// -1 表示没有保存过亮度，使用系统亮度
		float brightness = BrightnessUtil.getBrightness(context);
		// Stored brightness is a 0 to 1 fraction; the system value is on a 0 to 255 scale, so it
		// is divided to match.
		if (brightness == -1) {
			brightness = StatusBarUtil.getInstance(context).getSystemBrightness() / 255f;
		}
		// A fraction of 0.5 on a bar with max 100 gives progress 50; this call happens while
		// draggingBrightness is false, so it does not re-apply brightness.
		brightnessBar.setProgress((int) (brightness * brightnessBar.getMax()));

		styleGroup = (RadioGroup) findViewById(R.id.rgSelectStyle);

		cacheProgressView = (TextView) findViewById(R.id.tvClearCacheProgress);
	}

	@Override
	public void onContentChanged() {
		LogFacade.createWriter().i(TAG, "onContentChanged!");
		super.onContentChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context must be set before injectViews, which passes it to the preference and brightness
		// helpers.
		this.context = this;
		dao = new WidgetShelfDao(this);
		originalStyle = ThemeColors.currentStyle;
		setContentView(R.layout.activity_setting);

		initGestureDetector();
		injectViews();
		// Posting defers the radio setup until after the first layout pass, when styleGroup has a
		// real width.
		styleGroup.post(new Runnable() {
			public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

			@Override
			public void run() {
				NBSRunnableInstrumentation.preRunMethod(this);
				initStyleRadios();
				NBSRunnableInstrumentation.sufRunMethod(this);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		saveAndFinish();
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityUtils.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityUtils.onPause(this);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		if (v.getId() == R.id.sivOfflineDownload) {
			Intent intent = new Intent(this, RssDownloadActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
		} else if (v.getId() == R.id.sivOfflineDownloadSetting) {
			openDownloadSettings();
		} else if (v.getId() == R.id.sivCleanCache) {
			// ActivityUtils.onClearCache runs whether or not the binder was present.
			if(cacheCleaner !=null){
				cacheCleaner.clearSystemCache();
			}
			ActivityUtils.onClearCache(this);

		} else if (v.getId() == R.id.sivRating) {
		} else if (v.getId() == R.id.sivAbout) {
			Intent intent = new Intent(this, AboutSuperlibActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
		} else if (v.getId() == R.id.btnDone) {
			saveAndFinish();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (draggingBrightness) {
			// Progress becomes a 0 to 1 fraction of the bar's max and is applied to this window
			// while the user drags.
			StatusBarUtil.setWindowBrightness(this, progress / (float) seekBar.getMax());
			ActivityUtils.onBrightnessChanged(this);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		draggingBrightness = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The final position is saved as a fraction, the same form injectViews reads back.
		float brightness = seekBar.getProgress() / (float) seekBar.getMax();
		BrightnessUtil.setBrightness(context, brightness);
		draggingBrightness = false;
	}
}
