/*
 * Builds a replay control overlay. The constructors inflate a layout into this view, store its
 * child views in public fields, and register this view as the click handler for most of them. Each
 * click or gesture becomes a call on one LiveOperationListener through a dispatch method, which
 * drops the event while no listener is set. The set methods each change one child view and return
 * this, so calls can be chained. The seek bar's own change and touch listeners go straight to the
 * bar and bypass the listener.
 */
package com.elnoren.mobile.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * One instance is the OnClickListener for every child registered in setListeners, and it tells
 * them apart by view id in onClick.
 */
@NBSInstrumented
public class LiveReplayOperationLayout extends RelativeLayout implements View.OnClickListener {

	/**
	 * This is the target of every dispatch method. It is null until setOnLiveOperationListener is
	 * called, and events that arrive while it is null are dropped, not queued.
	 */
	public LiveOperationListener listener;

	public RelativeLayout topBar;
	public ImageButton leftButton;
	public RoundedImageView anchorAvatar;
	public TextView anchorName;
	public LinearLayout bottomBar;
	/**
	 * The play control is a TextView, not an image button; setPlayIcon draws its icon as a left
	 * compound drawable.
	 */
	public TextView playButton;
	public TextView currentTimeText;
	public SeekBar progressBar;
	public TextView timerText;
	public Button praiseButton;
	/**
	 * This view is bound but, unlike rewardCountText, gets no click handler, so taps on it reach
	 * no dispatch method.
	 */
	public TextView praiseCountText;
	/**
	 * The gesture surface; its callbacks are relayed to listener by the adapter that setListeners
	 * installs.
	 */
	public LiveVideoControlView controlView;
	public Button writeNoteButton;
	public Button screenShotButton;
	public Button rewardButton;
	public TextView rewardCountText;
	/**
	 * 缩放
	 */
	public TextView zoomButton;
	public ImageButton forwardButton;
	public ImageButton rightButton;
	public ImageButton rotateButton;
	public TextView editText;

	/**
	 * Built in bindViews from the danmaku_view child and handed out by getDanmakuProxy.
	 */
	public DanmakuManager danmakuProxy;

	public LiveReplayOperationLayout(Context context) {
		super(context);
		init();
	}

	public LiveReplayOperationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LiveReplayOperationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Each constructor ends here, so the overlay is wired however it is created. bindViews must
	 * run first because setListeners dereferences the fields it fills; reversing the order would
	 * throw a NullPointerException at the first setOnClickListener.
	 */
	public final void init() {
		bindViews();
		setListeners();
	}

	public final void setListeners() {
		leftButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		zoomButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		rewardButton.setOnClickListener(this);
		praiseButton.setOnClickListener(this);
		editText.setOnClickListener(this);
		rewardCountText.setOnClickListener(this);
		screenShotButton.setOnClickListener(this);
		writeNoteButton.setOnClickListener(this);
		// The adapter forwards seven callbacks, each calling the adapter's own implementation
		// first and then a dispatch method. The pairing goes by code, not by name: brightness goes
		// to dispatchSlide, volume to dispatchSeek and gesture start to dispatchLongPress, yet
		// each still reaches the listener method with the same name as the original callback.
		controlView.setOnLiveOperationListener(new LiveOperationListenerAdapter() {
			@Override
			public void onSingleTap() {
				super.onSingleTap();
				dispatchSingleTap();
			}

			@Override
			public void onDoubleTap() {
				super.onDoubleTap();
				dispatchDoubleTap();
			}

			@Override
			public void onBrightnessChanged(float position) {
				super.onBrightnessChanged(position);
				dispatchSlide(position);
			}

			@Override
			public void onVolumeChanged(float progress) {
				super.onVolumeChanged(progress);
				dispatchSeek(progress);
			}

			@Override
			public void onGestureStart() {
				super.onGestureStart();
				dispatchLongPress();
			}

			@Override
			public void onGestureEnd() {
				super.onGestureEnd();
				dispatchGestureEnd();
			}

			@Override
			public void onProgress(float value) {
				super.onProgress(value);
				dispatchProgress(value);
			}
		});
	}

	public final void bindViews() {
		// Attaches the inflated layout under this view so the lookups below search its children.
		// An id missing from that layout leaves its field null, and setListeners then throws for
		// any such field it registers.
		inflate(getContext(), R.layout.view_replay_operation, this);
		topBar = findViewById(R.id.top_bar);
		leftButton = findViewById(R.id.ibtn_left);
		anchorAvatar = findViewById(R.id.iv_anchor);
		anchorName = findViewById(R.id.tv_anchor);
		rotateButton = findViewById(R.id.btnRotateSurface);
		forwardButton = findViewById(R.id.ibtn_forward);
		rightButton = findViewById(R.id.ibtn_right);
		bottomBar = findViewById(R.id.bottom_bar);
		rewardButton = findViewById(R.id.btn_live_reward);
		playButton = findViewById(R.id.ibtn_play);
		currentTimeText = findViewById(R.id.tv_current_timer);
		progressBar = findViewById(R.id.sb_progress);
		timerText = findViewById(R.id.tv_timer);
		praiseButton = findViewById(R.id.btn_praise);
		zoomButton = findViewById(R.id.ibtn_zoom);
		controlView = findViewById(R.id.control_view);
		danmakuProxy = DanmakuManager.create(findViewById(R.id.danmaku_view));
		screenShotButton = findViewById(R.id.screen_shot);
		writeNoteButton = findViewById(R.id.write_note);
		rewardCountText = findViewById(R.id.tv_reward_count);
		praiseCountText = findViewById(R.id.tv_praise_count);
		editText = findViewById(R.id.tv_edit);
	}

	public LiveReplayOperationLayout setAnchor(
			String avatarUrl, OnClickListener avatarClickListener,
			CharSequence name, OnClickListener nameClickListener) {
		// Loads avatarUrl into anchorAvatar through ImageLoader2 and passes a drawable resource
		// from the com.gartetor library as the fourth argument. The two click listeners replace
		// any that were set before.
		ImageLoader2.loadImage(getContext(), avatarUrl, anchorAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
		anchorAvatar.setOnClickListener(avatarClickListener);
		anchorName.setText(name);
		anchorName.setOnClickListener(nameClickListener);
		return this;
	}

	/**
	 * Each visibility setter expects a View visibility constant (VISIBLE, INVISIBLE or GONE) and
	 * passes it on unchanged to one child view.
	 */
	public LiveReplayOperationLayout setLeftButtonVisibility(int visibility) {
		leftButton.setVisibility(visibility);
		return this;
	}

	public LiveReplayOperationLayout setBottomBarVisibility(int visibility) {
		bottomBar.setVisibility(visibility);
		return this;
	}

	public LiveReplayOperationLayout setCurrentTime(String currentTime) {
		currentTimeText.setText(currentTime);
		return this;
	}

	public LiveReplayOperationLayout setCurrentTimeVisibility(int visibility) {
		currentTimeText.setVisibility(visibility);
		return this;
	}

	public LiveReplayOperationLayout setEditVisibility(int visibility) {
		editText.setVisibility(visibility);
		return this;
	}

	public LiveReplayOperationLayout setForwardVisibility(int visibility) {
		forwardButton.setVisibility(visibility);
		return this;
	}

	/**
	 * Sets the seek bar's upper bound, and values later passed to setProgress are measured against
	 * it. For example, max 3600 with progress 900 puts the thumb a quarter of the way along.
	 */
	public LiveReplayOperationLayout setProgressMax(int progress) {
		progressBar.setMax(progress);
		return this;
	}

	/**
	 * The actions only the large window offers: rotating the picture.
	 */
	public LiveReplayOperationLayout setLargeScreenActionVisibility(int visibility) {
		rotateButton.setVisibility(visibility);
		return this;
	}

	public LiveReplayOperationLayout setRightVisibility(int visibility) {
		rightButton.setVisibility(visibility);
		return this;
	}

	public LiveReplayOperationLayout setPlayIcon(int iconRes) {
		// setCompoundDrawables draws with the drawable's existing bounds, so the bounds are first
		// set from its minimum size; without this the icon would have empty bounds and not show.
		// iconRes must name a drawable, or getDrawable throws.
		final Drawable playIcon = getResources().getDrawable(iconRes);
		playIcon.setBounds(0, 0, playIcon.getMinimumWidth(), playIcon.getMinimumHeight());
		playButton.setCompoundDrawables(playIcon, null, null, null);
		return this;
	}

	public LiveReplayOperationLayout setPlayVisibility(int visibility) {
		playButton.setVisibility(visibility);
		return this;
	}

	public LiveReplayOperationLayout setPraiseBackground(int backgroundRes) {
		praiseButton.setBackgroundResource(backgroundRes);
		return this;
	}

	public LiveReplayOperationLayout setPraiseCount(CharSequence praiseCount) {
		praiseCountText.setText(praiseCount);
		return this;
	}

	public LiveReplayOperationLayout setPraiseCountVisibility(int visibility) {
		praiseCountText.setVisibility(visibility);
		return this;
	}

	/**
	 * A disabled button delivers no clicks, so dispatchPraise stops firing until the button is
	 * enabled again.
	 */
	public LiveReplayOperationLayout setPraiseEnabled(boolean enabled) {
		praiseButton.setEnabled(enabled);
		return this;
	}

	public LiveReplayOperationLayout setPraiseVisibility(int visibility) {
		praiseButton.setVisibility(visibility);
		return this;
	}

	public LiveReplayOperationLayout setProgress(int progress) {
		progressBar.setProgress(progress);
		return this;
	}

	public LiveReplayOperationLayout setRewardBackground(int backgroundRes) {
		rewardButton.setBackgroundResource(backgroundRes);
		return this;
	}

	public LiveReplayOperationLayout setRewardCount(CharSequence rewardCount) {
		rewardCountText.setText(rewardCount);
		return this;
	}

	public LiveReplayOperationLayout setRewardCountVisibility(int visibility) {
		rewardCountText.setVisibility(visibility);
		return this;
	}

	public LiveReplayOperationLayout setRewardEnabled(boolean enabled) {
		rewardButton.setEnabled(enabled);
		return this;
	}

	public LiveReplayOperationLayout setRewardVisibility(int visibility) {
		rewardButton.setVisibility(visibility);
		return this;
	}

	public LiveReplayOperationLayout setScreenShotVisibility(int visibility) {
		screenShotButton.setVisibility(visibility);
		return this;
	}

	public LiveReplayOperationLayout setProgressVisibility(int visibility) {
		progressBar.setVisibility(visibility);
		return this;
	}

	public LiveReplayOperationLayout setTopBarVisibility(int visibility) {
		topBar.setVisibility(visibility);
		return this;
	}

	public LiveReplayOperationLayout setTimerText(String timerText) {
		this.timerText.setText(timerText);
		return this;
	}

	public LiveReplayOperationLayout setTimerVisibility(int visibility) {
		timerText.setVisibility(visibility);
		return this;
	}

	public LiveReplayOperationLayout setWriteNoteVisibility(int visibility) {
		writeNoteButton.setVisibility(visibility);
		return this;
	}

	public LiveReplayOperationLayout setZoomVisibility(int visibility) {
		zoomButton.setVisibility(visibility);
		return this;
	}

	/**
	 * Runs the given animation on the praise button only; its duration and repeat come from the
	 * Animation the caller passes in.
	 */
	public LiveReplayOperationLayout startPraiseAnimation(Animation anim) {
		praiseButton.startAnimation(anim);
		return this;
	}

	public DanmakuManager getDanmakuProxy() {
		return danmakuProxy;
	}

	/**
	 * Returns the text the reward count view shows right now: the last value given to
	 * setRewardCount, or the layout's initial text.
	 */
	public CharSequence getRewardCount() {
		return rewardCountText.getText();
	}

	/**
	 * Every dispatch method has the same shape, a null check on listener followed by one call, so
	 * with no listener set the event is silently discarded.
	 */
	public final void dispatchBack() {
		if (listener != null) {
			listener.onBack();
		}
	}

	public final void dispatchRotate() {
		if (listener != null) {
			listener.onRotate();
		}
	}

	public final void dispatchScreenShot() {
		if (listener != null) {
			listener.onScreenShot();
		}
	}

	/**
	 * This forwards to onVolumeChanged; the controlView adapter sends its volume callback here.
	 */
	public final void dispatchSeek(float progress) {
		if (listener != null) {
			listener.onVolumeChanged(progress);
		}
	}

	public final void dispatchEdit() {
		if (listener != null) {
			listener.onEdit();
		}
	}

	public final void dispatchForward() {
		if (listener != null) {
			listener.onForward();
		}
	}

	public final void dispatchRight() {
		if (listener != null) {
			listener.onRightClick();
		}
	}

	public final void dispatchZoom() {
		if (listener != null) {
			listener.onZoom();
		}
	}

	public final void dispatchPlay() {
		if (listener != null) {
			listener.onPlay();
		}
	}

	public final void dispatchGestureEnd() {
		if (listener != null) {
			listener.onGestureEnd();
		}
	}

	public final void dispatchDoubleTap() {
		if (listener != null) {
			listener.onDoubleTap();
		}
	}

	public final void dispatchSlide(float position) {
		if (listener != null) {
			listener.onBrightnessChanged(position);
		}
	}

	public final void dispatchLongPress() {
		if (listener != null) {
			listener.onGestureStart();
		}
	}

	public final void dispatchSingleTap() {
		if (listener != null) {
			listener.onSingleTap();
		}
	}

	public final void dispatchWriteNote() {
		if (listener != null) {
			listener.onWriteNote();
		}
	}

	public final void dispatchPraise() {
		if (listener != null) {
			listener.onPraise();
		}
	}

	/**
	 * Reached only from the controlView adapter's onProgress; dragging the seek bar does not come
	 * through here.
	 */
	public final void dispatchProgress(float value) {
		if (listener != null) {
			listener.onProgress(value);
		}
	}

	public final void dispatchReward() {
		if (listener != null) {
			listener.onReward();
		}
	}

	public final void dispatchRewardCount() {
		if (listener != null) {
			listener.onRewardCountClick();
		}
	}

	@Override
	public void onClick(View v) {
		// The instrumentation enter and exit calls bracket the whole dispatch, so the exit call
		// also runs for ids that match no branch.
		NBSActionInstrumentation.onClickEventEnter(v);
		// Ids are compared in turn and only the first match dispatches; a registered view whose id
		// has no branch does nothing.
		if (v.getId() == R.id.ibtn_left) {
			dispatchBack();
		} else if (v.getId() == R.id.btnRotateSurface) {
			dispatchRotate();
		} else if (v.getId() == R.id.ibtn_forward) {
			dispatchForward();
		} else if (v.getId() == R.id.ibtn_right) {
			dispatchRight();
		} else if (v.getId() == R.id.btn_live_reward) {
			dispatchReward();
		} else if (v.getId() == R.id.ibtn_play) {
			dispatchPlay();
		} else if (v.getId() == R.id.btn_praise) {
			dispatchPraise();
		} else if (v.getId() == R.id.ibtn_zoom) {
			dispatchZoom();
		} else if (v.getId() == R.id.tv_edit) {
			dispatchEdit();
		} else if (v.getId() == R.id.tv_reward_count) {
			dispatchRewardCount();
		} else if (v.getId() == R.id.screen_shot) {
			dispatchScreenShot();
		} else if (v.getId() == R.id.write_note) {
			dispatchWriteNote();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Replaces any earlier listener; passing null turns every dispatch method into a no-op.
	 */
	public void setOnLiveOperationListener(LiveOperationListener listener) {
		this.listener = listener;
	}

	/**
	 * The seek bar's change callback goes straight to the caller and bypasses listener, so
	 * dragging the bar is not reported through dispatchProgress.
	 */
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
		progressBar.setOnSeekBarChangeListener(l);
	}

	@SuppressLint("ClickableViewAccessibility")
	public void setOnSeekBarTouchListener(OnTouchListener onTouchListener) {
		progressBar.setOnTouchListener(onTouchListener);
	}
}
