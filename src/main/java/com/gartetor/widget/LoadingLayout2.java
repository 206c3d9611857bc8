/*
 * Builds a pull-to-refresh header panel with a tip label, an arrow image and a progress bar, plus
 * two half-turn animations that rotate the arrow up and back down. The constructor inflates the
 * header layout into this FrameLayout, prepares both animations, measures itself once to record a
 * content height, and stores the three labels. Callers switch the panel between its pull, release
 * and refreshing looks with the show methods and return it to the pull look with resetState. The
 * label setters only store text, so it appears on the next state change, not immediately.
 */
package com.gartetor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.R;

public class LoadingLayout2 extends FrameLayout {

	/**
	 * Duration in milliseconds of both arrow flips.
	 */
	public final static int ANIMATION_DURATION = 150;

	public final TextView tipsView;
	public final ImageView arrowView;
	public final ProgressBar progressBar;

	/**
	 * Both flips turn about the arrow's centre (0 to -180 and back), and fillAfter keeps the arrow
	 * at its end angle between state changes.
	 */
	public final Animation flipUpAnimation;
	public final Animation flipDownAnimation;

	/**
	 * Set once in the constructor from an unbounded height measure, so it is the content's natural
	 * height, not its laid-out height.
	 */
	public int headContentHeight;

	public String releaseLabel;
	public String pullLabel;
	public String refreshingLabel;

	public LoadingLayout2(Context context, final int mode, String releaseLabel, String pullLabel,
			String refreshingLabel) {
		super(context);
		// Inflating with this as root attaches the layout and returns this, so panel is this
		// FrameLayout and the lookups search the inflated children.
		ViewGroup panel = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header1, this);

		tipsView = (TextView) panel.findViewById(R.id.head_tipsTextView);
		arrowView = (ImageView) panel.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) panel.findViewById(R.id.head_progressBar);

		final LinearInterpolator interpolator = new LinearInterpolator();

		flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(interpolator);
		flipUpAnimation.setDuration(ANIMATION_DURATION);
		flipUpAnimation.setFillAfter(true);

		flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(interpolator);
		flipDownAnimation.setDuration(ANIMATION_DURATION);
		flipDownAnimation.setFillAfter(true);

		// A freshly built view has no layout params yet, so measureChild falls back to
		// MATCH_PARENT by WRAP_CONTENT.
		measureChild(this);
		headContentHeight = this.getMeasuredHeight();
		this.releaseLabel = releaseLabel;
		this.pullLabel = pullLabel;
		this.refreshingLabel = refreshingLabel;
		// Both branches set the same drawable, so mode does not change the arrow image.
		switch (mode) {
			case 2:
				arrowView.setImageResource(R.drawable.icon_refresh);
				break;
			default:
				arrowView.setImageResource(R.drawable.icon_refresh);
				break;
		}
	}

	/**
	 * Width comes from ViewGroup.getChildMeasureSpec against a zero parent spec with no padding;
	 * height is exact only for a positive pixel height and otherwise unspecified. Example: height
	 * 120 gives EXACTLY 120, while WRAP_CONTENT (-2) fails the test and measures at natural size.
	 */
	public final void measureChild(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * clearAnimation drops any held rotation before the flip-down starts from its own fixed -180
	 * angle.
	 */
	public void showPullState() {
		tipsView.setText(pullLabel);
		arrowView.clearAnimation();
		arrowView.startAnimation(flipDownAnimation);
	}

	/**
	 * INVISIBLE keeps the arrow's space so the label does not shift; resetState is what brings the
	 * arrow back and hides the progress bar.
	 */
	public void showRefreshingState() {
		tipsView.setText(refreshingLabel);
		arrowView.clearAnimation();
		arrowView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	public void showReleaseState() {
		tipsView.setText(releaseLabel);
		arrowView.clearAnimation();
		arrowView.startAnimation(flipUpAnimation);
	}

	/**
	 * Starts no animation; after showRefreshingState cleared the arrow, it reappears unrotated.
	 */
	public void resetState() {
		tipsView.setText(pullLabel);
		arrowView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	public int getHeadContentHeight() {
		return headContentHeight;
	}

	/**
	 * These setters only store the label; the shown text changes on the next show or reset call.
	 */
	public void setPullLabel(String pullLabel) {
		this.pullLabel = pullLabel;
	}

	public void setRefreshingLabel(String refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	public void setTextColor(int color) {
		tipsView.setTextColor(color);
	}
	

}
