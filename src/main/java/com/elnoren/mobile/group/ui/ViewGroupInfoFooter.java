/*
 * Builds the footer of a group-info screen from an inflated layout and forwards its taps to a
 * GroupInfoFooterListener. The footer holds a load-more row, a hint row, a quit or dismiss button
 * and a member row. The load-more row moves between a "load more" text, a loading state and
 * hidden; the hint row is shown in place of it. resetLoadMore re-arms the row's tap and
 * showLoading removes it, so each tap asks the listener for one load until the row is reset.
 * setQuitGroupBtnState chooses the button's label from the group's join status and permissions.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;

public class ViewGroupInfoFooter extends RelativeLayout {

	/**
	 * Context saved by initView; the quit and dismiss helpers read their button labels from it.
	 */
	private Context footerView;

	private RelativeLayout noUserLayout;
	private RelativeLayout loadingLayout;
	private RelativeLayout loadMoreLayout;

	private TextView loadMoreText;

	private TextView noUserText;

	private RelativeLayout quitGroupLayout;

	private Button quitGroupButton;

	private View groupMemberLayout;

	private TextView groupMemberCount;

	private View footerView2;

	/**
	 * Height from the first layout pass; it stays 0 until that pass has run.
	 */
	private int footerHeight;

	/**
	 * Callbacks for the host screen; each tap handler skips its call while no listener is set.
	 */
	public interface GroupInfoFooterListener {

		void onLoadMore();

		void onQuitGroup();

		void onGroupMemberClick();
	}

	private Group group;

	private GroupInfoFooterListener listener;

	/**
	 * Shares the row and button with showQuitGroupButton, so whichever of the two runs last sets
	 * the label, and false hides the row in both.
	 */
	private void showDismissGroupButton(boolean isShow) {
		if (isShow) {
			this.quitGroupButton.setText(footerView
					.getString(R.string.something_xuexitong_disgroups));
			this.quitGroupLayout.setVisibility(View.VISIBLE);
		} else {
			this.quitGroupLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * resetLoadMore runs first and makes the row visible with its tap re-armed, so false still
	 * ends with the row hidden but the tap handler set.
	 */
	public void showLoadMore(boolean isShow) {
		this.resetLoadMore();
		if (isShow) {
			this.loadMoreLayout.setVisibility(View.VISIBLE);
		} else {
			this.loadMoreLayout.setVisibility(View.GONE);
		}
	}

	private void showQuitGroupButton(boolean isShow) {
		if (isShow) {
			this.quitGroupButton.setText(footerView
					.getString(R.string.something_xuexitong_quitgroups));
			this.quitGroupLayout.setVisibility(View.VISIBLE);
		} else {
			this.quitGroupLayout.setVisibility(View.GONE);
		}
	}

	public ViewGroupInfoFooter(Context context) {
		super(context);
		initView(context);
	}

	public ViewGroupInfoFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ViewGroupInfoFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		footerView = context;
		// The layout is inflated with no parent and then added with explicit
		// MATCH_PARENT/WRAP_CONTENT params, because its root layout params are not applied without
		// a parent.
		footerView2 = LayoutInflater.from(context).inflate(
				R.layout.view_group_info_footer, null);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(footerView2, lp);
		bindViews(footerView2);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Makes the footer clickable so touches are consumed here.
			}
		});
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						footerHeight = getHeight();
						// The listener removes itself, so footerHeight keeps only the height from
						// the first layout.
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
				});
	}

	public void setGroupMemberCount(Group group) {

		// Appending "" turns the count into text; setText with a bare int would be read as a
		// resource id.
		groupMemberCount.setText(group.getMem_count() + "");
	}

	/**
	 * Every section starts hidden, and the show and reset methods decide what appears later.
	 */
	private void bindViews(View v) {

		loadMoreLayout = (RelativeLayout) v.findViewById(R.id.rlLoadMore);
		loadMoreLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoading();
			}
		});
		loadMoreLayout.setVisibility(View.GONE);

		loadMoreText = (TextView) v.findViewById(R.id.tvLoadMore);
		loadMoreText.setVisibility(View.GONE);

		loadingLayout = (RelativeLayout) v.findViewById(R.id.rlLoading);
		loadingLayout.setVisibility(View.GONE);

		noUserLayout = (RelativeLayout) v.findViewById(R.id.rlNoUserHint);
		noUserLayout.setVisibility(View.GONE);

		quitGroupLayout = (RelativeLayout) v.findViewById(R.id.rlQuitGroup);
		quitGroupLayout.setVisibility(View.GONE);

		quitGroupButton = (Button) v.findViewById(R.id.btnQuitGroup);

		quitGroupButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onQuitGroup();
				}
			}
		});

		// Hides the quit row again at the end of binding.
		showQuitGroupButton(false);

		groupMemberLayout = v.findViewById(R.id.rlGroupMember);
		groupMemberLayout.setVisibility(View.GONE);

		groupMemberCount = (TextView) v.findViewById(R.id.tvGroupMemberCount);

		groupMemberLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onGroupMemberClick();
				}
			}
		});
		noUserText = (TextView) v.findViewById(R.id.tvNoUser);
	}

	public void setShowAllMembersVisible(boolean isShowAllMemView) {
		if (isShowAllMemView) {
			this.groupMemberLayout.setVisibility(View.VISIBLE);
		} else {
			this.groupMemberLayout.setVisibility(View.GONE);
		}
	}

	public void resetLoadMore() {
		this.noUserLayout.setVisibility(View.GONE);
		this.loadingLayout.setVisibility(View.GONE);
		this.loadMoreText.setVisibility(View.VISIBLE);
		this.loadMoreLayout.setVisibility(View.VISIBLE);
		// Reinstalled because showLoading clears this handler to block repeated load requests.
		this.loadMoreLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoading();
			}
		});
	}

	public void showNoUserHint() {
		// Goes through resetLoadMore and then hides the load-more row, so only the hint row stays
		// visible.
		showLoadMore(false);
		this.noUserLayout.setVisibility(View.VISIBLE);

	}

	public void showNoUserHintText(String text) {
		showNoUserHint();
		this.noUserText.setText(text);
	}

	public void showLoading() {
		this.noUserLayout.setVisibility(View.GONE);
		// Dropping the tap handler means further taps during a load do nothing until resetLoadMore
		// runs.
		this.loadMoreLayout.setOnClickListener(null);

		this.loadMoreText.setVisibility(View.GONE);
		this.loadingLayout.setVisibility(View.VISIBLE);
		this.loadMoreLayout.setVisibility(View.VISIBLE);

		if (listener != null) {
			listener.onLoadMore();
		}

	}

	public void setGroupInfoFooterListener(
			GroupInfoFooterListener groupInfoFooterListener) {
		this.listener = groupInfoFooterListener;
	}

	public void setQuitGroupBtnState(Group group) {
		GroupAuth auth = group.getGroupAuth();

		// Dismiss wins when both flags are 1. Example: status_join 1, dismiss 0, quit 1 shows the
		// quit label; status_join 0 hides the row whatever the flags are.
		if (group.getStatus_join() == 1 && auth != null
				&& auth.getDismiss() == 1) {
			showDismissGroupButton(true);
		} else if (group.getStatus_join() == 1 && auth != null
				&& auth.getQuit() == 1) {
			showQuitGroupButton(true);
		} else {
			showQuitGroupButton(false);
		}
	}

}
