/*
 * A RelativeLayout that draws a user's flower as petal graphics with a star rating and opens a
 * flower dialog on tap. bindFlowerData and bindFriendFlowerData store the data, account and friend
 * status, get per-flower RatioData from CallBackHub's flower callback, and render either one petal
 * view or up to three rows, depending on the static displayMode. showFlowerDialog passes the last
 * bound values to the dialog. Rendering reads five ratio entries, so the callback must return at
 * least five.
 */
package com.elnoren.mobile.resource.flower;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import app.callback2.CallBackHub;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.study.account.model.Account;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class StatisUserDataView extends RelativeLayout {

	public static final int MODE_SINGLE = 1;
	public static final int MODE_MULTI = 2;

	/**
	 * Stage width of one petal row; row n covers stages up to n times this value, so rows end at
	 * 9, 18 and 27.
	 */
	public static final int STAGE_STEP = 9;
	public static final int STAGE_STEP_DOUBLE = 18;

	/**
	 * Static, so every instance shares it, and a change takes effect on each view's next bind.
	 */
	public static int displayMode = MODE_MULTI;
	public UserFlowerData flowerData;
	public LinearLayout rootLayout;
	public ViewUserPetal petalView;
	public RatingBar starBar;
	public Context context;
	public boolean showEmptyFlower = true;
	/**
	 * -1 marks own data; bindFriendFlowerData replaces it with the caller's status and
	 * bindFlowerData resets it.
	 */
	public int friendStatus = -1;
	/**
	 * 0 means no cap on the number of stars; see updateStarRating.
	 */
	public int starNum = 0;
	public boolean showStar = true;
	public LinearLayout petalContainer;
	public Account account;

	public StatisUserDataView(Context context) {
		this(context, null);
	}

	public StatisUserDataView(Context context, AttributeSet set) {
		super(context, set);
		this.context = context;
		initView(context);
	}

	public void setShowStar(boolean show) {
		showStar = show;
	}

	/**
	 * Inflates the layout into this view, so the ids looked up below must exist in it;
	 * adjustStarHeight runs last because it needs starBar.
	 */
	public final void initView(Context context) {
		inflate(context, R.layout.statisuserdataview, this);
		petalView = (ViewUserPetal) findViewById(R.id.flowerView);
		starBar = (RatingBar) findViewById(R.id.starView);
		rootLayout = (LinearLayout) findViewById(R.id.rootView);
		petalContainer = (LinearLayout) findViewById(R.id.llFlowerView);
		rootLayout.setOnClickListener(new RootClickListener());
		adjustStarHeight();
	}

	@NBSInstrumented
	public class RootClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			StatisUserDataView.this.showFlowerDialog("");
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/**
	 * Draws up to three rows of five petals, nine stages per row. A row is drawn full (every stage
	 * 9) when every flower's stage exceeds the row's end stage, and the loop continues; the first
	 * row where that fails is drawn partial and ends the loop. For example, with stages
	 * {12,20,30,15,25}, row 1 is full with ratio_9 values, and row 2 (ending at 18) is partial
	 * with stages {3,9,9,6,9}. It takes ratio for 12 and 15 and ratio_18 for the rest, and
	 * rowPosition becomes 2.
	 */
	public final void fillStageRows(RatioData[] ratioDatas) {
		boolean isSingleFinished = false;
		int rowPosition = 1;
		for (int i = 0; i < 3; i++) {
			int currentRow = (i + 1);
			int currentStage = currentRow * STAGE_STEP;
			isSingleFinished = true;
			for (int j = 0; j < 5; j++) {
				if (ratioDatas[j].getStage() <= currentStage) {
					isSingleFinished = false;
					break;
				}
			}
			if (isSingleFinished) {
				float[] ratios;
				if (currentStage == STAGE_STEP) {
					ratios = new float[] { ratioDatas[0].getRatio_9(),
							ratioDatas[1].getRatio_9(),
							ratioDatas[2].getRatio_9(),
							ratioDatas[3].getRatio_9(),
							ratioDatas[4].getRatio_9() };
				} else if (currentStage == STAGE_STEP_DOUBLE) {
					ratios = new float[] { ratioDatas[0].getRatio_18(),
							ratioDatas[1].getRatio_18(),
							ratioDatas[2].getRatio_18(),
							ratioDatas[3].getRatio_18(),
							ratioDatas[4].getRatio_18() };
				} else {
					ratios = new float[] { ratioDatas[0].getRatio(),
							ratioDatas[1].getRatio(), ratioDatas[2].getRatio(),
							ratioDatas[3].getRatio(), ratioDatas[4].getRatio() };
				}
				int[] stages = new int[] { 9, 9, 9, 9, 9 };
				setPetalRow(ratios, stages, currentRow - 1);
				rowPosition = currentRow;
			} else {
				float[] ratios = new float[5];
				int[] stages = new int[5];
				for (int j = 0; j < 5; j++) {
					if (ratioDatas[j].getStage() > currentStage) {
						stages[j] = 9;
						if (currentStage == STAGE_STEP) {
							ratios[j] = ratioDatas[j].getRatio_9();
						} else if (currentStage == STAGE_STEP_DOUBLE) {
							ratios[j] = ratioDatas[j].getRatio_18();
						}
					} else {// 比当前stage低的flower
						// Subtracts the stages drawn by earlier full rows, giving this flower's
						// stage within the row; because the earlier rows were full, the value
						// stays between 1 and 9 from row 2 on.
						stages[j] = ratioDatas[j].getStage() - (currentRow - 1) * 9;
						ratios[j] = ratioDatas[j].getRatio();
					}
				}
				setPetalRow(ratios, stages, currentRow - 1);
				rowPosition = currentRow;
				// Rows after a partial row would have nothing to show, so the loop stops here.
				break;
			}
		}
		// Removes leftover row views from an earlier bind beyond the last drawn row; rowPosition
		// counts the rows drawn, including a final partial row.
		for (int k = petalContainer.getChildCount() - 1; k > (rowPosition - 1); k--) {
			if (petalContainer.getChildAt(k) != null) {
				petalContainer.removeViewAt(k);
			}
		}
	}

	/**
	 * Null, or all five checked counters at zero, counts as empty; the other fields of
	 * UserFlowerData are not checked.
	 */
	public final boolean isEmptyFlowerData(UserFlowerData statisData) {
		if (statisData == null) {
			return true;
		}
		if (statisData.getPv() == 0 && statisData.getNote_topic_count() == 0
				&& statisData.getFolowCount() == 0
				&& statisData.getSubCount() == 0
				&& statisData.getReadDuration() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Reuses the row view at position, or appends a new 24 dp square petal view; the appended view
	 * lands at position because fillStageRows fills rows 0, 1, 2 in order and trims extras.
	 */
	public final void setPetalRow(float[] ratios, int[] stages, int position) {
		ViewUserPetal singlePetalView;
		View petal = petalContainer.getChildAt(position);
		if (petal == null) {
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					(int) DimensionUtils.dpToPx(context, 24.0f),
					(int) DimensionUtils.dpToPx(context, 24.0f));
			singlePetalView = new ViewUserPetal(context);
			petalContainer.addView(singlePetalView, layoutParams);
		} else {
			singlePetalView = (ViewUserPetal) petalContainer
					.getChildAt(position);
		}
		singlePetalView.renderWithDefaultSize(ratios, stages);
	}

	/**
	 * The number of stars is starCount rounded up, so 3.2 gives 4 stars with rating 3.2. A nonzero
	 * starNum at or below that count replaces it, so starNum 3 gives 3 stars. A zero or negative
	 * count, or hidden stars, hides the bar.
	 */
	public void updateStarRating(float starCount, long mySubjectSubscriCount) {
		if (starCount > 0 && showStar) {
			starBar.setStepSize(0.1f);
			int stars = (int) starCount;
			if (stars < starCount) {
				++stars;
			}
			if (starNum != 0 && starNum <= stars) {
				stars = starNum;
			}
			starBar.setNumStars(stars);
			starBar.setRating(starCount);
			starBar.setVisibility(View.VISIBLE);
		} else {
			starBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Sizes the rating bar to the star image's decoded height; the cast assumes starBar's parent
	 * is a LinearLayout.
	 */
	public final void adjustStarHeight() {
		Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
				R.drawable.star_solid);
		int height = bitmap.getHeight();
		if (height != 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) starBar
					.getLayoutParams();
			params.height = height;
			starBar.setLayoutParams(params);
		}
	}

	/**
	 * Returns 1 when data was bound and drawn and 0 when it was skipped. With showEmptyFlower set,
	 * null becomes an all-zero UserFlowerData and is still drawn; otherwise null or empty data
	 * leaves the view showing its previous content.
	 */
	public int bindFlowerData(UserFlowerData statisData, Account account) {
		if (showEmptyFlower) {
			if (statisData == null) {
				statisData = new UserFlowerData();
			}
		} else {
			if (isEmptyFlowerData(statisData)) {
				return 0;
			}
		}
		flowerData = statisData;
		this.account = account;
		friendStatus = -1;
		setFlowerViewData(statisData);
		updateStarRating(statisData.getMyStarCount(),
				statisData.getMySpecialsSubCount());
		return 1;
	}

	/**
	 * Unlike bindFlowerData, this ignores showEmptyFlower: only null is skipped, and data with all
	 * counters at zero is still drawn.
	 */
	public int bindFriendFlowerData(UserFlowerData statisData, Account account,
			int friendStatus) {
		if (statisData == null) {
			return 0;
		}
		flowerData = statisData;
		this.account = account;
		this.friendStatus = friendStatus;
		setFlowerViewData(statisData);
		updateStarRating(statisData.getMyStarCount(),
				statisData.getMySpecialsSubCount());
		return 1;
	}

	public void setShowEmptyFlower(boolean showEmptyFlower) {
		this.showEmptyFlower = showEmptyFlower;
	}

	public Dialog dialog;

	/**
	 * The dialog is created on first use and kept in dialog; each call rebinds it with the current
	 * data, account and friendStatus.
	 */
	public final void showFlowerDialog(String pageinfoValue) {
		// 只创建一次对话框
		if (dialog == null) {
			dialog = CallBackHub.getFlowerCallBack().createFlowerDialog(this.context);
		}
		CallBackHub.getFlowerCallBack().bindFlowerDialog(dialog, pageinfoValue,
				flowerData, account, friendStatus);
	}

	public void release() {
		CallBackHub.getFlowerCallBack().dismissFlowerDialog();
	}

	public void disableRootClick() {
		rootLayout.setClickable(false);
	}

	public void setCanCLick(boolean canClick) {
		if (canClick) {
			rootLayout.setOnClickListener(new RootClickListener());
		} else {
			rootLayout.setOnClickListener(null);
		}
	}

	public void setStarNum(int num) {
		this.starNum = num;
	}

	/**
	 * Null data or a null ratio array hides both petal views. Only the view for the current mode
	 * is made visible, and the other keeps its earlier visibility.
	 */
	public void setFlowerViewData(UserFlowerData statisData) {
		if (statisData == null) {
			petalView.setVisibility(GONE);
			petalContainer.setVisibility(GONE);
			return;
		}

		RatioData[] ratioDatas = CallBackHub.getFlowerCallBack().getRatioData(
				getContext(), statisData);
		if (ratioDatas == null) {
			petalView.setVisibility(GONE);
			petalContainer.setVisibility(GONE);
		} else {
			if (displayMode == MODE_SINGLE) {
				float[] ratios = new float[] { ratioDatas[0].getRatio(),
						ratioDatas[1].getRatio(), ratioDatas[2].getRatio(),
						ratioDatas[3].getRatio(), ratioDatas[4].getRatio() };
				int[] stages = new int[] { ratioDatas[0].getStage(),
						ratioDatas[1].getStage(), ratioDatas[2].getStage(),
						ratioDatas[3].getStage(), ratioDatas[4].getStage() };
				petalView.renderWithDefaultSize(ratios, stages);
				petalView.setVisibility(View.VISIBLE);
			} else if (displayMode == MODE_MULTI) {
				fillStageRows(ratioDatas);
				petalContainer.setVisibility(View.VISIBLE);
			}
		}
	}
}
